/*
 * Defines four date format constants on the commons-lang ValuedEnum, each with a name and an int
 * value from 0 to 3. Each constant gets a short description, loaded once at construction from a
 * resource bundle for the default locale. Lookup by name or value and iteration go through
 * ValuedEnum's per-class registry, and toString returns the description.
 */
package com.briberia.miro.clock;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.enums.ValuedEnum;

/**
 * Class to be used for maintain all the available date formats.
 */
public class DateFormatEnum extends ValuedEnum {

    public static final int FULL_VALUE = 0;
    public static final int LONG_VALUE = 1;
    public static final int MEDIUM_VALUE = 2;
    public static final int SHORT_VALUE = 3;

    public static final String FULL_NAME = "full";
    public static final String LONG_NAME = "long";
    public static final String MEDIUM_NAME = "medium";
    public static final String SHORT_NAME = "short";

    public static final DateFormatEnum FULL = new DateFormatEnum(FULL_NAME, FULL_VALUE);
    public static final DateFormatEnum LONG = new DateFormatEnum(LONG_NAME, LONG_VALUE);
    public static final DateFormatEnum MEDIUM = new DateFormatEnum(MEDIUM_NAME, MEDIUM_VALUE);
    public static final DateFormatEnum SHORT = new DateFormatEnum(SHORT_NAME, SHORT_VALUE);

    private static final String DATE_FORMAT_RESOURCE_BUNDLE = "com/briberia/miro/clock/DateFormatEnumBundle";
    /**
     * Each description's key is the name plus this suffix, e.g. full.short_desc.
     */
    private static final String DATE_FORMAT_SHORT_DESCRIPTION_SUFFIX = ".short_desc";
    private final String shortDescription;

    /**
     * Constructor.
     *
     * @param aName  name of the date format
     * @param aValue value of the date format
     */
    public DateFormatEnum(final String aName, final int aValue) {
        // ValuedEnum registers the instance here, and reusing a name throws
        // IllegalArgumentException.
        super(aName, aValue);
        // A missing bundle or key throws MissingResourceException. For the constants above this
        // happens during class initialisation.
        shortDescription = retrieveShortDescription(aName);
    }

    /**
     * Returns the short description.
     *
     * @return short description
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Both lookups return null for an unknown name or value.
     */
    public static DateFormatEnum getEnum(final String aName) {
        return (DateFormatEnum) ValuedEnum.getEnum(DateFormatEnum.class, aName);
    }

    public static DateFormatEnum getEnum(final int aValue) {
        return (DateFormatEnum) ValuedEnum.getEnum(DateFormatEnum.class, aValue);
    }

    public static Iterator<DateFormatEnum> iterator() {
        // Visits the constants in the order they were created.
        return (Iterator<DateFormatEnum>) ValuedEnum.iterator(DateFormatEnum.class);
    }

    private String retrieveShortDescription(final String dateFormatName) {

        // Looked up per instance with the default locale at that moment, so a later locale change
        // leaves existing descriptions as they are.
        final ResourceBundle formatBundle =
                ResourceBundle.getBundle(DATE_FORMAT_RESOURCE_BUNDLE, Locale.getDefault());

        final String description = formatBundle.getString(dateFormatName + DATE_FORMAT_SHORT_DESCRIPTION_SUFFIX);

        return description;
    }

    public String toString() {
        return getShortDescription();
    }
}
