/*
 * Replacement for the maker's commons library transparency helpers (the library is not available
 * here). A transparency is a percentage: 0 is opaque, 100 is invisible. On a plain desktop the
 * transparency is carried in the alpha channel.
 */
package com.briberia.commons.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class TransparencyHelper {

	/** The alpha of a transparency percentage. */
	private static int alpha(int percent) {
		return Math.round(255 * (100 - Math.max(0, Math.min(100, percent))) / 100f);
	}

	/** The colour with its alpha replaced by the one of the transparency; null gives null. */
	public static Color computeTransparency(Color color, int percent) {
		if (color == null) {
			return null;
		}
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha(percent));
	}

	/** Whether transparency is shown through alpha blending. */
	public static boolean useAlpha() {
		return true;
	}

	/**
	 * Sets up a graphics so that what it paints replaces the pixels below, their alpha included:
	 * the widgets paint with colours that already carry their transparency.
	 */
	public static void configureGraphics(Graphics2D g) {
		g.setComposite(AlphaComposite.Src);
	}

	/** A copy of the image, with alpha, whose pixels are made transparent by the given percent. */
	public static BufferedImage encodeTransparency(BufferedImage image, int percent) {
		BufferedImage result = getCompatibleImage(image.getWidth(), image.getHeight());
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return encodeTransparencyFromAlpha(result, percent);
	}

	/**
	 * Gives the pixels of the foreground colour the foreground transparency and those of the
	 * background colour the background transparency, in place, replacing their alpha as
	 * computeTransparency does. Pixels blended between the two (as antialiasing leaves them) get the
	 * blended transparency; without a background colour, every pixel keeps its own alpha scaled by
	 * the foreground transparency.
	 */
	public static void encodeTransparency(BufferedImage image, Color fg, int fgPercent, Color bg,
			int bgPercent) {
		if (bg == null) {
			encodeTransparencyFromAlpha(image, fgPercent);
			return;
		}
		int fgAlpha = alpha(fgPercent);
		int bgAlpha = alpha(bgPercent);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				if ((argb >>> 24) == 0) {
					continue;
				}
				double share = foregroundShare(argb, fg, bg);
				int newAlpha = (int) Math.round(share * fgAlpha + (1 - share) * bgAlpha);
				image.setRGB(x, y, (newAlpha << 24) | (argb & 0xFFFFFF));
			}
		}
	}

	/** How much of the foreground colour a pixel holds, from 0 (background) to 1 (foreground). */
	private static double foregroundShare(int rgb, Color fg, Color bg) {
		int[] p = {(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
		int[] f = {fg.getRed(), fg.getGreen(), fg.getBlue()};
		int[] b = {bg.getRed(), bg.getGreen(), bg.getBlue()};
		double dot = 0;
		double length = 0;
		for (int i = 0; i < 3; i++) {
			dot += (p[i] - b[i]) * (f[i] - b[i]);
			length += (f[i] - b[i]) * (f[i] - b[i]);
		}
		return length == 0 ? 1 : Math.max(0, Math.min(1, dot / length));
	}

	/**
	 * Scales the alpha of every pixel by the given transparency, in place, and returns the image;
	 * an image without alpha is returned as it is, and null gives null.
	 */
	public static BufferedImage encodeTransparencyFromAlpha(BufferedImage image, int percent) {
		if (image == null || !image.getColorModel().hasAlpha()) {
			return image;
		}
		int alpha = alpha(percent);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				int a = Math.round((argb >>> 24) * alpha / 255f);
				image.setRGB(x, y, (a << 24) | (argb & 0xFFFFFF));
			}
		}
		return image;
	}

	/** A new image with alpha, of exactly that size. */
	public static BufferedImage getCompatibleImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public static GraphicsConfiguration getCompatibleGraphicsConfiguration(GraphicsDevice device) {
		return device.getDefaultConfiguration();
	}

	/**
	 * Lets an undecorated window show what lies behind where nothing is painted, where the screen
	 * supports it; a decorated window is left as it is.
	 */
	public static void configureWindow(JFrame frame) {
		GraphicsDevice device = frame.getGraphicsConfiguration().getDevice();
		if (frame.isUndecorated() && !frame.isDisplayable()
				&& device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
			frame.setBackground(new Color(0, 0, 0, 0));
		}
	}
}
