/*
 * Declares read access to rows of text with per-cell background and foreground colors, a
 * transparency value, and a way to register a change listener.
 */
package com.briberia.miro.video.subtitling;

import java.awt.Color;

/**
 * text data.
 */
public interface TextModel {


	public int getColumnCount();

	public int getRowCount();

	public String getRow(int row);

	public Color getBgColor(int row, int column);

	public Color getFgColor(int row, int column);
	
	public void setChangeListener(TextModelChangeListener listener);

	public int getTransparency();
}
