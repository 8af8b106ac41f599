package com.briberia.miro.loudness;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.border.ShapeBevelBorder;
import com.briberia.miro.text.TextHandling;
import com.briberia.miro.text.TextWidget;
import com.briberia.miro.umd.UMDWidget;
import com.briberia.miro.util.GraphicsHelper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

import org.apache.commons.lang.StringUtils;

/**
 * Title widget to be displayed above a loudness meter. Contains the following elements:
 * <ul>
 * <li>The channel name;</li>
 * <li>The loudness mode;</li>
 * <li>The four measurement windows, which can be selected by the user and display the various alarm levels.</li>
 * </ul>
 */
public class LoudnessTitle extends JPanel
{
    /**
     * Vertical gap size in pixels.
     */
    private static final int V_GAP = 2;

    /**
     * Horizontal gap size in pixels.
     */
    private static final int H_GAP = 5;

    /**
     * Number of pixels reserved to draw the border on unselected measurement buttons.
     */
    private static final int STATUS_BORDER_SIZE = 2;

    /**
     * Font used to display the channel name.
     */
    private static final Font TITLE_FONT = new Font("dialog", Font.BOLD, 18);
    
    /**
     * Font used to display the Loudness mode.
     */
    private static final Font MODE_FONT = new Font("dialog", Font.PLAIN, 14);
    
    /**
     * The title widgets foreground color
     */
    private static final Color TITLE_FOREGROUND_COLOR = TransparencyHelper.computeTransparency(Color.WHITE, 0);
    
    /**
     * The measurement button color when there is no alarm
     */
    private static final Color STATUS_NORMAL_COLOR = TransparencyHelper.computeTransparency(Color.BLACK, 0);

    /**
     * The measurement button color when there is an alarm
     */
    private static final Color STATUS_ERROR_COLOR = TransparencyHelper.computeTransparency(Color.RED, 0);

    /**
     * The color of the selected measurement button
     */
    private static final Color STATUS_SELECTED_COLOR = TransparencyHelper.computeTransparency(Color.YELLOW, 0);

    /**
     * The color of the unselected measurement buttons
     */
    private static final Color STATUS_UNSELECTED_COLOR = TransparencyHelper.computeTransparency(Color.GRAY, 0);

    /**
     * The color of the measurement buttons letters
     */
    private static final Color STATUS_FOREGROUND_COLOR = TransparencyHelper.computeTransparency(Color.WHITE, 0);

    /**
     * The number of measurement buttons to draw.
     */
    private static final int STATUS_WIDGET_COUNT = 4;
    
    /**
     * Widget containing the channel name.
     */
    private final TextWidget channelName;

    /**
     * Widget containing the loudness measurement mode.
     */
    private final TextWidget loudnessMode;

    /**
     * The four buttons which constitute the loudness alarms.
     */
    private final UMDWidget[] statusWidgets;

    /**
     * List of the loudness selection listeners
     */
    private final EventListenerList listeners;

    /**
     * Current background transparency.
     */
    private int transparency;

    /**
     * Constructs a LoudnessTitle.
     */
    public LoudnessTitle()
    {
        // There is no layout manager. All children are placed by hand in setBounds.
        super(null);
        setOpaque(true);
        statusWidgets = new UMDWidget[STATUS_WIDGET_COUNT];
        listeners = new EventListenerList();

        channelName = new TextWidget();
        loudnessMode = new TextWidget();
        initTextWidget(channelName, TITLE_FONT, SwingConstants.LEADING);
        initTextWidget(loudnessMode, MODE_FONT, SwingConstants.LEADING);

        add(channelName);
        add(loudnessMode);

        // One listener is shared by all status buttons. It casts the event source to UMDWidget, so
        // it must only be added to those. The action command is the button id "1" to "4".
        MouseAdapter mouseListener = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON1) // Left mouse button
                {
                    ActionEvent action = new ActionEvent(e.getSource(),
                        ActionEvent.ACTION_PERFORMED,
                        ((UMDWidget)e.getSource()).getTextWidget().getName());
                    for (ActionListener listener : listeners.getListeners(ActionListener.class))
                    {
                        listener.actionPerformed(action);
                    }
                }
            }
        };
        for (int i = 0; i < statusWidgets.length; i++)
        {
            UMDWidget widget = new UMDWidget();
            statusWidgets[i] = widget;
            widget.setText(String.valueOf(i + 1));
            // The text widget name is the button id. Selection, status lookup and the action
            // command all match on it.
            widget.getTextWidget().setName(String.valueOf(i + 1));
            widget.getTextWidget().setTextHandling(TextHandling.CLIP_TEXT);
            widget.setStatusColor(STATUS_NORMAL_COLOR, STATUS_FOREGROUND_COLOR);
            widget.setLatchedColor(STATUS_UNSELECTED_COLOR);
            widget.addMouseListener(mouseListener);
            add(widget);
        }
    }

    /**
     * Initializes the text wrappers.
     * @param widget the text wrapper to initialize
     * @param font the font to use
     * @param horizontalAlignment the horizontal alignment to use
     */
    private void initTextWidget(TextWidget widget, Font font, int horizontalAlignment)
    {
        widget.setFont(font);
        widget.setForeground(TITLE_FOREGROUND_COLOR);
        widget.setForegroundTransparency(0);
        widget.setTextHandling(TextHandling.CLIP_TEXT);
        widget.setHorizontalAlignment(horizontalAlignment);
        // The background is read while transparency is still 0. setTransparency later re-applies
        // it to these widgets.
        widget.setBackground(getBackground());
    }

    /**
     * Lays out the components.
     * 
     * @param x left coordinate
     * @param y top coordinate
     * @param width bounding box width
     * @param height bounding box height
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);

        // Do layout
        if (width != 0)
        {
            // Layout is skipped while width is 0. Buttons are squares of side height - 2*V_GAP,
            // aligned to the right. With 400x20, the side is 16, statusesWidth is 84 and the
            // buttons start at x = 316, 337, 358 and 379, leaving H_GAP after the last one.
            int textHeight = height - 2 * V_GAP;
            int statusSize = textHeight;
            int statusesWidth = statusWidgets.length * (H_GAP + statusSize);
            int statusX = width - statusesWidth;
            for (UMDWidget statusWidget : statusWidgets)
            {
                statusWidget.setBounds(statusX, V_GAP, statusSize, statusSize);
                Rectangle statusShape = new Rectangle(0, 0, statusSize, statusSize);
                // The text is inset by the border size on every side, so a 16-pixel button gets a
                // 12x12 text area.
                Rectangle textShape = new Rectangle(STATUS_BORDER_SIZE, STATUS_BORDER_SIZE,
                    statusSize - 2 * STATUS_BORDER_SIZE, statusSize - 2 * STATUS_BORDER_SIZE);
                statusWidget.setShape(statusShape, ShapeBevelBorder.NO_BEVEL, textShape);
                statusWidget.setLatchedShape(statusShape);
                statusX += statusSize + H_GAP;
            }

            Rectangle modeBounds = GraphicsHelper.getTextBounds(MODE_FONT, loudnessMode.getText());
            Rectangle channelBounds = GraphicsHelper.getTextBounds(TITLE_FONT,
                channelName.getText());
            // The needed width is the gaps plus both texts. It is compared with the space left of
            // the buttons, which is the width minus a gap minus statusesWidth.
            if (H_GAP + channelBounds.width + 2 * H_GAP + modeBounds.width + H_GAP > 
                width - H_GAP - statusesWidth)
            {
                // The overflow is split evenly, but the mode loses at most its own width and the
                // channel name takes the rest. With 311 available and 331 needed, each loses 10.
                int overflow = H_GAP + channelBounds.width + 2 * H_GAP + modeBounds.width + H_GAP -
                    (width - H_GAP - statusesWidth);
                int modeClipWidth = Math.min(overflow / 2, modeBounds.width);
                int clipWidth = overflow - modeClipWidth;
                channelName.setBounds(H_GAP, V_GAP, 
                    channelBounds.width - clipWidth, textHeight);
                loudnessMode.setBounds(H_GAP + channelBounds.width - clipWidth + 2 * H_GAP, 
                    V_GAP, modeBounds.width - modeClipWidth, textHeight);
            }
            else
            {
                // When everything fits, the channel name keeps its full measured width.
                channelName.setBounds(H_GAP, V_GAP, 
                    channelBounds.width, textHeight);
                // The mode may overlap the channel name, so let move it to the right if needed
                loudnessMode.setBounds(Math.max((width - modeBounds.width) / 2, H_GAP + channelBounds.width + 2 * H_GAP), 
                    V_GAP, modeBounds.width, textHeight);
            }
        }
    }
    
    /**
     * Adds an action listener for loudness selection.
     * 
     * @param listener the listener
     */
    public void addLoudnessSelectionListener(ActionListener listener)
    {
        listeners.add(ActionListener.class, listener);
    }

    /**
     * Removes an action listener for loudness selection.
     * 
     * @param listener the listener
     */
    public void removeLoudnessSelectionListener(ActionListener listener)
    {
        listeners.remove(ActionListener.class, listener);
    }
    
    /**
     * Sets the channel name.
     * 
     * @param channel the channel name to set
     */
    public void setChannelName(String channel)
    {
        channelName.setText(channel);
        // Text widths drive the layout, so every text change re-runs setBounds with the current
        // bounds.
        setBounds(getBounds());
    }
    
    /**
     * Sets the loudness mode.
     * 
     * @param mode the loudness mode to set
     */
    public void setLoudnessMode(String mode)
    {
        loudnessMode.setText(mode);
        setBounds(getBounds());
    }
    
    /**
     * Sets the selected loudness.
     * 
     * @param id the id of the loudness to select
     */
    public void setSelectedLoudness(String id)
    {
        for (UMDWidget widget : statusWidgets)
        {
            // StringUtils.equals accepts null. A null or unknown id selects no button, so all
            // buttons show as unselected.
            if (StringUtils.equals(widget.getTextWidget().getName(), id))
            {
                widget.setLatchedColor(STATUS_SELECTED_COLOR);
            }
            else
            {
                widget.setLatchedColor(STATUS_UNSELECTED_COLOR);
            }
        }
    }
    
    /**
     * Sets loudness status.
     * 
     * @param id id of the loudness status to set.
     * @param inError if loudness parameter is on error or not
     */
    public void setLoudnessStatus(String id, boolean inError)
    {
        UMDWidget widget = getLoudnessStatusWidget(id);
        if (widget != null)
        {
            // Only the status colour changes. The selection is kept separately in the latched
            // colour.
            widget.setStatusColor(inError ? STATUS_ERROR_COLOR : STATUS_NORMAL_COLOR, STATUS_FOREGROUND_COLOR);
        }
    }

    /**
     * The current loudness status
     * 
     * @param id the loudness id
     * 
     * @return true is in error, false otherwise
     */
    public boolean getLoudnessStatus(String id)
    {
        UMDWidget widget = getLoudnessStatusWidget(id);
        if (widget != null)
        {
            // The error state is not stored anywhere else. It is read back by comparing the status
            // colour with the error colour.
            return widget.getStatusColor().equals(STATUS_ERROR_COLOR);
        }
        return false;
    }
    
    /**
     * Gets loudness status widget.
     * 
     * @param id id of the loudness status to get.
     * 
     * @return the loudness status widget
     */
    private UMDWidget getLoudnessStatusWidget(String id)
    {
        for (UMDWidget widget : statusWidgets)
        {
            if (StringUtils.equals(widget.getTextWidget().getName(), id))
            {
                return widget;
            }
        }
        // Callers treat an unknown id as a no-op, or as "not in error".
        return null;
    }

    /**
     * Sets the transparency of the loudness title.
     * 
     * @param transparency
     *            the background transparency to set
     */
    public void setTransparency(int transparency)
    {
        this.transparency = transparency;
        channelName.setBackgroundTransparency(transparency);
        loudnessMode.setBackgroundTransparency(transparency);
        // Re-applies the background so the new transparency is folded in and passed on to both
        // text widgets.
        setBackground(getBackground());
    }

    /**
     * Sets the background color.
     * 
     * @param bg
     *            the new background color
     */
    public void setBackground(Color bg)
    {
        Color background = TransparencyHelper.computeTransparency(bg, transparency);
        super.setBackground(background);
        // Swing can call setBackground from the JPanel constructor before these final fields are
        // assigned, so they may still be null here.
        if (channelName != null)
        {
            channelName.setBackground(background);
        }
        if (loudnessMode != null)
        {
            loudnessMode.setBackground(background);
        }
    }
    
    // For tests ...
    public static void main(String[] args)
    {
        JFrame loudnessFrame = new JFrame("Loudness Title Test Frame");
        loudnessFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container contentPane = loudnessFrame.getContentPane();
        contentPane.setLayout(null);
        contentPane.setBackground(Color.white);
        
        LoudnessTitle loudnessTitle = new LoudnessTitle();
        // The initial bounds are set first. Each later text setter lays the title out again with
        // those bounds.
        loudnessTitle.setBounds(10, 10, 400, 20);
        loudnessTitle.setChannelName("My channel");
        loudnessTitle.setLoudnessMode("EBU Mode");
        contentPane.add(loudnessTitle);

        loudnessFrame.setSize(500,300);
        loudnessFrame.setVisible(true);
    }
}
