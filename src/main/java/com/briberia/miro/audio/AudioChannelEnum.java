/*
 * Defines a fixed set of named audio channels as commons-lang type-safe enum constants, each
 * carrying a mono flag that isMono and isStereo report. The static lookups by name, as a map, a
 * list or an iterator all delegate to commons-lang, which registers each constant under its name
 * when the constructor runs.
 */
package com.briberia.miro.audio;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.enums.Enum;

/**
 * List of the different audio channel
 * 
 * 
 */
@SuppressWarnings("serial")
public class AudioChannelEnum extends Enum {

    public static final AudioChannelEnum LEFT = new AudioChannelEnum("left", true);

    public static final AudioChannelEnum RIGHT = new AudioChannelEnum("right", true);

    /**
     * STEREO is the only constant built with mono false, so isStereo is true only for it.
     */
    public static final AudioChannelEnum STEREO = new AudioChannelEnum("stereo", false);

    public static final AudioChannelEnum MONO_SURROUND = new AudioChannelEnum(
            "surround", true);

    public static final AudioChannelEnum LEFT_SURROUND = new AudioChannelEnum(
            "left_surround", true);

    public static final AudioChannelEnum RIGHT_SURROUND = new AudioChannelEnum(
            "right_surround", true);

    /**
     * Its lookup name is the uppercase "LFE"; getEnum matches names exactly.
     */
    public static final AudioChannelEnum LOW_FREQUENCY_EFFECT = new AudioChannelEnum(
            "LFE", true);

    public static final AudioChannelEnum CENTER = new AudioChannelEnum("center", true);

    public static final AudioChannelEnum LEFT_BACK_SURROUND = new AudioChannelEnum(
            "back_surround_left", true);

    public static final AudioChannelEnum RIGHT_BACK_SURROUND = new AudioChannelEnum(
            "back_surround_right", true);

    public static final AudioChannelEnum LEFT_EXTRA = new AudioChannelEnum(
            "left_extra", true);

    public static final AudioChannelEnum RIGHT_EXTRA = new AudioChannelEnum(
            "right_extra", true);

    /**
     * The initializer is overwritten by every constructor call.
     */
    private boolean mono = true;

    private AudioChannelEnum(String enumName, boolean mono) {
        super(enumName);
        this.mono = mono;
    }

    /**
     * Get the enum by its name.
     */
    public static AudioChannelEnum getEnum(String channel) {
        // Returns null when no constant has this name.
        return (AudioChannelEnum) Enum.getEnum(AudioChannelEnum.class, channel);
    }

    public static Map<String, AudioChannelEnum> getEnumMap() {
        return Enum.getEnumMap(AudioChannelEnum.class);
    }

    public static List<AudioChannelEnum> getEnumList() {
        // Constants appear in declaration order, LEFT first and RIGHT_EXTRA last.
        return Enum.getEnumList(AudioChannelEnum.class);
    }

    public static Iterator<AudioChannelEnum> iterator() {
        return Enum.iterator(AudioChannelEnum.class);
    }

    public boolean isMono() {
        return this.mono;
    }

    public boolean isStereo() {
        return !this.isMono();
    }
}
