/*
 * Hands out ColorCharacterCache instances shared by every component that asks for the same cell
 * width and height, and tracks how many requests each cache is serving. getCharacterCache creates
 * the cache on first request, registers the component with it, and increments the count. release
 * reverses both steps, and when the count reaches zero it drops the cache from the width and
 * height map, so the next request for that size builds a new one. Every cache uses the same base
 * font, antialiasing on and 255 array slots.
 */
package com.briberia.miro.video.subtitling;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ColorCharacterCacheManager {
	private final static Log log = LogFactory.getLog(ColorCharacterCacheManager.class);
	/**
	 * The font family can be overridden with this system property and defaults to "Dialog".
	 */
	private final static String fontName
			= System.getProperty("com.briberia.miro.video.subtitling.fontName", "Dialog");
	/**
	 * Size 24 is only a starting point; each cache scales the font to its own cell size.
	 */
	private final static Font FONT = new Font(fontName, Font.PLAIN, 24);

	private static final ColorCharacterCacheManager instance = new ColorCharacterCacheManager();

	public static ColorCharacterCacheManager getInstance() {
		return instance;
	}

	/**
	 * int width(x) -> int height(y) -> character cache
	 */
	private final Map<Integer, Map<Integer, ColorCharacterCache>> characterCaches
			= new HashMap<Integer, Map<Integer, ColorCharacterCache>>();

	/**
	 * Counted per request rather than per distinct component, so the same component requesting
	 * twice needs two releases.
	 */
	private final Map<ColorCharacterCache, Integer> referenceCounts
			= new HashMap<ColorCharacterCache, Integer>();

	public ColorCharacterCache getCharacterCache(JComponent component, int width,
	                                             int height) {
		if (log.isDebugEnabled())
			log.debug("getCharacterCache: width=" + width + ", height=" + height);

		Map<Integer, ColorCharacterCache> widthCharacterCaches = characterCaches.get(width);
		if (widthCharacterCaches == null) {
			widthCharacterCaches = new HashMap<Integer, ColorCharacterCache>();
			characterCaches.put(width, widthCharacterCaches);
		}

		ColorCharacterCache characterCache = widthCharacterCaches.get(height);
		if (characterCache == null) {
			// 255 slots put character codes 0 to 254 in the cache's array.
			characterCache = new ColorCharacterCache(255, true, width, height, FONT);
			widthCharacterCaches.put(height, characterCache);
		}

		characterCache.addComponent(component);
		Integer referenceCount = referenceCounts.get(characterCache);
		if (referenceCount == null)
			referenceCount = 0;
		referenceCount++;
		referenceCounts.put(characterCache, referenceCount);

		if (log.isDebugEnabled())
			log.debug("Reference count++:" + referenceCount + " component count: "
					+ characterCache.getComponentReferenceCount() + ", width=" + width + ", height=" + height);

		return characterCache;
	}

	/**
	 * A null cache returns at once, so callers can release before they have ever obtained one.
	 */
	public void release(ColorCharacterCache characterCache, JComponent component) {
		if (characterCache == null)
			return;
		characterCache.removeComponent(component);

		// The cache's own size is used to find its map entry, so no size has to be passed in.
		int width = characterCache.getImageWidth();
		int height = characterCache.getImageHeight();

		Integer referenceCount = referenceCounts.get(characterCache);
		if (referenceCount != null) {
			referenceCount--;
			// Removal only stops the cache being handed out again; callers still holding it can
			// keep using it.
			if (referenceCount <= 0) {
				if (log.isDebugEnabled())
					log.debug("Reference count--:" + referenceCount + " component count: "
							+ characterCache.getComponentReferenceCount() + ", cache not used anymore, releasing cache size: width=" + width + ", height=" + height);
				referenceCounts.remove(characterCache);
				Map<Integer, ColorCharacterCache> widthCharacterCaches = characterCaches.get(width);
				if (widthCharacterCaches != null)
					widthCharacterCaches.remove(height);
			}
			else {
				if (log.isDebugEnabled())
					log.debug("Reference count--:" + referenceCount + " component count: "
							+ characterCache.getComponentReferenceCount() + ", width=" + width + ", height=" + height);

				referenceCounts.put(characterCache, referenceCount);
			}
		} else {
			if (log.isDebugEnabled())
				log.debug("Trying to release a cache that doesn't exits, width=" + width + ", height=" + height);
		}
	}
}
