/*
 * Shares one array of twelve glyph images among TimeCode widgets per key, counting how many
 * holders each key has. A widget builds a qualifier from its colours, size and font, calls
 * getCache, fills the array lazily while painting, and calls releaseCache before switching keys;
 * when the count reaches zero the array is dropped. Both methods are synchronized on the single
 * shared instance.
 */
package com.briberia.miro.timecode;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class TimeCodeCacheManager {

    private static TimeCodeCacheManager instance = new TimeCodeCacheManager();

    /**
     * Maps each qualifier to its image array; cachesCounter holds the holder count for the same
     * keys.
     */
    private Map caches = new HashMap(); // TimeCodeQualifier

    private Map cachesCounter = new HashMap();

    private TimeCodeCacheManager() {
    }

    public static TimeCodeCacheManager getInstance() {
        return instance;
    }

    public synchronized BufferedImage[] getCache(TimeCodeQualifier key) {
        BufferedImage[] result = (BufferedImage[])caches.get(key);
        if(result == null) {
            // Slots 0 to 9 hold the digits, 10 the colon and 11 the semicolon, matching the
            // indexes TimeCode paints with.
            result = new BufferedImage[12]; // see TimeCode for the image indexes
            caches.put(key, result);
            cachesCounter.put(key, 0);
        }
        // Counts every call, so two widgets with equal qualifiers share one array and leave its
        // count at 2.
        int count = ((Integer)cachesCounter.get(key)).intValue();
        count += 1;
        cachesCounter.put(key, count);
        return result;
    }

    public synchronized void releaseCache(TimeCodeQualifier key) {
        Integer count = (Integer)cachesCounter.get(key);
        // An unknown key is ignored; at zero both entries go, so a later getCache for that key
        // starts with an empty array.
        if(count != null) {
            int remaining = count.intValue();
            remaining -= 1;
            if(remaining <= 0) {
                cachesCounter.remove(key);
                caches.remove(key);
            } else {
                cachesCounter.put(key, remaining);
            }
        }
    }

    /**
     * Key uniquely identifying a cache for images
     */
    public static class TimeCodeQualifier {

        private static NumberFormat format = new DecimalFormat("000000");

        private final Color foreground;
        private final Color background;
        private final int width;
        private final int height;
        private final Font font;

        /**
         * It is precomputed once
         */
        private final int hashCode;

        public TimeCodeQualifier(Color foreground, Color background, int width, int height, Font font) {
            StringBuffer buf = new StringBuffer();
            this.foreground = foreground;
            this.background = background;
            this.width = width;
            this.height = height;
            this.font = font;
            // buf.append allows to take into account all the fields
            // and have a String.hashCode() implementation
            buf.append(this.foreground.toString());
            buf.append(this.background.toString());
            buf.append(this.font.toString());
            // Width and height are padded to six digits, so 216 becomes "000216".
            buf.append(format.format(width));
            buf.append(format.format(height));
            hashCode = buf.toString().hashCode();
        }

        public boolean equals(Object obj) {
            if(!(obj instanceof TimeCodeQualifier)) {
                return false;
            }
            TimeCodeQualifier tcq = (TimeCodeQualifier)obj;
            // Compares the same five fields that feed the hash, so equal qualifiers always hash
            // alike.
            if(foreground.equals(tcq.foreground) &&
                background.equals(tcq.background) &&
                width == tcq.width &&
                height == tcq.height &&
                font.equals(tcq.font)) {
                return true;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return hashCode;
        }
    }
}
