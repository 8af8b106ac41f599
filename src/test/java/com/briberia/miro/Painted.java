/*
 * Renders a Swing component into an ARGB image of its own size and then inspects the result in two
 * ways: by counting pixels that are close to a colour within a rectangle, and by searching for an
 * exact sub-image. The search scans every offset and compares every pixel. The same search backs
 * read, which finds each named glyph image and joins the names in left-to-right order. The clock
 * tests use read to recover the digits a clock displays.
 */
package com.briberia.miro;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

/** Test helper: paints a component into an image and counts its pixels. */
public final class Painted {

	private Painted() {
	}

	/** The component painted as Swing paints it, into an image of its size. */
	public static BufferedImage paint(JComponent component) {
		// A component with zero width or height makes this constructor throw
		// IllegalArgumentException, so callers size the component first. ARGB keeps the alpha that
		// the transparency tests read.
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, image.getWidth(), image.getHeight());
		// paint rather than paintComponent, so the border and the children are drawn as well.
		component.paint(g);
		g.dispose();
		return image;
	}

	/** All the pixels of the image, row by row. */
	public static int[] pixels(BufferedImage image) {
		// Default ARGB ints in row-major order, width times height of them; for example, 200 by
		// 200 gives 40000 entries, which the tests compare whole with assertArrayEquals.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	public static int alpha(BufferedImage image, int x, int y) {
		// The unsigned shift leaves alpha alone in 0 to 255, with no sign bits.
		return image.getRGB(x, y) >>> 24;
	}

	/** How many pixels of the area have nearly the colour's RGB (alpha is not compared). */
	public static int count(BufferedImage image, Rectangle area, Color color) {
		int n = 0;
		// Clipping to the image keeps getRGB inside its bounds. An area wholly outside the image
		// gives an empty intersection, so the loops never run and the count is 0.
		Rectangle r = area.intersection(new Rectangle(image.getWidth(), image.getHeight()));
		for (int y = r.y; y < r.y + r.height; y++) {
			for (int x = r.x; x < r.x + r.width; x++) {
				int rgb = image.getRGB(x, y);
				// Each channel must be within 23 of the colour, and fully transparent pixels never
				// count. For Color.RED, (240, 20, 10) matches but (230, 0, 0) does not.
				if (Math.abs(((rgb >> 16) & 0xFF) - color.getRed()) < 24
						&& Math.abs(((rgb >> 8) & 0xFF) - color.getGreen()) < 24
						&& Math.abs((rgb & 0xFF) - color.getBlue()) < 24 && (rgb >>> 24) > 0) {
					n++;
				}
			}
		}
		return n;
	}

	public static int count(BufferedImage image, Color color) {
		return count(image, new Rectangle(image.getWidth(), image.getHeight()), color);
	}

	/** Whether the part stands somewhere in the image, pixel for pixel. */
	public static boolean contains(BufferedImage image, BufferedImage part) {
		return !find(image, part).isEmpty();
	}

	/** The places where the part stands in the image, pixel for pixel. */
	private static List<Point> find(BufferedImage image, BufferedImage part) {
		List<Point> found = new ArrayList<Point>();
		// Only offsets where the whole part fits are tried, so a part larger than the image is
		// never found.
		for (int y = 0; y + part.getHeight() <= image.getHeight(); y++) {
			for (int x = 0; x + part.getWidth() <= image.getWidth(); x++) {
				if (matches(image, part, x, y)) {
					found.add(new Point(x, y));
				}
			}
		}
		return found;
	}

	private static boolean matches(BufferedImage image, BufferedImage part, int x, int y) {
		for (int j = 0; j < part.getHeight(); j++) {
			for (int i = 0; i < part.getWidth(); i++) {
				// Compares full ARGB values, alpha included, and stops at the first difference.
				if (image.getRGB(x + i, y + j) != part.getRGB(i, j)) {
					return false;
				}
			}
		}
		return true;
	}

	/** The names of the glyph images found in the image, read from left to right. */
	public static String read(BufferedImage image, Map<String, BufferedImage> glyphs) {
		TreeMap<Integer, String> byX = new TreeMap<Integer, String>();
		for (Map.Entry<String, BufferedImage> glyph : glyphs.entrySet()) {
			for (Point p : find(image, glyph.getValue())) {
				// Keyed by x alone, so a glyph found twice gets two entries and repeated digits
				// each appear. A later glyph found at the same x overwrites the earlier one.
				byX.put(p.x, glyph.getKey());
			}
		}
		StringBuilder text = new StringBuilder();
		for (String name : byX.values()) {
			text.append(name);
		}
		return text.toString();
	}
}
