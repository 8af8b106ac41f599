package com.briberia.miro.timecode;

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
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.WindowConstants;

import org.apache.log4j.BasicConfigurator;

/**
 * A Timecode widget draw a timecode with format "HH:MM:SS:FF" or "HH:MM:SS;FF",
 * or "HH:MM:SS" with no frames. It rescales to fit its bounds.
 */
public class TimeCode extends AbstractWidget {

    /**
     * Index 0 to 9 holds the digit strings, 10 holds ':' and 11 holds ';'. setTimeCode compares
     * entries with != rather than equals, which works only because every displayed string is taken
     * from this array.
     */
    private static final String[] DIGITS_STRINGS =
        new String[10 /* digits 0 to 9 */ + 1 /* ':' */ + 1 /* ';' */];

    static {
        for(int i = 0; i < 10; i++) {
            DIGITS_STRINGS[i] = String.valueOf(i);
        }
        DIGITS_STRINGS[10] = ":";
        DIGITS_STRINGS[11] = ";";
    }

    private static final int COLUMN_INDEX = 10;

    private static final int SEMI_COLUMN_INDEX = 11;

    /**
     * The spacing between the images of the columns and digits
     */
    private static final int CHARACTER_SPACING = 1;

    /**
     * The expected timecode String length
     */
    private static final int TIMECODE_LENGTH = 11;

    /**
     * The expected timecode String length without frames
     */
    private static final int TIMECODE_WITHOUT_FRAMES_LENGTH = 8;

    /**
     * What we will display.
     */
    private String[] currentTimecodeStrings = new String[TIMECODE_LENGTH];

    /**
     * Index into DIGITS_STRINGS and into the shared image array for each of the 11 positions.
     * Values are always 0 to 11.
     */
    private int[] currentTimecodeImageIndex = new int[TIMECODE_LENGTH];

    /**
     * the indexes of the changed digit or char
     */
    private boolean[] changedDigits = new boolean[TIMECODE_LENGTH];

    /**
     * Position and size of each character, filled in by setBounds. Slots 8 to 10 are laid out even
     * when frames are hidden.
     */
    private Rectangle[] digitsBounds = new Rectangle[TIMECODE_LENGTH];

    /**
     * Whether the frames are displayed; if false, hh:mm:ss only.
     */
    private boolean showFrames = false;

    /**
     * The font used as a reference for clever rescaled of the
     * initial Font.
     */
    private Font referenceFont;

    /**
     * The bevel is drawn inside the component. (In the insets)
     */
    private int bevel = 0;

    /**
     * The cache for the TimeCode digits and Column
     */
    private BufferedImage[] images;

    /**
     * Whether or not it is initialised and ready to build
     * the image cache.
     */
    private boolean initialised = false;

    /**
     * The current qualifier
     */
    private TimeCodeCacheManager.TimeCodeQualifier currentQualifier;

    public TimeCode() {
        super();
        initGUI();
    }

    /**
     * Positions 2, 5 and 8 get ':' and the others get '0'. The setters below call resetImageCache
     * while initialised is still false, so those calls return early. The single cache is acquired
     * at the end, after the colours and font are final.
     */
    private void initGUI() {
        for(int i = 0; i < currentTimecodeStrings.length; i++) {
            if((i + 1) % 3 == 0) {
                // put the column
                currentTimecodeStrings[i] = DIGITS_STRINGS[COLUMN_INDEX];
                currentTimecodeImageIndex[i] = COLUMN_INDEX;
            } else {
                // put the number 0
                currentTimecodeStrings[i] = DIGITS_STRINGS[0];
                currentTimecodeImageIndex[i] = 0;

            }
        }
        for(int i = 0; i < changedDigits.length; i++) {
            changedDigits[i] = true;
        }
        for(int i = 0; i < digitsBounds.length; i++) {
            digitsBounds[i] = new Rectangle();
        }
        // some default values
        setBackground(Color.black);
        setForeground(Color.white);
        setBevel(ShapeBevelBorder.NO_BEVEL);
        // Goes through the overridden setFont, which stores the 50pt reference font and runs
        // setBounds to lay out the digits.
        setFont(new Font("Digital", Font.PLAIN, 50));
        initialised = true;
        resetImageCache();
    }

    /**
     * Fits the font to the inside area, shrinks it until the whole timecode fits, then centres
     * every character. The image cache key includes the size, so the cache is reacquired
     * afterwards.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // do not bother when component is made too small
        if(width == 0 && height == 0) {
            return;
        }

        Insets insets = getInsets();
        // resize font to be the same width
        int insideWidth = getWidth() - insets.left - insets.right;
        int insideHeight = getHeight() - insets.top - insets.bottom;

        String pattern = "00:00:00";
        if(isShowFrames()) {
            pattern += ";00";
        }

        Rectangle2D patternBound =
            GraphicsHelper.getTextBounds(referenceFont, pattern);

        double wRatio = insideWidth / patternBound.getWidth();
        double hRatio = insideHeight / patternBound.getHeight();

        // keep proportions.
        double ratio = Math.min(wRatio, hRatio);
        float newSize = (float)(referenceFont.getSize2D() * ratio);

        Font font = referenceFont.deriveFont(newSize);
        font = FontUtil.improveFontReadability(font, 0, null);
        // super.setFont is used so that referenceFont keeps its 50pt size. The overridden setFont
        // would replace it and call setBounds again.
        super.setFont(font);

        //
        // Adjust the font size to make the fully timecode fit in.
        // All is good as long as the timecode fits for the given font height
        Rectangle columnBound;
        Rectangle zeroBound;
        int timeWidthWithFrame;
        // Text bounds do not scale exactly with the point size, so the font shrinks by 1pt until
        // the width fits. The loop stops when FontUtil no longer lets the size drop.
        while(true) {
            // re compute those are rescaling might have happened
            columnBound =
                GraphicsHelper.getTextBounds(getFont(), DIGITS_STRINGS[SEMI_COLUMN_INDEX]);
            zeroBound =
                GraphicsHelper.getTextBounds(getFont(), DIGITS_STRINGS[0]);
            // compute the whole Timecode length
            int timeWidth = 6
                * zeroBound.width + 2 * columnBound.width + 7 * CHARACTER_SPACING;
            timeWidthWithFrame = timeWidth;
            if(isShowFrames()) {
                timeWidthWithFrame += 2 * zeroBound.width + 1 * columnBound.width
                    + 3 * CHARACTER_SPACING;
            }
            if(timeWidthWithFrame > insideWidth) {
                float currentFontSize = getFont().getSize2D();
                Font newFont = getFont().deriveFont(currentFontSize - 1);
                newFont = FontUtil.improveFontReadability(newFont, 0, null);
                super.setFont(newFont);
                // the font size can no longer shrink
                if(newFont.getSize2D() == currentFontSize) {
                    break;
                }
            } else {
                break;
            }
        }

        // we now compute the image positioning of the digits,
        // centred in the component.

        int hspace = (insideWidth - timeWidthWithFrame) / 2;
        int vspace = (insideHeight - zeroBound.height) / 2;

        int xposition = hspace + insets.left;
        for(int i = 0; i < digitsBounds.length; i++) {
            boolean isColumn = (i == 2) || (i == 5) || (i == 8);
            Rectangle bound = isColumn ? columnBound : zeroBound;
            digitsBounds[i].x = xposition;
            digitsBounds[i].y = insets.top + vspace;
            // center the colon since it is not as high as the digits
            if(isColumn) {
                digitsBounds[i].y += (zeroBound.height - columnBound.height) / 2;
            }
            digitsBounds[i].width = bound.width;
            digitsBounds[i].height = bound.height;
            xposition += digitsBounds[i].width + CHARACTER_SPACING;
        }

        // The border shape is built from the current size, so it has to be rebuilt after every
        // resize.
        setBevel(getBevel());
        resetImageCache();
        fullRepaint();
    }

    /**
     * Resets the image cache for the component
     */
    private void resetImageCache() {
        // in some case this function is called before initialisation
        if(!initialised) {
            return;
        }
        if(currentQualifier != null) {
            TimeCodeCacheManager.getInstance().releaseCache(currentQualifier);
            currentQualifier = null;
        }

        currentQualifier = getNewQualifier();
        images = TimeCodeCacheManager.getInstance().getCache(currentQualifier);
    }

    /**
     * Gives this widget's share of the shared image cache back to TimeCodeCacheManager.
     */
    public void clean() {
        if(currentQualifier != null) {
            TimeCodeCacheManager.getInstance().releaseCache(currentQualifier);
            currentQualifier = null;
        }
    }

    private TimeCodeCacheManager.TimeCodeQualifier getNewQualifier() {
        // Widgets with equal colours, size and font share one image array.
        return new TimeCodeCacheManager.TimeCodeQualifier(
            getForeground(),
            getBackground(),
            getWidth(),
            getHeight(),
            getFont());
    }

    public void setTransparency(int transparency) {
        super.setTransparency(transparency);
        // this update the bevel border transparency
        ((UpdateableBevelBorder)getBorder()).setTransparency(getTransparency());
        // re-apply the colours with the new transparency
        setBackground(getBackground());
        setForeground(getForeground());
    }

    /**
     * Sets the background of the timecode component.
     */
    public void setBackground(Color bg) {
        Color transparent = TransparencyHelper.computeTransparency(bg, getTransparency());
        super.setBackground(transparent);
        resetImageCache();
        fullRepaint();
    }

    /**
     * Override super method to incorporate features
     * offered by this component.
     */
    public void setFont(Font font) {
        super.setFont(font);
        // keep a 50pt reference font, then rescale to fit the bounds
        referenceFont = font.deriveFont(50f);
        setBounds(getBounds());
    }

    /**
     * Set the foreground color of the timecode for the digits
     * of the displayed timecode.
     */
    public void setForeground(Color fg) {
        // The digit colour is always stored with transparency 0, whatever the widget transparency
        // is.
        Color transparent = TransparencyHelper.computeTransparency(fg, 0/* reset trans*/);
        super.setForeground(transparent);
        resetImageCache();
        fullRepaint();
    }

    /**
     * @return the bevel.
     */
    public int getBevel() {
        return bevel;
    }

    /**
     * @param bevel the bevel to set.
     */
    public void setBevel(int bevel) {
        this.bevel = bevel;
        ShapeBevelBorder border = new ShapeBevelBorder(new Rectangle(getSize()), this.bevel);
        border.setTransparency(getTransparency());
        setBorder(border);
        fullRepaint();
    }

    /**
     * Draws only the flagged characters among the first 8, or the first 11 with frames. Missing
     * images are rendered here into the shared array, so other widgets with the same key reuse
     * them.
     */
    protected void paintComponentIncrementally(Graphics g) {
        int length = isShowFrames() ? TIMECODE_LENGTH : TIMECODE_WITHOUT_FRAMES_LENGTH;
        Color back = getBackground();
        Color front = getForeground();
        for(int i = 0; i < length; i++) {
            // draw the digit
            if(changedDigits[i]) {

                // check is we've already set the image for this digit
                int imageIndex = currentTimecodeImageIndex[i];
                if(images[imageIndex] == null) {
                    // no image in the cache, let's create one
                    int width = digitsBounds[i].width;
                    int height = digitsBounds[i].height;
                    if(width > 0 && height > 0) {
                        String text = DIGITS_STRINGS[imageIndex];
                        String baseLineReferenceText = null;
                        // Digits are rendered against the baseline of "0" so they all line up.
                        // Separators have no reference text.
                        if(Character.isDigit(text.charAt(0))) {
                            baseLineReferenceText = "0";
                        }
                        images[imageIndex] =
                            GraphicsHelper.createTextImage(
                                width,
                                height,
                                getFont(),
                                false,
                                text,
                                GraphicsHelper.CENTERED,
                                back,
                                front,
                                getTransparency(),
                                baseLineReferenceText);
                    }
                }
                // may happen in exceptional cases
                if(images[imageIndex] != null) {
                    g.drawImage(images[imageIndex], digitsBounds[i].x, digitsBounds[i].y, null);
                }
                // Cleared even when no image could be made for an empty slot. The character is
                // then not tried again until it changes or a full repaint happens.
                changedDigits[i] = false;
            }
        }
    }

    protected void paintComponentCompletely(Graphics g) {
        // draw background
        Color back = getBackground();
        if(back != null) {
            g.setColor(back);
            Insets insets = getInsets();

            g.fillRect(
                insets.left,
                insets.top,
                getWidth() - (insets.left + insets.right),
                getHeight() - (insets.top + insets.bottom));
        }

        // mark change for all the digits
        int length = isShowFrames() ? TIMECODE_LENGTH : TIMECODE_WITHOUT_FRAMES_LENGTH;
        // Every visible character is flagged because the fill above has covered the old images.
        for(int i = 0; i < length; i++) {
            changedDigits[i] = true;
        }
        paintComponentIncrementally(g);
    }

    public void paintNonClippableArea(Graphics g) {
        paintComponent(g);
        paintBorder(g);
        paintChildren(g);
    }

    public boolean hasNonClippableArea() {
        // True only when there is no background.
        if(getBackground() == null) {
            return true;
        }
        return false;
    }

    public Shape getOpaqueShape() {
        if(getBackground() != null && getBackground().getAlpha() != 0) {
            return getBounds();
        }

        return null;
    }

    public boolean isOpaque() {
        if(getBackground() != null && getBackground().getAlpha() != 0) {
            return false;
        }

        return super.isOpaque();
    }

    /**
     * @return true if displaying the frames, false otherwise (hh:mm:ss).
     */
    public boolean isShowFrames() {
        return showFrames;
    }

    /**
     * @param showFrames whether or not the component should display the
     *                   frames; hh:mm:ss;ff if true, hh:mm:ss if false.
     */
    public void setShowFrames(boolean showFrames) {
        // The pattern, total width and character positions all depend on this flag.
        this.showFrames = showFrames;
        // after modifying this parameter, we need to set the
        // geometry and graphics info
        setBounds(getBounds());
    }

    /**
     * Changes the time code; only the changed digits are
     * marked for repainting.
     */
    public void setTimeCode(int hour, int minutes, int seconds, int frames, boolean dropFrame) {
        String digitString;
        int index;

        // do not update the digit in cache if nothing changed
        index = (hour / 10) % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[0] != digitString) {
            currentTimecodeStrings[0] = digitString;
            currentTimecodeImageIndex[0] = index;
            changedDigits[0] = true;
        }
        index = hour % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[1] != digitString) {
            currentTimecodeStrings[1] = digitString;
            currentTimecodeImageIndex[1] = index;
            changedDigits[1] = true;
        }
        index = (minutes / 10) % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[3] != digitString) {
            currentTimecodeStrings[3] = digitString;
            currentTimecodeImageIndex[3] = index;
            changedDigits[3] = true;
        }
        index = minutes % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[4] != digitString) {
            currentTimecodeStrings[4] = digitString;
            currentTimecodeImageIndex[4] = index;
            changedDigits[4] = true;
        }
        index = (seconds / 10) % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[6] != digitString) {
            currentTimecodeStrings[6] = digitString;
            currentTimecodeImageIndex[6] = index;
            changedDigits[6] = true;
        }
        index = seconds % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[7] != digitString) {
            currentTimecodeStrings[7] = digitString;
            currentTimecodeImageIndex[7] = index;
            changedDigits[7] = true;
        }
        // Drop-frame timecode uses ';' before the frames and non-drop uses ':'.
        digitString = dropFrame ? DIGITS_STRINGS[SEMI_COLUMN_INDEX] : DIGITS_STRINGS[COLUMN_INDEX];
        if(currentTimecodeStrings[8] != digitString) {
            currentTimecodeStrings[8] = digitString;
            currentTimecodeImageIndex[8] = dropFrame ? SEMI_COLUMN_INDEX : COLUMN_INDEX;
            changedDigits[8] = true;
        }
        index = (frames / 10) % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[9] != digitString) {
            currentTimecodeStrings[9] = digitString;
            currentTimecodeImageIndex[9] = index;
            changedDigits[9] = true;
        }
        index = frames % 10;
        digitString = DIGITS_STRINGS[index];
        if(currentTimecodeStrings[10] != digitString) {
            currentTimecodeStrings[10] = digitString;
            currentTimecodeImageIndex[10] = index;
            changedDigits[10] = true;
        }
        //
        // The component will repaint only the changed digits.
        //
        repaint();
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();
        RiverdanceRepaintManager rm;
        RiverdancePaintingThread thread = null;
        rm = new RiverdanceRepaintManager();
        thread = new RiverdancePaintingThread(rm);

        // The repaint manager has to be installed before any component asks for a repaint.
        RepaintManager.setCurrentManager(rm);
        thread.start();

        JFrame frame = new JFrame("Timecode component test");
        Container pane = frame.getContentPane();

        TimeCode timecode = new TimeCode();

        timecode.setBackground(new Color(255, 255, 255, 0));
        timecode.setForeground(Color.blue);
        timecode.setBounds(50, 50, 216, 38);
        timecode.setBevel(0);
        timecode.setShowFrames(true);
        timecode.setOpaque(false);

        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        pane.setLayout(null);

        pane.setBackground(Color.darkGray);
        JPanel panel = new JPanel(null);
        panel.setOpaque(true);
        panel.add(timecode, 0);
        panel.setBounds(50, 50, 600, 600);
        panel.setBackground(Color.lightGray);

        pane.add(panel);

        frame.setSize(new Dimension(640, 480));
        rm.createComponentRegionStack(pane);
        frame.setVisible(true);

        // The cast to long makes the actual sleep 33 ms.
        float sleepTime = 1000f / 30; // 33 ms for 30 frames per sec.

        while(true) {
            try {
                Thread.sleep((long)sleepTime);
            } catch(InterruptedException e) {
            }
            long currentTime = System.currentTimeMillis();
            // These fields are derived from milliseconds since the epoch, so the clock shown is
            // UTC.
            int hour = (int)(currentTime / (60 * 60 * 1000)) % 24;
            int minute = (int)((currentTime % (60 * 60 * 1000)) / (60 * 1000));
            int second = (int)((currentTime % (60 * 1000)) / 1000);
            // Example: 500 ms into the second gives 500 / 33.3 = 15 frames. The value stays
            // between 0 and 29.
            int frames = (int)((double)(currentTime % 1000) / sleepTime);
            timecode.setTimeCode(hour, minute, second, frames, true);
        }
    }

    public int getPaintingPriority() {
        return Integer.MAX_VALUE / 2;
    }
}
