package com.briberia.miro.text;

import java.io.Serializable;

/**
 * Carries the widget whose text changed and the new text; the no-argument constructor leaves both
 * null, and neither field can be changed afterwards.
 */
public class TextWidgetEvent implements Serializable
{
    private TextWidget source;
    private String text;

    public TextWidgetEvent()
    {
    }

    public TextWidgetEvent(TextWidget source, String aText)
    {
        this.source = source;
        this.text = aText;
    }

    public TextWidget getSource()
    {
        return source;
    }

    public String getText()
    {
        return text;
    }

}
