/*
 * Draws an analog clock widget with three needles over a cached image of the clock face. The face
 * holds the border ring, the background disc, an optional logo, the 1 to 12 labels and 60 tick
 * marks. calcBounds turns the widget size into the face geometry, and createBackImage draws it
 * into backgroundImage only when the recreateBGImage flag is set. Setters that change colours,
 * logo, bevel, font or transparency set that flag and repaint. setCalendar stores the time, and
 * each paint draws the cached face and then the needle polygons built from that time.
 */
package com.briberia.miro.clock;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.util.FontUtil;
import com.briberia.miro.util.GraphicsHelper;
import com.briberia.miro.util.ImageUtil;
import com.briberia.riverdance.RiverdanceRepaintManager;
import com.briberia.riverdance.widget.Widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Needle angles come from minutesToRadian and hourToRadian, with zero pointing up and angles
 * growing clockwise on screen, since the y axis points down.
 */
public class AnalogClock extends AbstractWidget implements Clock {

  private static final Log logger = LogFactory.getLog(AnalogClock.class);

  /** the distance the labels are placed within the clock circle */
  private static final double LABEL_DISTANCE_RATIO = 0.77;

  /** the ratio of the label height to the image height */
  private static final double LABEL_RATIO = 0.065;

  /** the ratio between the small tick and the image height */
  private static final double SMALL_TICK_LENGTH_RATIO = 0.04;

  /** the ratio between the large tick and the image height */
  private static final double LARGE_TICK_LENGTH_RATIO = 0.08;

  /** the ratio between the position of the source tick point and the image height */
  private static final double TICK_START_RATIO = 0.95;

  /** the ratio of the line width between the ticks and the image size */
  private static final double TICK_WIDTH_RATIO = 0.01;

  /** the ratio between the logo height and the image height */
  private static final double LOGO_HEIGHT_RATIO = 0.20;

  /** the ratio between the logo width and the image width */
  private static final double LOGO_WIDTH_RATIO = 0.45;

  /** the ratio between the logo y and the image height */
  private static final double LOGO_Y_RATIO = 0.21;

  /** the ratio between the width of the needle and the image width */
  private static final double NEEDLE_WIDTH_RATIO = 0.02;

  /** the ratio between the length of the long needle and the image height */
  private static final double LONG_NEEDLE_LENGTH_RATIO = 0.40;

  /** the ratio between the length of the small needle and the image height */
  private static final double SMALL_NEEDLE_LENGTH_RATIO = 0.20;

  /** the bevel style; -1 disables the border */
  private int bevel = 0;

  /** the border width in pixels */
  private static final int BORDER_WIDTH = 2;

  /** the number of seconds in a minute */
  private static final int SECONDS_PER_MINUTE = 60;

  /**
   * Stored after computeTransparency with the widget's transparency, so setTransparency must
   * re-apply it when the level changes.
   */
  private Color borderColor;

  /** Defines the drawable area (inside of the border */
  private Rectangle insideBound = new Rectangle();

  private Rectangle logoBound = new Rectangle();

  /**
   * One pair per second mark: index 0 is the outer end on the TICK_START_RATIO ellipse and index 1
   * the inner end. Filled by calcBounds.
   */
  private Point[][] tickPoints = new Point[SECONDS_PER_MINUTE][2];

  /**
   * Top-left drawString baseline points for labels "1" to "12", where index i holds label i + 1.
   * Filled by calcBounds.
   */
  private Point[] labelPosition = new Point[12];

  private Color secondColor;

  private Color hourMinuteColor;

  private String logoPath = DEFAULT_LOGO_PATH;

  /**
   * createBackImage retries the load when this is null and logoPath is set, so a failed early load
   * is retried on the next rebuild.
   */
  private BufferedImage logoImage = ImageUtil.getImage(logoPath);

  private BufferedImage backgroundImage;

  /**
   * Set only by setCalendar, which stores Calendar.HOUR, so the value stays in 0 to 11.
   */
  private int currentHour = 0;

  private int currentMinute = 0;

  private int currentSecond = 0;

  /**
   * Four-point polygon buffers reused on every paint rather than allocated per frame; points are
   * side, tip, other side and tail.
   */
  private int[] hourX = new int[4];

  private int[] hourY = new int[4];

  private int[] minuteX = new int[4];

  private int[] minuteY = new int[4];

  private int[] secondX = new int[4];

  private int[] secondY = new int[4];

  /** the reference font to use to display the label (a large font size, e.g. 50) */
  private Font referenceFont;

  /**
   * Dirty flag for backgroundImage. It starts true so the first paint with a non-zero size builds
   * the face, and createBackImage clears it once the rebuild starts.
   */
  private boolean recreateBGImage = true;

  /**
   * Read only when the face image is rebuilt, so a change takes effect only after something else
   * sets recreateBGImage.
   */
  private boolean borderAntiAliased = true;

  public AnalogClock() {
    initGUI();
  }

  /**
   * Defaults: black scale and hour/minute needles, red second needle, white face. The font size is
   * replaced by calcBounds once the widget has a size.
   */
  private void initGUI() {
    setScaleColor(Color.black);
    setBackground(Color.white);
    setSecondColor(Color.red);
    setMinuteHourColor(Color.black);
    setFont(new Font("Serif", Font.PLAIN, 50));
  }

  @Override
  public void paintComponentIncrementally(Graphics g) {
    // No partial repaint is done; every incremental paint redraws the whole clock.
    paintComponentCompletely(g);
  }

  @Override
  protected void paintComponentCompletely(Graphics g) {
    // Rebuilds the cached face first if needed; it returns at once when nothing changed or the
    // size is zero.
    createBackImage();
    // With real alpha, painting is clipped to the inscribed ellipse so the square corners outside
    // the round face stay untouched.
    if (TransparencyHelper.useAlpha()) {
      Shape currentClip = g.getClip();
      Area newClip = new Area(new Ellipse2D.Float(0, 0, getWidth(), getHeight()));
      newClip.intersect(new Area(currentClip));
      g.setClip(newClip);
    }
    g.drawImage(backgroundImage, 0, 0, null);

    // Needles are antialiased unless transparency is encoded without real alpha.
    if (!shouldApplyTransparency() || TransparencyHelper.useAlpha()) {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    double hour = currentHour;
    double minute = currentMinute;
    double second = currentSecond;

    // Folds the smaller units into fractions so the needles move smoothly. Example: 3:30:00 gives
    // hour 3.5, which hourToRadian maps to PI/12, halfway between the 3 and the 4.
    hour += minute / SECONDS_PER_MINUTE;
    hour += second / (SECONDS_PER_MINUTE * SECONDS_PER_MINUTE);
    minute += second / SECONDS_PER_MINUTE;

    // The second needle uses the minute scale, since both count 60 steps per turn.
    double hourAngle = hourToRadian(hour);
    double minuteAngle = minutesToRadian(minute);
    double secondAngle = minutesToRadian(second);

    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;
    double needleWidthX = NEEDLE_WIDTH_RATIO * getWidth();
    double needleWidthY = NEEDLE_WIDTH_RATIO * getHeight();
    double longNeedleHeightX = LONG_NEEDLE_LENGTH_RATIO * getWidth();
    double longNeedleHeightY = LONG_NEEDLE_LENGTH_RATIO * getHeight();
    double smallNeedleHeightX = SMALL_NEEDLE_LENGTH_RATIO * getWidth();
    double smallNeedleHeightY = SMALL_NEEDLE_LENGTH_RATIO * getHeight();

    // Points 0 and 2 lie one needle width to each side, perpendicular to the needle. Example on a
    // 300x300 clock at minute 15 (angle 0): width 6 gives (150,144) and (150,156), and the tip 120
    // px out is (270,150).
    hourX[0] = centerX + (int) (needleWidthX * Math.cos(hourAngle - Math.PI / 2));
    hourY[0] = centerY + (int) (needleWidthY * Math.sin(hourAngle - Math.PI / 2));
    hourX[1] = centerX + (int) (smallNeedleHeightX * Math.cos(hourAngle));
    hourY[1] = centerY + (int) (smallNeedleHeightY * Math.sin(hourAngle));
    hourX[2] = centerX + (int) (needleWidthX * Math.cos(hourAngle + Math.PI / 2));
    hourY[2] = centerY + (int) (needleWidthY * Math.sin(hourAngle + Math.PI / 2));
    // The tail extends twice the needle width behind the centre, so the polygon is a thin diamond
    // through the hub; in the example above it sits at (138,150).
    hourX[3] = centerX - (int) (2 * needleWidthX * Math.cos(hourAngle));
    hourY[3] = centerY - (int) (2 * needleWidthY * Math.sin(hourAngle));

    minuteX[0] = centerX + (int) (needleWidthX * Math.cos(minuteAngle - Math.PI / 2));
    minuteY[0] = centerY + (int) (needleWidthY * Math.sin(minuteAngle - Math.PI / 2));
    minuteX[1] = centerX + (int) (longNeedleHeightX * Math.cos(minuteAngle));
    minuteY[1] = centerY + (int) (longNeedleHeightY * Math.sin(minuteAngle));
    minuteX[2] = centerX + (int) (needleWidthX * Math.cos(minuteAngle + Math.PI / 2));
    minuteY[2] = centerY + (int) (needleWidthY * Math.sin(minuteAngle + Math.PI / 2));
    minuteX[3] = centerX - (int) (2 * needleWidthX * Math.cos(minuteAngle));
    minuteY[3] = centerY - (int) (2 * needleWidthY * Math.sin(minuteAngle));

    secondX[0] = centerX + (int) (needleWidthX * Math.cos(secondAngle - Math.PI / 2));
    secondY[0] = centerY + (int) (needleWidthY * Math.sin(secondAngle - Math.PI / 2));
    secondX[1] = centerX + (int) (longNeedleHeightX * Math.cos(secondAngle));
    secondY[1] = centerY + (int) (longNeedleHeightY * Math.sin(secondAngle));
    secondX[2] = centerX + (int) (needleWidthX * Math.cos(secondAngle + Math.PI / 2));
    secondY[2] = centerY + (int) (needleWidthY * Math.sin(secondAngle + Math.PI / 2));
    secondX[3] = centerX - (int) (2 * needleWidthX * Math.cos(secondAngle));
    secondY[3] = centerY - (int) (2 * needleWidthY * Math.sin(secondAngle));

    // Hour and minute share one colour; the second needle is filled last so it lies on top.
    g.setColor(getMinuteHourColor());
    g.fillPolygon(hourX, hourY, 4);
    g.fillPolygon(minuteX, minuteY, 4);
    g.setColor(getSecondColor());
    g.fillPolygon(secondX, secondY, 4);
  }

  public void paintNonClippableArea(Graphics g) {
    // Paints the component, then its border, then its children, in that order.
    paintComponent(g);
    paintBorder(g);
    paintChildren(g);
  }

  /**
   * Converts an angle in minutes to an angle in radians. 0 minute is located on top of the circle. This
   * method is used to calculate the clock angle of the seconds and minutes.
   */
  private double minutesToRadian(double minutes) {
    // Reduces to one turn, then maps 0 to -PI/2 (up) and 15 to 0 (right). Example: 45 gives (45 -
    // 15) * PI / 30 = PI, pointing left.
    minutes %= 60.0;
    return ((minutes - 60.0 / 4.0) * Math.PI) / (60.0 / 2.0);
  }

  /**
   * Converts an angle in hours to an angle in radians. 0 hour is located on top of the circle. This method
   * is used to calculate the clock angle of the hours.
   */
  private double hourToRadian(double hour) {
    // Same mapping on a 12-step dial: 0 is up and 3 is angle 0. Example: hour 6 gives (6 - 3) * PI
    // / 6 = PI/2, straight down.
    hour %= 12;
    return ((hour - 12.0 / 4.0) * Math.PI) / (12.0 / 2.0);
  }

  public boolean hasNonClippableArea() {
    // Returns false only when the background exists and has some alpha; a null or fully clear
    // background counts as non-clippable.
    if (getBackground() != null && getBackground().getAlpha() != 0) {
      return false;
    }
    return true;
  }

  public Shape getOpaqueShape() {
    if (getBackground() != null && getBackground().getAlpha() != 0) {
      // The ellipse uses getX and getY, so it is in the parent's coordinates rather than the
      // widget's own.
      return new Ellipse2D.Float(getX(), getY(), getWidth(), getHeight());
    }
    return null;
  }

  public boolean isOpaque() {
    // Always false, because the round face leaves the corners of the bounds unpainted and Swing
    // must draw what lies behind them.
    return false;
  }

  public void setTransparency(int iTransparency) {
    // Re-runs both colour setters with the current colours so they pass through
    // computeTransparency again for the new level and trigger a face rebuild.
    super.setTransparency(iTransparency);
    setBackground(getBackground());
    setBorderColor(getBorderColor());
  }

  /**
   * @return the bevel
   */
  public int getBevel() {
    return bevel;
  }

  /**
   * @param bevel
   *          the bevel to set
   */
  public void setBevel(int bevel) {
    this.bevel = bevel;
    // Recomputes the geometry because the border toggle changes insideBound and every point
    // derived from it.
    calcBounds();
  }

  /**
   * @param borderColor
   *          the borderColor to set
   */
  public void setBorderColor(Color borderColor) {
    // The stored colour already carries the widget transparency; createBackImage strips it back to
    // opaque before drawing.
    this.borderColor = TransparencyHelper.computeTransparency(borderColor, getTransparency());
    recreateBGImage = true;
    fullRepaint();

  }

  /**
   * @return the borderColor
   */
  public Color getBorderColor() {
    return borderColor;
  }

  public boolean isBorderEnabled() {
    // Only -1 is checked; every other bevel value draws the same BORDER_WIDTH ring.
    return bevel != -1;
  }

  public void setBorderAntiAliased(boolean antiAliased) {
    borderAntiAliased = antiAliased;
  }

  public boolean isBorderAntiAliased() {
    return borderAntiAliased;
  }

  /**
   * Date display and hour format are not supported: the setters ignore their input and the getters
   * return fixed values.
   */
  public boolean isShowDate() {
    return false;
  }

  public void setShowDate(boolean showDate) {
    // ignored
  }

  public DateFormatEnum getDateFormat() {
    return null;
  }

  public void setDateFormat(DateFormatEnum aDateFormatEnum) {
    // Ignore it
  }

  public void setCalendar(Calendar calendar) {
    // Calendar.HOUR is the 12-hour field (0 to 11), which matches hourToRadian.
    int hour = calendar.get(Calendar.HOUR);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);

    // Repaints only when one of the three fields changed, so calling this several times within one
    // second costs nothing.
    if (currentHour != hour || currentMinute != minute || currentSecond != second) {
      currentHour = hour;
      currentMinute = minute;
      currentSecond = second;
      repaint();
    }
  }

  public void set12HourFormat(boolean hourFormat) {
    // The argument is ignored
  }

  public boolean is12HourFormat() {
    return true;
  }

  public void setTransparencyMode(Widget.TransparencyMode flag) {
    if (flag != getTransparencyMode()) {
      super.setTransparencyMode(flag);
      recreateBGImage = true;
      fullRepaint();
    }
  }

  public void setFont(Font font) {
    super.setFont(font);
    // Only the family and style are kept; calcBounds derives the real display size from this
    // 50-point reference.
    referenceFont = font.deriveFont(50f);
    // setBounds returns early on unchanged bounds, so the layout is redone here.
    if (getWidth() != 0 && getHeight() != 0) {
      calcBounds();
    }
  }

  public void setBackground(Color bg) {
    Color transparent = TransparencyHelper.computeTransparency(bg, getTransparency());
    // Skips the rebuild when the transparency-adjusted colour equals the current one, which stops
    // repeated calls from redrawing the face.
    if (getBackground() != null && getBackground().equals(transparent)) {
      return;
    }
    super.setBackground(transparent);
    recreateBGImage = true;
    fullRepaint();
  }

  public void setMinuteHourColor(Color color) {
    // Needles always use transparency level 0 and are drawn every paint, so a plain repaint is
    // enough and the face cache is kept.
    hourMinuteColor = TransparencyHelper.computeTransparency(color, 0);
    repaint();
  }

  public Color getMinuteHourColor() {
    return hourMinuteColor;
  }

  public void setScaleColor(Color color) {
    Color transparent = TransparencyHelper.computeTransparency(color, 0);
    if (getScaleColor() != null && getScaleColor().equals(color)) {
      return;
    }
    // The scale colour is stored as the Swing foreground, which getScaleColor reads back.
    setForeground(transparent);
    recreateBGImage = true;
    fullRepaint();
  }

  public Color getScaleColor() {
    return getForeground();
  }

  public void setSecondColor(Color color) {
    this.secondColor = TransparencyHelper.computeTransparency(color, 0);
    repaint();
  }

  public Color getSecondColor() {
    return secondColor;
  }

  public void setLogo(String path) {
    this.logoPath = path;
    // The image is loaded on each call, and the face is marked for rebuild so the new logo shows
    // on the next paint.
    this.logoImage = ImageUtil.getImage(path);
    recreateBGImage = true;
    fullRepaint();
  }

  public String getLogo() {
    return logoPath;
  }

  /**
   * Generates the background image so that it has all the clock scale in it.
   */
  private void createBackImage() {
    // A zero width or height returns early, because a BufferedImage cannot be created with a zero
    // dimension; the flag stays set until a real size arrives.
    if (!recreateBGImage || getWidth() == 0 || getHeight() == 0) {
      return;
    }
    recreateBGImage = false;
    backgroundImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D) backgroundImage.getGraphics();

    if (borderAntiAliased) {
      logger.debug("Setting BorderAntiAliasing to: 'ON'");
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    } else {
      logger.debug("Setting BorderAntiAliasing to: 'OFF'");
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    // With the border on, the whole bounds oval is filled in the border colour, and the background
    // oval inset by BORDER_WIDTH is drawn over it, leaving a 2 px ring.
    if (isBorderEnabled()) {
      // Compute the opaque color for postprocessing
      Color opaqueBorder = TransparencyHelper.computeTransparency(getBorderColor(), 0);
      g.setColor(opaqueBorder);
      g.fillOval(0, 0, getWidth(), getHeight());
    }

    // Compute the opaque color for postprocessing
    Color backBorder = TransparencyHelper.computeTransparency(getBackground(), 0);
    // Colours are drawn at full opacity here; transparency is applied afterwards by
    // encodeTransparencyFromAlpha when needed.
    g.setColor(backBorder);
    g.fillOval(insideBound.x, insideBound.y, insideBound.width, insideBound.height);

    // Retries a logo that failed to load before, but only on a face rebuild.
    if (logoImage == null && logoPath != null) {
      logoImage = ImageUtil.getImage(logoPath);
    }

    if (logoImage != null) {
      // Compute the logo dimensions
      double clockRatio = (double) getWidth() / getHeight();
      int logoCorrectedWidth = logoImage.getWidth();
      int logoCorrectedHeight = logoImage.getHeight();

      if (clockRatio > 1) {
        logoCorrectedWidth *= clockRatio;
      } else {
        logoCorrectedHeight /= clockRatio;
      }

      // Fits the corrected logo into logoBound without distortion by taking the smaller scale.
      // Example: a 178x39 bound with 200x50 gives 0.89 and 0.78, so it is drawn 156x39 and
      // centred.
      double ratioX = logoBound.getWidth() / (double) logoCorrectedWidth;
      double ratioY = logoBound.getHeight() / (double) logoCorrectedHeight;
      double ratio = Math.min(ratioX, ratioY);

      int logoWidth = (int) (logoCorrectedWidth * ratio);
      int logoHeight = (int) (logoCorrectedHeight * ratio);
      int logoX = logoBound.x + (logoBound.width - logoWidth) / 2;
      int logoY = logoBound.y + (logoBound.height - logoHeight) / 2;

      g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g.drawImage(logoImage, logoX, logoY, logoX + logoWidth, logoY + logoHeight, 0, 0, logoImage.getWidth(),
          logoImage.getHeight(), this);
      g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
    }

    // if necessary, encode the transparency at this point
    if (shouldApplyTransparency()) {
      // Applied before the labels are drawn, so the face layer and the label layer are encoded
      // separately.
      TransparencyHelper.encodeTransparencyFromAlpha(backgroundImage, getTransparency());
    }

    // Draw the label marks
    BufferedImage labelImg = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D labelGraphics = (Graphics2D) labelImg.getGraphics();
    labelGraphics.setFont(getFont());

    // Need to clip the area where the logo should be displayed
    Area clip = new Area(new Ellipse2D.Float(insideBound.x, insideBound.y, insideBound.width, insideBound.height));
    // The label layer is clipped to the face ellipse minus the logo box, so ticks and labels never
    // paint over the logo.
    clip.subtract(new Area(logoBound));
    labelGraphics.setClip(clip);

    Color labelBackColor = getBackground();
    // With real alpha, the label layer keeps a clear background; otherwise it is filled with the
    // background colour, which is also passed to encodeTransparency.
    if (TransparencyHelper.useAlpha()) {
      labelBackColor = null;
    }
    labelGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    labelGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    FontUtil.improveFontReadability(labelGraphics, 0, null);
    // Clear the background
    if (labelBackColor != null) {
      labelGraphics.setColor(labelBackColor);
      labelGraphics.fillOval(insideBound.x, insideBound.y, labelImg.getWidth(), labelImg.getHeight());
    }

    Color front = getScaleColor();

    labelGraphics.setColor(front);
    // draw labels
    for (int i = 0; i < labelPosition.length; i++) {

      // Index i draws label i + 1, so the loop covers "1" to "12" at the positions from
      // calcBounds.
      String label = String.valueOf(i + 1);
      labelGraphics.drawString(label, (float) labelPosition[i].getX(), (float) labelPosition[i].getY());
    }

    // draw ticks
    BasicStroke stroke = new BasicStroke((float) (TICK_WIDTH_RATIO * Math.min(getWidth(), getHeight())));
    // Tick stroke width tracks the smaller side, so ticks stay in proportion on non-square clocks.
    labelGraphics.setStroke(stroke);
    for (Point[] element : tickPoints) {
      labelGraphics.drawLine(element[0].x, element[0].y, element[1].x, element[1].y);

    }

    if (shouldApplyTransparency()) {
      // Encodes the label layer against the scale colour and the background colour set above,
      // before it is composed onto the face.
      TransparencyHelper.encodeTransparency(labelImg, front, 0, labelBackColor, getTransparency());
    }

    // The label layer is drawn over the face last, so ticks and labels sit on top of the logo area
    // edges and background.
    g.drawImage(labelImg, 0, 0, null);
    labelGraphics.dispose();
    g.dispose();
  }

  public void setBounds(int x, int y, int width, int height) {
    // Identical bounds return early without recomputing the layout; setFont relies on calling
    // calcBounds itself for that reason.
    if (super.getBounds() != null && super.getBounds().x == x && super.getBounds().y == y
        && super.getBounds().width == width && super.getBounds().height == height) {
      return;
    }
    // Negative sizes are stored as their absolute values.
    super.setBounds(x, y, Math.abs(width), Math.abs(height));

    // Skip the layout computation for an empty size
    if (width == 0 || height == 0) {
      // Layout is skipped for a zero size; createBackImage also refuses to build until a non-zero
      // size is set.
      return;
    }
    calcBounds();
  }

  private void calcBounds() {
    // insideBound is the drawable ellipse box: the full bounds, shrunk by BORDER_WIDTH on each
    // side when the border is enabled. Example: 300x300 with a border gives (2,2,296,296).
    insideBound.x = 0;
    insideBound.y = 0;
    insideBound.width = getWidth();
    insideBound.height = getHeight();
    if (isBorderEnabled()) {
      insideBound.x += BORDER_WIDTH;
      insideBound.y += BORDER_WIDTH;
      insideBound.width -= 2 * BORDER_WIDTH;
      insideBound.height -= 2 * BORDER_WIDTH;
    }
    // The logo box is 45% of the inside width, centred horizontally, and 20% of its height,
    // starting 21% down. Example: 296 inside gives a 133x59 box at x 83, y 64.
    logoBound.width = (int) (insideBound.width * LOGO_WIDTH_RATIO);
    logoBound.x = insideBound.x + (insideBound.width - logoBound.width) / 2;
    logoBound.height = (int) (insideBound.height * LOGO_HEIGHT_RATIO);

    logoBound.y = insideBound.y + (int) (LOGO_Y_RATIO * insideBound.height);
    int rx = (insideBound.width / 2);
    int ry = (insideBound.height / 2);
    // Each tick starts at 95% of the half-axes and ends 8% (every fifth, large) or 4% further in.
    // Example: rx 148 puts tick 0 from (150,9) down to about (150,21).
    for (int i = 0; i < tickPoints.length; i++) {
      tickPoints[i][0] = new Point((int) ((rx * TICK_START_RATIO * Math.cos(minutesToRadian(i))) + insideBound.width
          / 2 + insideBound.x), (int) ((ry * TICK_START_RATIO * Math.sin(minutesToRadian(i))) + insideBound.height / 2
          + insideBound.y));
      double ratio = (i % 5 == 0) ? LARGE_TICK_LENGTH_RATIO : SMALL_TICK_LENGTH_RATIO;
      tickPoints[i][1] = new Point((int) (((rx * (TICK_START_RATIO - ratio) * Math.cos(minutesToRadian(i)) + insideBound.width / 2 + insideBound.x))),
          (int) (((ry * (TICK_START_RATIO - ratio) * Math.sin(minutesToRadian(i)) + insideBound.height / 2 + insideBound.y))));

    }

    // Adapt the font now
    int labelHeight = (int) (LABEL_RATIO * Math.min(insideBound.width, insideBound.height));
    // "12" is used as the size probe, being one of the widest labels, and its height sets the
    // scale.
    String pattern = "12";

    Rectangle patternBound = GraphicsHelper.getTextBounds(referenceFont, pattern);
    // Scales the 50-point reference so "12" is 6.5% of the smaller inside side high. Example: 296
    // gives 19 px; if "12" measures 38 px at 50 points, the new size is 25.
    double ratio = (double) labelHeight / patternBound.getHeight();
    float newSize = (float) (referenceFont.getSize2D() * ratio);
    // Uses super.setFont because this class's setFont calls calcBounds, which would recurse.
    super.setFont(referenceFont.deriveFont(newSize));
    Font font = getFont();

    for (int i = 0; i < labelPosition.length; i++) {
      // Label centres lie on an ellipse at 77% of the half-axes, one every 5 minutes; i = 11 gives
      // 60, which wraps to 0, putting "12" at the top.
      int centerX = (int) ((rx * LABEL_DISTANCE_RATIO) * Math.cos(minutesToRadian((i + 1) * 5))) + insideBound.width / 2
          + insideBound.x;

      int centerY = (int) ((ry * LABEL_DISTANCE_RATIO) * Math.sin(minutesToRadian((i + 1) * 5))) + insideBound.height
          / 2 + insideBound.y;

      Rectangle labelBounds = GraphicsHelper.getTextBounds(font, String.valueOf(i + 1));
      // Moves from the centre to the drawString point: half the text width left, and the bounds' y
      // offset subtracted because drawString places text by its baseline.
      labelPosition[i] = new Point((int) (centerX - labelBounds.getWidth() / 2d),
          (int) (centerY - labelBounds.getHeight() / 2d - labelBounds.getY()));

    }
    // Any layout change invalidates the cached face.
    recreateBGImage = true;
    fullRepaint();
  }

  /**
   * A simple method to test the clock visually
   */
  public static void main(String args[]) {
    // Builds a test window with three clocks, with the border on (bevel 1 and 0) and off (-1), and
    // sets them from the system clock once a second.
    Locale.setDefault(Locale.US);
    RiverdanceRepaintManager riverdance = new RiverdanceRepaintManager();
    RepaintManager.setCurrentManager(riverdance);
    // The custom repaint manager is installed before any component is created, and Swing double
    // buffering is turned off.
    RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);
    GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    GraphicsConfiguration gc = TransparencyHelper.getCompatibleGraphicsConfiguration(device);
    JFrame frame = new JFrame("Analog Clock component test", gc);
    frame.setUndecorated(true);

    TransparencyHelper.configureWindow(frame);
    Container pane = frame.getContentPane();
    Clock clock = new AnalogClock();
    // The widget has no size yet, so this calcBounds call keeps an empty layout until setBounds
    // runs.
    clock.setBevel(1);
    clock.setBorderColor(Color.pink);
    clock.setBackground(Color.darkGray);
    ((JComponent) clock).setBounds(10, 10, 300, 300);
    clock.setTransparency(40);
    clock.setScaleColor(Color.black);

    Clock clock2 = new AnalogClock();
    clock2.setBackground(Color.black);
    clock2.setScaleColor(Color.white);
    clock2.setMinuteHourColor(Color.blue);
    clock2.setSecondColor(Color.red);
    clock2.setBevel(0);
    clock2.setBorderColor(Color.pink);
    clock2.setTransparency(40);
    ((JComponent) clock2).setBounds(310, 10, 100, 100);

    Clock clock3 = new AnalogClock();
    clock3.setBackground(Color.black);
    clock3.setScaleColor(Color.white);
    clock3.setMinuteHourColor(Color.blue);
    clock3.setSecondColor(Color.red);
    clock3.setBevel(-1);
    clock3.setTransparency(40);
    ((JComponent) clock3).setBounds(370, 150, 200, 200);

    // Left click toggles between IGNORE and HANDLE_FREE transparency modes, middle click
    // randomises the colours, and any other button cycles the bevel.
    MouseAdapter adapt = new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
          AnalogClock clock = (AnalogClock) e.getComponent();
          clock.setTransparencyMode(clock.getTransparencyMode() == Widget.TransparencyMode.IGNORE
              ? Widget.TransparencyMode.HANDLE_FREE : Widget.TransparencyMode.IGNORE);
        } else if (e.getButton() == MouseEvent.BUTTON2) {
          AnalogClock clock = (AnalogClock) e.getComponent();
          // The mask keeps 24 RGB bits, so Color(int) yields an opaque random colour.
          clock.setBackground(new Color((int) (Math.random() * Integer.MAX_VALUE) & 0xFFFFFF));
          clock.setMinuteHourColor(new Color((int) (Math.random() * Integer.MAX_VALUE) & 0xFFFFFF));
          clock.setSecondColor(new Color((int) (Math.random() * Integer.MAX_VALUE) & 0xFFFFFF));
          clock.setScaleColor(new Color((int) (Math.random() * Integer.MAX_VALUE) & 0xFFFFFF));
        } else {
          Clock clock = (Clock) e.getComponent();
          // Cycles -1 to 1 to 0 to -1, turning the border off every third click; other values are
          // left as they are.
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
              break;
          }
        }

      }

    };

    ((JComponent) clock).addMouseListener(adapt);
    ((JComponent) clock2).addMouseListener(adapt);
    ((JComponent) clock3).addMouseListener(adapt);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    pane.setLayout(null);
    pane.setBackground(Color.darkGray);
    JPanel panel = new JPanel(null);
    panel.setOpaque(false);
    panel.add((JComponent) clock, 0);
    panel.add((JComponent) clock2, 1);
    panel.add((JComponent) clock3, 2);
    panel.setBounds(50, 50, 800, 600);
    panel.setBackground(Color.darkGray);
    pane.add(panel);
    frame.setSize(new Dimension(640, 480));
    // Called after all components are added to the pane, so the region stack covers the clocks.
    riverdance.createComponentRegionStack(pane);
    ((AnalogClock) clock).setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
    ((AnalogClock) clock2).setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
    ((AnalogClock) clock3).setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);

    frame.setVisible(true);

    // Runs forever on the main thread; setCalendar repaints each clock only when the second has
    // changed.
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
}
