/*
 * Draws a row or column of text labels along one edge of the component, each placed at a
 * percentage along its width or height. Whenever the labels, orientation, font or bounds change,
 * updateInternalBounds turns the percentages into one cached drawing point per label, which
 * paintComponent and getShape then reuse. The label color is stored with the current transparency
 * already applied, and setTransparency re-applies it. Only the angles 0, 90, 180 and 270 are
 * accepted.
 */
package com.briberia.miro.audio;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.util.FontUtil;
import com.briberia.miro.util.GraphicsHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The audio labels. Displays the channel labels of the audio in a wave
 * component.
 * 
 * 
 */
@SuppressWarnings("serial")
public class AudioLabels extends AbstractAudioSubComponent {

    /*============================================================================================*/
    /* CLASS FIELDS                                                                               */
    /*============================================================================================*/

    private float orientationAngle;

    /**
     * Percentages along the axis set by the orientation (each is divided by 100), matched by index
     * to labels.
     */
    private float[] labelsPosition;

    private String[] labels;

    private Color labelsColor;

    /**
     * Cached drawing origins, one per label, rebuilt by updateInternalBounds; transient so it is
     * not serialized.
     */
    private transient Point[] labelPoints;

    /*****************************************************************************************/
    /* STATE                                                                                 */
    /*****************************************************************************************/

    public AudioLabels() {
        this.initGUI();
    }

    /*****************************************************************************************/
    /* INIT                                                                                  */
    /*****************************************************************************************/

    private void initGUI() {
        this.setLabelsColor(Color.white);
        // Empty arrays must be in place before setOrientationAngle and setFont, as both call
        // updateInternalBounds, which reads labelsPosition and labels.
        this.setLabels(new float[0], new String[0]);
        this.setOrientationAngle(90);
        this.setFont(new Font("Monospaced", Font.PLAIN, 10)); //$NON-NLS-1$
    }

    /*****************************************************************************************/
    /* ACCESSORS                                                                             */
    /*****************************************************************************************/

    public String[] getLabels() {
        return this.labels;
    }

    public Color getLabelsColor() {
        return this.labelsColor;
    }

    /**
     * Sets the labels color, with the current transparency applied.
     */
    public void setLabelsColor(Color labelsColor) {
        this.labelsColor = TransparencyHelper.computeTransparency(labelsColor,
                this.getTransparency());
    }

    public float[] getLabelsPosition() {
        return this.labelsPosition;
    }

    public void setLabels(float[] labelsPosition, String[] labels) {
        // The length match is checked only when assertions are enabled; the arrays are stored as
        // given, without copying.
        assert labelsPosition.length == labels.length;
        this.labelsPosition = labelsPosition;
        this.labels = labels;
        this.updateInternalBounds();
    }

    public float getOrientationAngle() {
        return this.orientationAngle;
    }

    /**
     * The labels orientation according to the horizontal axis.
     * 
     * @param orientationAngle
     */
    public void setOrientationAngle(float orientationAngle) {
        this.orientationAngle = orientationAngle;
        this.updateInternalBounds();
    }

    public void setFont(Font font) {
        // The font passes through FontUtil before it is stored, so getFont may return a different
        // font from the one given.
        font = FontUtil.improveFontReadability(font, 0, null);
        super.setFont(font);
        this.updateInternalBounds();
    }

    /**
     * Measure the width of the longest text, plus one pixel.
     * <p>
     * Note that this method can be costly.
     */
    public int getMaxLabelWidth() {
        Rectangle longestBounds = null;
        for (String element : this.labels) {
            Rectangle bounds = GraphicsHelper.getTextBounds(this.getFont(), element);
            // Example: label widths 30, 42 and 42 keep the first 42-wide bounds and the method
            // returns 43; with no labels it returns 0.
            if (longestBounds == null || bounds.width > longestBounds.width) {
                longestBounds = bounds;
            }
        }

        return longestBounds == null ? 0 : longestBounds.width + 1;
    }

    /**
     * Measure the height of one label
     * <p>
     * Note that this method can be costly.
     */
    public int getMaxLabelHeight() {
        String label = ""; //$NON-NLS-1$
        // Only the first label is measured; with no labels the empty string is measured instead.
        if (this.labels.length != 0) {
            label = this.labels[0];
        }
        Rectangle bounds = GraphicsHelper.getTextBounds(this.getFont(), label);
        return bounds.height;
    }

    public void setTransparency(int transparency) {
        super.setTransparency(transparency);
        // Re-derives the stored color with the new transparency; this also runs when
        // setTransparencyMode reapplies the current value.
        this.setLabelsColor(this.getLabelsColor());
    }

    /*****************************************************************************************/
    /* UI                                                                                    */
    /*****************************************************************************************/

    /**
     *{@inheritDoc}
     */
    @Override
    public void paintComponent(Graphics g) {
        g.setColor(this.labelsColor);

        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

        // Loops over the cached points, so labels must hold at least as many entries.
        for (int i = 0; i < this.labelPoints.length; i++) {
            g.drawString(this.labels[i], this.labelPoints[i].x, this.labelPoints[i].y);
        }
    }

    /**
     * Update pre-calculated internal offsets when bounds is changed.
     * 
     * @see javax.swing.JComponent#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        this.updateInternalBounds();
    }

    /**
     * Recomputes the drawing position of each label from the current bounds,
     * font and orientation.
     */
    private void updateInternalBounds() {
        // A fresh array sized to labelsPosition; labels is indexed by the same i, so it must be at
        // least as long.
        this.labelPoints = new Point[this.labelsPosition.length];

        // Angle 0 lays labels left to right along the top: x is the percentage of width plus getX,
        // shifted left by half the text width. Example: width 300, getX 0, position 50 and text
        // width 20 give 150 - 10 = 140.
        if (this.orientationAngle == 0) {
            for (int i = 0; i < this.labelsPosition.length; i++) {
                String label = this.labels[i];

                Rectangle bounds = GraphicsHelper.getTextBounds(this.getFont(), label);

                int x = (int) (this.getWidth() * (this.labelsPosition[i] / 100) + this
                        .getX());
                x = (int) (x - bounds.getWidth() / 2);

                int y = this.getY();
                // Subtracting the bounds' y offset moves the point down from getY by that amount;
                // with a y offset of -10 and getY 0 the point sits at 10.
                this.labelPoints[i] = new Point(x, (int) (y - bounds.getY()));
            }
        } else if (this.orientationAngle == 90) {
            for (int i = 0; i < this.labelsPosition.length; i++) {
                String label = this.labels[i];

                Rectangle bounds = GraphicsHelper.getTextBounds(this.getFont(), label);

                // At 90 degrees 0 percent is the bottom edge: height 200, getY 10 and position 25
                // give 200 * 0.75 + 10 = 160.
                int y = (int) (this.getHeight() * (1 - this.labelsPosition[i] / 100) + this
                        .getY());
                // Centers the text on that y: with bounds height 12 and y offset -10, 160 - 6 + 10
                // gives 164.
                y = (int) (y - bounds.getHeight() / 2 - bounds.getY());

                int x = this.getX();
                this.labelPoints[i] = new Point(x, y);
            }
        } else if (this.orientationAngle == 180) {
            for (int i = 0; i < this.labelsPosition.length; i++) {
                String label = this.labels[i];

                Rectangle bounds = GraphicsHelper.getTextBounds(this.getFont(), label);

                // Mirror of angle 0: 0 percent is the right edge, so position 25 on width 300
                // gives 225 before centering.
                int x = (int) (this.getWidth() * (1 - this.labelsPosition[i] / 100) + this
                        .getX());
                x = (int) (x - bounds.getWidth() / 2);

                int y = this.getY();
                this.labelPoints[i] = new Point(x, (int) (y - bounds.getY()));
            }
        } else if (this.orientationAngle == 270) {
            for (int i = 0; i < this.labelsPosition.length; i++) {
                String label = this.labels[i];

                Rectangle bounds = GraphicsHelper.getTextBounds(this.getFont(), label);

                // Mirror of angle 90: 0 percent is the top edge, so position 25 on height 200 with
                // getY 10 gives 60.
                int y = (int) (this.getHeight() * (this.labelsPosition[i] / 100) + this
                        .getY());
                y = (int) (y - bounds.getHeight() / 2 - bounds.getY());

                int x = this.getX();
                this.labelPoints[i] = new Point(x, y);
            }
        } else {
            // The angle is compared exactly, so any other value, 45 or 90.5 for example, ends
            // here.
            throw new UnsupportedOperationException(
                    "Orientation not suported for the moment :" + this.orientationAngle); //$NON-NLS-1$
        }

    }

    public Shape getShape() {
        GeneralPath path = new GeneralPath();

        Font font = this.getFont();
        for (int i = 0; i < this.labels.length; i++) {
            Shape shape = GraphicsHelper.getTextShape(font, this.labels[i],
                    this.labelPoints[i].x, this.labelPoints[i].y);
            // Each label outline is added as its own unconnected subpath at its cached point; the
            // loop runs over labels, so labelPoints must be as long.
            path.append(shape, false);
        }

        return path;
    }
}
