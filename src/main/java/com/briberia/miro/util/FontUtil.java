package com.briberia.miro.util;

import com.briberia.commons.lang.NativeInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Useful font functions.
 */
public final class FontUtil {
    private static Log log = LogFactory.getLog(FontUtil.class);
    /**
     * Read once when the class loads, so setting the property later has no effect.
     * Boolean.getBoolean is true only when the property equals "true", ignoring case.
     */
    private static boolean XEDIT_IS_RUNNING = Boolean.getBoolean("com.briberia.medit.isRunning");

    // special bitmap fonts used for small sizes
    public static final Font BITMAP_FONT_9 = new Font("Volter (Goldfish)", Font.PLAIN, 9);
    public static final Font BITMAP_FONT_8 = new Font("uni 05_53", Font.PLAIN, 8);
    // -- constants
    private static final int MINIMUM_FONT_SIZE = 8;
    private static final int MINIMUM_ANTIALIASED_FONT_SIZE = 18;
    private static final int MINIMUM_DIGITAL_FONT_SIZE = 19;

    // useful font families
    //
    public static final String DIALOG_FONT_FAMILY_NAME = Font.DIALOG;
    public static final String DIGITAL_FONT_FAMILY_NAME = "Digital";
    public static final String SERIF_FONT_FAMILY_NAME = Font.SERIF;
    public static final String MONOSPACED_FONT_FAMILY_NAME = Font.MONOSPACED;

    // Be careful, this is a reused buffered image.
    // It's just a scrap space used to get a default font render context when no graphics is provided.
    //
    private static BufferedImage defaultGraphicsContextBufferedImage = new BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB);
    /**
     * Shared scrap context, used only to read a font render context when no graphics is given. It
     * is never disposed and keeps its default hints, so sizing with it depends only on font and
     * text.
     */
    private static Graphics2D defaultGraphicsContext = defaultGraphicsContextBufferedImage.createGraphics();

    /**
     * Return the text layout for the specified font and text.
     * "A TextLayout is an immutable graphic representation of a styled character array that can compute the 
     *  visual ordering and layout of the text for graphical output and support hit testing."
     * 
     * @param graphics the graphics providing the font render context
     * @param font     the font to lay out the text with
     * @param text     the text to lay out
     * @return the text layout
     */
    public static TextLayout getTextLayout(Graphics2D graphics, Font font, String text) {
        FontRenderContext frc = graphics.getFontRenderContext();
        return new TextLayout(text, font, frc);
    }

    /**
     * The component must be displayable, because getGraphics() returns null otherwise. The text
     * must be non-empty, because TextLayout rejects an empty string.
     */
    public static Rectangle2D getTextLayoutBounds(Component comp, String text) {
        Graphics2D graphics = (Graphics2D) comp.getGraphics();
        FontRenderContext frc = graphics.getFontRenderContext();
        Font font = comp.getFont();

        TextLayout tl = new TextLayout(text, font, frc);

        Rectangle2D bounds = tl.getBounds();

        // at the end we release the graphics contexts
        graphics.dispose();

        return bounds;
    }


    /**
     * Adapt the number of pixels in the specified text/font string
     * to match the provided maxWidth and maxHeight
     *
     * @param graphics  the graphics receiving the selected font
     * @param text      the text to fit
     * @param fontName  the font name
     * @param fontStyle the font style
     * @param maxWidth  the maximum width
     * @param maxHeight the maximum height
     */
    public static void setMaxFont(Graphics2D graphics, String text, String fontName, int fontStyle, int maxWidth, int maxHeight) {
        if (log.isDebugEnabled()) {
            log.debug("setMaxFont - maxWidth=" + maxWidth + ", maxHeight=" + maxHeight + ", fontName=" + fontName
                    + ", fontStyle=" + fontStyle + ", text=" + text);
        }

        // The search starts from a size in points equal to the height limit in pixels.
        int currentFontSize = maxHeight;

        Font f = new Font(fontName, fontStyle, currentFontSize);
        graphics.setFont(f);
        Rectangle stringBounds = GraphicsHelper.getTextBounds(graphics, f, text);
        if (log.isDebugEnabled()) {
            log.debug("setMaxFont - Initial text bounds for font [" + f + "] are: " + stringBounds);
        }
        // Empty bounds mean nothing can be scaled. The graphics keeps the maxHeight-sized font set
        // above.
        if (stringBounds.isEmpty()) {
            log.warn("setMaxFont - Bounds are empty for font " + f.getName() + " while displaying " + text +
                    ". Fonts files may have been purged on this system");
            return;
        }
        // We apply the minimum of the two coefficients to be sure that everything fits,
        // even if there are still some more margins.
        currentFontSize = (int) (Math.min(currentFontSize * (maxWidth / stringBounds.getWidth()),
                                          currentFontSize * (maxHeight / stringBounds.getHeight())));
        f = new Font(fontName, fontStyle, currentFontSize);
        graphics.setFont(f);
        stringBounds = GraphicsHelper.getTextBounds(graphics, f, text);
        if (log.isDebugEnabled()) {
            log.debug("setMaxFont - Rule of thumb applied - gives font [" + f + "] and new bounds are: " + stringBounds);
        }

        int fontSizeModifier;
        // The direction is chosen once. The loop then moves one size at a time until the fit
        // flips.
        if ((stringBounds.getWidth() > maxWidth) || (stringBounds.getHeight() > maxHeight)) {
            fontSizeModifier = -1; // the font is too big we will shrink it
        } else {
            fontSizeModifier = 1; // the font is too small we will enlarge it
        }

        boolean optimumFontFound;
        int n = 0;
        // Runs at least one step. Enlarging stops at the first size that exceeds a limit.
        // Shrinking stops at the first size strictly inside both limits, so an equal width or
        // height still counts as too big.
        do {
            n++;
            currentFontSize += fontSizeModifier;
            f = new Font(fontName, fontStyle, currentFontSize);
            graphics.setFont(f);
            stringBounds = GraphicsHelper.getTextBounds(graphics, f, text);
            if (log.isDebugEnabled()) {
                log.debug("setMaxFont - Iteration [" + n + "] new font [" + f + "] gives new bounds: " + stringBounds);
            }
            optimumFontFound = false;
            if (fontSizeModifier > 0) {
                // font too small, enlarging it
                if ((stringBounds.getWidth() > maxWidth) || (stringBounds.getHeight() > maxHeight)) {
                    optimumFontFound = true;
                }
            } else {
                // font too big, reducing it
                if ((stringBounds.getWidth() < maxWidth) && (stringBounds.getHeight() < maxHeight)) {
                    optimumFontFound = true;
                }
            }
        } while (!optimumFontFound);

        // When shrinking, the last size tried already fits, so only the enlarging case steps back.
        if (fontSizeModifier > 0) { // the font was too small, we were searching for the first bigger.
            // during increase, we have found one too big, so we have to go back one size!
            currentFontSize -= fontSizeModifier;
        }

        f = new Font(fontName, fontStyle, currentFontSize);
        graphics.setFont(f);
        if (log.isDebugEnabled()) {
            log.debug("setMaxFont - Max font selected: " + f);
        }
    }

    /**
     * Variant of setMaxFont that uses a Component instead of Graphics2D.
     *
     * @param comp      the component receiving the selected font
     * @param text      the text to fit
     * @param fontName  the font name
     * @param fontStyle the font style
     * @param maxWidth  the maximum width
     * @param maxHeight the maximum height
     */
    public static void setMaxFont(Component comp, String text, String fontName, int fontStyle, int maxWidth, int maxHeight) {
        // create() gives a copy, so the font set during the search does not touch the component's
        // graphics state. The component must be displayable.
        Graphics componentGraphics = comp.getGraphics();
        Graphics2D graphics = (Graphics2D) componentGraphics.create(); // ensure that the graphics is not preserved
        setMaxFont(graphics, text, fontName, fontStyle, maxWidth, maxHeight);
        comp.setFont(graphics.getFont());

        // at the end we release the graphics contexts
        graphics.dispose();
        componentGraphics.dispose();
    }

    /**
     * Adjust the font to the text given and the given width (in pixels)
     *
     * @param graphics  the graphics receiving the selected font
     * @param text      the text to fit
     * @param fontName  the font name
     * @param fontStyle the font style
     * @param fontSize  the starting font size
     * @param maxWidth  the maximum width
     */
    public static void setMinFont(Graphics graphics, String text, String fontName, int fontStyle, int fontSize, double maxWidth) {
        // Shrinks one size at a time while the width is at least maxWidth. It then sets one size
        // below the first that fits. Example: start 12, first fit at 10, the result is 9.
        while (true) {
            graphics.setFont(new Font(fontName, fontStyle, fontSize));
            FontMetrics fontMetrics = graphics.getFontMetrics();
            Rectangle2D stringBounds = fontMetrics.getStringBounds(text, graphics);
            if (stringBounds.getWidth() >= maxWidth) { // font too large
                fontSize--;
            } else { // font is right size
                graphics.setFont(new Font(fontName, fontStyle, fontSize - 1));
                return;
            }
        }
    }

    /**
     * Adjusts a font so that it stays readable at small sizes:
     * - fractional sizes are truncated, bold is dropped at halved resolution,
     * - small Digital fonts are replaced by Dialog, the size never goes below 8 pixels,
     * - small Dialog/Monospaced/Serif fonts are replaced by bitmap fonts.
     *
     * @param font     the font to adjust
     * @param graphics the graphics context (may be null); antialiasing is disabled on it for small fonts
     * @param maxWidth the width available for the text; 0 deactivates the width check
     * @param text     the text used for the width check; may be null
     * @return the adjusted font
     */
    private static Font improveFontReadability(Font font, Graphics2D graphics, int maxWidth, String text) {
        if (log.isDebugEnabled()) {
            log.debug("improveFontReadability - maxWidth=" + maxWidth + ", font=" + font + ", text=" + text);
        }
        // The width checks run only with a positive maxWidth and a non-empty text, which has a width.
        boolean processMaxWidth = (maxWidth > 0) && StringUtils.isNotEmpty(text); // this flag is used to exclude maxwidth in the balance
        float actualFontSize = font.getSize2D();

        if (log.isDebugEnabled()) {
            log.debug("improveFontReadability - Font size is " + actualFontSize);
        }

        // Be careful of the fractional part of the font size ! 
        if (Math.floor(actualFontSize) != actualFontSize) {
            if (log.isDebugEnabled()) {
                log.debug("improveFontReadability - fractional font size forced to int.");
            }
            actualFontSize = (float) Math.floor(actualFontSize);
            font = font.deriveFont(actualFontSize);
        }

        // Only the BOLD bit is cleared; italic and size are kept.
        if (NativeInfo.isResolutionHalvedOnCpu() && font.isBold()) { // ALWAYS disable bold at low scale 
            if (log.isDebugEnabled()) {
                log.debug("improveFontReadability - Disabling bold.");
            }
            font = new Font(font.getFamily(), font.getStyle() & ~Font.BOLD, font.getSize());
            if (log.isDebugEnabled()) {
                log.debug("improveFontReadability - New font is: " + font);
            }
        }

        // - Digital replace the font if necessary
        if (actualFontSize < MINIMUM_DIGITAL_FONT_SIZE && StringUtils.equals(font.getFamily(), DIGITAL_FONT_FAMILY_NAME)) {
            if (log.isDebugEnabled()) {
                log.debug("improveFontReadability - Replacing digital by dialog. fontSize was: " + actualFontSize);
            }
            font = new Font(DIALOG_FONT_FAMILY_NAME, font.getStyle(), font.getSize());
            Rectangle bounds = null;
            if (processMaxWidth) {
                // With a null graphics, the scrap context's render context is used.
                bounds = new TextLayout(text, font, getFontRenderContext(graphics)).getBounds().getBounds();
                // We shrink the Dialog font until it fits the max width.
                while (bounds.width > maxWidth && actualFontSize > MINIMUM_FONT_SIZE) {
                    actualFontSize = actualFontSize - 1;
                    font = font.deriveFont(actualFontSize);
                    bounds = new TextLayout(text, font, getFontRenderContext(graphics)).getBounds().getBounds();
                }
            }
        }

        // force the minimum size for readablility
        if (actualFontSize < MINIMUM_FONT_SIZE) {
            if (log.isDebugEnabled()) {
                log.debug("improveFontReadability - Font size forced to " + MINIMUM_FONT_SIZE + ".");
            }
            actualFontSize = MINIMUM_FONT_SIZE;
            font = font.deriveFont(actualFontSize);
        }

        // - some fonts are too small to be antialiased successfully (width loss) 
        if (actualFontSize < MINIMUM_ANTIALIASED_FONT_SIZE && graphics != null) {
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            if (log.isDebugEnabled()) {
                log.debug("improveFontReadability - Antialiasing disabled.");
            }
        }

        // The size and antialiasing adjustments above still apply; only the bitmap substitution is
        // skipped.
        if (XEDIT_IS_RUNNING) {
            log.debug("improveFontReadability - XEDIT is running.");
            // bitmap font substitution is skipped in this case
            return font;
        }

        // Fonts outside these families are returned with their size adjusted only. BITMAP_FONT_9's
        // family is included so an already substituted font can still drop from 9 to 8.
        if (!(StringUtils.equals(font.getFamily(), DIALOG_FONT_FAMILY_NAME) ||
              StringUtils.equals(font.getFamily(), MONOSPACED_FONT_FAMILY_NAME) ||
              StringUtils.equals(font.getFamily(), SERIF_FONT_FAMILY_NAME) ||
              StringUtils.equals(font.getFamily(), BITMAP_FONT_9.getFamily()))) {
            if (log.isDebugEnabled()) {
                log.debug("improveFontReadability - Font is NOT Dialog: " + font.getFamily());
            }
        } else {
            // Only sizes 8 and 9 are substituted. The bitmap constants are plain, so any remaining
            // style is replaced too.
            switch ((int) actualFontSize) {
                case 8:
                    font = BITMAP_FONT_8;
                    log.debug("improveFontReadability - Using bitmap font 8.");
                    break;
                case 9: {
                    font = BITMAP_FONT_9;
                    Rectangle bounds = null;
                    if (processMaxWidth) {
                        bounds = new TextLayout(text, font, getFontRenderContext(graphics)).getBounds().getBounds();
                    }
                    // bounds is null only when processMaxWidth is false, and the first test
                    // short-circuits before it is read.
                    if (!processMaxWidth || bounds.width <= maxWidth) { // no constraint OR constraint validated
                        log.debug("improveFontReadability - Using bitmap font 9.");
                    } else {
                        log.debug("improveFontReadability - Bitmap font 9 is too wide.");
                        // fall back to the smaller bitmap font
                        font = BITMAP_FONT_8;
                        log.debug("improveFontReadability - Using bitmap font 8.");
                    }
                    break;
                }
            }
        }
        return font;
    }

    /**
     * Helper method to get a font render context.
     *
     * @param g the graphics to take inspiration but not interfering
     * @return the frc if g is defined or a default value
     */
    private static FontRenderContext getFontRenderContext(Graphics2D g) {
        if (g != null) {
            return g.getFontRenderContext();
        } else {
            return defaultGraphicsContext.getFontRenderContext();
        }
    }

    /**
     * @param font          font to adjust
     * @param maxWidth      the width available for the text; 0 deactivates the width check
     * @param textForSizing the text used for the width check; may be null
     * @return the adjusted font
     */
    public static Font improveFontReadability(Font font, int maxWidth, String textForSizing) {
        // No graphics is touched here, so antialiasing is left as the caller had it.
        return improveFontReadability(font, null, maxWidth, textForSizing); // we pass no graphics context to have reproduceable sizing process
    }

    /**
     * Adjusts the current font of the graphics for readability.
     *
     * @param graphics      the graphics whose font is adjusted
     * @param maxWidth      the width available for the text; 0 deactivates the width check
     * @param textForSizing the text used for the width check; may be null
     */
    public static void improveFontReadability(Graphics2D graphics, int maxWidth, String textForSizing) {
        // May change both the font and the antialiasing hint of this graphics.
        graphics.setFont(improveFontReadability(graphics.getFont(), graphics, maxWidth, textForSizing));
    }
}
