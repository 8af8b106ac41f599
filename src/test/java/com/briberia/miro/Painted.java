package com.briberia.miro;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/** Test helper: paints a component into an image and counts its pixels. */
public final class Painted {

	private Painted() {
	}

	/** The component painted as Swing paints it, into an image of its size. */
	public static BufferedImage paint(JComponent component) {
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, image.getWidth(), image.getHeight());
		component.paint(g);
		g.dispose();
		return image;
	}

	/** How many pixels of the area have nearly the colour's RGB (alpha is not compared). */
	public static int count(BufferedImage image, Rectangle area, Color color) {
		int n = 0;
		Rectangle r = area.intersection(new Rectangle(image.getWidth(), image.getHeight()));
		for (int y = r.y; y < r.y + r.height; y++) {
			for (int x = r.x; x < r.x + r.width; x++) {
				int rgb = image.getRGB(x, y);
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
}
