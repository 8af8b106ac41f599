/*
 * Renders single characters as fixed-size 8-bit indexed images and recolours them on request. Each
 * glyph is drawn once, white on black under the default black-to-white palette, in a font scaled
 * to fit the cell, and is kept by character code. For other colours, its pixel indices are copied
 * into an image whose IndexColorModel blends from the requested background to the foreground, so a
 * glyph never has to be redrawn. The font is computed lazily from the Graphics of a registered
 * component, so nothing can be rendered until addComponent has been called with a component that
 * yields a Graphics.
 */
package com.briberia.miro.video.subtitling;

import com.briberia.commons.ui.TransparencyHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The components list holds the callers that share this cache and supplies the Graphics used to
 * size the font; it is the only state guarded by a lock.
 */
public class ColorCharacterCache {
	private final static Log log = LogFactory.getLog(ColorCharacterCache.class);
	private final List<JComponent> components = new ArrayList<JComponent>();
	private final boolean antialiasing;
	private final int imageWidth;
	private final int imageHeight;
	private final Font baseFont;
	/**
	 * Slot per character code below maxImageIndex; higher codes go to extraImages instead.
	 */
	private final BufferedImage[] images;
	private final Map<Character, BufferedImage> extraImages = new HashMap<Character, BufferedImage>(1);
	/**
	 * Distance from the image bottom to the text baseline, set by computeFontSize.
	 */
	private int fontOffsetY;
	/**
	 * Null until computeFontSize succeeds; while null, getCharacterImage retries the computation
	 * on every call.
	 */
	private Font font;

	private static final int BUFFERED_IMAGE_TYPE = BufferedImage.TYPE_BYTE_INDEXED;
	private static final Color DEFAULT_BACKGROUND_COLOR
			= Color.BLACK;
	private static final Color DEFAULT_FOREGROUND_COLOR
			= Color.WHITE;

	/**
	 * Index 0 is black and index 255 is white, so a glyph's pixel indices encode how much
	 * foreground each pixel has.
	 */
	private static final IndexColorModel DEFAULT_COLOR_MODEL
			= IndexColorModelCache.getInstance().getIndexColorModel(DEFAULT_BACKGROUND_COLOR,
			DEFAULT_FOREGROUND_COLOR);
	/**
	 * Filled with the default palette's ARGB values and passed as the reference map when building
	 * other palettes.
	 */
	private static final int[] DEFAULT_COLOR_MAP = new int[IndexColorModelCache.COLOR_MAP_SIZE];

	static {
		DEFAULT_COLOR_MODEL.getRGBs(DEFAULT_COLOR_MAP);
	}

	/**
	 * BackgroundColor -> ForegroundColor -> BufferedImage
	 */
	private final Map<Color, Map<Color, BufferedImage>> colorBufferedImages =
			new HashMap<Color, Map<Color, BufferedImage>>();

	public ColorCharacterCache(int maxImageIndex, boolean antialiasing, int imageWidth, int imageHeight,
	                           Font baseFont) {
		this.antialiasing = antialiasing;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.baseFont = baseFont;
		images = new BufferedImage[maxImageIndex];
	}

	/**
	 * One target image per background and foreground pair, created on first use. The key does not
	 * include transparency, and the same image is overwritten on every recolour, so a caller must
	 * draw it before asking for the same pair again.
	 */
	private BufferedImage getColorBufferedImage(Color backgroundColor, Color foregroundColor, int backgroundVideoTransparency,
	                                            int[] referenceColorMap) {
		Map<Color, BufferedImage> backgroundColorBufferedImages = colorBufferedImages.get(backgroundColor);
		if (backgroundColorBufferedImages == null) {
			backgroundColorBufferedImages = new HashMap<Color, BufferedImage>();
			colorBufferedImages.put(backgroundColor, backgroundColorBufferedImages);
		}

		BufferedImage colorBufferImage = backgroundColorBufferedImages.get(foregroundColor);

		if (colorBufferImage == null) {
			IndexColorModel colorModel = IndexColorModelCache.getInstance().getIndexColorModel(backgroundColor, foregroundColor,
					backgroundVideoTransparency, referenceColorMap);
			colorBufferImage = new BufferedImage(imageWidth, imageHeight,
					BUFFERED_IMAGE_TYPE, colorModel);
			backgroundColorBufferedImages.put(foregroundColor, colorBufferImage);
		}

		return colorBufferImage;
	}

	/**
	 * The background is adjusted for transparency first, so both the palette lookup and the image
	 * cache are keyed on the adjusted colour.
	 */
	public BufferedImage getCharacterImage(char character, Color backgroundColor,
	                                       Color foregroundColor, int backgroundVideoTransparency) {
		backgroundColor = TransparencyHelper.computeTransparency(backgroundColor, backgroundVideoTransparency);
		BufferedImage modelImage = getCharacterImage(character);

		// The reference map only affects the palette when IndexColorModelCache first creates it;
		// later calls with the same key return that same object.
		final IndexColorModel colorModel = IndexColorModelCache.getInstance().getIndexColorModel(backgroundColor, foregroundColor,
				backgroundVideoTransparency, DEFAULT_COLOR_MAP);

		// A null model image means the font could not be computed yet.
		if (modelImage == null)
			return null;

		// Identity comparison: when the cached palette for these colours is the default one, the
		// glyph image already has the right colours and is returned unchanged.
		if (colorModel == DEFAULT_COLOR_MODEL)
			return modelImage;

		BufferedImage colorImage = getColorBufferedImage(backgroundColor, foregroundColor,
				backgroundVideoTransparency, DEFAULT_COLOR_MAP);

		// Both images share the same size and byte-indexed layout, so the raster copy moves
		// palette indices rather than colours, and the new palette recolours the glyph.
		WritableRaster modelRaster = modelImage.getWritableTile(0, 0);
		WritableRaster destRaster = colorImage.getWritableTile(0, 0);
		destRaster.setDataElements(0, 0, modelRaster);

		return colorImage;
	}

	public BufferedImage getCharacterImage(char character) {
		if (font == null) {
			font = computeFontSize();
			if (font == null) {
				if (log.isDebugEnabled())
					log.debug("getCharacterImage returning null for char '" + character + "'");
				return null;
			}
		}
		BufferedImage image;
		// With the manager's 255 slots, codes 0 to 254 use the array and anything higher uses the
		// map.
		if (character < images.length)
			image = images[character];
		else {
			image = extraImages.get(character);
		}
		if (image == null) {
			image = new BufferedImage(imageWidth, imageHeight,
					BUFFERED_IMAGE_TYPE, DEFAULT_COLOR_MODEL);
			// Drawing into an indexed image maps each pixel to a palette entry, so antialiased
			// edges land on intermediate indices between black and white.
			Graphics2D g = image.createGraphics();
			Object antialiasingValue = antialiasing
					? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasingValue);

			g.setColor(DEFAULT_BACKGROUND_COLOR);
			// The whole cell is filled with background first so index 0 covers everything the
			// glyph does not.
			g.fillRect(0, 0, imageWidth, imageHeight);

			g.setColor(DEFAULT_FOREGROUND_COLOR);
			g.setFont(font);
			// center character 'character'
			g.drawString("" + character, computeFontOffsetX(g, character), imageHeight - fontOffsetY);
			g.dispose();

			if (character < images.length)
				images[character] = image;
			else {
				extraImages.put(character, image);
			}
		}
		return image;
	}

	private int computeFontOffsetX(Graphics2D graphics, char character) {
		// Half the leftover width. For example, a 20-pixel cell and a 12-pixel advance give (20 -
		// 12) / 2 = 4.
		return (imageWidth - graphics.getFontMetrics(font).charWidth(character)) / 2;
	}

	/**
	 * Returns null when no component is registered or none yields a Graphics. On success it also
	 * sets the font field and fontOffsetY as side effects.
	 */
	private Font computeFontSize()	{
		Graphics2D graphics = null;

		synchronized (components) {
			if (components.size() <= 0) {
				if (log.isDebugEnabled())
					log.debug("Component list is empty, cant compute font size");
				return null;
			}

			// getGraphics can return null, for example before a component is displayable, so the
			// other components are tried in turn.
			graphics = (Graphics2D)components.get(0).getGraphics();
			if (graphics == null) {
				for (JComponent comp : components) {
					graphics = (Graphics2D)comp.getGraphics();
					if (graphics != null)
						break;
				}
				if (graphics == null) {
					if (log.isDebugEnabled())
						log.debug("Null graphics from all components from list "
								+ ArrayUtils.toString(components.toArray()));
					return null;
				}
			}
		}
		// The measurements below use the base font, then scale it linearly so the line height fits
		// imageHeight and the width of character code 0 fits imageWidth.
		FontMetrics fontMetrics = graphics.getFontMetrics(baseFont);

		LineMetrics lineMetrics = fontMetrics.getLineMetrics("W", graphics);
		double maxHeightFontSize = baseFont.getSize2D() / lineMetrics.getHeight() * imageHeight;
		double maxWidthFontSize = baseFont.getSize2D() / fontMetrics.getWidths()[0] * imageWidth;
		// The smaller size wins so both limits hold. For example, base size 24 with a 28-pixel
		// line height and a 20-pixel cell height gives 24 / 28 * 20 ≈ 17.1.
		double maxFontSize
				= maxHeightFontSize < maxWidthFontSize ? maxHeightFontSize : maxWidthFontSize;

		// The field is set here so the metrics below are taken from the scaled font.
		font = baseFont.deriveFont((float)maxFontSize);
		graphics.setFont(font);
		fontMetrics = graphics.getFontMetrics(font);

		lineMetrics = fontMetrics.getLineMetrics("W", graphics);
		// This Graphics came from getGraphics, so it is disposed here once measuring is done.
		graphics.dispose();
		// Half the spare height, truncated, plus the descent rounded down after adding 1. For
		// example, height 20 with line height 18 and descent 3.6 gives 1 + 4 = 5, so the baseline
		// is drawn at y = 15.
		fontOffsetY = (int)(imageHeight - lineMetrics.getHeight()) / 2;
		assert(fontOffsetY >= 0);
		fontOffsetY += (int)(lineMetrics.getDescent() + 1.0);

		return baseFont.deriveFont((float)maxFontSize);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Registration both counts a user of the cache and makes the component's Graphics available
	 * for sizing the font.
	 */
	public void addComponent(JComponent component) {
		synchronized (components) {
			components.add(component);
		}
	}

	public void removeComponent(JComponent component) {
		synchronized (components) {
			components.remove(component);
		}
	}

	public int getComponentReferenceCount()	{
		synchronized (components) {
			return components.size();
		}
	}
}
