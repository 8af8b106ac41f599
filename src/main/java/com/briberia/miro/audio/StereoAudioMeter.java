package com.briberia.miro.audio;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.riverdance.RiverdancePaintingThread;
import com.briberia.riverdance.RiverdanceRepaintManager;
import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;

/**
 * The component will depends on the selected audio channel.
 * If the audioChannel is mono, then only the monoAudioMeter will be used. Otherwise the stereoRightAudioMeter is used too.
 * Furthermore, we can display the phase meter if and only if the channel is stereo.
 *
 *
 * At the extrémity, an error icon indicates if the signal is muted. For stereo, we have two error icon. If the channel is mono, only the first will be used.
 */
public class StereoAudioMeter
        extends AbstractWidget {
    /**
     * Use for logs information.
     */
    private static final Log log = LogFactory.getLog(StereoAudioMeter.class);

    /**
     * The mono audio meter in the VUMeter.
     */
    private AudioBar monoAudioMeter = null;

    /**
     * The stereo audio meter in the VUMeter.
     */
    private AudioBar stereoRightAudioMeter = null;

    /**
     * The left / right phase meter in the VUMeter.
     */
    private PhaseBar phaseBar = null;

    /**
     * The labels when needed.
     */
    private AudioLabels labels = null;

    /**
     * Orientation angle (0, 90, 180 or 270) of the AudioBar.
     */
    private float orientationAngle = 90f;

    /**
     * The channel to use (mono, stereo ...)
     */
    private AudioChannelEnum audioChannel = AudioChannelEnum.STEREO;

    /**
     * Indicates if we show the phase meter when the channel is stereo.
     */
    private boolean phaseMeterEnabled = false;

    /**
     * Indicates if we show the monitoring area.
     */
    private boolean monitoringEnabled = true;

    /**
     * Indicates if we show the status area.
     */
    private boolean statusEnabled = true;

    /**
     * Bounds of the mono error area.
     */
    private Rectangle monoErrorBound = new Rectangle();

    /**
     * Bounds of the stereo right error area.
     */
    private Rectangle stereoRightErrorBound = new Rectangle();

    /**
     * The whole area without the extra labels.
     */
    private Rectangle backgroundBounds = new Rectangle();

    /**
     * The monitoring area inside the VUMeter.
     */
    private Rectangle monitoringBounds = new Rectangle();

    /**
     * Color used to paint the muted icon (mono).
     */
    private Color monoErrorColor;

    /**
     * Color used to paint the muted icon (stereo right).
     */
    private Color stereoRightErrorColor;

    /**
     * Color used to paint the monitoring area.
     */
    private Color monitoringColor;

    /**
     * Allow to check if the muted color has changed.
     */
    private transient Color lastMonoErrorColor = null;

    /**
     * Allow to check if the muted color has changed.
     */
    private transient Color lastStereoRightErrorColor = null;

    /**
     * Allow to check if the monitoring color has changed.
     */
    private transient Color lastMonitoringColor = null;

    /**
     * Indicates if we show the labels.
     */
    private boolean showLabels = false;

    /**
     * The percentage of spacing between the audio meter and some "sub view".
     */
    public static final float SPACE_FACTOR = 0.15f;

    /**
     * The maximum space.
     */
    public static final float MAX_SPACE = 15f;

    /**
     * The percentage of spacing between the audio meter and the monitoring area.
     */
    public static final float MONITORING_FACTOR = 0.45f;

    /**
     * The percentage of spacing between the audio meter and the error area.
     */
    public static final float ERROR_FACTOR = 0.25f;

    /**
     * Opaque area of the component in the parent space.
     */
    private Shape shape;

    /**
     * Create a new VUMeter.
     */
    public StereoAudioMeter() {
        // Builds every child first. Most setters below use monoAudioMeter, phaseBar and labels
        // without a null check.
        initGUI();
    }

    // =========================================================================================================================
    // AudioMeter COMPONENTS
    // =========================================================================================================================
    private void initGUI() {
        monoAudioMeter = new AudioBar();

        // Init the right audio meter since the default configuration is Stereo
        if (!getAudioChannel().isMono()) {
            // The right bar exists exactly when the channel is not mono. Setters test it for null
            // instead of testing the channel, and setAudioChannel keeps the two in step.
            stereoRightAudioMeter = new AudioBar();
        }

        // The phase bar and labels exist even in mono, so their settings can be stored at any
        // time.
        phaseBar = new PhaseBar();
        labels = new AudioLabels();

        // The "error" colors start white, no monitoring color.
        setMonoErrorColor(Color.WHITE);
        setStereoRightErrorColor(Color.WHITE);
        // The field is already null, so this call changes nothing; setMonitoringColor acts only on
        // a change.
        setMonitoringColor(null);

        // This goes through the overridden setBackground, so black is stored with the current
        // transparency applied.
        setBackground(Color.black);
    } // =========================================================================================================================

    // AudioMeter METHODS
    // =========================================================================================================================
    /**
     * Get the opaque area of the component.
     *
     * @return the opaque area in the parent space.
     */
    @Override
    public Shape getOpaqueShape() {
      // This is null until the first setBounds call, which is the only place it is assigned.
      return shape;
    }


    /**
     * Indicates if something is painted outside the opaque area (the labels).
     *
     * @return true if the labels are shown.
     */
    @Override
    public boolean hasNonClippableArea() {
      return isLabelsEnabled();
    }


    /**
     * Get the color used when the vu is in the low zone.
     *
     * @return the color used when the vu is in the low zone.
     */
    public Color getLowerZoneColor() {
        // Getters read only the mono bar. It always exists, and every setter writes the same value
        // to both bars.
        return monoAudioMeter.getLowerZoneColor();
    }

    /**
     * Get the percentage where the low zone should end.
     *
     * @return the percentage where the low zone should end.
     */
    public float getLowerZoneLimit() {
        return monoAudioMeter.getLowerZoneLimit();
    }

    /**
     * Get the color used when the vu is in the middle zone.
     *
     * @return the color used when the vu is in the middle zone.
     */
    public Color getMiddleZoneColor() {
        return monoAudioMeter.getMiddleZoneColor();
    }

    /**
     * Get the percentage where the middle zone should end.
     *
     * @return the percentage where the middle zone should end.
     */
    public float getMiddleZoneLimit() {
        return monoAudioMeter.getMiddleZoneLimit();
    }

    /**
     * Orientation angle (0, 90, 180 or 270).
     *
     * @return the orientation angle.
     */
    public float getOrientationAngle() {
        return orientationAngle;
    }

    /**
     * Get the color used when the vu is in the upper zone.
     *
     * @return the color used when the vu is in the upper zone.
     */
    public Color getUpperZoneColor() {
        return monoAudioMeter.getUpperZoneColor();
    }

    /**
     * Indicates if the peak is shown.
     *
     * @return true if peak is shown, false otherwise.
     */
    public boolean isShowPeak() {
        return monoAudioMeter.isShowPeak();
    }

    /**
     * Indicate if the vueMeter allows the display of the VU.
     *
     * @return true if the VU is displayed, false otherwise.
     */
    public boolean isShowVu() {
        return monoAudioMeter.isShowVu();
    }

    /**
     * Set the color to use when the vu is in the low zone.
     *
     * @param iLowerZoneColor the color used when the vu is in the low zone.
     */
    public void setLowerZoneColor(Color iLowerZoneColor) {
        monoAudioMeter.setLowerZoneColor(iLowerZoneColor);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setLowerZoneColor(iLowerZoneColor);
        }
        fullRepaint();
    }

    /**
     * Set the percentage where the low zone should end. Low zone should be contained between 0 and the middle zone limit.
     *
     * @param iLowerZoneLimit the percentage where the low zone should end.
     */
    public void setLowerZoneLimit(float iLowerZoneLimit) {
        monoAudioMeter.setLowerZoneLimit(iLowerZoneLimit);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setLowerZoneLimit(iLowerZoneLimit);
        }
        fullRepaint();
    }

    /**
     * Set the color to use when the vu is in the middle zone
     *
     * @param iMiddleZoneColor the color used when the vu is in the middle zone.
     */
    public void setMiddleZoneColor(Color iMiddleZoneColor) {
        monoAudioMeter.setMiddleZoneColor(iMiddleZoneColor);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setMiddleZoneColor(iMiddleZoneColor);
        }
        fullRepaint();
    }

    /**
     * Set the percentage where the middle zone should end.
     * The value must bigger than the Lower zone limit and lesser than 100%.
     *
     * @param iMiddleZoneLimit the percentage where the middle zone should end.
     */
    public void setMiddleZoneLimit(float iMiddleZoneLimit) {
        monoAudioMeter.setMiddleZoneLimit(iMiddleZoneLimit);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setMiddleZoneLimit(iMiddleZoneLimit);
        }
        fullRepaint();
    }

    /**
     * Orientation angle in degrees. The angle is snapped to the nearest of 0 (left to right),
     * 90 (bottom to top), 180 (right to left) and 270 (top to bottom).
     *
     * @param iOrientationAngle the orientation angle.
     */
    public void setOrientationAngle(float iOrientationAngle) {
        // Any angle is accepted, negative or above 360; only its direction matters. For example 45
        // snaps to 0, 75 to 90 (cos 0.26), -90 to 270 and 450 to 90.
        double angle = Math.toRadians(iOrientationAngle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        // Try to put in one of the 4 buckets
        if (cos > -0.5f && cos < 0.5f) {
            // Vertical bucket
            if (sin > 0) {
                // cos inside (-0.5, 0.5) is roughly 60 to 120 or 240 to 300 degrees. The sign of
                // sin then picks 90 (bottom to top) or 270 (top to bottom).
                orientationAngle = 90f;
            } else {
                orientationAngle = 270f;
            }
        } else {
            // Outside the vertical band the sign of cos decides. For example 150 degrees has cos
            // -0.87 and snaps to 180.
            if (cos > 0) {
                orientationAngle = 0f;
            } else {
                orientationAngle = 180f;
            }
        }

        // After snapping, orientationAngle is always exactly 0, 90, 180 or 270. The float equality
        // tests in setBounds rely on this, so any other way of assigning the field would leave the
        // layout untouched.
        monoAudioMeter.setOrientationAngle(orientationAngle);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setOrientationAngle(orientationAngle);
        }
        if (phaseBar != null) {
            phaseBar.setOrientationAngle(orientationAngle);
        }
        if (labels != null) {
            labels.setOrientationAngle(orientationAngle);
        }
        // Every sub-zone is placed differently per orientation, so the layout is re-run with the
        // current bounds.
        setBounds(getBounds());
    }

    /**
     * Set the color to use when the vu is in the upper zone
     *
     * @param iUpperZoneColor the color used when the vu is in the upper zone.
     */
    public void setUpperZoneColor(Color iUpperZoneColor) {
        monoAudioMeter.setUpperZoneColor(iUpperZoneColor);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setUpperZoneColor(iUpperZoneColor);
        }
        fullRepaint();
    }

    /**
     * Set the peak percentage to show on the VUMeter.
     *
     * @param peakMonoOrStereoLeft the peak for mono or stereo left in percent.
     * @param peakStereoRight the peak for stereo right in percent.
     * This value is ignore if the channel is not stereo.
     */
    public void setPeak(float peakMonoOrStereoLeft, float peakStereoRight) {
        // No repaint is requested here; callers repaint after updating, as main does on each tick.
        // The right value is dropped while mono.
        monoAudioMeter.setPeak(peakMonoOrStereoLeft);
        // Read once: a switch to mono on the event thread may drop the right bar meanwhile.
        AudioBar stereoRight = stereoRightAudioMeter;
        if (stereoRight != null) {
            stereoRight.setPeak(peakStereoRight);
        }
    }

    /**
     * Define that the peak will be shown if true or not if set to false.
     *
     * @param iShowPeak indicate whereas the peak should be shown or not..
     */
    public void setShowPeak(boolean iShowPeak) {
        monoAudioMeter.setShowPeak(iShowPeak);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setShowPeak(iShowPeak);
        }
        fullRepaint();
    }

    /**
     * Indicate if the vueMeter should allow the display of the VU.
     *
     * @param iShowVu true if the VU should be displayed, false otherwise.
     */
    public void setShowVu(boolean iShowVu) {
        monoAudioMeter.setShowVu(iShowVu);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setShowVu(iShowVu);
        }
        fullRepaint();
    }

    /**
     * Set the transparency percentage.
     *
     * @param iTransparency the percentage between 0 and 100.
     */
    @Override
    public void setTransparency(int iTransparency) {
        // The superclass is updated first so that the setBackground call below reads the new
        // transparency.
        super.setTransparency(iTransparency);
        monoAudioMeter.setTransparency(iTransparency);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setTransparency(iTransparency);
        }
        if (phaseBar != null) {
            phaseBar.setTransparency(iTransparency);
        }
        if (labels != null) {
            labels.setTransparency(iTransparency);
        }
        // Re-applying the background through the override makes its alpha follow the new
        // transparency.
        setBackground(getBackground()); // update the transparency if possible
    }

    /**
     * Set the new transparency mode.
     *
     * @param transparencyMode the transparency mode.
     */
    @Override
    public void setTransparencyMode(Widget.TransparencyMode transparencyMode) {
        super.setTransparencyMode(transparencyMode);
        monoAudioMeter.setTransparencyMode(transparencyMode);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setTransparencyMode(transparencyMode);
        }
        if (phaseBar != null) {
            phaseBar.setTransparencyMode(transparencyMode);
        }
        if (labels != null) {
            labels.setTransparencyMode(transparencyMode);
        }
    }

    /**
     * Apply the current transparency value to the background color.
     * This should be called when modifying the transparency.
     *
     * @param bg The new background
     * @see #getTransparency
     * @see #setTransparency
     */
    @Override
    public void setBackground(Color bg) {
        // Every background assignment, including the one in initGUI, is stored with the widget
        // transparency folded in.
        Color transparent = TransparencyHelper.computeTransparency(bg, getTransparency());
        super.setBackground(transparent);
    }

    /**
     * Set the vu percentage to show on the VUMeter.
     *
     * @param vuMonoOrStereoLeft value in percent for mono or stereo left.
     * @param vuRight The value in percent for the stereo right. This value is ignore if the channel is not stereo.
     */
    public void setVu(float vuMonoOrStereoLeft, float vuRight) {
        // As with setPeak, nothing is repainted, and the right value is dropped while mono.
        monoAudioMeter.setVu(vuMonoOrStereoLeft);
        AudioBar stereoRight = stereoRightAudioMeter;
        if (stereoRight != null) {
            stereoRight.setVu(vuRight);
        }
    }

    /**
     * Set the phase percentage to show on the VUMeter.
     *
     * @param phase [-1, 1] value in percent to show on the VUMeter.
     */
    public void setPhase(float phase) {
        // The value is stored even in mono or with the meter disabled. It shows only for STEREO
        // with the phase meter enabled.
        phaseBar.setPhase(phase);
    }

    /**
     * Enable or disable the ticks.
     *
     * @param enabled true if the ticks should be displayed, false otherwise.
     */
    public void setTicksEnabled(boolean enabled) {
        monoAudioMeter.setTicksEnabled(enabled);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setTicksEnabled(enabled);
        }
    }

    /**
     * Indicate if the ticks are enabled or not.
     *
     * @return true if the ticks are enabled, false otherwise.
     */
    public boolean isTicksEnabled() {
        return monoAudioMeter.isTicksEnabled();
    }

    /**
     * Show or hide the labels.
     *
     * @param enabled true to show the labels.
     */
    public void setLabelsEnabled(boolean enabled) {
        showLabels = enabled;
        // Labels change the room left for the bars, so the whole layout is recomputed from the
        // current bounds.
        setBounds(getBounds());
    }

    /**
     * Indicates if the labels are shown.
     *
     * @return true if the labels are shown.
     */
    public boolean isLabelsEnabled() {
        return showLabels;
    }

    /**
     * Set the color used to display the labels.
     *
     * @param labelsColor The new color used to display the labels.
     */
    public void setLabelsColor(Color labelsColor) {
        labels.setLabelsColor(labelsColor);
        fullRepaint();
    }

    /**
     * Gets the color used to display the labels.
     *
     * @return The color used to display the labels.
     */
    public Color getLabelsColor() {
        return labels.getLabelsColor();
    }

    /**
     * Enable/disable the monitoring area.
     * @param enabled The state
     */
    public void enableMonitoring(boolean enabled) {
        monitoringEnabled = enabled;
        // The monitoring size feeds every offset, so the layout is redone.
        setBounds(getBounds());
    }

    /**
     * Indicates if the monitoring area is enabled.
     * @return true if the monitoring is enabled.
     */
    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    /**
     * Enable/disable the status (muted) area.
     * @param enabled The state
     */
    public void enableStatus(boolean enabled) {
        statusEnabled = enabled;
        // The status size feeds every offset, so the layout is redone.
        setBounds(getBounds());
    }

    /**
     * Indicates if the status area is enabled.
     * @return true if the status is enabled.
     */
    public boolean isStatusEnabled() {
        return statusEnabled;
    }

    /**
     * Enable/disable the phase meter.
     * @param enabled The new state
     */
    public void setPhaseMeterEnabled(boolean enabled) {
        phaseMeterEnabled = enabled;
        // The phase row or column changes the bar sizes, so the layout is redone.
        setBounds(getBounds());
    }

    /**
     * Indicates if the phase meter is enabled.
     * @return true if the phase meter is enabled.
     */
    public boolean isPhaseMeterEnabled() {
        return phaseMeterEnabled;
    }

    /**
     * Set the percentage where the in-phase zone should end.
     *
     * @param limit percentage where the in-phase zone should end.
     */
    public void setPhaseZoneLimit(float limit) {
        phaseBar.setPhaseZoneLimit(limit);
        fullRepaint();
    }

    /**
     * Get the percentage where the in-phase zone should end.
     *
     * @return percentage where the in-phase zone should end.
     */
    public float getPhaseZoneLimit() {
        return phaseBar.getPhaseZoneLimit();
    }

    /**
     * Set inside-phase zone color.
     *
     * @param color inside-phase zone color.
     */
    public void setInPhaseColor(Color color) {
        phaseBar.setInPhaseColor(color);
        fullRepaint();
    }

    /**
     * Get inside-phase zone color.
     *
     * @return inside-phase zone color.
     */
    public Color getInPhaseColor() {
        return phaseBar.getInPhaseColor();
    }

    /**
     * Set out-of-phase zone color.
     *
     * @param color out-of-phase zone color.
     */
    public void setOutOfPhaseColor(Color color) {
        phaseBar.setOutOfPhaseColor(color);
        fullRepaint();
    }

    /**
     * Get out-of-phase zone color.
     *
     * @return out-of-phase zone color.
     */
    public Color getOutOfPhaseColor() {
        return phaseBar.getOutOfPhaseColor();
    }

    /**
     * Set ticks position when used.
     * Ticks percentage are from 0% to 100%.
     *
     * @param position ticks positioning
     */
    public void setTicksPosition(float[] position) {
        monoAudioMeter.setTicksPosition(position);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.setTicksPosition(position);
        }
        fullRepaint();
    }

    /**
     * The ticks position in percent.
     * From 0% to 100%.
     *
     * @return An array of position.
     */
    public float[] getTicksPosition() {
        return monoAudioMeter.getTicksPosition();
    }

    /**
     * Set the labels that will be used.
     * Note that the font and orientation angle should be set before using this method
     * and before the component is being displayed.
     * Labels position should match the ticks position.
     *
     * @param position The position of each label (in percent).
     * @param labels The labels to be displayed.
     * @see #setOrientationAngle
     * @see #setFont
     */
    public void setLabels(float[] position, String[] labels) {
        this.labels.setLabels(position, labels);
        // Label sizes decide the room trimmed from the background, so the layout is redone here.
        // This is why the font and orientation must be set first.
        setBounds(getBounds());
    }

    /**
     * Gets an array of the different label percentage position.
     *
     * @return The labels position on the VUMeter.
     */
    public float[] getLabelsPosition() {
        return labels.getLabelsPosition();
    }

    /**
     * Get the labels in this VUMeter. Note that the array may contains empty string.
     *
     * @return The labels to be used on the VUMeter.
     */
    public String[] getLabels() {
        return labels.getLabels();
    }

    /**
     * Display the vue and other stuff depending on what properties are enabled
     * such as peak and zone.
     *
     * @param g the graphics layer to use.
     * @see AbstractWidget#paintComponentIncrementally
     */
    @Override
    public void paintComponentIncrementally(Graphics g) {
        monoAudioMeter.paintIncrementally(g);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.paintIncrementally(g);
        }
        // The phase bar is painted only for exactly STEREO with the meter enabled, not for every
        // non-mono channel.
        if (getAudioChannel().equals(AudioChannelEnum.STEREO) && isPhaseMeterEnabled()) {
            phaseBar.paintIncrementally(g);
        }

        // Monitoring
        if (lastMonitoringColor != monitoringColor) {
            // A null monitoring color erases the area with the background, so clearing the color
            // removes the old fill.
            g.setColor(monitoringColor == null ? getBackground() : monitoringColor);
            g.fillRect(monitoringBounds.x, monitoringBounds.y, monitoringBounds.width, monitoringBounds.height);
            lastMonitoringColor = monitoringColor;
        }

        // Error paint
        if (lastMonoErrorColor != monoErrorColor) {
            g.setColor(monoErrorColor);
            g.fillRect(monoErrorBound.x, monoErrorBound.y, monoErrorBound.width, monoErrorBound.height);
            lastMonoErrorColor = monoErrorColor;
        }
        // This is skipped while mono: there is no right bar, and the mono layout does not update
        // the right error bound, which may hold old values.
        if (stereoRightAudioMeter != null && lastStereoRightErrorColor != stereoRightErrorColor) {
            g.setColor(stereoRightErrorColor);
            g.fillRect(stereoRightErrorBound.x, stereoRightErrorBound.y,
                       stereoRightErrorBound.width, stereoRightErrorBound.height);
            lastStereoRightErrorColor = stereoRightErrorColor;
        }
    }

    /**
     * Paint the labels, which lie outside the opaque area.
     *
     * @param aG the draw target.
     */
    @Override
    public void paintNonClippableArea(Graphics aG) {
        // Labels lie outside the opaque shape, so they are drawn again in this extra pass.
        if (isLabelsEnabled()) {
            if (log.isDebugEnabled()) {
                log.debug("paint label to repaint transparent zone of " + getName());
            }
            labels.paintComponent(aG);
        }
    }


    /**
     * Paint all the audio meter, both channel, phase and alarms.
     *
     * @param g the draw target.
     */
    @Override
    public void paintComponentCompletely(Graphics g) {
        // Clear the background
        g.setColor(getBackground());
        // The background is drawn first and everything else over it. Only backgroundBounds is
        // cleared, so the label strip shows what lies beneath.
        g.fillRect(backgroundBounds.x, backgroundBounds.y, backgroundBounds.width,
                   backgroundBounds.height);

        monoAudioMeter.paintComponent(g);
        if (stereoRightAudioMeter != null) {
            stereoRightAudioMeter.paintComponent(g);
        }
        if (getAudioChannel().equals(AudioChannelEnum.STEREO) && isPhaseMeterEnabled()) {
            phaseBar.paintComponent(g);
        }
        if (isLabelsEnabled()) {
            labels.paintComponent(g);
        }

        // Display monitoring
        if (monitoringColor != null) {
            // With no monitoring color the area keeps the background cleared above.
            g.setColor(monitoringColor);
            g.fillRect(monitoringBounds.x, monitoringBounds.y, monitoringBounds.width, monitoringBounds.height);
        }
        // Recording the painted colors keeps the next incremental pass from refilling areas that
        // did not change.
        lastMonitoringColor = monitoringColor;

        // Display if muted
        g.setColor(monoErrorColor);
        // This fill runs even when status is disabled. The error bound then has zero width or
        // height, so nothing is drawn.
        g.fillRect(monoErrorBound.x, monoErrorBound.y, monoErrorBound.width, monoErrorBound.height);
        lastMonoErrorColor = monoErrorColor;

        if (stereoRightAudioMeter != null) {
            g.setColor(stereoRightErrorColor);
            g.fillRect(stereoRightErrorBound.x, stereoRightErrorBound.y, stereoRightErrorBound.width,
                       stereoRightErrorBound.height);
            lastStereoRightErrorColor = stereoRightErrorColor;
        }
    }

    /**
     * Indicates if the component is opaque. It is never opaque while the labels are shown.
     *
     * @return false if the labels are shown, the inherited value otherwise.
     */
    @Override
    public boolean isOpaque() {
        if (isLabelsEnabled()) {
            // It is necessary to tell the repaint manager that the labels is never hiding anything under it.
            return false;
        } else {
            return super.isOpaque();
        }
    }

    /**
     * Lay out the monitoring, status, audio and phase zones according to the orientation,
     * leaving room for the labels when they are shown.
     *
     * @param x row of the bounds in the parent space.
     * @param y column of the bounds in the parent space.
     * @param w width of the bounds in the parent space.
     * @param h height of the bounds in the parent space.
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        // Lays out all four orientations. Coordinates here are local to the component, with origin
        // 0,0. backgroundBounds starts as the full size and is only trimmed when labels are shown;
        // the sub-zones are then cut from it.
        super.setBounds(x, y, w, h);

        // Update the background
        backgroundBounds.width = w;
        backgroundBounds.height = h;
        backgroundBounds.x = 0;
        backgroundBounds.y = 0;

        // Horizontal
        if (getOrientationAngle() == 0f) {
            // Leave room for labels
            if (isLabelsEnabled()) {
                int labelWidth = labels.getMaxLabelWidth();
                int labelHeight = labels.getMaxLabelHeight();
                // Labels go under a horizontal bar. Half the widest label is reserved past the
                // right end of the bar. Math.max keeps the width from going negative when a label
                // is wider than twice the component.
                backgroundBounds.width = Math.max(0, backgroundBounds.width - labelWidth / 2);
                backgroundBounds.height = getHeight() - labelHeight;
                // When neither monitoring nor status occupies the left end, another half label is
                // reserved there by shifting the background right.
                if (!monitoringEnabled && !statusEnabled) {
                    backgroundBounds.width -= labelWidth / 2;
                    backgroundBounds.x += labelWidth / 2;
                }
            }

            // compute the sub-zones
            int spaceThick = (int) Math.min(backgroundBounds.height * SPACE_FACTOR, MAX_SPACE);

            // The spacing is measured across the bar, as 15% of the height capped at 15 px. For a
            // height of 66 it is (int) 9.9 = 9; from a height of 100 up it stays 15.
            int errorWidth = 0;
            if (statusEnabled) {
                // The error zone is twice the spacing, capped at 15% of the length, and the
                // monitoring zone is twice the error zone with the same cap. For 578 x 66 that
                // gives min(18, 86.7) = 18 and min(36, 86.7) = 36.
                errorWidth = (int) Math.min(spaceThick * 2, backgroundBounds.width * 0.15);
            }

            int monitoringWidth = 0;
            if (monitoringEnabled) {
                monitoringWidth = (int) Math.min(errorWidth * 2, backgroundBounds.width * 0.15);
            }

            // From left to right: monitoring, space, error, space, audio, space. With the numbers
            // above, audioWidth = 578 - 36 - 18 - 27 = 497. Nothing clamps these sizes, so bounds
            // that are too small give zero or negative widths.
            int audioWidth = backgroundBounds.width - monitoringWidth - errorWidth - 3 * spaceThick;

            if (isLabelsEnabled()) {
                // The labels span exactly the audio bar's length, starting at its x, in the strip
                // below the background.
                labels.setBounds(backgroundBounds.x + monitoringWidth + errorWidth + 2 * spaceThick,
                                 backgroundBounds.y + backgroundBounds.height, audioWidth, getHeight() - backgroundBounds.height);
            }

            // Set the monitoring bounds
            monitoringBounds.setBounds(backgroundBounds.x, backgroundBounds.y, monitoringWidth, backgroundBounds.height);

            if (getAudioChannel().isMono()) {
                // In mono there is one bar, the full height minus a space on each side; for
                // example 66 - 18 = 48.
                int singleHeight = backgroundBounds.height - spaceThick * 2;
                monoErrorBound.setBounds(backgroundBounds.x + monitoringWidth + spaceThick, backgroundBounds.y + spaceThick,
                                         errorWidth, singleHeight);
                monoAudioMeter.setBounds(backgroundBounds.x + monitoringWidth + errorWidth + 2 * spaceThick,
                                         backgroundBounds.y + spaceThick, audioWidth, singleHeight);
            } else {
                if (isPhaseMeterEnabled()) {
                    // Three rows (left, phase, right) with four spaces, rounded; for example (66 -
                    // 36) / 3 + 0.5 gives 10. The phase row takes what remains, 66 - 36 - 20 = 10,
                    // so any rounding lands in it.
                    int singleHeight = (int) ((backgroundBounds.height - spaceThick * 4) / 3f + 0.5);
                    // The two error zones split the height at the midpoint. For h = 66 the left
                    // one runs from y 9 with height 24 and the right one from 33 to 57.
                    monoErrorBound.setBounds(backgroundBounds.x + monitoringWidth + spaceThick, backgroundBounds.y + spaceThick,
                                             errorWidth, backgroundBounds.height / 2 - spaceThick);
                    // The right error zone starts where the left one ends and takes the odd pixel.
                    stereoRightErrorBound.setBounds(backgroundBounds.x + monitoringWidth + spaceThick,
                                                    monoErrorBound.y + monoErrorBound.height, errorWidth,
                                                    backgroundBounds.height - 2 * spaceThick - monoErrorBound.height);
                    monoAudioMeter.setBounds(backgroundBounds.x + monitoringWidth + 2 * spaceThick + errorWidth,
                                             backgroundBounds.y + spaceThick, audioWidth, singleHeight);
                    phaseBar.setBounds(backgroundBounds.x + monitoringWidth + 2 * spaceThick + errorWidth,
                                       backgroundBounds.y + spaceThick * 2 + singleHeight, audioWidth,
                                       backgroundBounds.height - spaceThick * 4 - 2 * singleHeight);
                    // The right bar is anchored to the bottom edge rather than stacked under the
                    // phase row, so the rows always end one space above the bottom.
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + monitoringWidth + 2 * spaceThick + errorWidth,
                                                    backgroundBounds.y + backgroundBounds.height - singleHeight -
                                                    spaceThick, audioWidth, singleHeight);
                } else {
                    // Two rows and three spaces with integer division: (66 - 27) / 2 = 19. With
                    // the right bar anchored at 38, the leftover pixel goes to the middle gap (28
                    // to 38).
                    int singleHeight = (backgroundBounds.height - spaceThick * 3) / 2;
                    monoErrorBound.setBounds(backgroundBounds.x + monitoringWidth + spaceThick, backgroundBounds.y + spaceThick,
                                             errorWidth, backgroundBounds.height / 2 - spaceThick);
                    stereoRightErrorBound.setBounds(backgroundBounds.x + monitoringWidth + spaceThick,
                                                    monoErrorBound.y + monoErrorBound.height, errorWidth,
                                                    backgroundBounds.height - 2 * spaceThick - monoErrorBound.height);
                    monoAudioMeter.setBounds(backgroundBounds.x + monitoringWidth + 2 * spaceThick + errorWidth,
                                             backgroundBounds.y + spaceThick, audioWidth, singleHeight);
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + monitoringWidth + 2 * spaceThick + errorWidth,
                                                    backgroundBounds.y + backgroundBounds.height - singleHeight -
                                                    spaceThick, audioWidth, singleHeight);
                }
            }
        } else if (getOrientationAngle() == 90f) {
            // Leave room for labels
            if (isLabelsEnabled()) {
                int labelWidth = labels.getMaxLabelWidth();
                int labelHeight = labels.getMaxLabelHeight();
                // Labels sit to the right of a vertical bar. The full width of the widest label is
                // taken off, and half the tallest label is kept free above the top.
                backgroundBounds.width = Math.max(0, backgroundBounds.width - labelWidth);
                backgroundBounds.y = labelHeight / 2;
                backgroundBounds.height = getHeight() - backgroundBounds.y;
                // Without monitoring or status at the bottom, another half label is reserved
                // there.
                if (!monitoringEnabled && !statusEnabled) {
                    backgroundBounds.height -= labelHeight / 2;
                }
            }

            // compute the sub-zones
            int spaceThick = (int) Math.min(backgroundBounds.width * SPACE_FACTOR, MAX_SPACE);

            // Here the spacing comes from the width, so 66 px gives 9. The error and monitoring
            // heights follow the same rules along the height, for example 18 and 36 for 578 px.
            int errorHeight = 0;
            if (statusEnabled) {
                errorHeight = (int) Math.min(spaceThick * 2, backgroundBounds.height * 0.15);
            }

            int monitoringHeight = 0;
            if (monitoringEnabled) {
                monitoringHeight = (int) Math.min(errorHeight * 2, backgroundBounds.height * 0.15);
            }

            // From top to bottom: space, audio, space, error, space, monitoring. For 578 high that
            // is 578 - 27 - 18 - 36 = 497.
            int audioHeight = backgroundBounds.height - spaceThick * 3 - errorHeight - monitoringHeight;

            if (isLabelsEnabled()) {
                // The labels run beside the audio bar with the same top and height.
                labels.setBounds(backgroundBounds.x + backgroundBounds.width, backgroundBounds.y + spaceThick,
                                 getWidth() - backgroundBounds.width, audioHeight);
            }

            // Set the monitoring bounds
            monitoringBounds.setBounds(backgroundBounds.x, backgroundBounds.y + backgroundBounds.height -
                                       monitoringHeight, backgroundBounds.width, monitoringHeight);

            if (getAudioChannel().isMono()) {
                int singleWidth = backgroundBounds.width - spaceThick * 2;
                monoErrorBound.setBounds(backgroundBounds.x + spaceThick,
                                         backgroundBounds.y + backgroundBounds.height - spaceThick - errorHeight -
                                         monitoringHeight,
                                         singleWidth, errorHeight);
                monoAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                         backgroundBounds.y + spaceThick, singleWidth, audioHeight);
            } else {
                if (isPhaseMeterEnabled()) {
                    // Three columns, for example (66 - 36) / 3 + 0.5 gives 10. The right bar is
                    // anchored to the right edge and the phase column takes the remainder.
                    int singleWidth = (int) ((backgroundBounds.width - spaceThick * 4) / 3f + 0.5);
                    monoErrorBound.setBounds(backgroundBounds.x + spaceThick,
                                             backgroundBounds.y + backgroundBounds.height - spaceThick - errorHeight -
                                             monitoringHeight, backgroundBounds.width / 2 - spaceThick,
                                             errorHeight);
                    // The right error zone begins where the left one ends; the left one is half
                    // the width minus one space.
                    stereoRightErrorBound.setBounds(monoErrorBound.x + monoErrorBound.width,
                                                    backgroundBounds.y + backgroundBounds.height - spaceThick -
                                                    errorHeight - monitoringHeight,
                                                    backgroundBounds.width / 2 - spaceThick, errorHeight);
                    monoAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                             backgroundBounds.y + spaceThick, singleWidth, audioHeight);
                    phaseBar.setBounds(backgroundBounds.x + spaceThick * 2 + singleWidth,
                                       backgroundBounds.y + spaceThick,
                                       backgroundBounds.width - spaceThick * 4 - 2 * singleWidth, audioHeight);
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + backgroundBounds.width - spaceThick -
                                                    singleWidth, backgroundBounds.y + spaceThick, singleWidth, audioHeight);
                } else {
                    // (66 - 27) / 2 = 19. The right bar is anchored at 66 - 19 - 9 = 38, so the
                    // leftover pixel goes to the middle gap.
                    int singleWidth = (backgroundBounds.width - spaceThick * 3) / 2;
                    monoErrorBound.setBounds(backgroundBounds.x + spaceThick,
                                             backgroundBounds.y + backgroundBounds.height - spaceThick - errorHeight -
                                             monitoringHeight, backgroundBounds.width / 2 - spaceThick,
                                             errorHeight);
                    stereoRightErrorBound.setBounds(monoErrorBound.x + monoErrorBound.width,
                                                    backgroundBounds.y + backgroundBounds.height - spaceThick -
                                                    errorHeight - monitoringHeight,
                                                    backgroundBounds.width - spaceThick * 2 - monoErrorBound.width, errorHeight);
                    monoAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                             backgroundBounds.y + spaceThick, singleWidth, audioHeight);
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + backgroundBounds.width - singleWidth -
                                                    spaceThick, backgroundBounds.y + spaceThick, singleWidth, audioHeight);
                }
            }
        } else if (getOrientationAngle() == 180f) {
            // Leave room for labels
            if (isLabelsEnabled()) {
                int labelWidth = labels.getMaxLabelWidth();
                int labelHeight = labels.getMaxLabelHeight();
                // This mirrors 0 degrees. Labels go above the bar, so the background moves down by
                // the label height. Half a label is reserved at the left, and also at the right
                // when no monitoring or status is there.
                backgroundBounds.x = labelWidth / 2;
                backgroundBounds.y = labelHeight;
                backgroundBounds.height = Math.max(0, getHeight() - labelHeight);
                backgroundBounds.width = getWidth() - backgroundBounds.x;
                if (!monitoringEnabled && !statusEnabled) {
                    backgroundBounds.width -= labelWidth / 2;
                }
            }

            // compute the sub-zones
            int spaceThick = (int) Math.min(backgroundBounds.height * SPACE_FACTOR, MAX_SPACE);

            int errorWidth = 0;
            if (statusEnabled) {
                errorWidth = (int) Math.min(spaceThick * 2, backgroundBounds.width * 0.15);
            }

            int monitoringWidth = 0;
            if (monitoringEnabled) {
                monitoringWidth = (int) Math.min(errorWidth * 2, backgroundBounds.width * 0.15);
            }

            // From right to left: monitoring at the right edge, space, error, space, audio. The
            // audio bar starts one space from the left.
            int audioWidth = backgroundBounds.width - spaceThick * 3 - errorWidth - monitoringWidth;

            if (isLabelsEnabled()) {
                // The labels fill the strip above from y = 0, aligned with the audio bar.
                labels.setBounds(backgroundBounds.x + spaceThick, 0, audioWidth, getHeight() -
                                 backgroundBounds.height);
            }

            // Set the monitoring bounds
            monitoringBounds.setBounds(backgroundBounds.x + backgroundBounds.width - monitoringWidth, backgroundBounds.y,
                                       monitoringWidth, backgroundBounds.height);

            if (getAudioChannel().isMono()) {
                int singleHeight = backgroundBounds.height - spaceThick * 2;
                monoErrorBound.setBounds(backgroundBounds.x + backgroundBounds.width - spaceThick - errorWidth -
                                         monitoringWidth, backgroundBounds.y + spaceThick, errorWidth, singleHeight);
                monoAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                         backgroundBounds.y + spaceThick, audioWidth, singleHeight);
            } else {
                if (isPhaseMeterEnabled()) {
                    int singleHeight = (int) ((backgroundBounds.height - spaceThick * 4) / 3f + 0.5);
                    // The rows are swapped compared with 0 degrees: the right channel and its
                    // error zone take the top, and the mono or left channel takes the bottom.
                    stereoRightErrorBound.setBounds(backgroundBounds.x + backgroundBounds.width - spaceThick -
                                                    errorWidth - monitoringWidth, backgroundBounds.y + spaceThick,
                                                    errorWidth, backgroundBounds.height / 2 - spaceThick);
                    monoErrorBound.setBounds(backgroundBounds.x + backgroundBounds.width - spaceThick - errorWidth -
                                             monitoringWidth, stereoRightErrorBound.y + stereoRightErrorBound.height,
                                             errorWidth, backgroundBounds.height - 2 * spaceThick -
                                             stereoRightErrorBound.height);
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                                    backgroundBounds.y + spaceThick, audioWidth, singleHeight);
                    phaseBar.setBounds(backgroundBounds.x + spaceThick,
                                       backgroundBounds.y + spaceThick * 2 + singleHeight, audioWidth,
                                       backgroundBounds.height - spaceThick * 4 - 2 * singleHeight);
                    // The bottom row is anchored to the bottom edge, so rounding leftovers fall in
                    // the phase row or the middle gap, as at 0 degrees.
                    monoAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                             backgroundBounds.y + backgroundBounds.height - singleHeight -
                                             spaceThick, audioWidth, singleHeight);
                } else {
                    int singleHeight = (backgroundBounds.height - spaceThick * 3) / 2;
                    stereoRightErrorBound.setBounds(backgroundBounds.x + backgroundBounds.width - spaceThick -
                                                    errorWidth - monitoringWidth, backgroundBounds.y + spaceThick,
                                                    errorWidth, backgroundBounds.height / 2 - spaceThick);
                    monoErrorBound.setBounds(backgroundBounds.x + backgroundBounds.width - spaceThick - errorWidth -
                                             monitoringWidth, stereoRightErrorBound.y + stereoRightErrorBound.height,
                                             errorWidth, backgroundBounds.height - 2 * spaceThick -
                                             stereoRightErrorBound.height);
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                                    backgroundBounds.y + spaceThick, audioWidth, singleHeight);
                    monoAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                             backgroundBounds.y + backgroundBounds.height - singleHeight -
                                             spaceThick, audioWidth, singleHeight);
                }
            }
        } else if (getOrientationAngle() == 270f) {
            if (isLabelsEnabled()) {
                // Leave room for labels
                int labelWidth = labels.getMaxLabelWidth();
                int labelHeight = labels.getMaxLabelHeight();
                // Labels go to the left: the background starts after the widest label. Half the
                // tallest label is trimmed off the bottom. When neither monitoring nor status
                // occupies the top, half a label is also kept free there.
                backgroundBounds.x = labelWidth;
                backgroundBounds.width = Math.max(0, getWidth() - labelWidth);
                backgroundBounds.height = getHeight() - labelHeight / 2;
                if (!monitoringEnabled && !statusEnabled) {
                    backgroundBounds.height -= labelHeight / 2;
                    backgroundBounds.y += labelHeight / 2;
                }
            }

            // compute the sub-zones
            int spaceThick = (int) Math.min(backgroundBounds.width * SPACE_FACTOR, MAX_SPACE);

            int errorHeight = 0;
            if (statusEnabled) {
                errorHeight = (int) Math.min(spaceThick * 2, backgroundBounds.height * 0.15);
            }

            int monitoringHeight = 0;
            if (monitoringEnabled) {
                monitoringHeight = (int) Math.min(errorHeight * 2, backgroundBounds.height * 0.15);
            }

            // From top to bottom: monitoring, space, error, space, audio, space. The columns are
            // mirrored, with the right channel on the left and mono on the right.
            int audioHeight = backgroundBounds.height - spaceThick * 3 - errorHeight - monitoringHeight;

            if (isLabelsEnabled()) {
                // The labels span the audio bar's height in the strip left of the background.
                labels.setBounds(0, backgroundBounds.y + 2 * spaceThick + errorHeight + monitoringHeight, getWidth() -
                                 backgroundBounds.width, audioHeight);
            }

            // Set the monitoring bounds
            monitoringBounds.setBounds(backgroundBounds.x, backgroundBounds.y, backgroundBounds.width, monitoringHeight);

            if (getAudioChannel().isMono()) {
                int singleWidth = backgroundBounds.width - spaceThick * 2;
                monoErrorBound.setBounds(backgroundBounds.x + spaceThick,
                                         backgroundBounds.y + spaceThick + monitoringHeight, singleWidth, errorHeight);
                monoAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                         backgroundBounds.y + spaceThick * 2 + errorHeight + monitoringHeight, singleWidth,
                                         audioHeight);
            } else {
                if (isPhaseMeterEnabled()) {
                    int singleWidth = (int) ((backgroundBounds.width - spaceThick * 4) / 3f + 0.5);
                    stereoRightErrorBound.setBounds(backgroundBounds.x + spaceThick,
                                                    backgroundBounds.y + spaceThick + monitoringHeight,
                                                    backgroundBounds.width / 2 - spaceThick, errorHeight);
                    // The mono error zone fills the rest of the width after the right one, so the
                    // two always meet.
                    monoErrorBound.setBounds(stereoRightErrorBound.x + stereoRightErrorBound.width,
                                             backgroundBounds.y + spaceThick + monitoringHeight,
                                             backgroundBounds.width - spaceThick * 2 - stereoRightErrorBound.width,
                                             errorHeight);
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                                    backgroundBounds.y + spaceThick * 2 + errorHeight + monitoringHeight,
                                                    singleWidth, audioHeight);
                    phaseBar.setBounds(backgroundBounds.x + spaceThick * 2 + singleWidth,
                                       backgroundBounds.y + spaceThick * 2 + errorHeight + monitoringHeight,
                                       backgroundBounds.width - spaceThick * 4 - 2 * singleWidth, audioHeight);
                    // The mono bar is anchored to the right edge, and the phase column takes the
                    // remainder.
                    monoAudioMeter.setBounds(backgroundBounds.x + backgroundBounds.width - singleWidth - spaceThick,
                                             backgroundBounds.y + spaceThick * 2 + errorHeight + monitoringHeight,
                                             singleWidth, audioHeight);
                } else {
                    int singleWidth = (backgroundBounds.width - spaceThick * 3) / 2;
                    stereoRightErrorBound.setBounds(backgroundBounds.x + spaceThick,
                                                    backgroundBounds.y + spaceThick + monitoringHeight,
                                                    backgroundBounds.width / 2 - spaceThick, errorHeight);
                    monoErrorBound.setBounds(stereoRightErrorBound.x + stereoRightErrorBound.width,
                                             backgroundBounds.y + spaceThick + monitoringHeight,
                                             backgroundBounds.width - spaceThick * 2 - stereoRightErrorBound.width,
                                             errorHeight);
                    stereoRightAudioMeter.setBounds(backgroundBounds.x + spaceThick,
                                                    backgroundBounds.y + spaceThick * 2 + errorHeight + monitoringHeight,
                                                    singleWidth, audioHeight);
                    monoAudioMeter.setBounds(backgroundBounds.x + backgroundBounds.width - spaceThick - singleWidth,
                                             backgroundBounds.y + spaceThick * 2 + errorHeight + monitoringHeight,
                                             singleWidth, audioHeight);
                }
            }
        }

        // With labels, only the background is opaque. Because backgroundBounds is local, it is
        // moved into parent space by the component position. Without labels the whole bounds,
        // already in parent space, are opaque.
        if (isLabelsEnabled()) {
            shape = AffineTransform.getTranslateInstance(getX(), getY()).createTransformedShape(backgroundBounds);
        } else {
            shape = getBounds();
        }
        // Every zone may have moved, so the whole component is repainted.
        fullRepaint();
    }

    /**
     * Return the audio bar bounds.
     *
     * @return The audio bar bounds.
     */
    public Rectangle getAudioBarBounds() {
        Rectangle audioBarBounds = monoAudioMeter.getBounds();
        if (stereoRightAudioMeter != null) {
            audioBarBounds = audioBarBounds.union(stereoRightAudioMeter.getBounds());
        }
        return audioBarBounds;
    }

    /**
     * Get the audio labels used if needed.
     *
     * @return The audio labels used if needed.
     */
    public AudioLabels getAudioLabels() {
        return labels;
    }

    /**
     * Get the font used by the labels.
     *
     * @return the labels font.
     */
    @Override
    public Font getFont() {
        // The component font is the labels' font.
        return labels.getFont();
    }

    /**
     * Set the font used by the labels.
     *
     * @param font the new labels font.
     */
    @Override
    public void setFont(Font font) {
        // Changing the font does not re-run the layout. The label room stays as computed until the
        // next setBounds.
        labels.setFont(font);
    }

    /**
     * The channel property of the component.
     *
     * @return The currently used channel.
     */
    public AudioChannelEnum getAudioChannel() {
        return audioChannel;
    }

    /**
     * When changing the audio channel it is necessary to create the stereo
     * audio bar in order to draw correctly or dispose of it.
     *
     * @param audioChannel The new audio channel for the component.
     */
    public void setAudioChannel(AudioChannelEnum audioChannel) {
        // A repeated channel is ignored, so the right bar and its settings survive redundant
        // calls.
        if (!this.audioChannel.equals(audioChannel)) {
            this.audioChannel = audioChannel;

            // Mono drops the right bar. Every setter and painter then skips it through its null
            // check.
            if (this.audioChannel.isMono()) {
                // Disposing the audio bar
                stereoRightAudioMeter = null;
            } else {
                // Starting the audio bar
                try {
                    // Any non-mono channel gets a fresh right bar, even when switching between two
                    // non-mono channels. Its settings are copied from the mono bar with BeanUtils,
                    // destination first and source second, matching bean properties by name.
                    stereoRightAudioMeter = new AudioBar();
                    BeanUtils.copyProperties(stereoRightAudioMeter, monoAudioMeter);
                } catch (IllegalAccessException ex) {
                    // The new bar is already assigned, so if copying fails it stays in use with
                    // its default settings and only the log shows the problem.
                    log.error("A problem occured while cloning the AudioBar", ex);
                } catch (InvocationTargetException ex) {
                    log.error("A problem occured while cloning the AudioBar", ex);
                }
            }

            // Update for the left right meter.
            setBounds(getBounds());
        }
    }

    /**
     * Set the error color.
     *
     * @param errorColor the new error color
     */
    public void setMonoErrorColor(Color errorColor) {
        // Error colors are computed with transparency 0, so setTransparency does not affect them.
        // The color is stored even when status is disabled and shows once status is enabled.
        monoErrorColor = TransparencyHelper.computeTransparency(errorColor, 0);
        if (statusEnabled) {
            repaint();
        }
    }

    /**
     * Set the stereo right error color.
     *
     * @param errorColor the new stereo right error color
     */
    public void setStereoRightErrorColor(Color errorColor) {
        // As for mono, transparency 0 is used, and the color is stored even when status is
        // disabled.
        stereoRightErrorColor = TransparencyHelper.computeTransparency(errorColor, 0);
        if (statusEnabled) {
            repaint();
        }
    }

    /**
     * Indicates which color to draw the monitoring area.
     * @return The monitoring color or null if not enabled.
     */
    public Color getMonitoringColor() {
        return monitoringColor;
    }

    /**
     * Set the color of the monitoring area.
     * @param aMonitoringColor Tha color or null if no monitoring.
     */
    public void setMonitoringColor(Color aMonitoringColor) {
        // Only a real change is applied; null to null and equal colors are ignored and cause no
        // repaint.
        if (aMonitoringColor == null && monitoringColor != null ||
            (aMonitoringColor != null && !aMonitoringColor.equals(monitoringColor))) {
            monitoringColor = TransparencyHelper.computeTransparency(aMonitoringColor, 0);
            // The color is kept either way, but a repaint is requested only while the area is
            // shown.
            if (monitoringEnabled) {
                repaint();
            }
        }
    }

    /**
     * Main class for testing purposes.
     *
     * @param args unused.
     */
    public static void main(String[] args) {
        BasicConfigurator.configure();

        // Installs the Riverdance manager globally before any component is created, with Swing
        // double buffering off and its painting thread running.
        RiverdanceRepaintManager riverdance = new RiverdanceRepaintManager();
        RepaintManager.setCurrentManager(riverdance);
        RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);
        RiverdancePaintingThread t = new RiverdancePaintingThread(riverdance);
        t.start();

        JFrame frame = new JFrame("AudioBar component test");
        Container pane = frame.getContentPane();

        StereoAudioMeter bar = new StereoAudioMeter();
        bar.setName("bar1");
        bar.setOrientationAngle(90f);
        bar.setShowPeak(true);
        bar.setShowVu(true);
        bar.setLowerZoneLimit(50);
        bar.setMiddleZoneLimit(70);
        bar.enableMonitoring(false);
        bar.enableStatus(false);
        bar.setTicksPosition(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100});
        bar.setTicksEnabled(true);
        bar.setLabels(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100},
                      new String[] {"0%", "10%", "15%", "33%", "50%", "66%", "75%", "Ref"});
        bar.setLabelsEnabled(true);
        // should be tested by transparency
        bar.setBackground(Color.black);
        // These are bounds in the parent panel: a 66 x 578 vertical meter.
        bar.setBounds(620, 20, 66, 578);

        StereoAudioMeter bar2 = new StereoAudioMeter();
        bar2.setName("bar2");
        bar2.setOrientationAngle(180f);
        bar2.setShowPeak(true);
        bar2.setShowVu(true);
        bar2.setLowerZoneLimit(50);
        bar2.setMiddleZoneLimit(70);
        bar2.enableStatus(false);
        bar2.setTicksPosition(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100});
        bar2.setTicksEnabled(true);
        bar2.setLabels(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100},
                       new String[] {"0%", "10%", "15%", "33%", "50%", "66%", "75%", "Ref"});
        bar2.setLabelsEnabled(true);
        // should be tested by transparency
        bar2.setBackground(Color.black);
        bar2.setBounds(20, 20, 578, 66);

        StereoAudioMeter bar3 = new StereoAudioMeter();
        bar3.setName("bar3");
        bar3.setOrientationAngle(270f);
        bar3.setShowPeak(true);
        bar3.setShowVu(true);
        bar3.setLowerZoneLimit(50);
        bar3.setMiddleZoneLimit(70);
        bar3.enableStatus(false);
        bar3.setTicksPosition(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100});
        bar3.setTicksEnabled(true);
        bar3.setLabels(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100},
                       new String[] {"0%", "10%", "15%", "33%", "50%", "66%", "75%", "Ref"});
        bar3.setLabelsEnabled(true);
        bar3.setBackground(Color.black);
        bar3.setBounds(20, 100, 66, 578);

        StereoAudioMeter bar4 = new StereoAudioMeter();
        bar4.setName("bar4");
        bar4.setOrientationAngle(0f);
        bar4.setShowPeak(true);
        bar4.setShowVu(true);
        bar4.setLowerZoneLimit(50);
        bar4.setMiddleZoneLimit(70);
        bar4.enableStatus(false);
        bar4.setTicksPosition(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100});
        bar4.setTicksEnabled(true);
        bar4.setLabels(new float[] {0, 10, 15, 33.3f, 50, 66.6f, 75, 100},
                       new String[] {"0%", "10%", "15%", "33%", "50%", "66%", "75%", "Ref"});
        bar4.setLabelsEnabled(true);
        bar4.setBackground(Color.black);
        bar4.setBounds(100, 620, 578, 66);

        MouseAdapter adapt = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Left click: Change monitoring color.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    StereoAudioMeter comp = (StereoAudioMeter) e.getComponent();

                    // Crtl + click -> error color
                    if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
                        // Cycles red, green, blue by checking which component equals 200. Anything
                        // else, such as the initial white, becomes red.
                        Color error = comp.monoErrorColor;
                        if (error.getRed() == 200) error = new Color(0, 200, 0);
                        else if (error.getGreen() == 200) error = new Color(0, 0, 200);
                        else error = new Color(200, 0, 0);
                        comp.setMonoErrorColor(error);

                        error = comp.stereoRightErrorColor;
                        if (error.getRed() == 200) error = new Color(0, 200, 0);
                        else if (error.getGreen() == 200) error = new Color(0, 0, 200);
                        else error = new Color(200, 0, 0);
                        comp.setStereoRightErrorColor(error);
                        comp.repaint();
                    } else {
                        // Normal click -> monitoring.
                        if (comp.getMonitoringColor() == null) {
                            comp.setMonitoringColor(Color.red);
                        } else {
                            comp.setMonitoringColor(null);
                        }
                    }
                }
                // Middle click: change channel mode.
                else if (e.getButton() == MouseEvent.BUTTON2) {
                    // Change of channel
                    AudioChannelEnum curr = ((StereoAudioMeter) e.getComponent()).getAudioChannel();
                    // The iteration order of AudioChannelEnum sets the cycle order.
                    Iterator<AudioChannelEnum> itr = AudioChannelEnum.iterator();

                    // Pick the channel following the current one, or the first one.
                    AudioChannelEnum tmp = itr.next();
                    // If the current channel is the last one, the loop ends before matching it, so
                    // next stays the first channel and the cycle wraps.
                    AudioChannelEnum next = tmp;
                    do {
                        if (curr.equals(tmp)) {
                            if (itr.hasNext()) {
                                next = itr.next();
                            }
                            break;
                        }
                        tmp = itr.next();
                    } while (itr.hasNext());

                    // Switch the channel
                    ((StereoAudioMeter) e.getComponent()).setAudioChannel(
                            next);
                } else {
                    // Any button other than left or middle lands here.
                    StereoAudioMeter comp = (StereoAudioMeter) e.getComponent();
                    // Crtl + right click -> enable/disable monitoring
                    if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
                        comp.enableMonitoring(!comp.isMonitoringEnabled());
                    } else {
                        // Toggle the phase meter
                        comp.setPhaseMeterEnabled(!comp.isPhaseMeterEnabled());
                    }
                }
            }
        };
        bar.addMouseListener(adapt);
        bar2.addMouseListener(adapt);
        bar3.addMouseListener(adapt);
        bar4.addMouseListener(adapt);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        pane.setLayout(null);
        pane.setBackground(Color.DARK_GRAY);
        JPanel panel = new JPanel(null);
        panel.setOpaque(false);

        // The index sets the z-order; index 0 is on top.
        panel.add(bar, 0);
        panel.add(bar2, 1);
        panel.add(bar3, 2);
        panel.add(bar4, 3);

        panel.setBounds(0, 0, 800, 768);
        panel.setBackground(Color.lightGray);
        pane.add(panel);

        frame.setSize(new Dimension(800, 768));
        riverdance.createComponentRegionStack(pane);
        frame.setVisible(true);

        int i = 0;
        while (true) {
            try {
                // Gives roughly 33 updates per second. Interrupts are ignored, so the loop runs
                // until the frame closes the program.
                Thread.sleep(30);
            } catch (InterruptedException ex) {
            }

            float vuL = i;
            // The left peak is 10% above the level, capped at 100. The right level is random, and
            // the phase is uniform in [-1, 1).
            float peakL = (float) Math.min(100.0, vuL * 1.1);
            float vuR = (float) (Math.random() * 100);
            float peakR = (float) Math.min(100.0, vuR * 1.1);
            float phase = (float) (Math.random() * 2) - 1f;

            bar.setVu(vuL, vuR);
            bar.setPeak(peakL, peakR);
            bar.setPhase(phase);
            bar.repaint();

            bar2.setVu(vuL, vuR);
            bar2.setPeak(peakL, peakR);
            bar2.setPhase(phase);
            bar2.repaint();

            bar3.setVu(vuL, vuR);
            bar3.setPeak(peakL, peakR);
            bar3.setPhase(phase);
            bar3.repaint();

            bar4.setVu(vuL, vuR);
            bar4.setPeak(peakL, peakR);
            bar4.setPhase(phase);
            bar4.repaint();

            // Wraps after 100, so the left level sweeps 0 to 100 inclusive.
            i = (i + 1) % 101;
        }
    }
}
