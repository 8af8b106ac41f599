package com.briberia.miro.clock;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.border.ShapeBevelBorder;
import com.briberia.miro.border.UpdateableBevelBorder;
import com.briberia.miro.util.FontUtil;
import com.briberia.miro.util.GraphicsHelper;
import com.briberia.riverdance.RiverdancePaintingThread;
import com.briberia.riverdance.RiverdanceRepaintManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.WindowConstants;

import org.apache.log4j.BasicConfigurator;

/**
 * Digital clock implementation.
 */
public class DigitalClock extends AbstractWidget implements Clock {
	/**
	 * Digits (0-9) and ':' images.
	 */
	private final BufferedImage[] digitImages = new BufferedImage[14];
	/**
	 * Digit images ':' index.
	 */
	private static final int COLUMN_INDEX = 10;
	/**
	 * The space between the characters (digits, ':' or 'am'/'pm').
	 */
	private static final int CHARACTER_SPACING = 1;
	/**
	 * 'am' and 'pm' images.
	 */
	private final BufferedImage[] ampmImages = new BufferedImage[2];
	/**
	 * Index of 'am' in <code>ampmImages</code> array.
	 */
	private static final int AM_INDEX = 0;
	/**
	 * Index of 'pm' in <code>ampmImages</code> array.
	 */
	private static final int PM_INDEX = 1;
	/**
	 * Date image.
	 */
	private BufferedImage dateImage;
	/**
	 * Count of displayed numbers or symbols in the clock time.
	 */
	private static final int TEXT_COUNT = 8;
	/**
	 * Current time (digits only) indices. What digit should be displayed.
	 */
	private int[] currentTimeIndex = new int[TEXT_COUNT];
	/**
	 * Index of 'am' or 'pm' in <code>ampmImages</code>.
	 */
	private int ampmIndex = AM_INDEX;
	/**
	 * Flag indicating that the time characters has changed and thus they should
	 * be repainted.
	 */
	private boolean[] changedDigits = new boolean[TEXT_COUNT];
	/**
	 * Flag indicating that the 'am' or 'pm' has changed and thus should be
	 * repainted.
	 */
	private boolean ampmChanged = true;
	/**
	 * Is the date string changed.
	 */
	private boolean dateChanged = true;
	/**
	 * Time characters (all digits) bounds.
	 */
	private Rectangle[] timeBounds = new Rectangle[TEXT_COUNT];
	/**
	 * Date string bounds.
	 */
	private Rectangle dateBound;
	/**
	 * Bounds of 'am' and 'pm' strings.
	 */
	private Rectangle[] ampmBounds = new Rectangle[2];
	/**
	 * The string representation of the date field.
	 */
	private String dateString = ""; //$NON-NLS-1$
	/**
	 * Clock's bevel size.
	 */
	private int bevel = 0;
	/**
	 * Border color. Only the bevel border is applicable.
	 */
	private Color borderColor = Color.black;
	/**
	 * Indicates whether the date should be shown on the clock or not.
	 */
	private boolean showDate = false;
	/**
	 * Indicates whether the time is displayed in 12/24 hour format.
	 */
	private boolean _12HourFormat = false;
	/**
	 * Enumerated value of the format of the date. See DateFormat javadoc.
	 */
	private DateFormatEnum dateFormatEnum = DateFormatEnum.SHORT;
	/**
	 * DateFormat instance for formatting date. See DateFormat javadoc.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance(dateFormatEnum.getValue());
	/**
	 * Last calendar set.
	 * Used for automatic refresh of date after {@link #dateFormatEnum} changes
	 */
	private Calendar lastCalendar;
	/**
	 * Height reservation for the date string.
	 */
	private static final float DATE_HEIGHT_RATIO = 0.4f;
	/**
	 * Font used for all calculations.
	 */
	private Font referenceFont;
	/**
	 * Flag indicating that the images (including the digit images) should be
	 * re-created (regenerated).
	 */
	private boolean recreateImages = true;

	/**
	 * Creates new <code>DigitalClock</code> instance.
	 */
	public DigitalClock() {
		initGUI();
	}

	/**
	 * Initializes the GUI components (e.g. digit images and their bounds).
	 */
	private void initGUI() {
		setFont(new Font("Digital", Font.BOLD, 50)); //$NON-NLS-1$
		for (int i = 0; i < changedDigits.length; i++) {
			changedDigits[i] = true;
		}
		ampmChanged = true;
		dateChanged = true;
		for (int i = 0; i < timeBounds.length; i++) {
			timeBounds[i] = new Rectangle();
		}
		for (int i = 0; i < ampmBounds.length; i++) {
			ampmBounds[i] = new Rectangle();
		}
		dateBound = new Rectangle();
		for (int i = 0; i < currentTimeIndex.length; i++) {
			// Slots 2 and 5 always hold the ':' image, and the other six start at digit 0, which
			// gives the "00:00:00" layout that calcBounds and setCalendar assume.
			currentTimeIndex[i] = ((i == 2) || (i == 5)) ? COLUMN_INDEX : 0;
		}
		setBackground(Color.black);
		setMinuteHourColor(Color.white);
		// Installs the first border. setTransparency and setBorderColor cast getBorder() and need
		// a border to already be present.
		setBevel(ShapeBevelBorder.NO_BEVEL);

	}

	/**
	 * Sets new bounds of this clock and repaints it, if neccessary.
	 *
	 * @param x      the new <i>x</i>-coordinate of this component
	 * @param y      the new <i>y</i>-coordinate of this component
	 * @param width  the new <code>width</code> of this component
	 * @param height the new <code>height</code> of this component
	 */
	public void setBounds(int x, int y, int width, int height) {
		if (super.getBounds() != null &&
				super.getBounds().x == x &&
				super.getBounds().y == y &&
				super.getBounds().width == width &&
				super.getBounds().height == height) {
			return;
		}
		super.setBounds(x, y, Math.abs(width), Math.abs(height));
		if (width == 0 || height == 0) { //full size not set yet
			return;
		}
		calcBounds();
		setBevel(getBevel());
		fullRepaint();
	}

	/**
	 * Calculates the graphical bounds of the main clock components (time, date,
	 * 'am'/'pm').
	 */
	private void calcBounds() {
		if (getWidth() <= 0 && getHeight() <= 0) {
			return;
		}
		Insets insets = getInsets();
		int insideWidth = getWidth() - insets.left - insets.right;
		int insideHeight = getHeight() - insets.top - insets.bottom;
		int timeHeight = insideHeight;
		dateBound.height = dateBound.width = dateBound.y = dateBound.x = 0;
		if (isShowDate()) {
			// The date takes the bottom 40% of the inside height. For an inside height of 100, the
			// date is 40 high at top + 60, and the time keeps 60.
			dateBound.height = (int) (insideHeight * DATE_HEIGHT_RATIO);
			dateBound.width = insideWidth;
			dateBound.x = insets.left;
			dateBound.y = insets.top + (insideHeight - dateBound.height);
			timeHeight = insideHeight - dateBound.height;
		}
		// The pattern is measured with the 50pt reference font. Scaling that size is cheaper than
		// searching for a fitting font from scratch.
		String pattern = "00:00:00";
		if (is12HourFormat()) {
			pattern += "pm";
		}
		Rectangle patternBound = GraphicsHelper.getTextBounds(referenceFont, pattern);
		double wRatio = ((double) insideWidth) / patternBound.getWidth();
		double hRatio = ((double) timeHeight) / patternBound.getHeight();
		// The smaller ratio wins, so the pattern fits both ways. With a width ratio of 200/250 =
		// 0.8 and a height ratio of 30/60 = 0.5, the 50pt font becomes 25pt.
		double r = Math.min(wRatio, hRatio);
		float newSize = (float) (referenceFont.getSize2D() * r);
		Font font = referenceFont.deriveFont(newSize); //set the appropriate font size
		font = FontUtil.improveFontReadability(font, 0, null);
		// Calls super.setFont so that referenceFont stays at 50pt and this method is not entered
		// again through setFont.
		super.setFont(font);
		Rectangle columnBound;
		Rectangle zeroBound;
		Rectangle ampmBound;
		int timeWidth;
		int timeWidthWithAmPm;
		boolean enableSpacing;
		// Shrinks the font one point at a time until the characters plus their spacing fit. The
		// loop also stops when improveFontReadability returns the same size, because no further
		// shrinking is possible and the loop would never end.
		do {
			columnBound = GraphicsHelper.getTextBounds(getFont(), ":"); //$NON-NLS-1$
			zeroBound = GraphicsHelper.getTextBounds(getFont(), "0"); //$NON-NLS-1$
			ampmBound = GraphicsHelper.getTextBounds(getAmPmFont(), "pm");
			// Six digit cells and two ':' cells. Every digit is sized as "0", so all digit cells
			// have the same width.
			timeWidth = (6 * zeroBound.width) + (2 * columnBound.width);
			// Eight time characters have seven gaps. In 12-hour format, am/pm adds an eighth gap.
			int numberOfSpaces = (TEXT_COUNT - 1);
			timeWidthWithAmPm = timeWidth;
			if (is12HourFormat()) {
				timeWidthWithAmPm += ampmBound.width;
				numberOfSpaces++;
			}
			enableSpacing = ((timeWidthWithAmPm + (numberOfSpaces * CHARACTER_SPACING)) <= insideWidth);
			if (enableSpacing) { //if there is enough space for this then fill it
				// Adds 7, one per gap between the time characters. The am/pm width stays out of
				// timeWidth so that hspace centres the time alone.
				timeWidth += TEXT_COUNT - 1; //add spacing for the "width" of the component
				timeWidthWithAmPm += numberOfSpaces * CHARACTER_SPACING;
				break;
			}
			float currentFontSize = getFont().getSize2D();
			Font newFont = getFont().deriveFont(currentFontSize - 1.0f);
			newFont = FontUtil.improveFontReadability(newFont, 0, null);
			if (newFont.getSize2D() == currentFontSize) {
				break;
			}
			super.setFont(newFont);
		} while (true);
		int ampmTotalWidth = ampmBound.width + (enableSpacing ? CHARACTER_SPACING : 0);
		int hspace = (insideWidth - timeWidth) / 2;
		if (is12HourFormat()) {
			// If am/pm does not fit in the right margin left by centring the time alone, the time
			// and am/pm are centred together instead.
			if (ampmTotalWidth > hspace) { //no space may be left
				hspace = (insideWidth - timeWidthWithAmPm) / 2;
			}
		}
		// Centres vertically using the digit height. Colons get their own offset below.
		int vspace = (timeHeight - zeroBound.height) / 2;
		int xposition = hspace + insets.left;
		for (int i = 0; i < timeBounds.length; i++) {
			boolean isColumn = ((i == 2) || (i == 5));
			Rectangle ref = isColumn ? columnBound : zeroBound;
			timeBounds[i].x = xposition;
			timeBounds[i].y = insets.top + vspace;
			if (isColumn) {
				// Centres the shorter ':' glyph within the digit height.
				timeBounds[i].y += (zeroBound.height - columnBound.height) / 2;
			}
			timeBounds[i].width = ref.width;
			timeBounds[i].height = ref.height;
			xposition += ref.width + (enableSpacing ? CHARACTER_SPACING : 0);
		}
		if (is12HourFormat()) {
			ampmBounds[PM_INDEX].x = xposition;
			// am and pm share x and differ only in vertical offset: pm uses the whole zeroBound.y,
			// am uses half of it. This is why the painter erases the other indicator's rectangle
			// when switching.
			ampmBounds[PM_INDEX].y = insets.top + vspace - zeroBound.y + ampmBound.y;
			ampmBounds[PM_INDEX].width = ampmBound.width;
			ampmBounds[PM_INDEX].height = ampmBound.height;
			ampmBounds[AM_INDEX].x = xposition;
			ampmBounds[AM_INDEX].y = insets.top + vspace - (zeroBound.y / 2) + ampmBound.y;
			ampmBounds[AM_INDEX].width = ampmBound.width;
			ampmBounds[AM_INDEX].height = ampmBound.height;
		}
		// Images depend on the font and the bounds, so they are regenerated on the next paint.
		recreateImages = true;
	}

	/**
	 *
	 * @return font to be used for 'am' and 'pm' strings
	 */
	private Font getAmPmFont() {
		// The am/pm font is half the time font, truncated to whole points. A 25pt time font gives
		// 12pt.
		int targetFontSize = (int) (getFont().getSize2D() / 2f);
		Font font = new Font("Dialog", getFont().getStyle(), targetFontSize); //$NON-NLS-1$
		return FontUtil.improveFontReadability(font, 0, null);
	}

	/**
	 * Creates all images - including digits, ':' and 'am'/'pm' strings.
	 */
	private void createImages() {
		// Images are rebuilt only on paint, and only after something flagged them. Setters can
		// therefore run many times without redrawing text.
		if (!recreateImages) {
			return;
		}
		recreateImages = false;
		//prepare the digit images:
		initTimeImages();
		//prepare am/pm images:
		initAmPmImages();
		//prepare the date image:
		initDateImage();
	}

	/**
	 * Initializes the digit images.
	 */
	private void initTimeImages() {
		// Every digit image uses the bounds of "0", so all ten images have the same size and fit
		// the same timeBounds cell.
		Rectangle digitBound = GraphicsHelper.getTextBounds(getFont(), "0");
		// the normal images:
		for (int i = 0; i < 10; i++) {
			digitImages[i] = GraphicsHelper.createTextImage(digitBound.width, digitBound.height,
					getFont(), false,
					String.valueOf(i),
					GraphicsHelper.CENTERED,
					getBackground(), getForeground(),
					getTransparency(),
					"0");
		}
		Rectangle columnBound = GraphicsHelper.getTextBounds(getFont(), ":");
		digitImages[COLUMN_INDEX] = GraphicsHelper.createTextImage(columnBound.width, columnBound.height,
				getFont(), false,
				":",
				GraphicsHelper.CENTERED,
				getBackground(), getForeground(),
				getTransparency(),
				null);
	}

	/**
	 * Initializes the ampm images.
	 */
	private void initAmPmImages() {
		if (is12HourFormat()) {
			Font ampmFont = getAmPmFont();
			ampmImages[AM_INDEX] = GraphicsHelper.createTextImage(ampmBounds[AM_INDEX].width, ampmBounds[AM_INDEX].height,
					ampmFont, false,
					"am",
					GraphicsHelper.CENTERED,
					getBackground(), getForeground(),
					getTransparency(),
					null);
			ampmImages[PM_INDEX] = GraphicsHelper.createTextImage(ampmBounds[PM_INDEX].width, ampmBounds[PM_INDEX].height,
					ampmFont, false,
					"pm",
					GraphicsHelper.CENTERED,
					getBackground(), getForeground(),
					getTransparency(),
					null);
		}
	}

	/**
	 * Initializes the date image.
	 */
	private void initDateImage() {
		if (isShowDate()) {
			// Only built while the date is shown. It uses a fixed 18pt Dialog font regardless of
			// the clock font.
			dateImage = GraphicsHelper.createTextImage(dateBound.width, dateBound.height,
					new Font("Dialog", Font.PLAIN, 18),//$NON-NLS-1$
					true,
					dateString,
					GraphicsHelper.CENTERED,
					getBackground(), getForeground(),
					getTransparency(),
					null);
		}
	}

	/**
	 * Invoked, whenever the background transparency has changed. This method
	 * also updates the transparency of all images as applicable.
	 *
	 * @param iTransparency the new transparency value.
	 */
	public void setTransparency(int iTransparency) {
		// The casts below require the border installed by setBevel. Any other border set on this
		// component makes them throw ClassCastException.
		super.setTransparency(iTransparency);
		//update the border:
		((UpdateableBevelBorder) getBorder()).setTransparency(getTransparency());
		// update the colors and transparency:
		setBackground(getBackground());
		setMinuteHourColor(getForeground());
		setBorderColor(getBorderColor());
	}

	/**
	 * Sets the background color.
	 *
	 * @param bg     The new background paint of the clock.
	 */
	public void setBackground(Color bg) {
		Color transparent = TransparencyHelper.computeTransparency(bg, getTransparency());
		// The comparison is made after transparency is applied, so setting an equivalent colour
		// causes no rebuild or repaint.
		if (getBackground() != null && getBackground().equals(transparent)) {
			return;
		}
		super.setBackground(transparent);
		recreateImages = true;
		fullRepaint();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFont(Font font) {
		super.setFont(font);
		// The 50pt copy is the base that calcBounds scales from. In the constructor this runs
		// before any size is set, and calcBounds returns early then.
		referenceFont = font.deriveFont(50f);
		calcBounds();
		fullRepaint();
	}

	/**
	 * This method sets the color for the minute/hour color and it is an alias
	 * to the {@linkplain #setForeground(java.awt.Color)} method.
	 *
	 * @param fg The new color of the minute and hour indicators.
	 */
	public void setMinuteHourColor(Color fg) {
		Color transparent = TransparencyHelper.computeTransparency(fg, 0);
		if (getMinuteHourColor() != null && getMinuteHourColor().equals(transparent)) {
			return;
		}
		super.setForeground(transparent);
		recreateImages = true;
		fullRepaint();
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getMinuteHourColor() {
		return getForeground();
	}

	/**
	 * This method has no effect.
	 *
	 * @param color the color to be set.
	 */
	public void setScaleColor(Color color) {
		//nothing to do here.
	}

	/**
	 * @return <code>null</code>
	 */
	public Color getScaleColor() {
		return null;
	}

	/**
	 * This method has no effect.
	 *
	 * @param color the color to be set.
	 */
	public void setSecondColor(Color color) {
		//nothing to do here.
	}

	/**
	 * @return <code>null</code>
	 */
	public Color getSecondColor() {
		return null;
	}

	/**
	 * @see #setBevel(int)
	 * @return the bevel value, that this clock has.
	 */
	public int getBevel() {
		return bevel;
	}

	/**
	 * Sets whether the clock should have a bevel border and which kind.
	 *
	 * @param bevel the bevel value, that this clock should have.
	 *
	 */
	public void setBevel(int bevel) {
		this.bevel = bevel;
		// The border shape is built from the current size, which is why setBounds re-applies the
		// bevel after a resize.
		ShapeBevelBorder border = new ShapeBevelBorder(new Rectangle(getSize()), this.bevel, borderColor, getTransparency());
		setBorder(border);
		calcBounds();
		fullRepaint();
	}

	/**
	 * @param borderColor the borderColor to set
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		((UpdateableBevelBorder) getBorder()).setColor(borderColor);
		recreateImages = true;
		fullRepaint();
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * Paints only the changed parts of the display - no erasion of background.
	 *
	 * @param g the graphics object to use
	 *
	 * @see #calcBounds()
	 */
	public void paintComponentIncrementally(Graphics g) {
		createImages();
		for (int i = 0; i < currentTimeIndex.length; i++) {
			if (changedDigits[i]) {
				// A leading hour digit of 0 is blanked with the background instead of drawn, so 09
				// shows as " 9".
				if (i == 0 && currentTimeIndex[0] == 0) {
					g.setColor(getBackground());
					g.fillRect((int) timeBounds[i].getX(), (int) timeBounds[i].getY(), (int) timeBounds[i].getWidth(), (int) timeBounds[i].getHeight());
				} else {
					g.drawImage(digitImages[currentTimeIndex[i]], timeBounds[i].x, timeBounds[i].y, null);
				}
				changedDigits[i] = false;
			}
		}
		if (isShowDate() && dateChanged) {
			g.drawImage(dateImage, dateBound.x, dateBound.y, null);
			dateChanged = false;
		}
		if (is12HourFormat() && ampmChanged) {
			Color back = getBackground();
			if (back != null) { // null is no erasion , which may be dangerous
				g.setColor(back);
				// Flips 0 and 1 to get the other indicator. Its rectangle is at a different height
				// and must be erased.
				int previousIndex = ~ampmIndex & 1;//works for 0 and 1
				g.fillRect(ampmBounds[previousIndex].x, ampmBounds[previousIndex].y, ampmBounds[previousIndex].width, ampmBounds[previousIndex].height);
			}
			// The am/pm images stay null until images are created while 12-hour format is on.
			if (ampmImages[ampmIndex] != null) {// avoid choking
				g.drawImage(ampmImages[ampmIndex], ampmBounds[ampmIndex].x, ampmBounds[ampmIndex].y, null);
			}
			ampmChanged = false;
		}
	}

	/**
	 * Paints the digits and their background.
	 *
	 * @param g the graphics object to use
	 */
	protected void paintComponentCompletely(Graphics g) {
		createImages();
		//1. background
		Color back = getBackground(); // avoid erasion in case that there's no background
		if (back != null) {
			g.setColor(back);
			Insets insets = getInsets();
			g.fillRect(insets.left, insets.top, getWidth() - (insets.left + insets.right), getHeight() - (insets.top + insets.bottom));
		}
		//2. digits
		Color front = getForeground();
		if (front != null) {
			for (int i = 0; i < currentTimeIndex.length; i++) {
				// A complete paint draws everything, so all pending change flags are cleared.
				changedDigits[i] = false;
				if (i == 0 && currentTimeIndex[0] == 0) {
					g.setColor(getBackground());
					g.fillRect((int) timeBounds[i].getX(), (int) timeBounds[i].getY(), (int) timeBounds[i].getWidth(), (int) timeBounds[i].getHeight());
				} else {
					g.drawImage(digitImages[currentTimeIndex[i]], timeBounds[i].x, timeBounds[i].y, null);
				}
			}
			//3. am/pm
			if (is12HourFormat()) {
				ampmChanged = false;
				g.drawImage(ampmImages[ampmIndex], ampmBounds[ampmIndex].x, ampmBounds[ampmIndex].y, null);
			}

			//4. date
			if (isShowDate()) {
				dateChanged = false;
				g.drawImage(dateImage, dateBound.x, dateBound.y, null);
			}
		}
	}

	/** @inheritDoc */
	public void paintNonClippableArea(Graphics g) {
		paintComponent(g);
		paintBorder(g);
		paintChildren(g);
	}

	/** @inheritDoc */
	public boolean hasNonClippableArea() {
		// A null or fully transparent background lets content behind show through, so the whole
		// area must be repainted with the component.
		return (getBackground() == null || (getBackground().getAlpha() == 0)) ? true : false;
	}

	/** @inheritDoc */
	public Shape getOpaqueShape() {
		return (getBackground() == null || (getBackground().getAlpha() == 0)) ? null : getBounds();
	}

	/** @inheritDoc */
	public boolean isOpaque() {
		return (getBackground() == null || (getBackground().getAlpha() == 0)) ? super.isOpaque() : false;
	}

	/**
	 * @return whether the border of this clock is anti-aliased.
	 */
	public boolean isBorderAntiAliased() {
		return false;
	}

	/**
	 * @param antiAliased whether the border of this clock should be anti-aliased.
	 */
	public void setBorderAntiAliased(boolean antiAliased) {
		//nothing to do here.
	}

	/**
	 * @return whether the date of this clock is showed or not.
	 */
	public boolean isShowDate() {
		return showDate;
	}

	/**
	 * Sets whether the date of this clock should be showed or not.
	 * @param showDate <code>true</code> to enable showing the date.
	 */
	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
		calcBounds();
		fullRepaint();
	}

	/**
	 * Sets the time of day for the clock.
	 *
	 * @param calendar the calendar to display the time from.
	 */
	public void setCalendar(Calendar calendar) {
		int hour = 0;
		if (is12HourFormat()) {
			// Calendar.HOUR runs 0..11. 0 is shown as 12, so 00:30 becomes 12:30 am.
			hour = calendar.get(Calendar.HOUR);
			if (hour == 0) {
				hour += 12;
			}
		} else {
			hour = calendar.get(Calendar.HOUR_OF_DAY);
		}
		// Tens digit of the hour. The % 10 keeps the value a valid index into digitImages (0..9).
		int digit = (hour / 10) % 10;
		// Only digits that changed are flagged, so an incremental paint redraws just those cells.
		if (currentTimeIndex[0] != digit) {
			currentTimeIndex[0] = digit;
			changedDigits[0] = true;
		}
		digit = hour % 10;
		if (currentTimeIndex[1] != digit) {
			currentTimeIndex[1] = digit;
			changedDigits[1] = true;
		}
		//no need to check currentTimeIndex[2], it's always ':'
		//minutes
		int minutes = calendar.get(Calendar.MINUTE);
		digit = (minutes / 10) % 10;
		if (currentTimeIndex[3] != digit) {
			currentTimeIndex[3] = digit;
			changedDigits[3] = true;
		}
		digit = minutes % 10;
		if (currentTimeIndex[4] != digit) {
			currentTimeIndex[4] = digit;
			changedDigits[4] = true;
		}
		//no need to check currentTimeIndex[5], it's always ':'
		//seconds
		int seconds = calendar.get(Calendar.SECOND);
		digit = (seconds / 10) % 10;
		if (currentTimeIndex[6] != digit) {
			currentTimeIndex[6] = digit;
			changedDigits[6] = true;
		}
		digit = seconds % 10;
		if (currentTimeIndex[7] != digit) {
			currentTimeIndex[7] = digit;
			changedDigits[7] = true;
		}
		if (is12HourFormat()) {
			int ampm = calendar.get(Calendar.AM_PM);
			int index;
			if (ampm == Calendar.AM) {
				index = AM_INDEX;
			} else {
				index = PM_INDEX;
			}
			if (ampmIndex != index) {
				ampmIndex = index;
				ampmChanged = true;
			}
		}
		// The string is formatted even while the date is hidden. The image is rebuilt only when
		// the text differs.
		if (this.dateFormat != null) {
			this.dateFormat.setCalendar(calendar);
			String date = this.dateFormat.format(calendar.getTime());
			if (!date.equals(this.dateString)) {
				dateString = date;
				initDateImage();
				dateChanged = true;
			}
		}
		repaint();
		// Kept so that setDateFormat can reformat the date immediately without waiting for the
		// next tick.
		lastCalendar = calendar;
	}

	/**
	 * This method has no effect.
	 *
	 * @param path path to logo.
	 */
	public void setLogo(String path) {
		//nothing to do here.
	}

	/**
	 * @return <code>null</code>
	 */
	public String getLogo() {
		return null;
	}

	/**
	 * Test program.
	 *
	 * @param args the command line arguments.
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();
		Locale.setDefault(Locale.US);
		RiverdancePaintingThread thread = null;
		RiverdanceRepaintManager rm = new RiverdanceRepaintManager();
		thread = new RiverdancePaintingThread(rm);
		RepaintManager.setCurrentManager(rm);
		thread.start();
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		GraphicsConfiguration gc = TransparencyHelper.getCompatibleGraphicsConfiguration(device);
		JFrame frame = new JFrame("Digital Clock component test", gc); //$NON-NLS-1$
		frame.setUndecorated(true);
		TransparencyHelper.configureWindow(frame);
		Container pane = frame.getContentPane();
		DigitalClock clock = new DigitalClock();
		clock.setBackground(Color.BLACK);
		clock.setMinuteHourColor(Color.red);
		clock.setBorderColor(Color.RED);
		clock.setBevel(1);
		clock.setBounds(50, 50, 100, 140);
		clock.setTransparency(60);
		DigitalClock clock2 = new DigitalClock();
		clock2.setBackground(Color.gray);
		clock2.setMinuteHourColor(Color.red);
		clock2.setBevel(-1);
		clock2.setBounds(50, 200, 150, 30);
		DigitalClock clock3 = new DigitalClock();
		clock3.setBackground(Color.gray);
		clock3.setMinuteHourColor(Color.red);
		clock3.setBevel(0);
		clock3.setBounds(50, 300, 100, 20);
		MouseAdapter adapt = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK) {
						DigitalClock clock = (DigitalClock) e.getComponent();
						DateFormatEnum format = clock.getDateFormat();
						// Advances to the format after the current one. After the last format it
						// wraps to the first.
						Iterator<DateFormatEnum> iter = DateFormatEnum.iterator();
						DateFormatEnum first = iter.next();
						DateFormatEnum current = first;
						do {

							if (format.getValue() == current.getValue()) {
								if (iter.hasNext()) {
									clock.setDateFormat(iter.next());
								} else {
									clock.setDateFormat(first);
								}
								break;
							}
							current = iter.next();
						} while (true);
					} else {
						DigitalClock clock = (DigitalClock) e.getComponent();
						clock.setShowDate(!clock.isShowDate());
					}
				} else if (e.getButton() == MouseEvent.BUTTON2) {
					DigitalClock clock = (DigitalClock) e.getComponent();
					// Random RGB colour. The mask keeps only the low 24 bits, so the colour is
					// fully opaque.
					clock.setBackground(new Color((int) (Integer.MAX_VALUE * Math.random()) & 0xFFFFFF));
					clock.setMinuteHourColor(new Color((int) (Integer.MAX_VALUE * Math.random()) & 0xFFFFFF));
				} else {
					if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != MouseEvent.CTRL_DOWN_MASK) {
						DigitalClock clock = (DigitalClock) e.getComponent();
						clock.set12HourFormat(!clock.is12HourFormat());
					} else {
						DigitalClock clock = (DigitalClock) e.getComponent();
						// Cycles the bevel -1 → 1 → 0 → -1. Other values are left unchanged.
						switch (clock.getBevel()) {
							case -1:
								clock.setBevel(1);
								break;
							case 0:
								clock.setBevel(-1);
								break;
							case 1:
								clock.setBevel(0);
								break;
							default:
						}
					}
				}
			}
		};
		clock.addMouseListener(adapt);
		clock2.addMouseListener(adapt);
		clock3.addMouseListener(adapt);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		pane.setLayout(null);
		pane.setBackground(Color.DARK_GRAY);
		JPanel panel = new JPanel(null);
		panel.setOpaque(true);

		panel.add(clock, 0);
		panel.add(clock2, 1);
		panel.add(clock3, 2);
		panel.setBounds(50, 50, 400, 400);
		panel.setBackground(Color.lightGray);

		pane.add(panel);
		frame.setSize(new Dimension(640, 480));
		rm.createComponentRegionStack(pane);
		frame.setVisible(true);
		// Feeds all three clocks the current time once per second until the window closes the
		// application.
		while (true) {
			Calendar cal = Calendar.getInstance();
			clock.setCalendar(cal);
			clock2.setCalendar(cal);
			clock3.setCalendar(cal);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean is12HourFormat() {
		return _12HourFormat;
	}

	/**
	 * {@inheritDoc}
	 */
	public void set12HourFormat(boolean hourFormat) {
		_12HourFormat = hourFormat;
		calcBounds();
		fullRepaint();
	}

	/**
	 * {@inheritDoc}
	 */
	public DateFormatEnum getDateFormat() {
		return dateFormatEnum;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDateFormat(DateFormatEnum aDateFormatEnum) {
		// The same enum value is ignored, so the formatter is not rebuilt.
		if (this.dateFormatEnum != aDateFormatEnum) {
			dateFormatEnum = aDateFormatEnum;
			// Builds a new DateFormat from the enum's DateFormat style constant.
			this.dateFormat = DateFormat.getDateInstance(aDateFormatEnum.getValue());
			if (this.dateFormat != null && lastCalendar != null) {
				dateFormat.setCalendar(lastCalendar);
				String date = dateFormat.format(lastCalendar.getTime());
				if (!date.equals(dateString)) {
					dateString = date;
					initDateImage();
					dateChanged = true;
					repaint();
				}
			}
		}
	}
}
