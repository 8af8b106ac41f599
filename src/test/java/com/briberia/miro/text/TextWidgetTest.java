/*
 * Checks TextWidget by painting it to an image with Painted.paint and inspecting its pixels: how
 * it fits, clips or wraps a long text, where alignment places the text, what its popup editor
 * reports and how background transparency sets alpha. Every widget starts from widget(), so text
 * is looked for as exact white and background as dark gray. Tests that need a smaller font or
 * other alignment change the widget after widget() returns and before painting. ink() turns the
 * white pixels into one bounding rectangle, which the shrink, clip and alignment checks measure
 * margins against.
 */
package com.briberia.miro.text;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static com.briberia.miro.Painted.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;

import org.junit.Test;

public class TextWidgetTest {

	/** A widget set up as the demo's main sets up each of its nine. */
	static TextWidget widget(TextHandling handling, String text, int width, int height) {
		TextWidget widget = new TextWidget();
		widget.setFont(new Font("Dialog", Font.PLAIN, 48));
		widget.setTransparencyMode(Widget.TransparencyMode.IGNORE);
		widget.setBackground(Color.DARK_GRAY);
		widget.setForeground(Color.WHITE);
		widget.setTextHandling(handling);
		widget.setText(text);
		widget.setHorizontalAlignment(SwingConstants.CENTER);
		widget.setVerticalAlignment(SwingConstants.CENTER);
		widget.setBounds(0, 0, width, height);
		return widget;
	}

	@Test
	public void shrinkTextPaintsTheTextOverTheBackground() {
		BufferedImage image = paint(widget(TextHandling.SHRINK_TEXT, "0123456789", 116, 100));
		// More than half of the 116 x 100 = 11600 pixels, that is over 5800, must stay dark gray,
		// while over 50 white pixels show the text was drawn at all.
		assertTrue(count(image, Color.WHITE) > 50);
		assertTrue(count(image, Color.DARK_GRAY) > 116 * 100 / 2);
	}


	/** The bounds of the white text pixels. */
	private static Rectangle ink(BufferedImage image) {
		// Stays null when no pixel is white, so a caller that reads ink.x on a blank image fails
		// with a NullPointerException.
		Rectangle ink = null;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// A 1x1 rectangle makes count a test of a single pixel, so only pixels counted as
				// white on their own widen the bounds; the scan visits every pixel, and its cost
				// grows with the image's area.
				if (count(image, new Rectangle(x, y, 1, 1), Color.WHITE) == 1) {
					ink = ink == null ? new Rectangle(x, y, 1, 1) : ink.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		return ink;
	}

	@Test
	public void eachHandlingModeDealsWithALongText() {
		String text = "abcde fghij klmno pqrst uvwxy z!!!";
		String sameStart = "abcde fghij klmno pqrst uvwxy z???";

		// SHRINK draws the whole text, fitted inside the widget.
		BufferedImage shrunk = paint(widget(TextHandling.SHRINK_TEXT, "0123456789", 116, 100));
		Rectangle ink = ink(shrunk);
		// The ink must start right of x 0, end before x 116 and span more than 58 pixels, so the
		// ten digits are scaled to fit inside the width rather than cut at an edge.
		assertTrue(ink.x > 0 && ink.x + ink.width < 116 && ink.width > 116 / 2);
		// Changing only the last digit must change the picture, which proves the final character
		// is drawn.
		assertFalse(Arrays.equals(pixels(shrunk), pixels(paint(widget(TextHandling.SHRINK_TEXT, "0123456788", 116, 100)))));

		// CLIP keeps the size and ends the text with an ellipsis: its end is not shown.
		BufferedImage clipped = paint(widget(TextHandling.CLIP_TEXT, text, 116, 100));
		// The two texts differ only in their last three characters, so identical pixels prove
		// those characters never reach the image.
		assertArrayEquals(pixels(clipped), pixels(paint(widget(TextHandling.CLIP_TEXT, sameStart, 116, 100))));
		assertTrue(ink(clipped).width < 116);

		// WRAP breaks it over lines: bands of text rows with empty rows between them.
		TextWidget wrapping = widget(TextHandling.WRAP_TEXT, text, 116, 100);
		// A 16 point font replaces the 48 point one, so that several lines fit in the 100 pixel
		// height.
		wrapping.setFont(new Font("Dialog", Font.PLAIN, 16));
		BufferedImage wrapped = paint(wrapping);
		int bands = 0;
		boolean inBand = false;
		for (int y = 0; y < wrapped.getHeight(); y++) {
			// A row belongs to a band when any of its 116 pixels counts as white; a band is
			// counted at each step from an empty row to a row with ink, so three lines separated
			// by blank rows give bands = 3.
			boolean row = count(wrapped, new Rectangle(0, y, 116, 1), Color.WHITE) > 0;
			if (row && !inBand) {
				bands++;
			}
			inBand = row;
		}
		assertTrue(bands >= 3);
	}

	@Test
	public void alignmentPlacesTheText() {
		// The checks below branch on the horizontal alignment only, so LEFT is always tested
		// together with TOP, and RIGHT together with BOTTOM.
		int[][] cases = {{SwingConstants.LEFT, SwingConstants.TOP}, {SwingConstants.CENTER, SwingConstants.CENTER},
				{SwingConstants.RIGHT, SwingConstants.BOTTOM}};
		for (int[] alignment : cases) {
			TextWidget widget = widget(TextHandling.CLIP_TEXT, "ab", 116, 100);
			widget.setFont(new Font("Dialog", Font.PLAIN, 20));
			widget.setHorizontalAlignment(alignment[0]);
			widget.setVerticalAlignment(alignment[1]);
			Rectangle ink = ink(paint(widget));
			int left = ink.x;
			// The margin on each side of the ink; for example ink at x 40 with width 30 leaves
			// left 40 and right 116 - 40 - 30 = 46.
			int right = 116 - ink.x - ink.width;
			int top = ink.y;
			int bottom = 100 - ink.y - ink.height;
			String where = Arrays.toString(alignment);
			if (alignment[0] == SwingConstants.CENTER) {
				// Centred text must have margins equal within 3 pixels on both axes, while a
				// corner alignment allows a gap of up to 2 pixels to its edges.
				assertTrue(where, Math.abs(left - right) <= 3 && Math.abs(top - bottom) <= 3);
			} else if (alignment[0] == SwingConstants.LEFT) {
				assertTrue(where, left <= 2 && top <= 2);
			} else {
				assertTrue(where, right <= 2 && bottom <= 2);
			}
		}
	}

	@Test
	public void popupEnterReportsOnlyAChangedText() {
		TextWidget widget = widget(TextHandling.CLIP_TEXT, "UMD", 200, 30);
		final List<String> reported = new ArrayList<String>();
		widget.addTextWidgetListener(new TextWidgetListener() {
			public void textChanged(TextWidgetEvent event) {
				reported.add(event.getText());
			}
		});
		// Setting the editor's text and posting an action on its field acts as the user pressing
		// Enter in it.
		PopupTextEditor editor = new PopupTextEditor(widget, new Dimension(200, 30));
		editor.setText("UMD");
		editor.getTextField().postActionEvent();
		// Entering the text the widget already shows, UMD, must send no event.
		assertTrue(reported.isEmpty());

		editor.setText("Camera 2");
		editor.getTextField().postActionEvent();
		// Exactly one event, carrying the new text.
		assertArrayEquals(new Object[] {"Camera 2"}, reported.toArray());
		// The popup leaves setting the text to the listener.
		assertEquals("UMD", widget.getText());
	}

	@Test
	public void backgroundTransparencyIsAppliedOnce() {
		TextWidget widget = widget(TextHandling.CLIP_TEXT, "x", 50, 50);
		widget.setBackgroundTransparency(50);
		widget.setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
		// A 50 percent transparency gives alpha 255 * 0.5 = 127.5, and the check accepts 127 to
		// 129; applying it twice would give about 64. The unsigned shift by 24 keeps only the
		// alpha byte.
		assertEquals(128, paint(widget).getRGB(1, 1) >>> 24, 1);
	}
}
