package com.briberia.miro.text;

import java.util.EventListener;

/**
 * Callback that TextWidget.fireTextChanged invokes on each registered listener when the text
 * differs.
 */
public interface TextWidgetListener extends EventListener
{
    public void textChanged(TextWidgetEvent anEvent);
}
