/*
 * Checks the subtitling parts: SubtitlingWidget drawing a TextModel's cells, repainting only a
 * changed row and drawing under a clip with a border inset; the palettes of IndexColorModelCache;
 * and how ColorCharacterCacheManager shares its caches. Model is a fixed 3 x 2 grid whose rows the
 * test edits directly before calling the listener the widget registered with setChangeListener.
 * The repaint check swaps the current RepaintManager and restores it in finally, because that
 * manager is shared by every component in the program.
 */
package com.briberia.miro.video.subtitling;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.border.EmptyBorder;

import org.junit.Test;

public class SubtitlingTest {

	/** Two rows of three cells: white on black, then yellow on blue. */
	static class Model implements TextModel {
		final String[] rows = {"ABC", "DEF"};
		/**
		 * Set by the widget under test; the test calls it to announce a row change.
		 */
		TextModelChangeListener listener;

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return 2;
		}

		public String getRow(int row) {
			return rows[row];
		}

		public Color getBgColor(int row, int column) {
			return row == 0 ? Color.BLACK : Color.BLUE;
		}

		public Color getFgColor(int row, int column) {
			return row == 0 ? Color.WHITE : Color.YELLOW;
		}

		public void setChangeListener(TextModelChangeListener listener) {
			this.listener = listener;
		}

		public int getTransparency() {
			return 0;
		}
	}

	@Test
	public void drawsEachCellInItsColoursAndRepaintsAChangedRow() {
		final Model model = new Model();
		// The glyphs are sized with the graphics of a shown component, as in the host's window.
		SubtitlingWidget widget = new SubtitlingWidget(model) {
			@Override
			public Graphics getGraphics() {
				return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			}
		};
		// 60 x 40 bounds with 3 columns and 2 rows make each cell 20 x 20, which the rectangles
		// below assume.
		widget.setBounds(0, 0, 60, 40);
		BufferedImage image = paint(widget);
		for (int column = 0; column < 3; column++) {
			Rectangle top = new Rectangle(column * 20, 0, 20, 20);
			Rectangle bottom = new Rectangle(column * 20, 20, 20, 20);
			// Each 400 pixel cell must be mostly its background, over 100 pixels, and show over 10
			// pixels in its letter's colour.
			assertTrue(count(image, top, Color.BLACK) > 100 && count(image, top, Color.WHITE) > 10);
			assertTrue(count(image, bottom, Color.BLUE) > 100 && count(image, bottom, Color.YELLOW) > 10);
		}

		final List<Rectangle> dirty = new ArrayList<Rectangle>();
		RepaintManager previous = RepaintManager.currentManager(widget);
		// This manager only records dirty regions and schedules no painting.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				dirty.add(new Rectangle(x, y, w, h));
			}
		});
		try {
			model.rows[1] = "XYZ";
			model.listener.onRowChanged(1);
		} finally {
			RepaintManager.setCurrentManager(previous);
		}
		// Row 1 of 20 pixel rows spans y 20 to 40 over the full 60 pixel width.
		assertEquals(new Rectangle(0, 20, 60, 20), dirty.get(0));

		// With a left inset wider than a cell, a clip over the last column still draws it.
		widget.setBorder(new EmptyBorder(0, 40, 0, 0));
		widget.setBounds(0, 0, 100, 40);
		BufferedImage clipped = new BufferedImage(100, 40, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = clipped.createGraphics();
		g.setClip(80, 0, 20, 40);
		widget.paint(g);
		g.dispose();
		// With a 40 pixel left inset the cells are (100 - 40) / 3 = 20 wide and start at x 40, so
		// column 2 sits at x 80 to 100; a clip over just that column must still draw its blue.
		assertTrue(count(clipped, new Rectangle(80, 20, 20, 20), Color.BLUE) > 100);
	}

	@Test
	public void palettesBlendFromBackgroundToForeground() {
		// With 100 as the last argument, index 0 is black at alpha 0, index 255 is opaque white,
		// and index 128 has red 128 and partial alpha; with 0, index 0 is opaque.
		IndexColorModel model = IndexColorModelCache.getInstance().getIndexColorModel(Color.BLACK, Color.WHITE, 100);
		assertEquals(0, model.getRGB(0) & 0xFFFFFF);
		assertEquals(0, model.getAlpha(0));
		assertEquals(0xFFFFFFFF, model.getRGB(255));
		assertEquals(128, model.getRed(128));
		assertTrue(model.getAlpha(128) > 0 && model.getAlpha(128) < 255);
		// The same arguments must return the same instance, so palettes are kept per colours and
		// level.
		assertSame(model, IndexColorModelCache.getInstance().getIndexColorModel(Color.BLACK, Color.WHITE, 100));
		assertEquals(255, IndexColorModelCache.getInstance().getIndexColorModel(Color.BLACK, Color.WHITE, 0).getAlpha(0));
	}

	@Test
	public void characterCachesAreSharedUntilTheLastRelease() {
		ColorCharacterCacheManager manager = ColorCharacterCacheManager.getInstance();
		JComponent first = new JPanel();
		JComponent second = new JPanel();
		// Both components get one shared cache. first asked for it twice, so it releases it twice;
		// only after second's release as well is a new cache made.
		ColorCharacterCache cache = manager.getCharacterCache(first, 13, 17);
		assertSame(cache, manager.getCharacterCache(second, 13, 17));
		manager.release(cache, first);
		assertSame(cache, manager.getCharacterCache(first, 13, 17));
		manager.release(cache, first);
		manager.release(cache, second);
		assertNotSame(cache, manager.getCharacterCache(first, 13, 17));
	}
}
