/*
 * Callbacks through which a TextModel reports what changed: the whole model, one row, or
 * characters appended to a row, with a separate pair of calls for pen rows.
 */
package com.briberia.miro.video.subtitling;

/**
 * Told by a {@link TextModel} what changed in its text, so that only that part is repainted.
 */
public interface TextModelChangeListener {

	/** The whole model changed, its size included. */
	public void onModelChanged();

	/** length characters were appended to the row, from the column index on. */
	public void onRowAppended(int row, int index, int length);

	public void onRowChanged(int row);

	public void onPenRowAppended(int row, int index, int length);

	public void onPenRowChanged(int row);
}
