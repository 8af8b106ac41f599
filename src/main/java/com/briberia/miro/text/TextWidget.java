/*
 * Renders a text string into a cached ARGB image the size of the component and paints that image
 * on every paint call. Each setter that affects appearance (text, font, colors, transparency,
 * alignment, handling mode, bounds) sets refreshTextImage, and recreateTextImage rebuilds the
 * image lazily on the next paint, only when that flag is set and the size is positive. drawText
 * fills the image with the background, then lays the text out in one of three TextHandling modes:
 * fit the font to the area, truncate through Swing's label layout, or wrap into lines. Background
 * and foreground transparency values are stored apart from the colors so they can be reapplied
 * when the transparency mode changes, and accepted edits are reported to registered listeners
 * through fireTextChanged.
 */
package com.briberia.miro.text;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.commons.util.MicroTimer;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.util.FontUtil;
import com.briberia.riverdance.widget.Widget;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextWidget extends AbstractWidget
{
    private static final Log logger = LogFactory.getLog(TextWidget.class);

    /**
     * Opaque region in parent coordinates; it starts as an empty rectangle so getOpaqueShape never
     * returns null before the first setBounds.
     */
    private Rectangle opaqueArea;
    /**
     * Dirty flag: set by every appearance change and cleared by recreateTextImage when it begins
     * redrawing.
     */
    private boolean refreshTextImage;

    // Keep track to be able to change it if transparency mode is changed.
    private int bgTransparency = 0;
    private int fgTransparency = 0;

    private int orientation;
    /**
     * Cached rendering reused across paints; reallocated only when the component size changes.
     */
    private BufferedImage textImage;
    private String text;
    private TextHandling textHandling = TextHandling.CLIP_TEXT;
    /**
     * Notified in registration order; adding the same listener twice makes it notified twice.
     */
    private List<TextWidgetListener> textWidgetListeners = new ArrayList<TextWidgetListener>();
    private int verticalAlignment = SwingConstants.CENTER;
    private int horizontalAlignment = SwingConstants.CENTER;
    /**
     * When set, supplies the ratio updateFont uses to scale fonts in CLIP and WRAP modes; when
     * null, fonts are used as they are.
     */
    private TextHelperInterface helper = null;

    public TextWidget()
    {
        opaqueArea = new Rectangle();
        initGUI();
    }

    private void initGUI()
    {

    }

    /**
     * Does nothing unless the image is flagged dirty and the widget has positive width and height;
     * a zero-size widget keeps the flag set, so the rebuild happens once it gets real bounds.
     */
    private void recreateTextImage()
    {
        if (!refreshTextImage)
        {
            return;
        }
        if (getWidth() <= 0 || getHeight() <= 0)
        {
            return;
        }
        // Cleared before drawing, so a setFont triggered from inside drawText by updateFont sets
        // it again and causes one more rebuild on the next paint.
        refreshTextImage = false;
        Graphics2D g = null;
        try
        {
            // The existing image is reused when its size still matches; drawText overwrites every
            // pixel of it with the background first.
            if (textImage == null || textImage.getWidth() != this.getWidth() || textImage.getHeight() != this.getHeight())
            {
                textImage = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
            }

            // The start and end times are used only for the debug log message.
            double startTime = MicroTimer.queryTimer();

            g = textImage.createGraphics();
            drawText(g);
            // When the base class requests it, the rendered pixels are post-processed using both
            // colors and the mode-adjusted transparency values.
            if (shouldApplyTransparency())
            {
                TransparencyHelper.encodeTransparency(
                    textImage,
                    getForeground(),
                    getForegroundTransparency(),
                    getBackground(),
                    getBackgroundTransparency());
            }

            double endTime = MicroTimer.queryTimer();

            if (logger.isDebugEnabled())
            {
                logger.debug("Time to create text image..." + (endTime - startTime));
            }
        }
        finally
        {
            // The Graphics is disposed even if drawing or encoding throws.
            if (g != null)
            {
                g.dispose();
            }
        }

    }

    /**
     * Paints the background and then the text into the given image Graphics; the text is
     * positioned inside the insets in SHRINK and CLIP modes and across the full component width in
     * WRAP mode.
     */
    private void drawText(Graphics2D graphics)
    {
        String text = this.text;

        // Clear our self
        Composite originalComposite = graphics.getComposite();
        // Src replaces pixels, including alpha, instead of blending, so a translucent background
        // fully overwrites the previous image contents rather than building up over them.
        graphics.setComposite(AlphaComposite.Src);
        graphics.setColor(getBackground());
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setComposite(originalComposite);

        // Null, empty or whitespace-only text leaves just the background.
        if (StringUtils.isBlank(text))
        {
            logger.debug("No text to draw...");
            return;
        }

        graphics.setFont(getFont());
        graphics.setColor(getForeground());
        try
        {
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

            // SHRINK and CLIP share the measure-truncate-align path below; they differ only in how
            // the font is chosen.
            if (textHandling.equals(TextHandling.SHRINK_TEXT) || textHandling.equals(TextHandling.CLIP_TEXT))
            {
                // The content area excludes the insets on every side.
                int width = getWidth() - getInsets().left - getInsets().right;
                int height = getHeight() - getInsets().top - getInsets().bottom;

                if (textHandling.equals(TextHandling.SHRINK_TEXT))
                {
                    // The choice of font size is delegated to FontUtil.setMaxFont, given the
                    // current font name and style and the content size.
                    FontUtil.setMaxFont(graphics,
                    text,
                    getFont().getFontName(),	// Keep the font name.
                    getFont().getStyle(),		// Keep the style.
                    width,
                    height);
                }
                else
                {
                    // CLIP keeps the widget font, scaled once through the helper if one is set,
                    // and applies the possibly replaced font to the Graphics.
                    updateFont(graphics);
                    graphics.setFont(getFont());
                }

                FontUtil.improveFontReadability(graphics, width, text);

                // Pixel bounds of the glyphs relative to the baseline origin, so y is negative for
                // text that rises above the baseline and x may be nonzero.
                Rectangle textBounds = new TextLayout(text, graphics.getFont(), graphics.getFontRenderContext())
                    .getBounds()
                    .getBounds();

                String shrinkedText = text;

                // Only text whose glyphs are wider than the content area goes through Swing's
                // label layout, which returns the string shortened to fit with an ellipsis; the
                // bounds are then measured again for that shorter string.
                if (textBounds.getWidth() > width)
                {
                    FontMetrics metric = graphics.getFontMetrics();

                    shrinkedText = SwingUtilities.layoutCompoundLabel(
                        this,
                        metric,
                        text,
                        null,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        new Rectangle(0, 0, width, height),
                        new Rectangle(),
                        new Rectangle(),
                        0);

                    textBounds = new TextLayout(shrinkedText, graphics.getFont(), graphics.getFontRenderContext())
                        .getBounds()
                        .getBounds();
                }

                // LEFT and any unrecognised value leave the offset at 0; e.g. a width of 200 and
                // text 120 wide gives 40 for CENTER and 80 for RIGHT.
                int horizontalOffset = 0;

                if (getHorizontalAlignment() == SwingConstants.CENTER)
                {
                    horizontalOffset = (width - textBounds.width) / 2;
                }
                else if (getHorizontalAlignment() == SwingConstants.RIGHT)
                {
                    horizontalOffset = width - textBounds.width;
                }

                // TOP and any unrecognised value leave the offset at 0; e.g. a height of 50 and
                // text 30 high gives 10 for CENTER and 20 for BOTTOM.
                int verticalOffset = 0;

                if (getVerticalAlignment() == SwingConstants.CENTER)
                {
                    verticalOffset = (height - textBounds.height) / 2;
                }
                else if (getVerticalAlignment() == SwingConstants.BOTTOM)
                {
                    verticalOffset = height - textBounds.height;
                }

                // Subtracting the bounds origin puts the glyph box's top-left at the inset corner
                // plus the offset; e.g. bounds y of -30, a top inset of 2 and an offset of 10
                // place the baseline at 42.
                graphics.drawString(
                    shrinkedText,
                    getInsets().left - textBounds.x + horizontalOffset,
                    getInsets().top - textBounds.y + verticalOffset);
            }
            else if (textHandling.equals(TextHandling.WRAP_TEXT))
            {
                // WRAP scales the font the same way as CLIP; the width passed to FontUtil here is
                // 0.
                updateFont(graphics);
                graphics.setFont(getFont());
                FontUtil.improveFontReadability(graphics, 0, text);

                // Draw the text in the box.
                AttributedString attributedString = new AttributedString(text, graphics.getFont().getAttributes());
                // Lines are broken at the full component width, not the inset width.
                LineBreakMeasurer linebreaker = new LineBreakMeasurer(
                    attributedString.getIterator(),
                    graphics.getFontRenderContext());

                // Now break up the paragraph into lines.
                float y = 0;

                float totalHeight = 0;

                // CENTER and BOTTOM first measure the total height of all wrapped lines to find
                // the starting y; TOP and any other value start at 0.
                switch (verticalAlignment)
                {
                    case SwingConstants.TOP:
                        y = 0;
                        break;

                    case SwingConstants.CENTER:
                        totalHeight = 0;

                        // Each nextLayout call advances the measurer's position, so this loop ends
                        // once the whole string has been consumed.
                        while (linebreaker.getPosition() < text.length())
                        {
                            TextLayout tl = linebreaker.nextLayout(getWidth());
                            totalHeight += tl.getAscent() + tl.getDescent() + tl.getLeading();
                        }

                        // Centres the block vertically, clamped at 0 so text taller than the
                        // widget starts at the top; e.g. a height of 100 and text 60 high give y =
                        // 20.
                        y = Math.max(0, (getHeight() - totalHeight) / 2);
                        // Rewinds the measurer so the drawing loop below starts again from the
                        // first character; without this, no lines would be drawn.
                        linebreaker.setPosition(0); // Reset
                        break;

                    case SwingConstants.BOTTOM:
                        totalHeight = 0;

                        while (linebreaker.getPosition() < text.length())
                        {
                            TextLayout tl = linebreaker.nextLayout(getWidth());
                            totalHeight += tl.getAscent() + tl.getDescent() + tl.getLeading();
                        }

                        // Bottom-aligns the block with the same clamp at 0; e.g. a height of 100
                        // and text 60 high give y = 40.
                        y = Math.max(0, (getHeight() - totalHeight));
                        linebreaker.setPosition(0); // Reset
                        break;
                    default:
                        break;
                }

                // y moves down by the ascent to reach each line's baseline, the line is drawn,
                // then y moves down by the descent plus leading to reach the top of the next line.
                while (linebreaker.getPosition() < text.length())
                {
                    TextLayout textLayout = linebreaker.nextLayout(getWidth());
                    y += textLayout.getAscent();
                    float dx = 0;
                    boolean leftToRight = textLayout.isLeftToRight();
                    // LEADING and TRAILING are resolved for each line from that line's own
                    // direction before the offset is computed.
                    int hAlign = horizontalAlignment;
                    switch (hAlign)
                    {
                        case SwingConstants.LEADING:
                            hAlign = leftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
                            break;
                        case SwingConstants.TRAILING:
                            hAlign = leftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
                            break;
						default:
							break;
                    }

                    switch (hAlign)
                    {
                        case SwingConstants.LEFT:
                            dx = 0;
                            break;

                        case SwingConstants.RIGHT:
                            // RIGHT and CENTER offsets are clamped at 0; e.g. a width of 200 and a
                            // line advance of 150 give 50 for RIGHT and 25 for CENTER.
                            dx = Math.max(getWidth() - textLayout.getAdvance(), 0);
                            break;

                        case SwingConstants.CENTER:
                            dx = Math.max((getWidth() - textLayout.getAdvance()) / 2, 0);
                            break;
						default:
							break;
                    }

                    textLayout.draw(graphics, dx, y);
                    y += textLayout.getDescent() + textLayout.getLeading();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure during layout is logged, and the image keeps whatever was drawn so far,
            // at least the background.
            logger.error("Unable to create status image for UMD Widget", e);
        }

    }

    /**
     * Replaces the widget font once with a ScaledFont whose size is the current size times the
     * helper's ratio, truncated toward zero; e.g. 12 with ratio 1.1 gives 13. The ScaledFont type
     * marks the font as already scaled, so later calls leave it alone, while setFont flags another
     * redraw.
     */
    private void updateFont(Graphics2D graphics)
    {
        // If the font isn't already scaled, scale it!
        if (helper != null)
        {
            Font font = getFont();
            if (!(font instanceof ScaledFont))
            {
                int sizePts = (int)(font.getSize() * helper.getScalingRatio());
                setFont(new ScaledFont(font.getName(), font.getStyle(), sizePts));
            }
        }
    }

    @Override
    protected void paintComponentIncrementally(Graphics aG)
    {
        // The image is rebuilt first if it is dirty; nothing is drawn until an image exists, which
        // requires positive size and a set flag.
        Graphics2D g = (Graphics2D)aG;
        recreateTextImage();
        if (textImage != null)
        {
            g.drawImage(textImage, 0, 0, null);
        }
    }

    @Override
    public void paintComponentCompletely(Graphics aG)
    {
        // Every paint path draws the same cached image.
        paintComponentIncrementally(aG);
    }

    @Override
    public void paintNonClippableArea(Graphics aG)
    {
        paintComponentIncrementally(aG);
    }

    /**
     * Records new bounds; a zero width or height leaves the previous opaque area in place and does
     * not flag a redraw.
     */
    @Override
    public void setBounds(int aX, int aY, int aWidth, int aHeight)
    {
        super.setBounds(aX, aY, aWidth, aHeight);
        if (aWidth == 0 || aHeight == 0)
        {
            return;
        }
        opaqueArea = new Rectangle(0, 0, aWidth, aHeight);
        // The location now equals (aX, aY), so bounds (10, 20, 100, 30) give an opaque area at x
        // 10, y 20, 100 wide and 30 high.
        Point location = getLocation();
        opaqueArea.translate(location.x, location.y);
        refreshTextImage = true;
    }

    @Override
    public Shape getOpaqueShape()
    {
        return opaqueArea;
    }

    /**
     * Reapplies the stored transparency values so both colors are recomputed under the new mode.
     */
    @Override
    public void setTransparencyMode(Widget.TransparencyMode handleTransparency)
    {
        super.setTransparencyMode(handleTransparency);
        setBackgroundTransparency(bgTransparency);
        setForegroundTransparency(fgTransparency);
    }

    public int getOrientation()
    {
        return orientation;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setOrientation(int orientation)
    {
        if (this.orientation != orientation)
        {
            this.orientation = orientation;
            refreshTextImage = true;
            repaint();
        }
    }

    public String getText()
    {
        return text;
    }

    public void setText(String aText)
    {
        // Compares references, not contents, so an equal but distinct String still triggers a
        // redraw.
        if (this.text != aText)
        {
            this.text = aText;
            if (logger.isDebugEnabled())
            {
                logger.debug("setText - Text changed to : " + aText);
            }
            refreshTextImage = true;

            // An opaque widget uses repaint; otherwise the base class's fullRepaint is used.
            if (isOpaque())
            {
                repaint();
            }
            else
            {
                fullRepaint();
            }
        }
    }

    /**
     * Reported as 0 in HANDLE_OPAQUE mode while the stored value is kept, so leaving that mode
     * restores it.
     */
    public int getBackgroundTransparency()
    {
        if (getTransparencyMode() == Widget.TransparencyMode.HANDLE_OPAQUE)
        {
            return 0;
        }
        return bgTransparency;
    }

    public void setBackgroundTransparency(int transparency)
    {
        bgTransparency = transparency;
        // Passes the current background back through setBackground so its color is recomputed with
        // the new value.
        setBackground(getBackground());
        refreshTextImage = true;
        repaint();
    }

    public void setForegroundTransparency(int transparency)
    {
        fgTransparency = transparency;
        // Passes the current foreground back through setForeground so its color is recomputed with
        // the new value.
        setForeground(getForeground());
        refreshTextImage = true;
        repaint();
    }

    public int getForegroundTransparency()
    {
        if (getTransparencyMode() == Widget.TransparencyMode.HANDLE_OPAQUE)
        {
            return 0;
        }
        return fgTransparency;
    }

    public TextHandling getTextHandling()
    {
        return textHandling;
    }

    public void setTextHandling(TextHandling textHandling)
    {
        this.textHandling = textHandling;
        refreshTextImage = true;
        repaint();
    }

    @Override
    public void setBackground(Color aColor)
    {
        // The stored background color has the mode-adjusted transparency folded in.
        Color transparent = TransparencyHelper.computeTransparency(aColor, getBackgroundTransparency());
        refreshTextImage = true;
        super.setBackground(transparent);
    }

    @Override
    public void setForeground(Color aColor)
    {
        // The stored foreground color has the mode-adjusted transparency folded in.
        Color transparent = TransparencyHelper.computeTransparency(aColor, getForegroundTransparency());
        refreshTextImage = true;
        super.setForeground(transparent);
    }

    public void addTextWidgetListener(TextWidgetListener aListener)
    {
        textWidgetListeners.add(aListener);
    }

    public void removeTextWidgetListener(TextWidgetListener aListener)
    {
        textWidgetListeners.remove(aListener);
    }

    /**
     * Package-private so PopupTextEditor can call it. StringUtils.equals treats two nulls as
     * equal, so nothing is sent unless the content differs, and the event carries only the new
     * text.
     */
    void fireTextChanged(String aOldText, String aText)
    {
        if (!StringUtils.equals(aOldText, aText))
        {
            TextWidgetEvent event = new TextWidgetEvent(this, aText);
            for (TextWidgetListener listener: textWidgetListeners)
            {
                listener.textChanged(event);
            }
        }
    }

    public int getHorizontalAlignment()
    {
        return horizontalAlignment;
    }

    public void setTextHelper(TextHelperInterface helper)
    {
        // Does not flag a redraw; the helper takes effect the next time the image is rebuilt.
        this.helper = helper;
    }

    /**
     * LEADING and TRAILING are turned into LEFT or RIGHT using the component orientation at the
     * time of the call, so a later orientation change does not update the stored value.
     */
    public void setHorizontalAlignment(int aHorizontalAlignment)
    {
        boolean orientationIsLeftToRight = true;
        if (!getComponentOrientation().isLeftToRight())
        {
            orientationIsLeftToRight = false;
        }

        switch (aHorizontalAlignment)
        {
            case SwingConstants.LEADING:
                aHorizontalAlignment = orientationIsLeftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
                break;
            case SwingConstants.TRAILING:
                aHorizontalAlignment = orientationIsLeftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
                break;
			default:
				break;
        }

        horizontalAlignment = aHorizontalAlignment;
        refreshTextImage = true;
        repaint();
    }

    public int getVerticalAlignment()
    {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment)
    {

        // Accepted without validation; values other than TOP, CENTER and BOTTOM behave as TOP in
        // both layout paths.
        this.verticalAlignment = verticalAlignment;
        refreshTextImage = true;
        repaint();
    }

    @Override
    public void setFont(Font font)
    {
        // Every font change, including the one made internally by updateFont, flags a redraw and
        // repaints.
        super.setFont(font);
        refreshTextImage = true;
        repaint();
    }

    /**
     * Demo frame with a 3x3 grid of widgets: the column (x % 3) chooses the sample text and the
     * horizontal alignment, the row (x / 3) chooses the vertical alignment, and a click appends
     * 'x' to the text. For example x = 5 gives "0123456789", right-aligned, centred vertically.
     */
    public static void main(String args[])
    {
        final JFrame umdFrame = new JFrame("UMD Test Frame");
        umdFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        umdFrame.setLayout(new GridLayout(3, 3));
        for (int x = 0; x < 9; x++)
        {
            final TextWidget umdWidget = new TextWidget();
            umdWidget.setFont(new Font("Dialog", Font.PLAIN, 48));
            // The transparency mode is set before the colors so they are computed under that mode.
            umdWidget.setTransparencyMode(Widget.TransparencyMode.IGNORE);
            umdWidget.setBackground(Color.DARK_GRAY);
            umdWidget.setForeground(Color.WHITE);
            umdWidget.setName("UMD Widget");
            umdWidget.setTextHandling(TextHandling.SHRINK_TEXT);

            switch (x % 3)
            {
                case 0:
                    // Non-Latin sample text.
                    umdWidget.setText("مرحبا");
                    break;
                case 1:
                    umdWidget.setText("abcde fghij klmno pqrst uvwxy z!!!");
                    break;
                case 2:
                    umdWidget.setText("0123456789");
                    break;
            }

            switch (x % 3)
            {
                case 0:
                    umdWidget.setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                case 1:
                    umdWidget.setHorizontalAlignment(SwingConstants.CENTER);
                    break;
                case 2:
                    umdWidget.setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
            }

            switch (x / 3)
            {
                case 0:
                    umdWidget.setVerticalAlignment(SwingConstants.TOP);
                    break;
                case 1:
                    umdWidget.setVerticalAlignment(SwingConstants.CENTER);
                    break;
                case 2:
                    umdWidget.setVerticalAlignment(SwingConstants.BOTTOM);
                    break;
            }

            umdWidget.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    umdWidget.setText(umdWidget.getText() + 'x');
                }
            });

            umdFrame.getContentPane().add(umdWidget);
        }
        umdFrame.setSize(350, 300);
        umdFrame.setVisible(true);
    }
}
