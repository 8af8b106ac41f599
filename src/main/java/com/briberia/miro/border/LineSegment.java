package com.briberia.miro.border;

import java.awt.Point;

/**
 * A directed segment between two points. The direction tests compare start against end in screen
 * coordinates, where y grows downward, so "top" means a smaller y.
 */
class LineSegment {
	Point start;
	Point end;

	/**
	 * Both points are kept as given, so later changes to either Point move this segment too.
	 */
	LineSegment(Point aStart, Point aEnd) {
		this.start = aStart;
		this.end = aEnd;
	}

	LineSegment(int x1, int y1, int x2, int y2) {
		this.start = new Point(x1, y1);
		this.end = new Point(x2, y2);
	}

	Point getEnd() {
		return this.end;
	}

	Point getStart() {
		return this.start;
	}

	/** Indicates if the test line segment is a right to left stroke */
	boolean toLeft() {
		return (this.start.getX() > this.end.getX());
	}

	/** Indicates if the test line segment is a bottom to top stroke */
	boolean toTop() {
		return (this.start.getY() > this.end.getY());
	}

	/** Indicates if the test line segment is a left to right stroke */
	boolean toRight() {
		return (this.start.getX() < this.end.getX());
	}

	/** Indicates if the test line segment is a top to bottom stroke */
	boolean toBottom() {
		return (this.start.getY() < this.end.getY());
	}

	/**
	 * Indicates if the test line segment represents a raised or highlighted
	 * line
	 */
	boolean isHighlight() {
		// A segment whose endpoints are equal is neither right- nor top-going, so it is not a
		// highlight.
		return toRight() || toTop();
	}

	/**
	 * Indicates if the test line segment is diagonal or straight. This method
	 * determines what is diagonal vs. a straight line by comparing the end
	 * points. If the x or y coordinates are the same then the line is
	 * considered a straight line otherwise it's considered diagonal.
	 */
	boolean isDiagonal() {
		// A zero-length segment is not diagonal.
		return (this.start.x != this.end.x && this.start.y != this.end.y);
	}

	/** Indicates if both end points share the same x coordinate. */
	boolean isVertical() {
		return this.start.x == this.end.x;
	}

	/** Indicates if both end points share the same y coordinate. */
	boolean isHorizontal() {
		return this.start.y == this.end.y;
	}

	/** Returns the start and end coordinates as a formatted string. */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("start - ");
		buf.append(this.start);
		buf.append(", ");
		buf.append("end - ");
		buf.append(this.end);
		return buf.toString();
	}

}
