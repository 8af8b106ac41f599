package com.briberia.miro.clock;

import java.awt.Color;
import java.util.Calendar;

/**
 * Generic Clock interface, to be used for all Clock components to ensure homogeneity in the API
 */
public interface Clock {

    /**
     * Path of the logo image relative to the classpath root, with no leading slash. ComboClock
     * starts with it as its logo path and loads it in its constructor.
     */
    public static final String DEFAULT_LOGO_PATH = "com/briberia/miro/clock/clock_logo.gif";


    /**
     * In ComboClock the level is passed to TransparencyHelper together with the background and
     * border colors, which are re-applied after every change. The hand, scale and second colors
     * always get level 0.
     */
    public void setTransparency(int transparency);

    /**
     * Returns the level last given to setTransparency, as read back by the color setters.
     */
    public int getTransparency();

    /**
     * Sets the border bevel. Border is disabled if -1 and otherwise its size is set.
     *
     * @param aBevel border bevel
     */
    public void setBevel(int aBevel);

    /**
     * @return the bevel of the border
     */
    public int getBevel();

    /**
     * Sets the color of the border.
     *
     * @param aBorderColor border color
     */
    public void setBorderColor(Color aBorderColor);

    /**
     * @return the color of the border
     */
    public Color getBorderColor();

    /**
     * Returns true if date mut be shown
     *
     * @return true if date mut be shown
     */
    public boolean isShowDate();

    /**
     * Sets whether the date must be shown.
     *
     * @param aShowDate true if date mut be shown
     */
    public void setShowDate(boolean aShowDate);

    /**
     * Retrieves the format id of the date.
     *
     * @return the format id of the date
     */
    public DateFormatEnum getDateFormat();

    /**
     * Sets the format id of the date.
     *
     * @param aDateFormatEnum format id of the date
     */
    public void setDateFormat(DateFormatEnum aDateFormatEnum);

    /**
     * Sets the time of the clock.
     *
     * @param aCalendar the time to set the clock with
     */
    public void setCalendar(Calendar aCalendar);

    /**
     * Sets the 12 hour clock format (default is 24).
     *
     * @param isFormat12Hour true for 12 hour format otherwise 24 hour
     */
    public void set12HourFormat(boolean isFormat12Hour);

    /**
     * Returns true if the clock shows the time in the 12 hour format.
     *
     * @return true if the clock shows the time in the 12 hour format
     */
    public boolean is12HourFormat();

    /**
     * Changes the clock background color.
     *
     * @param color background color
     */
    public void setBackground(Color color);

    /**
     * Return the background color.
     *
     * @return background color
     */
    public Color getBackground();

    /**
     * Sets the minute and hour hands color.
     *
     * @param color minute and hour hand color
     */
    public void setMinuteHourColor(Color color);

    /**
     * Retreieves the minute and hour hands color.
     *
     * @return minute and hour hand color
     */
    public Color getMinuteHourColor();

    /**
     * Sets the scale color.
     *
     * @param color scale color
     */
    public void setScaleColor(Color color);

    /**
     * Retrieves the scale color.
     *
     * @return scale color
     */
    public Color getScaleColor();

    /**
     * Sets the second hand color.
     *
     * @param color second hand color
     */
    public void setSecondColor(Color color);

    /**
     * Retrieves the second hand color.
     *
     * @return second hand color
     */
    public Color getSecondColor();

    /**
     * Sets the logo using an image path.
     *
     * @param aImageLogoPath image path
     */
    public void setLogo(String aImageLogoPath);

    /**
     * Retrieves the image path of the logo.
     *
     * @return image path of the logo
     */
    public String getLogo();

    /**
     * Returns whether or not the generated border image should be anti-aliased.
     *
     * @return anti aliased state.
     */
    public boolean isBorderAntiAliased();

    /**
     * Sets the anti aliased state of this component's generated image.
     *
     * @param isAntiAliased is anti aliased
     */
    public void setBorderAntiAliased(boolean isAntiAliased);

}
