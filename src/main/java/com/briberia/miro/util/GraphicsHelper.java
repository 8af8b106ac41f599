package com.briberia.miro.util;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.video.subtitling.IndexColorModelCache;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers for various graphical/Java2D operations.
 */
public class GraphicsHelper {
    private final static Log log = LogFactory.getLog(GraphicsHelper.class);

    /**
     * Keeps 30% of each channel. Example: (200,100,50) becomes (60,30,15).
     */
    private static final float DARK_FACTOR = 0.3f;

    /**
     * Alignment codes accepted by createTextImage; any other value makes it throw.
     */
    public static final int LEFT = 100;
    public static final int RIGHT = 101;
    public static final int CENTERED = 102;
    /** alphaChannel = 0 (fully transparent) */
    public static Color ALPHA_TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    /**
     * Scrap context shared by the font-only overloads. It only supplies a font render context.
     */
    private static BufferedImage sExtendImage = new BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB);
    private static Graphics2D sExtendGraphics = sExtendImage.createGraphics();


    /**
     * Return a darker version of similar color (DARK_FACTOR = 30%).
     *
     * @param color color to darken
     * @return the new darker color or null if param color is null.
     */
    public static Color darkerColor(Color color) {
        if (color == null) {
            return null;
        }
        int R = (int) (color.getRed() * DARK_FACTOR);
        int G = (int) (color.getGreen() * DARK_FACTOR);
        int B = (int) (color.getBlue() * DARK_FACTOR);

        return new Color(R, G, B);
    }

    //=======================================================================================
    // TEXT UTILS

    /** Return text bounds for the font.
     *  Uses an internal scrap graphics context for the computation.
     *  @param font the font to compute the bounds for
     *  @param text the string to use 
     */
    public static Rectangle2D getTextExtend(Font font, String text) {
        return getTextExtend(sExtendGraphics, font, text);
    }

    /**
     * Return the bounding rectangle of the text with provided font.
     * also use getTextExtend(...) methods useful to get CENTERED or RIGHT aligned text
     *
     * @param g    the graphics providing the font render context
     * @param font the font
     * @param text the text
     * @return a Rectangle with the text bounds or an empty Rectangle if g, font or text is null or text is empty.
     */
    public static Rectangle2D getTextExtend(Graphics2D g, Font font, String text) {
        // Null input or empty text gives an empty Rectangle at the origin, not null.
        if (g == null || font == null || StringUtils.isEmpty(text)) {
            return new Rectangle();
        } else {
            // On AXO the layout is measured twice and the second result is kept. A warning is
            // logged when the two widths differ.
            if (NativeInfo.isAXO()) {
                // on AXO the bounds are computed twice and the second result is kept
                Rectangle2D rect1 = new TextLayout(text, font, g.getFontRenderContext()).getBounds();
                Rectangle2D rect2 = new TextLayout(text, font, g.getFontRenderContext()).getBounds();
                if (rect1.getWidth() != rect2.getWidth()) {
                    log.warn("We had a computation error, but we fixed it: " + rect1.getWidth() + " instead of " + rect2.getWidth());
                }
                return rect2;
            } else {
                return new TextLayout(text, font, g.getFontRenderContext()).getBounds();
            }
        }
    }


    public static Rectangle getTextBounds(Graphics2D graphics, Font font, String text) {
        // Rounds outward to whole pixels. Example: x=0.4, width=10.2 becomes x=0, width=11.
        return getTextExtend(graphics, font, text).getBounds();
    }

    public static Rectangle getTextBounds(Font font, String text) {
        return getTextBounds(sExtendGraphics, font, text);
    }

    public static Shape getTextShape(Font font, String text) {
        // Unlike getTextExtend, null or empty input gives null here.
        if ((font == null) || (text == null) || (text.length() == 0)) {
            return null;
        }
        GlyphVector gv = font.createGlyphVector(sExtendGraphics.getFontRenderContext(), text);
        return gv.getOutline();
    }

    public static Shape getTextShape(Font font, String text, float x, float y) {
        if ((font == null) || (text == null) || (text.length() == 0)) {
            return null;
        }
        GlyphVector gv = font.createGlyphVector(sExtendGraphics.getFontRenderContext(), text);
        // The outline is placed so the baseline origin sits at (x, y).
        return gv.getOutline(x, y);
    }

    /**
     * Create an image representing a string.
     *
     * @param width                 the width of final image
     * @param height                the height of final image
     * @param font                  to use to draw final text
     * @param autoFit               true if font size must automatically be set
     * @param text                  string to draw
     * @param alignement            CENTERED, LEFT or RIGHT constant
     * @param backColor             the background color; if null make it transparent
     * @param frontColor            the text color
     * @param backTransparency      the percent of transparency; a null backColor is fully transparent
     * @param baselineReferenceText text used for vertical centering; if empty the text itself is used
     * @return a BufferedImage of the desired text, or null if font, text or frontColor is null or a dimension is not positive
     * @throws IllegalArgumentException if alignment is not valid !
     */
    public static BufferedImage createTextImage(int width, int height, Font font, boolean autoFit,
                                                String text, int alignement,
                                                Color backColor, Color frontColor, int backTransparency,
                                                String baselineReferenceText) {
        if (font == null || text == null || frontColor == null) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            return null;
        }

        if (backColor == null) {
            backColor = ALPHA_TRANSPARENT_COLOR;
            backTransparency = 100;
        }

        // An indexed image built from a cached palette for these colors and this transparency.
        // Pixels are limited to the palette's colors.
        IndexColorModel colorModel = IndexColorModelCache.getInstance().getIndexColorModel(backColor, frontColor, backTransparency);
        BufferedImage bufferImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, colorModel);

        Font usedFont = font;
        // A zero-size font would measure as empty, so it is raised to 1.
        if (font.getSize2D() == 0) {
            // avoid size 0 fonts
            usedFont = font.deriveFont(1f);
        }
        Graphics2D g = (Graphics2D) bufferImage.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        // Picks the largest size within width x height, then runs a readability pass that touches
        // no graphics.
        if (autoFit) {
            g.setFont(usedFont);
            FontUtil.setMaxFont(g, text, usedFont.getFontName(), usedFont.getStyle(), width, height);
            usedFont = FontUtil.improveFontReadability(g.getFont(), width, text);
        }
        g.setFont(usedFont);
        // Antialiasing is switched on before the readability pass so that pass can turn it off
        // again for sizes below 18.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontUtil.improveFontReadability(g, width, text);
        usedFont = g.getFont(); // this returns the improved font

        // right align the text on digital instead of centering it
        if (StringUtils.equals(font.getFamily(), FontUtil.DIGITAL_FONT_FAMILY_NAME) && alignement == CENTERED) {
            alignement = RIGHT;
        }

        Rectangle2D usedBounds = GraphicsHelper.getTextExtend(g, usedFont, text);
        //
        // xshift
        double xShift;
        switch (alignement) {
            case LEFT:
                xShift = 0;
                break;
            case RIGHT:
                // Goes negative when the text is wider than the image, so the start of the text is
                // cut off.
                xShift = width - usedBounds.getWidth();
                break;
            case CENTERED:
                xShift = (width - usedBounds.getWidth()) / 2.0;
                break;
            default:
                throw new IllegalArgumentException("The alignment must be one of LEFT, RIGHT or CENTERED!");
        }
        // Subtracting the bounds' x makes the ink, not the origin, start at xShift. Example: width
        // 100, text 60 wide with x=2, centered: xShift=20, so x=18.
        int x = (int) Math.round(xShift - usedBounds.getX()); // usedBounds.getX() may not always be 0 (italic offset for instance)

        // Calculate y position: the text bounds (or the reference text bounds) are centered vertically.
        Rectangle2D baseLineTextBounds = usedBounds;
        if (!StringUtils.isEmpty(baselineReferenceText)) {
            baseLineTextBounds = GraphicsHelper.getTextExtend(g, usedFont, baselineReferenceText);
        }
        // Bounds y is negative above the baseline. Example: height 24, y=-10, bounds height 12
        // gives 10+6=16. A shared reference text gives different strings the same baseline.
        int y = (int) Math.round(-baseLineTextBounds.getY() + (height - baseLineTextBounds.getHeight()) / 2.0);

        // A null backColor was replaced by the fully transparent color above.
        g.setColor(backColor);
        g.fillRect(0, 0, width, height);
        g.setColor(frontColor);
        //
        // Finally draw the text !
        //
        g.drawString(text, x, y);
        bufferImage.flush();
        g.dispose();
        return bufferImage;
    }

    /**
     * Demo that shows the same text at transparency levels from 100 down to 0.
     */
    public static void main(String[] args) {
        GraphicsDevice defaultScreenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        GraphicsConfiguration gc = TransparencyHelper.getCompatibleGraphicsConfiguration(defaultScreenDevice);
        final JFrame frame = new JFrame(gc);
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().setBackground(new Color(1, 1, 1));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(301, 450);

        frame.addMouseMotionListener(new MouseMotionAdapter() {
            // -1 means no previous drag point, so the first drag event only records the position.
            int x = -1, y = -1;

            @Override
            public void mouseDragged(MouseEvent e) {
                int tx = frame.getX() + e.getX();
                int ty = frame.getY() + e.getY();

                if (x != -1)
                    frame.setLocation(frame.getX() + (frame.getX() + e.getX() - x), frame.getY() + (frame.getY() + e.getY() - y));
                x = tx;
                y = ty;
            }
        });

        frame.setUndecorated(true);
        TransparencyHelper.configureWindow(frame);

        Font f = new Font("Verdana", Font.PLAIN, 10);

        int w = 301;
        int h = 24;
        Color bgColor = Color.BLACK;
        Color fgColor = Color.WHITE;

        BufferedImage img = createTextImage(w, h, f, true, "100% transp.", CENTERED, bgColor, fgColor, 100, null);
        BufferedImage img2 = createTextImage(w, h, f, true, "90% transp.", CENTERED, bgColor, fgColor, 90, null);
        BufferedImage img3 = createTextImage(w, h, f, true, "80% transp.", CENTERED, bgColor, fgColor, 80, null);
        BufferedImage img4 = createTextImage(w, h, f, true, "70% transp.", CENTERED, bgColor, fgColor, 70, null);
        BufferedImage img5 = createTextImage(w, h, f, true, "60% transp.", CENTERED, bgColor, fgColor, 60, null);
        BufferedImage img6 = createTextImage(w, h, f, true, "50% transp.", CENTERED, bgColor, fgColor, 50, null);
        BufferedImage img7 = createTextImage(w, h, f, true, "40% transp.", CENTERED, bgColor, fgColor, 40, null);
        BufferedImage img8 = createTextImage(w, h, f, true, "30% transp.", CENTERED, bgColor, fgColor, 30, null);
        BufferedImage img9 = createTextImage(w, h, f, true, "20% transp.", CENTERED, bgColor, fgColor, 20, null);
        BufferedImage img10 = createTextImage(w, h, f, true, "10% transp.", CENTERED, bgColor, fgColor, 10, null);
        BufferedImage img11 = createTextImage(w, h, f, true, "0% transp.", CENTERED, bgColor, fgColor, 0, null);

        JLabel label = new JLabel(new ImageIcon(img));
        frame.getContentPane().add(label);
        JLabel label2 = new JLabel(new ImageIcon(img2));
        frame.getContentPane().add(label2);
        JLabel label3 = new JLabel(new ImageIcon(img3));
        frame.getContentPane().add(label3);
        JLabel label4 = new JLabel(new ImageIcon(img4));
        frame.getContentPane().add(label4);
        JLabel label5 = new JLabel(new ImageIcon(img5));
        frame.getContentPane().add(label5);
        JLabel label6 = new JLabel(new ImageIcon(img6));
        frame.getContentPane().add(label6);
        JLabel label7 = new JLabel(new ImageIcon(img7));
        frame.getContentPane().add(label7);
        JLabel label8 = new JLabel(new ImageIcon(img8));
        frame.getContentPane().add(label8);
        JLabel label9 = new JLabel(new ImageIcon(img9));
        frame.getContentPane().add(label9);
        JLabel label10 = new JLabel(new ImageIcon(img10));
        frame.getContentPane().add(label10);
        JLabel label11 = new JLabel(new ImageIcon(img11));
        frame.getContentPane().add(label11);

        frame.setVisible(true);
    }

}
