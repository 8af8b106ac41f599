/*
 * Popup containing a single text field, used to edit a TextWidget's text in place. The constructor
 * sizes the field to the given dimension minus the popup's insets and wires Enter in the field to
 * an action that reports the widget's current text and the field's text to
 * TextWidget.fireTextChanged, then hides the popup. Callers fill the field with setText and open
 * it with show, which also moves keyboard focus into the field.
 */
package com.briberia.miro.text;

import com.briberia.commons.ui.TransparencyHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class PopupTextEditor extends JPopupMenu
{
    private JTextField textField;
    /**
     * The widget whose text is being edited; read for the old text and notified when editing is
     * accepted.
     */
    private TextWidget textWidget;

    /**
     * The passed Dimension is modified in place by initGUI, so the caller's object ends up holding
     * the reduced size.
     */
    public PopupTextEditor(TextWidget aTextWidget, Dimension initialSize)
    {
        this.textWidget = aTextWidget;
        initGUI(initialSize);
    }

    public JTextField getTextField()
    {
        return textField;
    }

    private void initGUI(Dimension initialSize)
    {
        setLayout(new BorderLayout());
        textField = new JTextField();
        textField.setForeground(TransparencyHelper.computeTransparency(Color.WHITE, 0));
        textField.setBackground(TransparencyHelper.computeTransparency(Color.BLACK, 0));
        // Insets are subtracted so that the field plus the popup border add up to the requested
        // size; e.g. 200x30 with insets of 2 on every side gives a 196x26 field.
        Insets insets = getInsets();
        initialSize.height -= (insets.top + insets.bottom);
        initialSize.width -= (insets.left + insets.right);
        textField.setPreferredSize(initialSize);

        ActionListener acceptActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Old text comes from the widget and new text from the field; nothing is sent if
                // they are equal, and the widget's own text is not set here, only its listeners
                // are told.
                textWidget.fireTextChanged(textWidget.getText(), textField.getText());
                setVisible(false);
            }
        };

        textField.addActionListener(acceptActionListener);
        add(textField, BorderLayout.CENTER);
    }

    /**
     * The null check is needed because setFont can be reached while the superclass is being
     * constructed, before initGUI has created the field; the popup's own font is never changed.
     */
    @Override
    public void setFont(Font aFont)
    {
        if (textField != null)
        {
            textField.setFont(aFont);
        }
    }

    public void setText(String aText)
    {
        textField.setText(aText);
    }

    @Override
    public void show(Component invoker, int x, int y)
    {
        super.show(invoker, x, y);
        // Focus is requested after the popup is shown so that typing goes straight into the field.
        textField.requestFocus();
    }

}
