/*
 * Keeps a fixed-height strip of pixels in one image used as a ring, so a scrolling view can shift
 * by a few columns without copying the rest. The visible window runs from bufferStartPosition to
 * bufferEndPosition and may wrap past the image's right edge. moveWindow shifts both ends together
 * and erases the columns that fall out, and drawImage stitches the one or two slices back into a
 * contiguous picture. createGraphics hands out a Graphics2D, AggregateGraphics, whose x = 0 is the
 * window start and which forwards each call to two Graphics2D objects on the same image: one for
 * the columns before the wrap and one for those after it. An aggregate fixes the start position
 * when it is built, so it must be created after any moveWindow and not kept across one.
 */
package com.briberia.miro.util;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.briberia.commons.ui.TransparencyHelper;

/**
 * Holds no locks: moveWindow and clear change plain fields that drawImage and createGraphics read,
 * so callers keep all calls on one thread, as main does on the event thread.
 */
public class CircularBufferedImage {
	/**
	 * Logger for this class
	 */
	private static final Log log = LogFactory.getLog(CircularBufferedImage.class);

	// Extra pixels allocated beyond the visible width.
	// Normally bufferSize = (PADDING + bufferEndPosition - bufferStartPosition) (if positive)
	private static final int PADDING = 70;

	private static final boolean DEBUG = false;
	
	/**
	 * Its width is the visible width plus PADDING; the columns outside the window form a spare
	 * band that the ring runs through as the window moves.
	 */
	private final BufferedImage buffer;
	/**
	 * Ring length in columns; the modulo in moveWindow keeps both positions in [0, bufferSize).
	 */
	private final int bufferSize;
	/**
	 * Colour used by clear and by moveWindow for the columns it erases.
	 */
	private final Color eraseColor;

	// Position of the first pixel inside the buffer
	private int bufferStartPosition;
	// Position one past the last pixel inside the buffer
	private int bufferEndPosition;

	/**
	 * bufferSize is read back from the image rather than computed, so the ring length is whatever
	 * width the helper returns; a width of 100 asks for 170 columns and the window starts as
	 * 0..100. clear runs last because it reads bufferSize.
	 */
	public CircularBufferedImage(Color eraseColor, int width, int height) {
		buffer = TransparencyHelper.getCompatibleImage(width + PADDING, height);
		this.bufferSize = buffer.getWidth();
		this.eraseColor = eraseColor;
		clear();
	}

	/**
	 * Erases the whole image, padding included, and resets the window to the left edge, so start <
	 * end and drawImage takes its one-slice path.
	 */
	public void clear() {
		Graphics g = buffer.createGraphics();
		g.setColor(eraseColor);
		g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		g.dispose();

		bufferStartPosition = 0;
		// The gap end - start is now bufferSize - PADDING = getWidth(); moveWindow shifts both
		// ends by the same amount, so this gap holds modulo bufferSize until the next clear.
		bufferEndPosition = bufferSize - PADDING;
	}

	/**
	 * Visible width, not the image width; drawImage's default size, its scaling and moveWindow's
	 * clamp all use it.
	 */
	public int getWidth() {
		return bufferSize - PADDING;
	}

	public int getHeight() {
		return buffer.getHeight();
	}

	/**
	 * Draws the window at its natural size.
	 */
	public void drawImage(final Graphics g, final int x, final int y) {
		drawImage(g, x, y, getWidth(), getHeight());
	}
	
	/**
	 * Maps the window onto a width x height destination, scaling when sizes differ. Nothing is
	 * drawn when start equals end, which the fixed gap set by clear rules out for any positive
	 * visible width.
	 */
	public void drawImage(final Graphics g, final int x, final int y, final int width, final int height) {
		if (bufferStartPosition != bufferEndPosition) {
			if (bufferStartPosition < bufferEndPosition) {
				// Unwrapped case: the single slice start..end is scaled by drawImage itself to
				// fill the destination.
				g.drawImage(buffer, x, y, x + width, y + height, bufferStartPosition, 0, bufferEndPosition, getHeight(), null);
			} else {
				// eg: bufferSize = 1000, bufferStartPosition = 900, bufferEndPosition = 100
				int firstPartSourceWidth = bufferSize - bufferStartPosition; // 1000 - 900 = 100
				// At natural size the first slice keeps its column count and the second slice gets
				// the rest.
				int firstPartDestinationWidth = firstPartSourceWidth;
				// Example with width 100 and bufferSize 170: start 120 and end 50 give a 50-column
				// first slice; drawn at width 200 it becomes 50 * 200 / 100 = 100 columns, the
				// cast truncating any fraction.
				if(width != getWidth()) {
					// Scale the first part proportionally to the requested width
					firstPartDestinationWidth = (int) (((float) (firstPartSourceWidth * width)) / (float) getWidth());
				}

				// First slice: from start to the image's right edge, placed at the left of the
				// destination.
				g.drawImage(buffer, x, y, x + firstPartDestinationWidth, y + height, bufferStartPosition, 0, bufferSize, buffer.getHeight(), null);
				
				// The second slice takes whatever truncation left, so the two slices together fill
				// exactly width columns with no gap at the seam; in the example, 200 - 100 = 100
				// columns for source columns 0..50.
				int secondPartDestinationWidth = width - firstPartDestinationWidth;

				g.drawImage(buffer, x + firstPartDestinationWidth, y, x + firstPartDestinationWidth + secondPartDestinationWidth, y + height, 0, 0, bufferEndPosition, buffer.getHeight(), null);
			}
		}
	}

	/**
	 * Each call builds a new aggregate from the current start position; callers dispose it, since
	 * it holds two graphics on the image.
	 */
	public Graphics2D createGraphics() {
		Graphics2D aggregate = new AggregateGraphics(this);
		return aggregate;
	}

	public void moveWindow(int pixelsCount) throws IllegalArgumentException {
		// The clamp keeps |n| below bufferSize, so adding bufferSize below gives a non-negative
		// sum before %, whose result takes the sign of a negative left operand. Example: -250 with
		// width 100 becomes -1.0 * 100 = -100.
		if (Math.abs(pixelsCount) > getWidth()) {
			pixelsCount = (int) (Math.signum(pixelsCount) * getWidth());
		}

		// Example: bufferSize 170, end 100, n = 90 gives (100 + 90 + 170) % 170 = 20, so the end
		// wraps past the right edge while start goes from 0 to 90, and drawImage now takes its
		// two-slice path.
		bufferEndPosition = (bufferEndPosition + pixelsCount + bufferSize) % bufferSize;
		bufferStartPosition = (bufferStartPosition + pixelsCount + bufferSize) % bufferSize;

		// Fill the new pixels added to the buffer!
		Graphics2D aggregate = createGraphics();
		// The aggregate above is built after both positions move, so its x = 0 is the new start;
		// built earlier, it would erase relative to the old window.
		aggregate.setColor(eraseColor);
		// A right shift erases the last n columns of the ring, which sit just behind the new start
		// and are the ones that just left the window. Example: width 100, bufferSize 170, start 0
		// to 10 fills x 160..170, which the second half maps to image columns 0..10.
		if (pixelsCount > 0) {
			aggregate.fillRect(getWidth() - pixelsCount + PADDING, 0, pixelsCount, getHeight());
		} else {
			// A left shift erases the |n| columns just past the new end, the ones that left the
			// window on the right; n = 0 lands here with a zero-width fill that changes nothing.
			aggregate.fillRect(getWidth(), 0, Math.abs(pixelsCount), getHeight());
		}
		aggregate.dispose();
	}

	/**
	 * Its coordinates run x = 0..bufferSize around the ring from the window start. The first half
	 * covers x < bufferSize - start and the second half the rest, and each half's clip limits it
	 * to its own image columns, so a shape crossing the seam is drawn in part by each half and
	 * comes out whole. Getters read the first half only, while setters write both so the halves
	 * stay alike.
	 */
	private static class AggregateGraphics extends Graphics2D {
		private final CircularBufferedImage circularBuffer;
		private final Graphics2D firstPartGraphics;
		private final Graphics2D secondPartGraphics;
		/**
		 * Seam regions in aggregate coordinates, fixed at construction; both setClip overloads
		 * intersect requests with them.
		 */
		private final Rectangle firstPartClip;
		private final Rectangle secondPartClip;

		public AggregateGraphics(CircularBufferedImage circularBuffer) {
			this.circularBuffer = circularBuffer;

			this.firstPartGraphics = circularBuffer.buffer.createGraphics();
			this.secondPartGraphics = circularBuffer.buffer.createGraphics();

			// Example: bufferSize 170 and start 120 give firstPartWidth 50, so aggregate x 0..50
			// lands on image columns 120..170 after the translate.
			int firstPartWidth = circularBuffer.bufferSize - circularBuffer.bufferStartPosition;
			firstPartClip = new Rectangle(0, 0, firstPartWidth, circularBuffer.getHeight());
			firstPartGraphics.translate(circularBuffer.bufferStartPosition, 0);
			// The clip is set after the translate, so it is read in aggregate coordinates rather
			// than in image columns.
			firstPartGraphics.setClip(firstPartClip);
			if (log.isDebugEnabled()) {
				log.debug("firstPartGraphics - Translated " + circularBuffer.bufferStartPosition + ", Clip=" + firstPartClip);
			}

			// The rest of the ring: x 50..170 translated by -50 lands on image columns 0..120, the
			// ones before start. With start 0 this width is 0 and the second half draws nothing.
			int secondPartWidth = circularBuffer.bufferSize - firstPartWidth;
			secondPartClip = new Rectangle(firstPartWidth, 0, secondPartWidth, circularBuffer.getHeight());
			secondPartGraphics.translate(-firstPartWidth, 0);
			secondPartGraphics.setClip(secondPartClip);
			if (log.isDebugEnabled()) {
				log.debug("secondPartGraphics - Translated " + (-firstPartWidth) + ", Clip=" + secondPartClip);
			}
		}

		/**
		 * A copy of the other aggregate: the same window, and each half with its state (colour,
		 * font, stroke, clip, transform).
		 */
		private AggregateGraphics(AggregateGraphics other) {
			this.circularBuffer = other.circularBuffer;
			this.firstPartGraphics = (Graphics2D) other.firstPartGraphics.create();
			this.secondPartGraphics = (Graphics2D) other.secondPartGraphics.create();
			// Clip rectangles are shared by reference; nothing here changes them, as intersection
			// and union return new rectangles.
			this.firstPartClip = other.firstPartClip;
			this.secondPartClip = other.secondPartClip;
		}

		@Override
		public Graphics create() {
			return new AggregateGraphics(this);
		}

		/**
		 * Both halves translate alike, so drawing keeps lining up across the seam.
		 */
		@Override
		public void translate(final int x, final int y) {
			firstPartGraphics.translate(x, y);
			secondPartGraphics.translate(x, y);
		}

		@Override
		public Color getColor() {
			return firstPartGraphics.getColor();
		}

		@Override
		public void setColor(final Color c) {
			firstPartGraphics.setColor(c);
			secondPartGraphics.setColor(c);
		}

		@Override
		public void setPaintMode() {
			firstPartGraphics.setPaintMode();
			secondPartGraphics.setPaintMode();
		}

		@Override
		public void setXORMode(final Color c1) {
			firstPartGraphics.setXORMode(c1);
			secondPartGraphics.setXORMode(c1);
		}

		@Override
		public Font getFont() {
			return firstPartGraphics.getFont();
		}

		@Override
		public void setFont(final Font font) {
			firstPartGraphics.setFont(font);
			secondPartGraphics.setFont(font);
		}

		@Override
		public FontMetrics getFontMetrics(final Font f) {
			return firstPartGraphics.getFontMetrics(f);
		}

		/**
		 * Both halves report bounds in the same aggregate coordinates, so the union spans the
		 * ring; with start 120 and bufferSize 170, a full clip joins 0..50 and 50..170 into
		 * 0..170.
		 */
		@Override
		public Rectangle getClipBounds() {
			return firstPartGraphics.getClipBounds().union(secondPartGraphics.getClipBounds());
		}

		/**
		 * Narrows each half's current clip, so the seam regions stay in force.
		 */
		@Override
		public void clipRect(final int x, final int y, final int width, final int height) {
			firstPartGraphics.clipRect(x, y, width, height);
			secondPartGraphics.clipRect(x, y, width, height);
		}

		/**
		 * This replaces the clip, so each half is cut back to its seam region; otherwise a
		 * rectangle reaching past the seam would let a half write columns the other half owns.
		 * With firstPartWidth 50, a request of 40..80 gives the first half 40..50 and the second
		 * half 50..80.
		 */
		@Override
		public void setClip(final int x, final int y, final int width, final int height) {
			final Rectangle requestedClip = new Rectangle(x, y, width, height);

			firstPartGraphics.setClip(requestedClip.intersection(firstPartClip));
			secondPartGraphics.setClip(requestedClip.intersection(secondPartClip));
		}

		/**
		 * Rebuilds one shape, in aggregate coordinates, from both halves' clips.
		 */
		@Override
		public Shape getClip() {
			final Area union = new Area(firstPartGraphics.getClip());
			union.add(new Area(secondPartGraphics.getClip()));

			return union;
		}

		@Override
		public void setClip(final Shape clip) {
			// Same rule as setClip(int, int, int, int): each half keeps only its side of the seam. A
			// null clip leaves each half its whole side.
			final Shape requestedClip = clip != null ? clip : firstPartClip.union(secondPartClip);
			// Area intersection keeps non-rectangular requests exact on each side of the seam.
			final Area firstPartIntersection = new Area(requestedClip);
			firstPartIntersection.intersect(new Area(firstPartClip));
			firstPartGraphics.setClip(firstPartIntersection);
			
			final Area secondPartIntersection = new Area(requestedClip);
			secondPartIntersection.intersect(new Area(secondPartClip));
			secondPartGraphics.setClip(secondPartIntersection);
		}

		@Override
		public void copyArea(final int x, final int y, final int width, final int height, final int dx, final int dy) {
			firstPartGraphics.copyArea(x, y, width, height, dx, dy);
			secondPartGraphics.copyArea(x, y, width, height, dx, dy);
		}

		@Override
		public void drawLine(final int x1, final int y1, final int x2, final int y2) {
			firstPartGraphics.drawLine(x1, y1, x2, y2);
			secondPartGraphics.drawLine(x1, y1, x2, y2);
		}

		@Override
		public void fillRect(final int x, final int y, final int width, final int height) {
			firstPartGraphics.fillRect(x, y, width, height);
			secondPartGraphics.fillRect(x, y, width, height);
		}

		@Override
		public void clearRect(final int x, final int y, final int width, final int height) {
			firstPartGraphics.clearRect(x, y, width, height);
			secondPartGraphics.clearRect(x, y, width, height);
		}

		@Override
		public void drawRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
			firstPartGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
			secondPartGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		}

		@Override
		public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
			firstPartGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
			secondPartGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		}

		@Override
		public void drawOval(final int x, final int y, final int width, final int height) {
			firstPartGraphics.drawOval(x, y, width, height);
			secondPartGraphics.drawOval(x, y, width, height);
		}

		@Override
		public void fillOval(final int x, final int y, final int width, final int height) {
			firstPartGraphics.fillOval(x, y, width, height);
			secondPartGraphics.fillOval(x, y, width, height);
		}

		@Override
		public void drawArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
			firstPartGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
			secondPartGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
		}

		@Override
		public void draw(final Shape s) {
			firstPartGraphics.draw(s);
			secondPartGraphics.draw(s);
		}

		@Override
		public boolean drawImage(final Image img, final AffineTransform xform, final ImageObserver obs) {
			return firstPartGraphics.drawImage(img, xform, obs) && secondPartGraphics.drawImage(img, xform, obs);
		}

		@Override
		public void drawImage(final BufferedImage img, final BufferedImageOp op, final int x, final int y) {
			firstPartGraphics.drawImage(img, op, x, y);
			secondPartGraphics.drawImage(img, op, x, y);
		}

		@Override
		public void drawRenderedImage(final RenderedImage img, final AffineTransform xform) {
			firstPartGraphics.drawRenderedImage(img, xform);
			secondPartGraphics.drawRenderedImage(img, xform);
		}

		@Override
		public void drawRenderableImage(final RenderableImage img, final AffineTransform xform) {
			firstPartGraphics.drawRenderableImage(img, xform);
			secondPartGraphics.drawRenderableImage(img, xform);
		}

		@Override
		public void drawString(final String str, final int x, final int y) {
			firstPartGraphics.drawString(str, x, y);
			secondPartGraphics.drawString(str, x, y);
		}

		@Override
		public void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
			firstPartGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
			secondPartGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
		}

		@Override
		public void drawString(final String str, final float x, final float y) {
			firstPartGraphics.drawString(str, x, y);
			secondPartGraphics.drawString(str, x, y);
		}

		@Override
		public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints) {
			firstPartGraphics.drawPolyline(xPoints, yPoints, nPoints);
			secondPartGraphics.drawPolyline(xPoints, yPoints, nPoints);
		}

		@Override
		public void drawString(final AttributedCharacterIterator iterator, final int x, final int y) {
			firstPartGraphics.drawString(iterator, x, y);
			secondPartGraphics.drawString(iterator, x, y);
		}

		@Override
		public void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
			firstPartGraphics.drawPolygon(xPoints, yPoints, nPoints);
			secondPartGraphics.drawPolygon(xPoints, yPoints, nPoints);
		}

		@Override
		public void drawString(final AttributedCharacterIterator iterator, final float x, final float y) {
			firstPartGraphics.drawString(iterator, x, y);
			secondPartGraphics.drawString(iterator, x, y);
		}

		@Override
		public void fillPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
			firstPartGraphics.fillPolygon(xPoints, yPoints, nPoints);
			secondPartGraphics.fillPolygon(xPoints, yPoints, nPoints);
		}

		@Override
		public void drawGlyphVector(final GlyphVector g, final float x, final float y) {
			firstPartGraphics.drawGlyphVector(g, x, y);
			secondPartGraphics.drawGlyphVector(g, x, y);
		}

		@Override
		public void fill(final Shape s) {
			firstPartGraphics.fill(s);
			secondPartGraphics.fill(s);
		}

		/**
		 * True when the shape touches the rectangle in either half.
		 */
		@Override
		public boolean hit(final Rectangle rect, final Shape s, final boolean onStroke) {
			return firstPartGraphics.hit(rect, s, onStroke) || secondPartGraphics.hit(rect, s, onStroke);
		}

		/**
		 * Both halves come from the same image, so the first half's configuration stands for both.
		 */
		@Override
		public GraphicsConfiguration getDeviceConfiguration() {
			return firstPartGraphics.getDeviceConfiguration();
		}

		@Override
		public void setComposite(final Composite comp) {
			firstPartGraphics.setComposite(comp);
			secondPartGraphics.setComposite(comp);
		}

		@Override
		public void setPaint(final Paint paint) {
			firstPartGraphics.setPaint(paint);
			secondPartGraphics.setPaint(paint);
		}

		@Override
		public boolean drawImage(final Image img, final int x, final int y, final ImageObserver observer) {
			return firstPartGraphics.drawImage(img, x, y, observer) && secondPartGraphics.drawImage(img, x, y, observer);
		}

		@Override
		public void setStroke(final Stroke s) {
			firstPartGraphics.setStroke(s);
			secondPartGraphics.setStroke(s);
		}

		@Override
		public void setRenderingHint(final RenderingHints.Key hintKey, final Object hintValue) {
			firstPartGraphics.setRenderingHint(hintKey, hintValue);
			secondPartGraphics.setRenderingHint(hintKey, hintValue);
		}

		@Override
		public Object getRenderingHint(final RenderingHints.Key hintKey) {
			return firstPartGraphics.getRenderingHint(hintKey);
		}

		@Override
		public boolean drawImage(final Image img, final int x, final int y, final int width, final int height, final ImageObserver observer) {
			return firstPartGraphics.drawImage(img, x, y, width, height, observer) && secondPartGraphics.drawImage(img, x, y, width, height, observer);
		}

		@Override
		public void setRenderingHints(final Map<?, ?> hints) {
			firstPartGraphics.setRenderingHints(hints);
			secondPartGraphics.setRenderingHints(hints);
		}

		@Override
		public void addRenderingHints(final Map<?, ?> hints) {
			firstPartGraphics.addRenderingHints(hints);
			secondPartGraphics.addRenderingHints(hints);
		}

		@Override
		public RenderingHints getRenderingHints() {
			return firstPartGraphics.getRenderingHints();
		}

		@Override
		public boolean drawImage(final Image img, final int x, final int y, final Color bgcolor, final ImageObserver observer) {
			return firstPartGraphics.drawImage(img, x, y, bgcolor, observer) && secondPartGraphics.drawImage(img, x, y, bgcolor, observer);
		}

		@Override
		public void translate(final double tx, final double ty) {
			firstPartGraphics.translate(tx, ty);
			secondPartGraphics.translate(tx, ty);
		}

		@Override
		public void rotate(final double theta) {
			firstPartGraphics.rotate(theta);
			secondPartGraphics.rotate(theta);
		}

		@Override
		public boolean drawImage(final Image img, final int x, final int y, final int width, final int height, final Color bgcolor, final ImageObserver observer) {
			return firstPartGraphics.drawImage(img, x, y, width, height, bgcolor, observer) && secondPartGraphics.drawImage(img, x, y, width, height, bgcolor, observer);
		}

		@Override
		public void rotate(final double theta, final double x, final double y) {
			firstPartGraphics.rotate(theta, x, y);
			secondPartGraphics.rotate(theta, x, y);
		}

		@Override
		public void scale(final double sx, final double sy) {
			firstPartGraphics.scale(sx, sy);
			secondPartGraphics.scale(sx, sy);
		}

		@Override
		public void shear(final double shx, final double shy) {
			firstPartGraphics.shear(shx, shy);
			secondPartGraphics.shear(shx, shy);
		}

		@Override
		public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2,
				final int sy2, final ImageObserver observer) {
			return firstPartGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer)
					&& secondPartGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
		}

		@Override
		public void transform(final AffineTransform Tx) {
			firstPartGraphics.transform(Tx);
			secondPartGraphics.transform(Tx);
		}

		/**
		 * Tx is taken as getTransform gives it, the first half's transform. The second half keeps
		 * its own offset: it lies one bufferSize to the left of the first.
		 */
		@Override
		public void setTransform(final AffineTransform Tx) {
			firstPartGraphics.setTransform(Tx);
			// Concatenating onto the shift applies Tx first and the shift last. Example: Tx =
			// translate(120, 0), as getTransform returns for start 120 with bufferSize 170, gives
			// the second half translate(-50, 0), the same offset the constructor set.
			final AffineTransform secondPartTransform = AffineTransform.getTranslateInstance(-circularBuffer.bufferSize, 0);
			secondPartTransform.concatenate(Tx);
			secondPartGraphics.setTransform(secondPartTransform);
		}

		@Override
		public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2,
				final int sy2, final Color bgcolor, final ImageObserver observer) {
			return firstPartGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer)
					&& secondPartGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
		}

		/**
		 * Returns the first half's transform, which includes the translate by start; setTransform
		 * expects that form back.
		 */
		@Override
		public AffineTransform getTransform() {
			return firstPartGraphics.getTransform();
		}

		@Override
		public Paint getPaint() {
			return firstPartGraphics.getPaint();
		}

		@Override
		public Composite getComposite() {
			return firstPartGraphics.getComposite();
		}

		@Override
		public void setBackground(final Color color) {
			firstPartGraphics.setBackground(color);
			secondPartGraphics.setBackground(color);
		}

		@Override
		public Color getBackground() {
			return firstPartGraphics.getBackground();
		}

		@Override
		public Stroke getStroke() {
			return firstPartGraphics.getStroke();
		}

		@Override
		public void clip(final Shape s) {
			firstPartGraphics.clip(s);
			secondPartGraphics.clip(s);
		}

		/**
		 * Releases both underlying graphics; copies from create hold their own pair and need their
		 * own dispose.
		 */
		@Override
		public void dispose() {
			firstPartGraphics.dispose();
			secondPartGraphics.dispose();
		}

		@Override
		public FontRenderContext getFontRenderContext() {
			return firstPartGraphics.getFontRenderContext();
		}
	}

	/**
	 * Demo: a 100 x 100 window with red as the erase colour, shown as the raw backing image so the
	 * ring and the padding are both visible.
	 */
	public static void main(final String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final CircularBufferedImage circularBuffer = new CircularBufferedImage(Color.RED, 100, 100);

		final JComponent comp = new JComponent() {
			@Override
			protected void paintComponent(final Graphics g) {
				super.paintComponent(g);
				// Draws the whole backing image rather than the window, so the wrap position
				// shows.
				g.drawImage(circularBuffer.buffer, 10, 10, null);
			}
		};

		comp.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Each press shifts the window one column and then paints it green through a fresh
				// aggregate, so the green block slides one column right on each press and wraps at
				// the image's right edge, while the column it leaves is erased to red.
				circularBuffer.moveWindow(1);
				Graphics2D g = circularBuffer.createGraphics();
				g.setColor(Color.GREEN);
				g.fillRect(0, 0, circularBuffer.getWidth(), circularBuffer.getHeight());
				g.dispose();
				comp.repaint();
			}
		});

		// With a null layout the component only shows once it has explicit bounds, set below.
		frame.getContentPane().setLayout(null);
		frame.getContentPane().add(comp);
		comp.setBounds(0, 0, 200, 200);

		frame.setSize(300, 300);
		frame.setVisible(true);
	}
}
