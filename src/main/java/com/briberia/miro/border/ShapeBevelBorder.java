/*
 * Draws a Swing bevel border along the outline of any shape instead of a rectangle. The shape's
 * path is turned once into a list of integer line segments. Each constructor that takes a shape
 * and setShape rebuild that list, and both paint methods walk it in path order. Each segment's
 * direction picks highlight or shadow colours and a set of pixel offsets, and the raised and
 * lowered painters swap which directions get which colours. Colours come from the inherited
 * getters, so the parent's transparency and base colour apply to every stroke.
 */
package com.briberia.miro.border;

import com.briberia.commons.util.MicroTimer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bevel border that follows the outline of a shape.
 */
public class ShapeBevelBorder extends UpdateableBevelBorder {

    /**
     * One logger is shared by all instances and is used for call traces and paint timings at debug
     * level.
     */
    private static final Log logger = LogFactory.getLog(ShapeBevelBorder.class);

    /**
     * This is neither BevelBorder's RAISED nor LOWERED value; passing it as the bevel type makes
     * both getBorderInsets overloads report zero insets.
     */
    public static final int NO_BEVEL = -1;
    /**
     * Returned by the one-argument getBorderInsets for NO_BEVEL; every caller gets this same
     * instance, so callers must not change its fields.
     */
    private static final Insets NULL_INSETS = new Insets(0, 0, 0, 0);

    /**
     * Holds the outline of the current shape in path order, rebuilt by initializeSegments; the
     * paint methods rely on that order, and the lowered painter inspects each segment's successor
     * in it.
     */
    private List<LineSegment> segments = new ArrayList<LineSegment>();

    /**
     * The field initializer for segments runs after super returns, so the list exists before
     * initializeSegments fills it; a null shape throws NullPointerException from getPathIterator.
     */
    public ShapeBevelBorder(Shape aShape, int aBevelType) {
        super(aBevelType);
        initializeSegments(aShape);
    }

    /**
     * The base colour and transparency go to the parent, which derives all four bevel colours from
     * them before the outline is built.
     */
    public ShapeBevelBorder(Shape aShape, int aBevelType, Color baseColor, int transparency) {
        super(aBevelType, baseColor, transparency);
        initializeSegments(aShape);
    }

    public ShapeBevelBorder(Shape aShape) {
        this(aShape, RAISED);
    }

    /**
     * Leaves the segment list empty, so both paint methods draw nothing until setShape is called.
     */
    public ShapeBevelBorder() {
        super(RAISED);
    }

    /**
     * Replaces the previous outline; the new segments show at the next paint, which this method
     * does not trigger.
     */
    public void setShape(Shape aShape) {
        initializeSegments(aShape);
    }

    /**
     * Create a point from the double x and y coordinates using rounding to the
     * nearest integer
     */
    private Point createPoint(double dx, double dy) {
        // Math.round rounds halves upward, so (10.5, 3.49) becomes (11, 3) and -2.5 becomes -2.
        int x = (int) Math.round(dx);
        int y = (int) Math.round(dy);
        return new Point(x, y);
    }

    /**
     * This method takes a shape and initializes the line segments collection
     * that will be used to paint a bevel border. It must be called each time
     * that a new shape is set (for example by setShape).
     */
    private void initializeSegments(Shape aShape) {
        // Clearing first keeps segments from an earlier shape out of the new outline.
        this.segments.clear();
        // A null transform gives the shape's own coordinates. Curve segments add nothing, but
        // the outline goes on from their end point.
        PathIterator pi = aShape.getPathIterator(null);
        double[] coordinates = new double[6];
        int type = -1;
        Point start = null;
        Point end = null;
        // Set at each move point, so every SEG_CLOSE joins back to the start of its own subpath.
        Point first = null;
        while (!pi.isDone()) {
            // Fills coordinates with up to three point pairs; how many of them are meaningful
            // depends on the returned type.
            type = pi.currentSegment(coordinates);
            switch (type) {
            // Starts a new subpath without adding a segment, so nothing joins separate subpaths.
            case PathIterator.SEG_MOVETO:
                start = createPoint(coordinates[0], coordinates[1]);
                first = start;
                break;
            case PathIterator.SEG_LINETO:
                end = createPoint(coordinates[0], coordinates[1]);
                // Chains segments so each begins where the previous one ended: moveTo (0,0),
                // lineTo (10,0), lineTo (10,5) gives (0,0)-(10,0) and (10,0)-(10,5).
                this.segments.add(new LineSegment(start, end));
                start = end;
                break;
            case PathIterator.SEG_QUADTO:
                // Control points are skipped; only the curve's end point, at indices 2 and 3,
                // moves the pen.
                end = createPoint(coordinates[2], coordinates[3]);
                start = end;
                break;
            case PathIterator.SEG_CUBICTO:
                // Both control points are skipped; only the end point, at indices 4 and 5, moves
                // the pen.
                end = createPoint(coordinates[4], coordinates[5]);
                start = end;
                break;
            case PathIterator.SEG_CLOSE:
                // Joins the last point reached back to the subpath's move point; for the example
                // above, a close adds (10,5)-(0,0).
                this.segments.add(new LineSegment(end, first));
                break;
            default:
                break;
            }
            // Advancing after each read is needed, or isDone never becomes true and the loop never
            // ends.
            pi.next();
        }
    }

    /** Returns zero insets when there is no bevel, otherwise the super's insets */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Any other bevel type uses BevelBorder's insets.
        if (getBevelType() != NO_BEVEL) {
            return super.getBorderInsets(c, insets);
        } else {
            // Writes into and returns the caller's Insets object instead of allocating a new one.
            insets.bottom = 0;
            insets.right = 0;
            insets.top = 0;
            insets.left = 0;
            return insets;
        }
    }

    /** Returns NULL_INSETS when there is no bevel, otherwise the super's insets */
    @Override
    public Insets getBorderInsets(Component c) {
        if (getBevelType() != NO_BEVEL) {
            return super.getBorderInsets(c);
        } else {
            return NULL_INSETS;
        }
    }

    /**
     * Draw a lowered bevel border.
     */
    @Override
    protected void paintLoweredBevel(Component c, Graphics g, int x, int y,
            int width, int height) {
        logger.debug("paintLoweredBevel called...");
        // Saved so the caller's Graphics keeps its colour after painting; it is restored at the
        // end.
        Color oldColor = g.getColor();
        double startTime = MicroTimer.queryTimer();
        // A ListIterator lets nextIndex find the following segment without advancing the loop.
        ListIterator<LineSegment> it = this.segments.listIterator();
        LineSegment segment = null;
        Point start = null;
        Point end = null;
        while (it.hasNext()) {
            segment = it.next();
            // Each diagonal draws three lines, one in the outer colour and two in the inner
            // colour, with offsets that differ at each end.
            if (segment.isDiagonal()) {
                // In the lowered bevel, downward diagonals take highlight colours and upward ones
                // take shadow colours; paintRaisedBevel swaps them.
                if (segment.toBottom() && segment.toLeft()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    g.drawLine(start.x - 1, start.y, end.x - 1, end.y);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x - 3, start.y + 1, end.x - 2, end.y);
                    g.drawLine(start.x - 5, start.y + 2, end.x - 3, end.y);
                } else if (segment.toBottom() && segment.toRight()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    g.drawLine(start.x + 1, start.y + 1, end.x - 1, end.y - 1);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x, start.y + 1, end.x - 3, end.y - 2);
                    g.drawLine(start.x, start.y + 2, end.x - 4, end.y - 2);
                } else if (segment.toTop() && segment.toLeft()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x - 1, start.y - 1, end.x - 1, end.y - 1);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x, start.y - 2, end.x + 3, end.y + 1);
                    g.drawLine(start.x - 1, start.y - 2, end.x + 2, end.y + 1);
                } else if (segment.toTop() && segment.toRight()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x + 1, start.y - 1, end.x, end.y);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x + 3, start.y - 2, end.x, end.y + 1);
                    g.drawLine(start.x + 5, start.y - 3, end.x + 1, end.y + 1);
                }
            } else {
                // Non-diagonal segments are horizontal (toLeft or toRight) or vertical (toTop or
                // toBottom); a zero-length segment matches no branch and draws nothing.
                if (segment.toLeft()) {
                    boolean remove1Pixel = false;
                    // Only the next segment in the list is checked; the last segment has no
                    // successor, because the check does not wrap around to the first.
                    if (it.hasNext()) {
                        LineSegment nextLine = this.segments
                                .get(it.nextIndex());
                        if (nextLine.isDiagonal() && nextLine.toRight()
                                && nextLine.toTop()) {
                            remove1Pixel = true;
                        }
                    }
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    // With an up-right diagonal next, the ends move one pixel right: for
                    // (50,10)-(10,10) the outer line ends at (11,9) instead of (10,9), and the
                    // inner line at (12,8) instead of (11,8).
                    g.drawLine(start.x - 1, start.y - 1, end.x
                            + (remove1Pixel ? 1 : 0), end.y - 1);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x - 2, start.y - 2, end.x + 1
                            + (remove1Pixel ? 1 : 0), end.y - 2);
                } else if (segment.toTop()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x, start.y - 2, end.x, end.y);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x + 1, start.y - 3, end.x + 1, end.y + 1);
                } else if (segment.toBottom()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    g.drawLine(start.x - 1, start.y + 1, end.x - 1, end.y - 1);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x - 2, start.y + 2, end.x - 2, end.y - 2);
                } else if (segment.toRight()) {
                    // With a down-right diagonal next, the line reaches the end point: for
                    // (10,5)-(40,5) the outer line ends at x 40 instead of 39, and the inner line
                    // at 39 instead of 38.
                    boolean add1Pixel = false;
                    if (it.hasNext()) {
                        LineSegment nextLine = this.segments
                                .get(it.nextIndex());
                        if (nextLine.isDiagonal() && nextLine.toRight()
                                && nextLine.toBottom()) {
                            add1Pixel = true;
                        }
                    }
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x, start.y, end.x - 1
                            + (add1Pixel ? 1 : 0), end.y);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x + 1, start.y + 1, end.x - 2
                            + (add1Pixel ? 1 : 0), end.y + 1);
                }
            }
        }
        // Puts back the colour saved at the start before the timing is logged.
        g.setColor(oldColor);
        double endTime = MicroTimer.queryTimer();
        // The guard skips building the message string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Time to paint bevel : " + (endTime - startTime));
        }
    }

    /**
     * Draw the raised bevel border.
     */
    @Override
    protected void paintRaisedBevel(Component c, Graphics aG, int x, int y,
            int width, int height) {
        logger.debug("paintRaiseBevel called...");
        // The cast makes a Graphics that is not a Graphics2D throw ClassCastException here; the
        // lowered painter works on plain Graphics.
        Graphics2D g = (Graphics2D) aG;
        Color oldColor = g.getColor();
        double startTime = MicroTimer.queryTimer();
        // A plain Iterator is enough because, unlike the lowered painter, this one never adjusts a
        // line for the segment after it.
        Iterator<LineSegment> it = this.segments.iterator();
        LineSegment segment = null;
        Point start = null;
        Point end = null;
        while (it.hasNext()) {
            segment = it.next();
            if (segment.isDiagonal()) {
                // The offsets match the lowered diagonals, but here downward strokes use shadow
                // colours and upward strokes use highlight colours.
                if (segment.toBottom() && segment.toLeft()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x - 1, start.y, end.x - 1, end.y);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x - 3, start.y + 1, end.x - 2, end.y);
                    g.drawLine(start.x - 5, start.y + 2, end.x - 3, end.y);
                } else if (segment.toBottom() && segment.toRight()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x + 1, start.y + 1, end.x - 1, end.y - 1);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x, start.y + 1, end.x - 3, end.y - 2);
                    g.drawLine(start.x, start.y + 2, end.x - 4, end.y - 2);
                } else if (segment.toTop() && segment.toLeft()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    g.drawLine(start.x - 1, start.y - 1, end.x - 1, end.y - 1);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x, start.y - 2, end.x + 3, end.y + 1);
                    g.drawLine(start.x - 1, start.y - 2, end.x + 2, end.y + 1);
                } else if (segment.toTop() && segment.toRight()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    g.drawLine(start.x + 1, start.y - 1, end.x, end.y);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x + 3, start.y - 2, end.x, end.y + 1);
                    g.drawLine(start.x + 5, start.y - 3, end.x + 1, end.y + 1);
                }
            } else {
                // Straight strokes also swap the lowered colours: leftward and downward segments
                // are shadowed, upward and rightward ones are highlighted, and no end is adjusted
                // for a neighbouring diagonal.
                if (segment.toLeft()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x - 1, start.y - 1, end.x, end.y - 1);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x - 2, start.y - 2, end.x + 1, end.y - 2);
                } else if (segment.toTop()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    g.drawLine(start.x, start.y - 2, end.x, end.y);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x + 1, start.y - 3, end.x + 1, end.y + 1);
                } else if (segment.toBottom()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getShadowOuterColor(c));
                    g.drawLine(start.x - 1, start.y + 1, end.x - 1, end.y - 1);
                    g.setColor(getShadowInnerColor(c));
                    g.drawLine(start.x - 2, start.y + 2, end.x - 2, end.y - 2);
                } else if (segment.toRight()) {
                    start = segment.getStart();
                    end = segment.getEnd();
                    g.setColor(getHighlightOuterColor(c));
                    // A rightward line stops one pixel short: (10,5)-(40,5) draws the outer line
                    // to x 39 and the inner line, one row lower, to x 38.
                    g.drawLine(start.x, start.y, end.x - 1, end.y);
                    g.setColor(getHighlightInnerColor(c));
                    g.drawLine(start.x + 1, start.y + 1, end.x - 2, end.y + 1);
                }
            }
        }
        // Restores the colour the caller's Graphics had on entry.
        g.setColor(oldColor);
        double endTime = MicroTimer.queryTimer();
        if (logger.isDebugEnabled()) {
            logger.debug("Time to paint bevel : " + (endTime - startTime));
        }
    }
}
