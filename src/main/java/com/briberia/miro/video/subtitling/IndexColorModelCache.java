/*
 * Builds 256-entry IndexColorModels whose index 0 is the background colour and index 255 the
 * foreground, with a linear blend in between, and memoises them by background, transparency and
 * foreground. ColorCharacterCache draws glyphs under the black-to-white model and recolours them
 * by reinterpreting the same pixel indices under a model from here. A reference map can make equal
 * neighbouring entries in that map stay equal in the new one.
 */
package com.briberia.miro.video.subtitling;

import com.briberia.commons.ui.TransparencyHelper;

import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.util.HashMap;
import java.util.Map;

public class IndexColorModelCache {
	// 8 bits per pixel index
	private final static int COLOR_DATA_BITS = 8;
	/**
	 * 2^8 = 256 entries; the constant is protected so ColorCharacterCache can size its copy of the
	 * default map.
	 */
	protected final static int COLOR_MAP_SIZE = (int)Math.pow(2, COLOR_DATA_BITS);
	/**
	 * 255 is the divisor for the blend, so index 0 is pure background and index 255 pure
	 * foreground.
	 */
	private final static int MAX_INDEX = COLOR_MAP_SIZE - 1;

	/**
	 * pure(ish) magenta; in the color maps it is replaced by a slightly
	 * different color, i.e. 252, 0, 252
	 */
	private static final Color DVI_COLOR = new Color(254, 0, 254);
	/**
	 * Any palette entry equal to DVI_COLOR is swapped for this colour.
	 */
	private static final Color DVI_REPLACEMENT_COLOR = new Color(252, 0, 252);

	private static final IndexColorModelCache instance = new IndexColorModelCache();

	public static IndexColorModelCache getInstance() {
		return instance;
	}

	/**
	 * backgroundColor ->  backgroundTransparency -> foregroundColor ->  IndexColorModel
	 */
	private final
	Map<Color, Map<Integer, Map<Color, IndexColorModel>>>
			indexColorModels
			= new HashMap<Color, Map<Integer, Map<Color, IndexColorModel>>>();

	/**
	 * Each channel, including alpha, is an integer blend. For example, background (0,0,0) and
	 * foreground (255,255,0) at index 128 give red and green 255 * 128 / 255 = 128 and blue 0.
	 */
	private IndexColorModel createIndexColorModel(Color backgroundColor, Color foregroundColor,
	                                              int backgroundVideoTransparency, int[] referenceColorMap) {
		final int[] colorMap = new int[COLOR_MAP_SIZE];
		for (int index = 0; index < colorMap.length; index++) {
			int red = (foregroundColor.getRed() * index
					+ backgroundColor.getRed() * (MAX_INDEX - index))
					/ MAX_INDEX ;
			int green = (foregroundColor.getGreen() * index
					+ backgroundColor.getGreen() * (MAX_INDEX - index))
					/ MAX_INDEX;
			int blue = (foregroundColor.getBlue() * index
					+ backgroundColor.getBlue() * (MAX_INDEX - index))
					/ MAX_INDEX;
			int alpha = (foregroundColor.getAlpha() * index
					+ backgroundColor.getAlpha() * (MAX_INDEX - index))
					/ MAX_INDEX;
			// The transparency weight falls from its full value at index 0 to zero at index 255.
			// For example, a value of 100 gives 100 * 127 / 255 = 49 at index 128.
			int videoTransparency = (backgroundVideoTransparency * (MAX_INDEX - index)) / MAX_INDEX;
			Color color = new Color(red, green, blue, alpha);
			color = TransparencyHelper.computeTransparency(color, videoTransparency);
			if (DVI_COLOR.equals(color))
				color = DVI_REPLACEMENT_COLOR;
			colorMap[index] = color.getRGB();
		}

		// Without alpha, wherever two adjacent reference entries are equal, the new map copies the
		// previous entry. Scanning upward carries the first value through a whole run, so a run of
		// equal colours in the reference stays a run here.
		if (!TransparencyHelper.useAlpha() && referenceColorMap != null && referenceColorMap.length == colorMap.length) {
			for (int index = 1; index < referenceColorMap.length; index++) {
				if (referenceColorMap[index - 1] == referenceColorMap[index])
					colorMap[index] = colorMap[index - 1];
			}
		}

		// Arguments are 8 bits per index, 256 entries starting at offset 0, alpha only when
		// TransparencyHelper uses it, and -1 for no fully transparent index.
		return new IndexColorModel(COLOR_DATA_BITS, colorMap.length, colorMap, 0,
				TransparencyHelper.useAlpha(), -1, DataBuffer.TYPE_BYTE);
	}

	/**
	 * Transparency 0 and no reference map.
	 */
	public IndexColorModel getIndexColorModel(Color backgroundColor,
	                                          Color foregroundColor) {
		return getIndexColorModel(backgroundColor, foregroundColor, 0);
	}

	public IndexColorModel getIndexColorModel(Color backgroundColor,
	                                          Color foregroundColor, int backgroundVideoTransparency) {
		return getIndexColorModel(backgroundColor, foregroundColor, backgroundVideoTransparency, null);
	}

	/**
	 * The key ignores the reference map, so it only matters on the call that creates the model;
	 * later calls with another map get the first result.
	 */
	public IndexColorModel getIndexColorModel(Color backgroundColor,
	                                          Color foregroundColor, int backgroundVideoTransparency, int[] referenceColorMap) {
		Map<Integer, Map<Color, IndexColorModel>> backgroundModels = indexColorModels.get(backgroundColor);
		if (backgroundModels == null) {
			backgroundModels = new HashMap<Integer, Map<Color, IndexColorModel>>();
			indexColorModels.put(backgroundColor, backgroundModels);
		}

		Map<Color, IndexColorModel> backgroundAndTransparencyModels
				= backgroundModels.get(backgroundVideoTransparency);
		if (backgroundAndTransparencyModels == null) {
			backgroundAndTransparencyModels = new HashMap<Color, IndexColorModel>();
			backgroundModels.put(backgroundVideoTransparency, backgroundAndTransparencyModels);
		}

		IndexColorModel indexColorModel = backgroundAndTransparencyModels.get(foregroundColor);
		if (indexColorModel == null) {
			indexColorModel = createIndexColorModel(backgroundColor, foregroundColor, backgroundVideoTransparency, referenceColorMap);
			backgroundAndTransparencyModels.put(foregroundColor, indexColorModel);
		}

		return indexColorModel;
	}
}
