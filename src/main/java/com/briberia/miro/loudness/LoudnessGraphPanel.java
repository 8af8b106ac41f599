package com.briberia.miro.loudness;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.audio.AudioChannelEnum;
import com.briberia.miro.audio.StereoAudioMeter;
import com.briberia.miro.text.TextHandling;
import com.briberia.miro.text.TextWidget;
import com.briberia.miro.util.GraphicsHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A graph displaying loudness values in LUFS over time.
 * Segments can be added to the graph.
 * A momentary audio meter is displayed on the right side.
 * 
 *
 */
public class LoudnessGraphPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int COMPONENT_GAP = 5;
	private static final int MOMENTARY_BAR_WIDTH = 10;
	
	private static final Font LABEL_FONT = new Font("dialog", Font.BOLD, 20);
	private static final Font METER_FONT = new Font("dialog", Font.PLAIN, 16);
	/**
	 * Measured once; the "M" label size reserves the row below the meter and the minimum width of
	 * the right column.
	 */
	private static final Rectangle momentaryTextBounds = GraphicsHelper.getTextBounds(LABEL_FONT, "M");
	
	private final LoudnessGraphWidget graphWidget; // the loudness graph widget
	private final StereoAudioMeter momentaryMeter; // the vertical momentary meter
	private final TextWidget momentaryLabel; // the label below the momentary meter
	private final LoudnessTimeLabels timeLabels; // the time labels
	
	private int transparency; // the transparency set (applied to background)
	
	private LoudnessScale scale;
	private float middleZoneLimitInLUFS;
	private float lowerZoneLimitInLUFS;
	private LoudnessTimeScale timeScale;
	
	public LoudnessGraphPanel() {
		// With no layout manager, every child is positioned only by setBounds.
		super(null); // don't use default layout manager
		setOpaque(true);
		
		graphWidget = new LoudnessGraphWidget();
		momentaryMeter = new StereoAudioMeter();
		momentaryLabel = new TextWidget();
		timeLabels = new LoudnessTimeLabels();
		
		// init momentary label 
		initWidget(momentaryLabel, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
		momentaryLabel.setText("M");
		
		// initialize momentary meter const
		momentaryMeter.setLabelsEnabled(true); // to display labels below the meter
		momentaryMeter.setTicksEnabled(true); 
		momentaryMeter.setFont(METER_FONT);
		momentaryMeter.setOrientationAngle(90); // vertical audio meter
		momentaryMeter.setAudioChannel(AudioChannelEnum.LEFT);
		momentaryMeter.setShowPeak(true); // show the peak
		momentaryMeter.setShowVu(false); // hide VU meter
		momentaryMeter.setPhaseMeterEnabled(false); // hide phase meter
		momentaryMeter.enableMonitoring(false); // remove monitoring
		momentaryMeter.enableStatus(false); // hide status pane
		
		// This must come after the child widgets are created, because it resets graphWidget and
		// configures the meter. Zone limits are still 0 LUFS at this point, and the zero width
		// skips layout.
		setLoudnessScale(LoudnessScale.PLUS_EIGHTEEN);
		setLoudnessTimeScale(LoudnessTimeScale._60_MINUTES);
		
		setForeground(LoudnessColor.LABEL);
		
		// add widgets
		add(graphWidget);
		add(momentaryMeter);
		add(momentaryLabel);
		add(timeLabels);
	}

	private void initWidget(TextWidget widget, Font textFont,
			TextHandling textHandling, int horizontalAlignment) {
		widget.setFont(textFont);
		widget.setForegroundTransparency(0);
		widget.setTextHandling(textHandling);
		widget.setHorizontalAlignment(horizontalAlignment);
		widget.setBackground(getBackground());
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// At construction the width is 0, so the layout is skipped until a real size arrives.
		if (width != 0) { // on resize not on startup
			int labelsWidth = momentaryMeter.getAudioLabels().getMaxLabelWidth();
			int momentaryMeterWidth = MOMENTARY_BAR_WIDTH + labelsWidth;
			// momentary meter position
			int momentaryMeterStartPosition = width - COMPONENT_GAP - Math.max(momentaryMeterWidth, momentaryTextBounds.width);
			
			// The height leaves three gaps, at the top, between the meter and the label, and at
			// the bottom, plus the label row.
			momentaryMeter.setBounds(momentaryMeterStartPosition, COMPONENT_GAP, momentaryMeterWidth, 
					height - 3 * COMPONENT_GAP - momentaryTextBounds.height);
			momentaryLabel.setBounds(momentaryMeterStartPosition, 
					height - COMPONENT_GAP - momentaryTextBounds.height, 
					momentaryTextBounds.width, momentaryTextBounds.height);
			// The time labels share the "M" row and span from the left gap to one gap before the
			// meter column.
			timeLabels.setBounds(COMPONENT_GAP, momentaryLabel.getY(), 
					momentaryMeterStartPosition - 2 * COMPONENT_GAP, momentaryLabel.getHeight());
			// The graph's vertical range matches the meter's bar so that trace levels line up with
			// the meter ticks. This needs the meter bounds set above.
			graphWidget.setBounds(timeLabels.getX(), momentaryMeter.getY() + momentaryMeter.getAudioBarBounds().y, 
					timeLabels.getWidth(), momentaryMeter.getAudioBarBounds().height);
		}
	}
	
	/** reset the widget (all samples / segments removed) */
	public void reset() {
		graphWidget.reset();
		momentaryMeter.setPeak(0, 0);
		momentaryMeter.repaint();
	}
	
	/** set the transparence to display the widget in */
	public void setTransparency(int transparency) {
		// Stored first because setBackground reads it to compute the new background.
		this.transparency = transparency;
		graphWidget.setTransparency(transparency);
		momentaryMeter.setTransparency(transparency);
		timeLabels.setTransparency(transparency);
		// reset background again
		setBackground(getBackground());
	}
	
	@Override
	public void setBackground(Color bg) {
		Color background = TransparencyHelper.computeTransparency(bg, transparency);
		super.setBackground(background);
		// These null checks are needed because Swing can call setBackground from the JPanel
		// constructor, before the final fields are assigned.
		if (graphWidget != null) {
			graphWidget.setBackground(background);
		}
		if (momentaryMeter != null) {
			momentaryMeter.setBackground(background);
		}
		if (momentaryLabel != null) {
			momentaryLabel.setBackground(background);
		}
		if (timeLabels != null) {
			timeLabels.setBackground(background);
		}
	}
	
	@Override
	public void setForeground(Color color) {
		if (momentaryLabel != null) {
			momentaryLabel.setForeground(color);
		}
		if (momentaryMeter != null) {
			momentaryMeter.setLabelsColor(color);
		}
		if (timeLabels != null) {
			timeLabels.setForeground(color);
		}
	}
	
	/** set the value of the momentary meter */
	public void setMomentaryValue(float momentary) {
		if (momentaryMeter != null) {
			float momentaryInPercent = scale.getPercent(momentary);
			momentaryMeter.setPeak(momentaryInPercent, momentaryInPercent);
			momentaryMeter.repaint();
		}
	}
	
	/** set the color for the upper zone */
	public void setUpperZoneColor(Color upper) {
		momentaryMeter.setUpperZoneColor(upper);
	}
	
	/** return the color for the upper zone */
	public Color getUpperZoneColor() {
		return momentaryMeter.getUpperZoneColor();
	}
	
	/** set the min value in the middle zone */
	public void setMiddleZoneLimit(float middleLimitInLUFS) {
		// Kept in LUFS so setLoudnessScale can convert it again for a new scale.
		middleZoneLimitInLUFS = middleLimitInLUFS;
		float middleLimitInPercent = scale.getPercent(middleZoneLimitInLUFS);
		momentaryMeter.setMiddleZoneLimit(middleLimitInPercent);
	}
	
	/** return the min value of the middle zone i.e. the upper limit of lower zone */
	public float getMiddleZoneLimit() {
		// Returns the percentage stored in the meter, not the LUFS value passed to the setter.
		return momentaryMeter.getMiddleZoneLimit();
	}
	
	/** set the color for the middle zone */
	public void setMiddleZoneColor(Color middle) {
		momentaryMeter.setMiddleZoneColor(middle);
	}
	
	/** return the color for the middle zone */
	public Color getMiddleZoneColor() {
		return momentaryMeter.getMiddleZoneColor();
	}
	
	/** set the min value in the lower zone */
	public void setLowerZoneLimit(float lowerLimitInLUFS) {
		lowerZoneLimitInLUFS = lowerLimitInLUFS;
		float lowerLimitInPercent = scale.getPercent(lowerZoneLimitInLUFS);
		momentaryMeter.setLowerZoneLimit(lowerLimitInPercent);
	}
	
	/** return the min value in the lower zone */
	public float getLowerZoneLimit() {
		// Also a percentage, not LUFS.
		return momentaryMeter.getLowerZoneLimit();
	}
	
	
	/** set the color for the lower zone */
	public void setLowerZoneColor(Color lower) {
		momentaryMeter.setLowerZoneColor(lower);
	}
	
	/** return the color for the lower zone */
	public Color getLowerZoneColor() {
		return momentaryMeter.getLowerZoneColor();
	}
	
	/** set the loudness scale */
	public void setLoudnessScale(LoudnessScale scale) {
		this.scale = scale;
		momentaryMeter.setTicksPosition(scale.getTickPosition());
		momentaryMeter.setLabels(scale.getLabelsPosition(), scale.getLabels());
		// Zone percentages depend on the scale, so they are recomputed from the stored LUFS
		// limits.
		setMiddleZoneLimit(middleZoneLimitInLUFS);
		setLowerZoneLimit(lowerZoneLimitInLUFS);
		momentaryMeter.setPeak(0, 0);
		// Stored samples are percentages of the old scale, so they cannot be reused.
		graphWidget.reset(); // force clear of all data and segments
		// force full resize
		setBounds(getBounds());
	}
	
	/** return the loudness scale set */
	public LoudnessScale getLoudnessScale() {
		return scale;
	}
	
	/** set the loudness time scale (default is 60 min) */
	public void setLoudnessTimeScale(LoudnessTimeScale scale) {
		this.timeScale = scale;
		timeLabels.setLoudnessTimeScale(scale); // set time labels widget
		graphWidget.setTimeScale(scale); // set scale of the graph
	}

	/** return loudness time scale */
	public LoudnessTimeScale getLoudnessTimeScale() {
		return timeScale;
	}

	/** set the color of the 3 traces */
	public void setLoudnessColors(Color shortTermColor, Color integratedColor, Color targetColor) {
		graphWidget.setColors(shortTermColor, integratedColor, targetColor);
	}
	
	/** add a new loudness sample */
	public void addLoundessSample(long timestamp, float shortTerm, float integrated, float target) {
		// LUFS values are converted with the scale current at the time of adding.
		LoudnessDataSample sample = new LoudnessDataSample(scale, timestamp, shortTerm, integrated, target);
		graphWidget.addSample(sample);
	}
	
	public void enableShortTermTrace(boolean enable) {
		graphWidget.enableShortTermTrace(enable);
	}
	
	public void enableIntegratedTrace(boolean enable) {
		graphWidget.enableIntegratedTrace(enable);
	}
	
	public void enableTargetTrace(boolean enable) {
		graphWidget.enableTargetTrace(enable);
	}
	
	/** add a new segment at the timestamp, colored by the zone of the previous segment's integrated value */
	public void addSegment(long timestamp, String newSegmentName, float previousSegmentIntegratedValue) {
		// The comparison is in percent, the same unit the zone getters return. A value equal to a
		// limit falls into the zone above it.
		float integratedValueInPercent = scale.getPercent(previousSegmentIntegratedValue);
		Color integratedcolor;
		if (integratedValueInPercent < getLowerZoneLimit()) {
			integratedcolor = getLowerZoneColor();
		} else if (integratedValueInPercent < getMiddleZoneLimit()) {
			integratedcolor = getMiddleZoneColor();
		} else {
			integratedcolor = getUpperZoneColor();
		}
		// The graph receives the original LUFS value, not the percentage.
		graphWidget.addSegment(timestamp, newSegmentName, previousSegmentIntegratedValue, integratedcolor);
	}
	
}
