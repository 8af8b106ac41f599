/*
 * Checks GraphicsHelper.createTextImage and FontUtil.improveFontReadability through the images and
 * fonts they return. The text-image tests read the background alpha at the corner pixel and count
 * exactly opaque white pixels as text, so they show that the transparency level fades only the
 * background.
 */
package com.briberia.miro.util;

import static com.briberia.miro.Painted.alpha;
import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.pixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GraphicsHelperTest {

	@Test
	public void textImageAlphaFollowsTheTransparencyLevel() {
		// As the demo's main makes its eleven images.
		Font font = new Font("Verdana", Font.PLAIN, 10);
		// It starts at 256, so the first level's alpha, which must be 255 at level 0, passes the
		// strictly falling check.
		int previous = 256;
		for (int level = 0; level <= 100; level += 10) {
			BufferedImage image = GraphicsHelper.createTextImage(301, 24, font, true, level + "% transp.",
					GraphicsHelper.CENTERED, Color.BLACK, Color.WHITE, level, null);
			// The background turns more transparent at each level, from opaque at 0.
			int alpha = image.getRGB(0, 0) >>> 24;
			assertTrue("level " + level, alpha < previous && (level > 0 || alpha == 255));
			previous = alpha;
			// The text itself stays opaque.
			int opaqueText = 0;
			for (int x = 0; x < 301; x++) {
				// Row 12 is the middle of the 24 pixel image, where centred text crosses; only
				// opaque white (alpha 255) is counted.
				if (image.getRGB(x, 12) == Color.WHITE.getRGB()) {
					opaqueText++;
				}
			}
			assertTrue("level " + level, opaqueText > 0 && count(image, Color.WHITE) > 50);
		}
	}

	@Test
	public void textImageWithoutBackgroundColorHasATransparentBackground() {
		// As ComboClock draws its dial numbers when alpha is available.
		Font font = new Font("Dialog", Font.PLAIN, 18);
		for (int level : new int[] {0, 50}) {
			BufferedImage image = GraphicsHelper.createTextImage(40, 24, font, false, "55",
					GraphicsHelper.CENTERED, null, Color.WHITE, level, null);
			// Without a background colour the corner is transparent at level 0 too.
			assertEquals("level " + level, 0, alpha(image, 0, 0));
			int opaqueText = 0;
			for (int rgb : pixels(image)) {
				if (rgb == Color.WHITE.getRGB()) {
					opaqueText++;
				}
			}
			// Over 10 pixels of opaque white at both levels show the level does not fade the text.
			assertTrue("level " + level, opaqueText > 10);
		}
	}

	@Test
	public void readabilityPassTruncatesFractionalSizesAndTakesAnEmptyText() {
		Font font = new Font("Dialog", Font.PLAIN, 12).deriveFont(12.6f);
		// 12.6 points must come back as exactly 12, so the fraction is dropped; rounding would
		// give 13.
		assertEquals(12f, FontUtil.improveFontReadability(font, 0, null).getSize2D(), 0);
		// An empty sizing text has no width to check.
		assertEquals(9, FontUtil.improveFontReadability(new Font("Dialog", Font.PLAIN, 9), 50, "").getSize());
	}
}
