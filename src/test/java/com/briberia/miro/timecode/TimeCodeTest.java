/*
 * Checks the text a TimeCode paints by reading the image back against the glyph images that
 * TimeCodeCacheManager holds for the same colours, size and font. shown() builds its qualifier
 * from the timecode's current settings after painting, so it finds the images just used, and
 * releases the cache once it has read them. The test paints the same time with the drop-frame flag
 * on and off and compares the separator before the frames.
 */
package com.briberia.miro.timecode;

import static com.briberia.miro.Painted.paint;
import static com.briberia.miro.Painted.read;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TimeCodeTest {

	/** The text the timecode shows, read back with the images it shares through the cache. */
	private static String shown(TimeCode timecode) {
		BufferedImage image = paint(timecode);
		TimeCodeCacheManager.TimeCodeQualifier key = new TimeCodeCacheManager.TimeCodeQualifier(
				timecode.getForeground(), timecode.getBackground(), timecode.getWidth(),
				timecode.getHeight(), timecode.getFont());
		BufferedImage[] images = TimeCodeCacheManager.getInstance().getCache(key);
		Map<String, BufferedImage> glyphs = new HashMap<String, BufferedImage>();
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				// Slots 0 to 9 are the digits, slot 10 the colon and any later slot the semicolon;
				// empty slots are skipped.
				glyphs.put(i < 10 ? String.valueOf(i) : i == 10 ? ":" : ";", images[i]);
			}
		}
		TimeCodeCacheManager.getInstance().releaseCache(key);
		return read(image, glyphs);
	}

	@Test
	public void showsDropFrameWithASemicolonBeforeTheFrames() {
		// As the demo's main sets it up, on an opaque background.
		TimeCode timecode = new TimeCode();
		timecode.setBackground(Color.black);
		timecode.setForeground(Color.blue);
		timecode.setBounds(0, 0, 216, 38);
		timecode.setBevel(0);
		timecode.setShowFrames(true);
		timecode.setOpaque(false);

		timecode.setTimeCode(12, 34, 56, 7, true);
		assertEquals("12:34:56;07", shown(timecode));
		timecode.setTimeCode(12, 34, 56, 7, false);
		assertEquals("12:34:56:07", shown(timecode));
	}
}
