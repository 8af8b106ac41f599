/*
 * Fixed opaque AWT colors for the loudness display, shared as public static constants with no
 * state or methods.
 */
package com.briberia.miro.loudness;

import java.awt.Color;

public class LoudnessColor {

	public static final Color SHORT_TERM = new Color(0x4C,0xB2,0xFE); // blue
	public static final Color INTEGRATED = new Color(0xF4,0x00,0xF0);  // mauve
	public static final Color TARGET = new Color(0x00,0xD4,0x92);  // green
	public static final Color DIALNORM = new Color(0xF2,0x82,0x18);  // orange
	public static final Color SEGMENT = new Color(0xFE,0xFE,0xFE); // white

	/**
	 * Same RGB as SEGMENT; LoudnessGraphPanel passes it to setForeground for its labels and meter
	 * text.
	 */
	public static final Color LABEL = new Color(0xFE,0xFE,0xFE); // color = white
	public static final Color BACKGROUND = Color.BLACK;
	public static final Color BORDER = Color.GRAY;

}
