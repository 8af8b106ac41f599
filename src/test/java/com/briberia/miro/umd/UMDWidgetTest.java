/*
 * Paints UMD and status widgets to images and checks colours and alpha in chosen regions. The UMD
 * must show the status colour and its text inside the inner rectangle, the latched colour in the
 * band around it, and alpha that follows the transparency mode. The StatusWidget tests check that
 * pixels outside a trapezoid stay empty, how a latch changes the fill, and, by calling the
 * border's paintBorder alone, which outlines of a shape with a hole the bevel traces. painted()
 * counts any pixel with nonzero alpha, whatever its colour.
 */
package com.briberia.miro.umd;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static com.briberia.miro.Painted.alpha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briberia.riverdance.geom.ShapeUtils;
import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class UMDWidgetTest {

	/** A UMD set up as the demo's main sets it up. */
	static UMDWidget umd() {
		UMDWidget umd = new UMDWidget();
		umd.setOpaque(false);
		umd.setText("UMD");
		umd.setFont(new Font("Dialog", Font.BOLD, 16));
		umd.setBounds(0, 0, 250, 80);
		Rectangle bounds = umd.getBounds();
		// The status shape covers the whole 250 x 80 bounds, with an inner rectangle from (5, 5)
		// to (245, 75); the 5 pixel band between them is where the test expects the latched green.
		umd.setShape(bounds, -1, new Rectangle(5, 5, 240, 70));
		umd.setLatchedShape(bounds);
		umd.setStatusColor(Color.RED, Color.WHITE);
		umd.setLatchedColor(Color.green);
		return umd;
	}


	@Test
	public void showsItsTextOverTheStatusColourInsideTheLatchedFrame() {
		BufferedImage image = paint(umd());
		Rectangle frame = new Rectangle(0, 0, 250, 5);
		Rectangle inner = new Rectangle(5, 5, 240, 70);
		// All 250 * 5 = 1250 pixels of the top band must be green and none of them red, so the
		// status colour stays inside the inner rectangle.
		assertEquals(250 * 5, count(image, frame, Color.green));
		// More than half of the 240 * 70 = 16800 inner pixels must be red, and over 30 white
		// pixels show the text.
		assertTrue(count(image, inner, Color.RED) > 240 * 70 / 2);
		assertTrue(count(image, inner, Color.WHITE) > 30);
		assertEquals(0, count(image, frame, Color.RED));
	}

	@Test
	public void statusFollowsTheTransparencyModeAsTheTextDoes() {
		UMDWidget umd = umd();
		umd.setTransparency(50);
		umd.setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
		BufferedImage free = paint(umd);
		// Pixel (2, 40) lies in the latched band and (10, 10) inside the inner rectangle; both
		// must lose opacity in HANDLE_FREE.
		assertTrue(alpha(free, 2, 40) < 255);
		assertTrue(alpha(free, 10, 10) < 255);

		umd.setTransparencyMode(Widget.TransparencyMode.HANDLE_OPAQUE);
		BufferedImage opaque = paint(umd);
		// HANDLE_OPAQUE must give both points full alpha, though the transparency is still 50.
		assertEquals(255, alpha(opaque, 2, 40));
		assertEquals(255, alpha(opaque, 10, 10));

		umd.setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
		// Going back to HANDLE_FREE must bring the translucency back.
		assertTrue(alpha(paint(umd), 2, 40) < 255);
	}

	@Test
	public void statusWidgetFillsItsTrapezoidAndTheLatchedShape() {
		// As the demo's main sets it up.
		Rectangle bounds = new Rectangle(0, 0, 300, 35);
		// With 45 degree sides, the helper's height / tan(angle) gives round(35 / 1) = 35, so the
		// top runs from x 35 to 265 and the corner points (3, 3) and (296, 3) lie outside the
		// shape.
		Shape tallyShape = ShapeUtils.getTrapezoid(bounds, 45, 45);
		Shape latchedShape = ShapeUtils.getTrapezoid(ShapeUtils.insets(bounds, 2, 1, 2, 1), 45, 45);
		StatusWidget tally = new StatusWidget();
		tally.setBounds(bounds);
		tally.setShape(tallyShape);
		tally.setLatchedShape(latchedShape);
		tally.setStatusColor(Color.LIGHT_GRAY);
		tally.setBevel(1);

		BufferedImage image = paint(tally);
		// The corners above the slanted sides stay empty.
		assertEquals(0, alpha(image, 3, 3));
		assertEquals(0, alpha(image, 296, 3));
		Rectangle middle = new Rectangle(40, 10, 220, 15);
		// The middle lies well inside the slanted sides, so all 220 * 15 = 3300 of its pixels must
		// be light gray.
		assertEquals(220 * 15, count(image, middle, Color.LIGHT_GRAY));

		tally.setLatchedColor(Color.BLUE);
		image = paint(tally);
		assertEquals(220 * 15, count(image, middle, Color.BLUE));
		assertEquals(0, alpha(image, 3, 3));

		// A reset latch stays reset when the transparency changes.
		tally.resetLatched();
		tally.setTransparency(20);
		// After resetLatched, a change of transparency must leave no blue pixels at all in the
		// middle.
		assertEquals(0, count(paint(tally), middle, Color.BLUE));
	}

	@Test
	public void bevelFollowsEachOutlineOfTheShape() {
		// An outline with a rounded corner, and a hole in it.
		Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
		path.moveTo(10, 10);
		path.lineTo(100, 10);
		path.quadTo(150, 10, 150, 50);
		path.lineTo(150, 90);
		path.lineTo(10, 90);
		path.closePath();
		path.moveTo(60, 40);
		path.lineTo(90, 40);
		path.lineTo(90, 70);
		path.lineTo(60, 70);
		path.closePath();
		StatusWidget tally = new StatusWidget();
		tally.setBounds(0, 0, 200, 100);
		tally.setShape(path);
		tally.setStatusColor(Color.LIGHT_GRAY);
		tally.setBevel(1);
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.createGraphics();
		// paintBorder is called alone on a blank image, so every pixel with alpha comes from the
		// bevel.
		tally.getBorder().paintBorder(tally, g, 0, 0, 200, 100);
		g.dispose();

		// The first area straddles the bottom edge at y 90, the second the hole's top edge at y
		// 40.
		assertTrue(painted(image, new Rectangle(20, 85, 30, 10)) > 0);
		assertTrue(painted(image, new Rectangle(65, 35, 20, 10)) > 0);
		// No line from the hole back to the outline's start, nor from the curve's start on.
		assertEquals(0, painted(image, new Rectangle(30, 35, 10, 10)));
		assertEquals(0, painted(image, new Rectangle(120, 45, 10, 10)));
	}

	private static int painted(BufferedImage image, Rectangle area) {
		int n = 0;
		for (int y = area.y; y < area.y + area.height; y++) {
			for (int x = area.x; x < area.x + area.width; x++) {
				n += alpha(image, x, y) > 0 ? 1 : 0;
			}
		}
		return n;
	}
}
