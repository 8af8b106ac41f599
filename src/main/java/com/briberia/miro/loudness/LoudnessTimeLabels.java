/*
 * Draws a row of time labels across the widget, placed at percentage positions taken from a
 * LoudnessTimeScale. setLoudnessTimeScale measures each label with the current font and stores a
 * pixel point for it. Painting only clears the background and draws the strings at those stored
 * points. setBounds recomputes the points because they scale with the width.
 */
package com.briberia.miro.loudness;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.util.GraphicsHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * A convenience component to display loudness scale time labels.
 * 
 */
public class LoudnessTimeLabels extends AbstractWidget
{
    private static final long serialVersionUID = 1L;

    /**
     * Font for the labels.
     */
    private static final Font LABELS_FONT = new Font("dialog", Font.PLAIN, 20);

    /**
     * Loudness time scale.
     */
    private LoudnessTimeScale timeScale;

    /**
     * Time scale labels.
     */
    private String[] labels;

    /**
     * Labels position.
     */
    private Point[] labelsPosition;

    /**
     * Constructor for LoudnessTimeLabels.
     */
    public LoudnessTimeLabels()
    {
        super();
        setFont(LABELS_FONT);
        // The scale is set after the font because label sizes are measured with getFont().
        setLoudnessTimeScale(LoudnessTimeScale._60_MINUTES);
        setForeground(LoudnessColor.LABEL);
    }

    /* (non-Javadoc)
     * @see com.briberia.miro.AbstractWidget#paintComponentIncrementally(java.awt.Graphics)
     */
    protected void paintComponentIncrementally(Graphics g)
    {
		// Clears the whole area before drawing, using the background colour that already has the
		// transparency applied by setBackground.
		g.setColor(getBackground());
		g.fillRect(0,0,getWidth(),getHeight());

		g.setColor(getForeground());
		((Graphics2D)g).setRenderingHint
			(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        for (int i = 0; i < labelsPosition.length; i++)
        {
            g.drawString(labels[i], labelsPosition[i].x, labelsPosition[i].y);
        }
    }

    /* (non-Javadoc)
     * @see com.briberia.miro.AbstractWidget#paintComponentCompletely(java.awt.Graphics)
     */
    protected void paintComponentCompletely(Graphics g)
    {
        // Do the same thing ...
        paintComponentIncrementally(g);
    }

    /* (non-Javadoc)
     * @see com.briberia.miro.AbstractWidget#setTransparency(int)
     */
    public void setTransparency(int transparency)
    {
        super.setTransparency(transparency);
        // Setting the current background again runs it back through setBackground, so the new
        // transparency is applied.
        setBackground(getBackground());
    }

    /**
     * Sets background color.
     * 
     * @param bg background color
     */
    public void setBackground(Color bg)
    {
        super.setBackground(TransparencyHelper.computeTransparency(bg, getTransparency()));
    }

    /**
     * Sets foreground color.
     * 
     * @param fg foreground color
     */
    public void setForeground(Color fg)
    {
        super.setForeground(TransparencyHelper.computeTransparency(fg, 0));
    }

    /* (non-Javadoc)
     * @see com.briberia.miro.AbstractWidget#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);

        // Label x positions are proportional to the width, so they are rebuilt each time the
        // bounds change.
        setLoudnessTimeScale(timeScale);
    }

    /**
     * Sets the loudness time scale.
     * 
     * @param scale the loudness time scale
     */
    public void setLoudnessTimeScale(LoudnessTimeScale scale)
    {
        this.timeScale = scale;
        if (timeScale != null)
        {
            labels = timeScale.getLabels();

            int baseLine = 0;
            Rectangle[] labelsbounds = new Rectangle[labels.length];
            for (int i = 0; i < labels.length; i++)
            {
                labelsbounds[i] = GraphicsHelper.getTextBounds(getFont(), labels[i]);
                // The largest absolute y among the label bounds becomes a baseline shared by all
                // labels, which keeps them on one line.
                baseLine = Math.max(Math.abs(labelsbounds[i].y), baseLine);
            }

            labelsPosition = new Point[labels.length];
            for (int i = 0; i < labels.length; i++)
            {
                float relativePosition = timeScale.getLabelsPosition()[i] / 100F;
                // Centres the label on its position; at 50% of a 400-pixel width with a 40-pixel
                // label, x = 200 - 20 = 180.
                int xLabelPosition = (int)(relativePosition * getWidth()) - labelsbounds[i].width / 2; 
                // Clamps the label inside the widget; at 100% of 400 with a 40-pixel label, 380
                // becomes 360, and a negative x at 0% becomes 0.
                xLabelPosition = Math.min(xLabelPosition, getWidth() - labelsbounds[i].width);
                xLabelPosition = Math.max(xLabelPosition, 0);
                labelsPosition[i] = new Point(xLabelPosition, baseLine);
            }
        }
        else
        {
            // A null scale leaves empty arrays, so painting draws nothing.
            labels = new String[0];
            labelsPosition = new Point[0];
        }

        repaint();
    }
}
