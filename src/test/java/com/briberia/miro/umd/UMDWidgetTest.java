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
import java.awt.Rectangle;
import java.awt.Shape;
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
		assertEquals(250 * 5, count(image, frame, Color.green));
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
		assertTrue(alpha(free, 2, 40) < 255);
		assertTrue(alpha(free, 10, 10) < 255);

		umd.setTransparencyMode(Widget.TransparencyMode.HANDLE_OPAQUE);
		BufferedImage opaque = paint(umd);
		assertEquals(255, alpha(opaque, 2, 40));
		assertEquals(255, alpha(opaque, 10, 10));

		umd.setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
		assertTrue(alpha(paint(umd), 2, 40) < 255);
	}

	@Test
	public void statusWidgetFillsItsTrapezoidAndTheLatchedShape() {
		// As the demo's main sets it up.
		Rectangle bounds = new Rectangle(0, 0, 300, 35);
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
		assertEquals(220 * 15, count(image, middle, Color.LIGHT_GRAY));

		tally.setLatchedColor(Color.BLUE);
		image = paint(tally);
		assertEquals(220 * 15, count(image, middle, Color.BLUE));
		assertEquals(0, alpha(image, 3, 3));
	}
}
