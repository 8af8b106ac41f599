/*
 * Type-safe enumeration of the three ways a TextWidget fits text into its area, built on Commons
 * Lang ValuedEnum so each constant has both a name and an int value. The static lookups all
 * delegate to ValuedEnum's registry keyed by this class.
 */
package com.briberia.miro.text;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.enums.ValuedEnum;

public class TextHandling extends ValuedEnum
{
    /**
     * Plain int ids, usable in switch statements and with getEnum(int).
     */
    public static final int WRAP_TEXT_ID = 1;
    public static final int SHRINK_TEXT_ID = 2;
    public static final int CLIP_TEXT_ID = 3;

    public static final TextHandling WRAP_TEXT = new TextHandling("wrap", WRAP_TEXT_ID);
    public static final TextHandling SHRINK_TEXT = new TextHandling("shrink", SHRINK_TEXT_ID);
    public static final TextHandling CLIP_TEXT = new TextHandling("clip", CLIP_TEXT_ID);

    /**
     * Private, so the three constants below are the only instances.
     */
    private TextHandling(String aName, int aValue)
    {
        super(aName, aValue);
    }

    /**
     * Looks a constant up by its name, such as "shrink"; an unknown name yields null.
     */
    public static TextHandling getEnum(String aName)
    {
        return (TextHandling)getEnum(TextHandling.class, aName);
    }

    public static TextHandling getEnum(int aValue)
    {
        return (TextHandling)getEnum(TextHandling.class, aValue);
    }

    public static Map<String, TextHandling> getEnumMap()
    {
        return getEnumMap(TextHandling.class);
    }

    public static List<TextHandling> getEnumList()
    {
        return getEnumList(TextHandling.class);
    }

    public static Iterator<TextHandling> iterator()
    {
        return iterator(TextHandling.class);
    }
}
