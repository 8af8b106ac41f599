/*
 * Draws a round clock face with a ring of 60 dots that light up to the current second, twelve
 * labels 0 to 55 in steps of five, a logo, and a DigitalClock child centred in the face that shows
 * the time. Most property setters either forward to the child or mark the cached face image stale.
 * setBounds and the other layout changes run calcBounds, which computes every rectangle and the
 * label font and then marks the image stale. A full paint rebuilds that image when it is flagged
 * and draws the lit dots over it, while an incremental paint only redraws the dots between the
 * last second shown and the new one. setCalendar feeds both the dot ring and the child, and main
 * runs a demo of three clocks.
 */
package com.briberia.miro.clock;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.util.FontUtil;
import com.briberia.miro.util.GraphicsHelper;
import com.briberia.miro.util.ImageUtil;
import com.briberia.riverdance.RiverdanceRepaintManager;
import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.InputEvent;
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

public class ComboClock extends AbstractWidget implements Clock {

    private static final Log logger = LogFactory.getLog(ComboClock.class);

    /**
     * The ratios below are fractions of the inside radius (label distance, dot centre, dot size)
     * or of the inside width, height or smaller side (label height, logo, digital clock), as
     * calcBounds uses them.
     */
    private static final double LABEL_DISTANCE_RATIO = 0.8;
    private static final double LABEL_RATIO = 0.065;
    private static final double SMALL_DOT_WIDTH_RATIO = 0.03;
    private static final double LARGE_DOT_WIDTH_RATIO = 0.05;
    private static final double DOT_CENTER_RATIO = 0.95; // 1 = on clock's bound
    private static final double LOGO_HEIGHT_RATIO = 0.2;
    private static final double LOGO_WIDTH_RATIO = 0.45;
    private static final double DIGITAL_CLOCK_HEIGHT_RATIO = 0.18;
    private static final double DIGITAL_CLOCK_WIDTH_RATIO = 0.55;

    /**
     * -1 means no border. Any other value enables it, and the inset is then always BORDER_WIDTH
     * whatever the value.
     */
    private int bevel = -1;
    private Color borderColor;
    private DigitalClock internalClock;

    /**
     * Pixels the face is inset on each side when the border is enabled, which is also the width of
     * the visible border ring.
     */
    private static final int BORDER_WIDTH = 2;

    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * Face area inside the border. It equals the full component bounds when the border is off.
     */
    private Rectangle insideBound = new Rectangle();
    private Rectangle logoBound = new Rectangle();
    /**
     * One rectangle per second, with index 0 at the top and the rest going clockwise. The entries
     * are null until calcBounds first runs.
     */
    private Rectangle[] dotBounds = new Rectangle[SECONDS_PER_MINUTE];
    /**
     * Label rectangles, where index i holds the label 5 * i.
     */
    private Rectangle[] labelBounds = new Rectangle[12];

    /**
     * Lit and unlit dot colours. The unlit one is a darker shade of the second colour.
     */
    private Color dotOnColor;
    private Color dotOffColor;
    private Color digitalColor;

    /**
     * Last second drawn on screen and last second received. -1 means no dot is lit, and
     * incremental painting closes the gap between the two.
     */
    private int displayedSecond = -1;
    private int currentSecond = -1;

    /**
     * Size-50 font that calcBounds scales the label font from. The component's own font is
     * overwritten with that scaled font.
     */
    private Font referenceFont;

    //LOGO
    private String logoPath = DEFAULT_LOGO_PATH;
    /**
     * May be null. createBackImage then retries loading from logoPath and skips the logo while the
     * image is still null.
     */
    private BufferedImage logoImage;

    //Background
    private BufferedImage backgroundImage;

    /**
     * Set by every change that alters the cached face image, and cleared by createBackImage when
     * it rebuilds.
     */
    private boolean recreateBGImage = true;

    private boolean borderAntiAliased = true;

    /**
     * Constructor.
     */
    public ComboClock() {
        // Loads the default logo before initGUI. setLogo later replaces both the path and the
        // image.
        logoImage = ImageUtil.getImage(DEFAULT_LOGO_PATH);
        initGUI();
    }

    private void initGUI() {
        // With no layout manager, the digital clock's bounds are set directly in calcBounds.
        setLayout(null);

        // Created before the setters below run, because setMinuteHourColor forwards to it without
        // a null check.
        internalClock = new DigitalClock();
        add(internalClock);

        setScaleColor(Color.white);
        setBackground(Color.black);
        setSecondColor(Color.red);
        setMinuteHourColor(Color.red);
        // Sets referenceFont, which calcBounds needs before the first layout.
        setFont(new Font("Digital", Font.PLAIN, 50));
    }

    /**
     * Updates only the dots that changed since the last paint. Counting forward, e.g. shown 10 and
     * now 12, the first loop fills 10 to 12 in the lit colour. After the minute wraps, e.g. shown
     * 59 and now 3, the first loop is empty and the second repaints 4 to 59 unlit. Index -1 is
     * skipped, so the starting state needs no special case.
     */
    public void paintComponentIncrementally(Graphics g) {
        g.setColor(dotOnColor);
        for (int i = displayedSecond; i <= currentSecond; i++) {
            if (i != -1) {
                g.fillRect(dotBounds[i].x, dotBounds[i].y,
                        dotBounds[i].width, dotBounds[i].height);
            }
        }

        g.setColor(dotOffColor);
        for (int i = currentSecond + 1; i <= displayedSecond; i++) {
            if (i != -1) {
                g.fillRect(dotBounds[i].x, dotBounds[i].y,
                        dotBounds[i].width, dotBounds[i].height);
            }
        }

        // Records what is now on screen, so the next call starts from here.
        displayedSecond = currentSecond;
    }

    /**
     * Draws the cached face, then lights dots 0 to currentSecond over their unlit copies, so the
     * result does not depend on what was on screen before.
     */
    protected void paintComponentCompletely(Graphics g) {
        // Rebuilds the cached image only if it is flagged and the component has a size.
        createBackImage();

        // With alpha in use, the clip is narrowed to the elliptical face so the corners of the
        // square image are not painted.
        if (TransparencyHelper.useAlpha()) {
            Shape currentClip = g.getClip();
            Area newClip = new Area(new Ellipse2D.Float(0, 0, getWidth(), getHeight()));
            newClip.intersect(new Area(currentClip));
            g.setClip(newClip);
        }

        g.drawImage(backgroundImage, 0, 0, null);

        g.setColor(getSecondColor());
        // A currentSecond of -1 lights nothing.
        for (int i = 0; i <= currentSecond; i++) {
            g.fillRect(dotBounds[i].x, dotBounds[i].y, dotBounds[i].width, dotBounds[i].height);
        }
        displayedSecond = currentSecond;

        //digital clock bound
        g.setColor(getBorderColor());
        // The -1 offsets and +1 sizes put the one-pixel outline just outside the child. For
        // example, a child at x 69 with width 162 gets an outline running from 68 to 231.
        g.drawRect(internalClock.getX() - 1, internalClock.getY() - 1,
                internalClock.getWidth() + 1, internalClock.getHeight() + 1);

    }

    /**
     * Paints the body, border and children in Swing's usual order into the given graphics.
     */
    public void paintNonClippableArea(Graphics g) {
        paintComponent(g);
        paintBorder(g);
        paintChildren(g);
    }

    /**
     * Maps a position on a 60-step dial to an angle in screen coordinates, where y grows downward:
     * 0 gives -π/2 (top), 15 gives 0 (right), 30 gives π/2 (bottom) and 45 gives π (left). The
     * modulo wraps values of 60 and above.
     */
    private double minutesToRadian(final int minutes) {
        int newMinutes = minutes % 60;
        return (newMinutes - 15) * Math.PI / 30;
    }

    /**
     * A missing or fully transparent background counts as a non-clippable area. Any alpha above 0
     * does not.
     */
    @Override
    public boolean hasNonClippableArea() {
        if (getBackground() == null || (getBackground().getAlpha() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the face ellipse in parent coordinates, via getX and getY, only when the background
     * has some opacity, matching hasNonClippableArea.
     */
    @Override
    public Shape getOpaqueShape() {
        if (getBackground() == null || (getBackground().getAlpha() == 0)) {
            return null;
        } else {
            return new Ellipse2D.Float(getX(), getY(), getWidth(), getHeight());
        }
    }

    /**
     * Better opaque information telling Java that it doesn't have to call paint on its parent.
     *
     * @return {@code false}
     */
    public boolean isOpaque() {
        return false;
    }

    /**
     * Passes the level to the child, then runs the current background and border colour through
     * their setters again so they are recomputed with the new level.
     */
    public void setTransparency(int iTransparency) {
        super.setTransparency(iTransparency);

        internalClock.setTransparency(iTransparency);

        // update background
        Color background = getBackground();
        setBackground(background);

        Color colorBorder = getBorderColor();
        setBorderColor(colorBorder);
    }

    public int getBevel() {
        return bevel;
    }

    /**
     * An equal value does nothing. Any change reruns calcBounds, which also flags the face for
     * rebuild.
     */
    public void setBevel(int bevel) {
        if (this.bevel != bevel) {
            this.bevel = bevel;
            calcBounds();
        }
    }

    /**
     * Stored with the current transparency applied. The border ring is drawn into the cached
     * image, hence the rebuild.
     */
    public void setBorderColor(final Color borderColor) {
        this.borderColor = TransparencyHelper.computeTransparency(borderColor, getTransparency());
        recreateBGImage = true;
        fullRepaint();
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public boolean isBorderEnabled() {
        return (bevel != -1);
    }

    /**
     * Does not flag a rebuild, so the setting shows only at the next rebuild that some other
     * change triggers.
     */
    public void setBorderAntiAliased(final boolean isAntiAliased) {
        borderAntiAliased = isAntiAliased;
    }

    public boolean isBorderAntiAliased() {
        return borderAntiAliased;
    }


    /**
     * The date settings and the 12-hour setting below live only in the child clock.
     */
    public boolean isShowDate() {
        return internalClock.isShowDate();
    }

    public void setShowDate(boolean showDate) {
        internalClock.setShowDate(showDate);
    }

    public DateFormatEnum getDateFormat() {
        return internalClock.getDateFormat();
    }

    public void setDateFormat(DateFormatEnum aDateFormatEnum) {
        internalClock.setDateFormat(aDateFormatEnum);
    }

    /**
     * Records the second for the dot ring and asks for a repaint, then forwards the full time to
     * the child. The calendar must not be null, because its SECOND field is read first.
     */
    public void setCalendar(Calendar calendar) {
        int sec = calendar.get(Calendar.SECOND);
        if (sec != currentSecond) {
            currentSecond = sec;
        }

        repaint();
        internalClock.setCalendar(calendar);
    }

    public void set12HourFormat(boolean is12HourFormat) {
        internalClock.set12HourFormat(is12HourFormat);
    }

    public boolean is12HourFormat() {
        return internalClock.is12HourFormat();
    }

    /**
     * A new mode reaches the child too and flags the face for rebuild and a full repaint. The same
     * mode is ignored.
     */
    public void setTransparencyMode(Widget.TransparencyMode flag) {
        if (flag != getTransparencyMode()) {
            super.setTransparencyMode(flag);
            internalClock.setTransparencyMode(flag);
            recreateBGImage = true;
            fullRepaint();
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        // This size-50 copy is the base that calcBounds scales from. The font must not be null.
        referenceFont = font.deriveFont(50f);
        // setBounds returns early on unchanged bounds, so the layout is redone here.
        if (getWidth() != 0 && getHeight() != 0) {
            calcBounds();
        }
    }

    /**
     * The comparison happens after transparency is applied, so a colour that maps to the current
     * background causes no rebuild.
     */
    public void setBackground(final Color bg) {
        Color transparent = TransparencyHelper.computeTransparency(bg, getTransparency());

        if (getBackground() != null
                && (getBackground().equals(transparent))) {
            return;
        }

        super.setBackground(transparent);

        // internalClock is null until initGUI creates it, so the child is updated only once it
        // exists.
        if (internalClock != null) {
            internalClock.setBackground(transparent);
        }
        recreateBGImage = true;
        fullRepaint();
    }

    /**
     * The child alone uses this colour, so no face rebuild is flagged.
     */
    public void setMinuteHourColor(Color color) {
        digitalColor = TransparencyHelper.computeTransparency(color, 0);
        internalClock.setMinuteHourColor(digitalColor);
        fullRepaint();
    }

    public Color getMinuteHourColor() {
        return digitalColor;
    }

    /**
     * The scale colour is stored as the foreground and used for the labels drawn into the face
     * image.
     */
    public void setScaleColor(final Color color) {
        Color transparent = TransparencyHelper.computeTransparency(color, 0);
        if (getScaleColor() != null
                && (getScaleColor().equals(transparent))) {
            return;
        }

        setForeground(transparent);
        recreateBGImage = true;
        fullRepaint();

    }

    public Color getScaleColor() {
        return getForeground();
    }

    public void setSecondColor(final Color color) {
        Color newColor = TransparencyHelper.computeTransparency(color, 0);
        if (dotOnColor != null
                && (dotOnColor.equals(newColor))) {
            return;
        }

        dotOnColor = newColor;
        // The unlit shade is derived from the raw argument. Both colours feed the cached image or
        // the lit overlay, hence the rebuild.
        dotOffColor = TransparencyHelper.computeTransparency(GraphicsHelper.darkerColor(color), 0);
        recreateBGImage = true;
        fullRepaint();
    }

    public Color getSecondColor() {
        return dotOnColor;
    }

    /**
     * Loads the image at once. If that gives null, createBackImage tries again during later
     * rebuilds.
     */
    public void setLogo(final String path) {
        // keep logo path
        logoPath = path;
        // create the corresponding image
        logoImage = ImageUtil.getImage(logoPath);
        recreateBGImage = true;
        fullRepaint();
    }

    public String getLogo() {
        return logoPath;
    }

    /**
     * Redraws the face image in layers: border oval, inner background oval, logo, optional
     * transparency encoding, labels, then every dot unlit. A zero width or height skips the
     * rebuild and leaves the flag set, since an ARGB image needs a positive size.
     */
    private void createBackImage() {
        if (!recreateBGImage
                || getWidth() == 0
                || getHeight() == 0) {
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


        if (isBorderEnabled()) {
            Color opaqueBorder = TransparencyHelper.computeTransparency(getBorderColor(), 0);
            g.setColor(opaqueBorder);
            // This full oval in the border colour is then covered by the inset background oval,
            // leaving a ring BORDER_WIDTH wide.
            g.fillOval(0, 0, getWidth(), getHeight());
        }

        Color backBorder = TransparencyHelper.computeTransparency(getBackground(), 0);
        g.setColor(backBorder);
        g.fillOval(insideBound.x, insideBound.y, insideBound.width, insideBound.height);

        if (logoImage == null && logoPath != null) {
            logoImage = ImageUtil.getImage(logoPath);
        }

        if (logoImage != null) {
            // calculate the best scale for the logo
            // calculate the ratio of width and height of the clock bound: wClock/hClock
            double clockRatio = ((double) getWidth()) / ((double) getHeight());

            // corrected logo width and height, to match the clock bound's dimension ratio
            int logoCorrectedWidth = logoImage.getWidth();
            int logoCorrectedHeight = logoImage.getHeight();
            // if ratio = wClock/hClock > 1, then we will correct the width;
            // otherwise the height by scaling down both width and height of the logoImage
            if (clockRatio > 1) {
                // For example, a clock twice as wide as it is tall doubles the logo width before
                // fitting, so the logo widens along with the elliptical face.
                logoCorrectedWidth = (int) (logoCorrectedWidth * clockRatio);
            } else {
                logoCorrectedHeight = (int) (logoCorrectedHeight / clockRatio);
            }

            // Example: a 300 by 300 clock with a border gives logoBound 133 by 59 and clockRatio
            // 1. A 100 by 50 logo then gives ratioX 1.33 and ratioY 1.18, so it is drawn 118 by 59
            // at an x offset of 7 inside logoBound.
            double ratioX = logoBound.getWidth() / logoCorrectedWidth;
            double ratioY = logoBound.getHeight() / logoCorrectedHeight;
            double ratio = Math.min(ratioX, ratioY);

            // the more fitting logo width...
            int logoWidth = (int) (logoCorrectedWidth * ratio);
            // ... and height
            int logoHeight = (int) (logoCorrectedHeight * ratio);

            int logoX = logoBound.x + ((logoBound.width - logoWidth) / 2);
            int logoY = logoBound.y + ((logoBound.height - logoHeight) / 2);
            // Quality rendering is used only for the scaled draw, and the default is restored
            // afterwards.
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(logoImage, logoX, logoY, logoX + logoWidth, logoY + logoHeight,
                    0, 0, logoImage.getWidth(), logoImage.getHeight(), this);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
        }

        // Labels and unlit dots are drawn after this step, so the encoding touches only the
        // border, face and logo.
        if (shouldApplyTransparency()) {
            TransparencyHelper.encodeTransparencyFromAlpha(backgroundImage, getTransparency());
        }

        //draw labels
        Font font = getFont();
        Color front = getScaleColor();
        Color labelBackColor = getBackground();
        // With alpha in use, the text images get no background colour.
        if (TransparencyHelper.useAlpha()) {
            labelBackColor = null;
        }

        for (int i = 0; i < labelBounds.length; i++) {
            String label = String.valueOf(5 * i);
            BufferedImage labelImg =
                    GraphicsHelper.createTextImage(labelBounds[i].width, labelBounds[i].height, font,
                            false, label, GraphicsHelper.CENTERED, labelBackColor, front, getTransparency(), null);
            g.drawImage(labelImg, labelBounds[i].x, labelBounds[i].y, null);
        }

        //draw dots
        g.setColor(dotOffColor);
        // All 60 dots go into the image unlit, and paint draws the lit ones on top.
        for (final Rectangle element : dotBounds) {
            g.fillRect(element.x, element.y, element.width, element.height);
        }

        g.dispose();
    }

    /**
     * Skips identical bounds and stores absolute sizes. Layout is skipped when either requested
     * size is 0.
     */
    public void setBounds(int x, int y, int width, int height) {
        Rectangle bounds = super.getBounds();

        if (bounds != null
                && (bounds.x == x && bounds.y == y
                && bounds.width == width && bounds.height == height)) {
            return;
        }

        super.setBounds(x, y, Math.abs(width), Math.abs(height));

        if (width == 0 || height == 0) {
            return;
        }

        calcBounds();
    }

    /**
     * Lays out everything from the current size and border: inside bound, centred digital clock,
     * logo above it, 60 dot rectangles, label font and 12 label rectangles, then flags a rebuild.
     * For 300 by 300 with a border, insideBound is 2,2,296,296 and the digital clock is 162 by 53
     * at 69,123.
     */
    private void calcBounds() {
        insideBound.x = 0;
        insideBound.y = 0;
        insideBound.width = getWidth();
        insideBound.height = getHeight();

        if (isBorderEnabled()) {
            insideBound.x += BORDER_WIDTH;
            insideBound.y += BORDER_WIDTH;
            insideBound.width -= BORDER_WIDTH * 2;
            insideBound.height -= BORDER_WIDTH * 2;
        }

        int clockWidth = (int) (insideBound.width * DIGITAL_CLOCK_WIDTH_RATIO);
        int clockHeight = (int) (insideBound.height * DIGITAL_CLOCK_HEIGHT_RATIO);
        int clockX = insideBound.x + ((insideBound.width - clockWidth) / 2);
        int clockY = insideBound.y + ((insideBound.height - clockHeight) / 2);

        internalClock.setBounds(clockX, clockY, clockWidth, clockHeight);

        logoBound.width = (int) (insideBound.width * LOGO_WIDTH_RATIO);
        logoBound.x = insideBound.x + ((insideBound.width - logoBound.width) / 2);
        logoBound.height = (int) (insideBound.height * LOGO_HEIGHT_RATIO);
        // The logo ends one pixel above the digital clock, leaving the outline row at clockY - 1
        // free, e.g. y = 123 - 59 - 1 = 63.
        logoBound.y = clockY - logoBound.height - 1;

        // radius
        int rx = insideBound.width / 2;
        int ry = insideBound.height / 2;
        for (int i = 0; i < dotBounds.length; i++) {
            double centerX = (DOT_CENTER_RATIO * rx * Math.cos(minutesToRadian(i))) + (insideBound.width / 2) + insideBound.x;
            double centerY = (DOT_CENTER_RATIO * ry * Math.sin(minutesToRadian(i))) + (insideBound.height / 2) + insideBound.y;

            // Every fifth dot is large. For i = 0 with rx 148, the centre is 150, 9.4 and the size
            // is 1 + 0.05 * 148 = 8.4. The +0.5 rounds the corner, giving the rectangle 146,5,8,8.
            double ratio = (i % 5 == 0) ? LARGE_DOT_WIDTH_RATIO : SMALL_DOT_WIDTH_RATIO;
            double dotWidth = 1 + ratio * rx;
            double dotHeight = 1 + ratio * ry;

            // positionate dot rectangle by center
            dotBounds[i] = new Rectangle((int) (centerX - dotWidth / 2 + 0.5), (int) (centerY - dotHeight / 2 + 0.5),
                    (int) dotWidth, (int) dotHeight);
        }

        // The label height is 6.5% of the smaller side, e.g. 19 for 296. The reference font is
        // scaled by that height over the height of "00".
        int labelHeight = (int) (LABEL_RATIO * Math.min(insideBound.width, insideBound.height));

        String pattern = "00";
        Rectangle patternBound = GraphicsHelper.getTextBounds(referenceFont, pattern);
        double ratio = labelHeight / patternBound.getHeight();
        float newSize = (float) (referenceFont.getSize2D() * ratio);
        Font font = referenceFont.deriveFont(newSize);
        font = FontUtil.improveFontReadability(font, 0, null);
        // Uses super.setFont rather than setFont, because setFont would reset referenceFont and
        // call calcBounds again without end.
        super.setFont(font);

        for (int i = 0; i < labelBounds.length; i++) {
            // Labels sit at 0.8 of the radius, each centred on its own text bounds.
            int centerX = (int) (LABEL_DISTANCE_RATIO * rx * Math.cos(minutesToRadian(5 * i))) + (insideBound.width / 2) + insideBound.x;
            int centerY = (int) (LABEL_DISTANCE_RATIO * ry * Math.sin(minutesToRadian(5 * i))) + (insideBound.height / 2) + insideBound.y;

            String value = String.valueOf(5 * i);
            Rectangle textBounds = GraphicsHelper.getTextBounds(font, value);
            int width = textBounds.width;
            int height = textBounds.height;
            // positionate label rectangle by center
            labelBounds[i] = new Rectangle(centerX - (width / 2), centerY - (height / 2), width, height);
        }

        recreateBGImage = true;
        fullRepaint();
    }


    /**
     * Demo with three clocks that use different borders, colours and transparency, click actions,
     * and a loop that feeds the current time every second.
     */
    public static void main(String[] args) {


        // Set before any clock is created, so locale-based lookups made afterwards use US English.
        Locale.setDefault(Locale.US);

        RiverdanceRepaintManager riverdance = new RiverdanceRepaintManager();
        // Installs the Riverdance manager for Swing repaints and turns off double buffering.
        RepaintManager.setCurrentManager(riverdance);
        RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);


        GraphicsDevice device =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

        final GraphicsConfiguration gc =
                TransparencyHelper.getCompatibleGraphicsConfiguration(device);

        JFrame frame =
                new JFrame("Combo Clock component test", gc);

        TransparencyHelper.configureWindow(frame);

        final Container pane = frame.getContentPane();

        final Clock clock = new ComboClock();
        clock.setBackground(Color.black);
        clock.setMinuteHourColor(Color.red);
        clock.setBevel(1);
        clock.setScaleColor(Color.orange);
        clock.setBorderColor(Color.pink);
        ((JComponent) clock).setBounds(10, 10, 300, 300);
        clock.setTransparency(10);

        final Clock clock2 = new ComboClock();
        clock2.setBackground(Color.gray);
        clock2.setMinuteHourColor(Color.red);
        clock2.setSecondColor(Color.green);
        clock2.setBevel(0);
        clock2.setBorderColor(Color.blue);
        ((JComponent) clock2).setBounds(310, 10, 150, 150);
        clock2.setTransparency(70);

        final Clock clock3 = new ComboClock();
        clock3.setBackground(Color.gray);
        clock3.setMinuteHourColor(Color.green);
        clock3.setSecondColor(Color.red);
        clock3.setBevel(-1);
        ((JComponent) clock3).setBounds(370, 150, 200, 200);
        clock3.setTransparency(50);

        // Left click toggles between IGNORE and HANDLE_FREE. Middle click picks random colours.
        // Any other click toggles 12-hour mode, or with Ctrl held cycles the bevel from -1 to 1 to
        // 0 and back to -1.
        MouseAdapter adapt = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    ComboClock clock = (ComboClock) e.getComponent();
                    clock.setTransparencyMode(
                            clock.getTransparencyMode() == Widget.TransparencyMode.IGNORE
                                    ? Widget.TransparencyMode.HANDLE_FREE
                                    : Widget.TransparencyMode.IGNORE);
                } else if (e.getButton() == MouseEvent.BUTTON2) {
                    ComboClock clock = (ComboClock) e.getComponent();
                    // A random value masked to 24 bits gives an opaque random RGB colour.
                    clock.setBackground(new Color(((int) (Math.random() * Integer.MAX_VALUE)) & 0xffffff));
                    clock.setMinuteHourColor(new Color(((int) (Math.random() * Integer.MAX_VALUE)) & 0xffffff));
                    clock.setSecondColor(new Color(((int) (Math.random() * Integer.MAX_VALUE)) & 0xffffff));
                    clock.setScaleColor(new Color(((int) (Math.random() * Integer.MAX_VALUE)) & 0xffffff));
                } else if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != InputEvent.CTRL_DOWN_MASK) {
                    Clock clock = (Clock) e.getComponent();
                    clock.set12HourFormat(!clock.is12HourFormat());
                } else {
                    Clock clock = (Clock) e.getComponent();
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
                    }
                }
            }
        };
        ((JComponent) clock).addMouseListener(adapt);
        ((JComponent) clock2).addMouseListener(adapt);
        ((JComponent) clock3).addMouseListener(adapt);


        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pane.setLayout(null);
        pane.setBackground(Color.lightGray);

        final JPanel panel = new JPanel(null);
        panel.setOpaque(false);
        // The index sets the z-order, and index 0 is drawn on top.
        panel.add((JComponent) clock, 0);
        panel.add((JComponent) clock2, 1);
        panel.add((JComponent) clock3, 2);

        panel.setBounds(50, 50, 800, 600);
        panel.setBackground(Color.lightGray);

        pane.add(panel);
        frame.setSize(new Dimension(640, 480));

        riverdance.createComponentRegionStack(pane);

        ((ComboClock) clock).setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
        ((ComboClock) clock2).setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
        ((ComboClock) clock3).setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
        frame.setVisible(true);

        // Sends the same Calendar to all three clocks about once a second, forever. An interrupt
        // is only printed.
        while (true) {
            final Calendar cal = Calendar.getInstance();
            clock.setCalendar(cal);
            clock2.setCalendar(cal);
            clock3.setCalendar(cal);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
