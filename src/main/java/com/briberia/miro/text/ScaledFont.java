package com.briberia.miro.text;

import java.awt.Font;

/**
 * A font whose size is scaled in accordance to the global scaling.
 */
public class ScaledFont extends Font
{

	/**
	 * Create a scaled font.
	 * @param name (See Font).
	 * @param style (See Font).
	 * @param size (See Font).
	 */
	public ScaledFont(String name, int style, int size)
	{
		// The size is passed unchanged, so callers must supply an already scaled size.
		super(name, style, size);
	}
}
