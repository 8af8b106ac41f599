/*
 * Swing widget that draws a TextModel as a grid of equal cells, each painted with a character
 * image from a ColorCharacterCache shared by all widgets with the same cell size. init derives the
 * cell size from the component size, insets and the model's row and column counts, obtains the
 * cache through restore and centres the grid. Resizes, bound changes and model changes call
 * release and then init, so a new size always gets a matching cache. Model callbacks repaint only
 * the cells that changed, and painting skips rows and cells outside the clip.
 */
package com.briberia.miro.video.subtitling;

import com.briberia.miro.AbstractWidget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubtitlingWidget extends AbstractWidget implements ComponentListener, TextModelChangeListener {
	private final static Log log = LogFactory.getLog(SubtitlingWidget.class);
	/**
	 * Only used by the random colour test.
	 */
	private static final Color[] STANDARD_COLORS = new Color[]
			{
					Color.BLACK,
					Color.RED,
					Color.GREEN,
					Color.BLUE,
					Color.YELLOW,
					Color.WHITE,
					Color.GRAY,
					Color.ORANGE
			};
	// The following enable random color testing for debugging color problems
	private static final boolean ENABLE_RANDOM_COLOR_TEST
			= Boolean.getBoolean(SubtitlingWidget.class.getCanonicalName()
			+ ".ENABLE_RANDOM_COLOR_TEST");

	private static final Color BACKGROUND_COLOR = Color.BLACK;
	private static final Color TEXT_COLOR = Color.WHITE;

	/**
	 * Pixel origin of the centred grid, recomputed by init.
	 */
	private int matrixOffsetX;
	private int matrixOffsetY;
	private int columnWidth;
	private int rowHeight;
	/**
	 * Null until init succeeds and again after each release.
	 */
	private ColorCharacterCache characterCache;

	private TextModel model;
	public int getColumnCount() { return model.getColumnCount(); }
	public int getRowCount() { return model.getRowCount(); }

	private boolean antialiasing = true;

	public int paintCount = -1;   // set to zero to get the paint count of paintComponentCompletely()

	private Color colorTestLastBackgroundColor, colorTestLastTextColor;

	/**
	 * Reused on every paint instead of being allocated per cell.
	 */
	private final Rectangle drawArea = new Rectangle();
	private final Rectangle clipBounds = new Rectangle();

	// to limit error output
	private boolean nullCache = false;
	/**
	 * Both flags are reset on success, so an error is logged once per run of consecutive failures.
	 */
	private boolean nullImage = false;

	/**
	 * The model must be non-null, since setModel registers this widget on it. Cell sizes stay zero
	 * until a later init.
	 */
	public SubtitlingWidget(TextModel model) {

		initGUI();
		setModel(model);

	}

	protected void initGUI() {
		setOpaque(false);
		addComponentListener(this);
	}

	@Override
	protected void paintComponentCompletely(Graphics g) {
		if (log.isDebugEnabled())
			log.debug("Painting: " + model.toString());

		if (paintCount != -1) paintCount += 1;

		Graphics2D g2d = (Graphics2D)g;

		// If the graphics has no clip and leaves the rectangle untouched, it stays empty, and the
		// empty checks below then draw every cell.
		clipBounds.setBounds(0, 0, 0, 0);
		g2d.getClipBounds(clipBounds);


		int rowCount = model.getRowCount();
		int colCount = model.getColumnCount();
		for (int row = 0, y = matrixOffsetY; row < rowCount; row += 1, y += rowHeight) {
			// Tests the whole row first so rows outside the clip are skipped without checking each
			// cell.
			drawArea.setBounds(matrixOffsetX, y, colCount * columnWidth, rowHeight);
			if (!clipBounds.isEmpty()
					&& !drawArea.intersects(clipBounds))
				continue;

			final String line = model.getRow(row);
			if (line == null)
				continue;

			int len = line.length();
			// Stops at whichever is shorter, the grid width or the row's text; cells past the text
			// are left unpainted.
			for (int column = 0, x = matrixOffsetX; column < colCount && column < len; column += 1, x += columnWidth) {
				drawArea.setBounds(x, y, columnWidth, rowHeight);
				if (!clipBounds.isEmpty()
						&& !drawArea.intersects(clipBounds))
					continue;

				char character = line.charAt(column);
				// Character code 0 marks an empty cell and is not drawn.
				if (character == (char)0)
					continue;

				Color backgroundColor
						= model.getBgColor(row, column);
				if (backgroundColor == null)
					backgroundColor = BACKGROUND_COLOR;

				Color foregroundColor
						= model.getFgColor(row, column);
				if (foregroundColor == null)
					foregroundColor = TEXT_COLOR;

				// The test keeps one colour pair from the first cell until a space clears it. i is
				// 0 to 3: for 0 to 2 the background is black with a random non-black foreground;
				// for 3 it is a random standard colour, and the foreground is black unless black
				// itself was picked.
				if (ENABLE_RANDOM_COLOR_TEST) {
					backgroundColor = colorTestLastBackgroundColor;
					foregroundColor = colorTestLastTextColor;
					if (backgroundColor == null) {
						int i = (int)(Math.random() * 4.0);
						if (i != 3)
							backgroundColor = Color.BLACK;
						else
							backgroundColor = STANDARD_COLORS[(int)(Math.random() * STANDARD_COLORS.length)];
						foregroundColor = backgroundColor;
						if (backgroundColor == Color.BLACK)
							while (foregroundColor == backgroundColor)
								foregroundColor = STANDARD_COLORS[(int)(Math.random() * STANDARD_COLORS.length)];
						else
							foregroundColor = Color.BLACK;
					}
					colorTestLastBackgroundColor = backgroundColor;
					colorTestLastTextColor = foregroundColor;
				}

				// Copied into a local so the null check and the use see the same reference.
				ColorCharacterCache characterCache = this.characterCache;
				if (characterCache != null) {
					nullCache = false;
					// This returns null until the cache can compute its font, for example while no
					// registered component yields a Graphics.
					BufferedImage characterImage = characterCache.getCharacterImage(character,
							backgroundColor, foregroundColor, model.getTransparency());
					if (characterImage != null) {
						nullImage = false;
						g2d.drawImage(characterImage, x, y, null);
					} else {
                        if (!nullImage) {
                            log.error("Null bufferedImage inside cache using cache size: columnWidth=" + columnWidth + ", rowHeight=" + rowHeight);
                            nullImage = true;
                        }
					}
				} else if (!nullCache) {
					log.error("Null character cahce");
					nullCache = true;
				}
				if (ENABLE_RANDOM_COLOR_TEST && character == ' ')
					colorTestLastBackgroundColor = null;
			}
		}
	}

	/**
	 * Always repaints the whole component.
	 */
	@Override
	protected void paintComponentIncrementally(Graphics g) {
		// The clip bounds still limit which cells are drawn.
		paintComponentCompletely(g);
	}

	@Override
	public void paintNonClippableArea(Graphics g) {
		paintComponentIncrementally(g);
	}

	/**
	 * Returns early when there is no model or the size is zero, leaving the cache unset. For
	 * example, a 650 x 300 widget with no insets, 32 columns and 15 rows gets 20 x 20 cells and a
	 * matrixOffsetX of (650 - 640) / 2 = 5.
	 */
	public void init(){
		synchronized (this) {
			if (model == null)
				return;
			if (getWidth() == 0 || getHeight() == 0)
				return;

			Insets insets = getInsets();
			int horizontalInset = insets.left + insets.right;
			int verticalInset = insets.top + insets.bottom;
			columnWidth = (getWidth() - horizontalInset) / getColumnCount();
			rowHeight = (getHeight() - verticalInset) / getRowCount();

			// Called after the cell size is known, because caches are shared by cell size. It
			// fetches only when no cache is held, which is why callers release first.
			restore();

			matrixOffsetX = insets.left + (getWidth() - horizontalInset - getColumnCount() * columnWidth) / 2;
			matrixOffsetY = insets.top + (getHeight() - verticalInset - getRowCount() * rowHeight) / 2;
		}
		if (getParent() != null)
			getParent().repaint();
		repaint();
	}

	@Override
	public void componentResized(ComponentEvent event) {
		// Releasing first drops the cache for the old size so init fetches one for the new size.
		release();
		init();
	}

	@Override
	public void componentHidden(ComponentEvent event) {
	}

	@Override
	public void componentMoved(ComponentEvent event) {
	}

	@Override
	public void componentShown(ComponentEvent event) {
	}

	public  void onModelChanged() {
		release();
		init();
	}

	public  void onRowAppended(int row, int index, int length) {
		// Repaints only the appended cells. For example, row 2, index 5, length 3 with 20 x 30
		// cells covers x + 100, y + 60, 60 wide and 30 high.
		repaint(matrixOffsetX + index * columnWidth, matrixOffsetY + row * rowHeight,
				length * columnWidth, rowHeight);
	}

	/**
	 * Repaints the full grid width of that row.
	 */
	public  void onRowChanged(int row) {
		repaint(matrixOffsetX, matrixOffsetY + row * rowHeight,
				columnWidth * getColumnCount(), rowHeight);
	}

	/**
	 * Pen updates repaint exactly like ordinary row updates.
	 */
	public  void onPenRowAppended(int row, int index, int length) {
		onRowAppended(row, index, length);
	}

	public  void onPenRowChanged(int row) {
		onRowChanged(row);
	}

	public TextModel getModel() {
		return model;
	}

	/**
	 * Only registers the listener; the layout is not recomputed here.
	 */
	public void setModel(TextModel model) {
		this.model = model;
		model.setChangeListener(this);
	}

	/**
	 * init runs only when the value actually changes.
	 */
	public void setAntialiasing(boolean antialiasing) {
		if (this.antialiasing != antialiasing) {
			this.antialiasing = antialiasing;
			init();
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// The superclass call comes first so init reads the new width and height.
		super.setBounds(x, y, width, height);
		release();
		init();
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	@Override
	public Shape getOpaqueShape() {
		// No opaque area
		return null;
	}

	@Override
	public boolean hasNonClippableArea() {
		return true;
	}

	@Override
	public boolean isNonClippableAreaUpdated() {
		return true;
	}

	@Override
	public int getPaintingPriority() {
		// Use a negative value for a low painting priority
		return Integer.MIN_VALUE / 2;
	}

	/**
	 * With no cache held, the manager call returns at once. Clearing the field lets the next
	 * restore fetch again.
	 */
	public void release() {
		log.debug("Release.");
		ColorCharacterCacheManager.getInstance().release(characterCache, this);
		characterCache = null;
	}

	/**
	 * Keeps the current cache if one is held, even when the cell size has changed since it was
	 * obtained.
	 */
	public void restore() {
		if (characterCache == null) {
			if (log.isDebugEnabled())
				log.debug("Restore: using cache size: columnWidth=" + columnWidth + ", rowHeight=" + rowHeight);
			characterCache
					= ColorCharacterCacheManager.getInstance()
					.getCharacterCache(this, columnWidth, rowHeight);
		}
	}
}
