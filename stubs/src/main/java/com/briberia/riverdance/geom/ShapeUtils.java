/*
 * Stand-in for the multiviewer host program's shape helpers (the host is not part of this
 * project): only the members that the widgets call.
 */
package com.briberia.riverdance.geom;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

public final class ShapeUtils {

	private ShapeUtils() {
	}

	/** A short description of the shape's bounds, "null" for no shape. */
	public static String toString(Shape shape) {
		if (shape == null) {
			return "null";
		}
		Rectangle r = shape.getBounds();
		return shape.getClass().getSimpleName() + "[x=" + r.x + ",y=" + r.y + ",w=" + r.width + ",h="
				+ r.height + "]";
	}

	/**
	 * A trapezoid inside the rectangle: its bottom side spans the whole width, and its left and right
	 * sides rise at the given angles (in degrees, 90 gives an upright side) towards a shorter top.
	 */
	public static Shape getTrapezoid(Rectangle bounds, int leftAngle, int rightAngle) {
		int left = (int) Math.round(bounds.height / Math.tan(Math.toRadians(leftAngle)));
		int right = (int) Math.round(bounds.height / Math.tan(Math.toRadians(rightAngle)));
		int x2 = bounds.x + bounds.width;
		int y2 = bounds.y + bounds.height;
		return new Polygon(new int[] {bounds.x, bounds.x + left, x2 - right, x2},
				new int[] {y2, bounds.y, bounds.y, y2}, 4);
	}

	/** A new rectangle shrunk by the given margins. */
	public static Rectangle insets(Rectangle bounds, int top, int left, int bottom, int right) {
		return new Rectangle(bounds.x + left, bounds.y + top, bounds.width - left - right,
				bounds.height - top - bottom);
	}
}
