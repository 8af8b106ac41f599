package com.briberia.miro.text;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static org.junit.Assert.assertTrue;

import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

import org.junit.Test;

public class TextWidgetTest {

	/** A widget set up as the demo's main sets up each of its nine. */
	static TextWidget widget(TextHandling handling, String text, int width, int height) {
		TextWidget widget = new TextWidget();
		widget.setFont(new Font("Dialog", Font.PLAIN, 48));
		widget.setTransparencyMode(Widget.TransparencyMode.IGNORE);
		widget.setBackground(Color.DARK_GRAY);
		widget.setForeground(Color.WHITE);
		widget.setTextHandling(handling);
		widget.setText(text);
		widget.setHorizontalAlignment(SwingConstants.CENTER);
		widget.setVerticalAlignment(SwingConstants.CENTER);
		widget.setBounds(0, 0, width, height);
		return widget;
	}

	@Test
	public void shrinkTextPaintsTheTextOverTheBackground() {
		BufferedImage image = paint(widget(TextHandling.SHRINK_TEXT, "0123456789", 116, 100));
		assertTrue(count(image, Color.WHITE) > 50);
		assertTrue(count(image, Color.DARK_GRAY) > 116 * 100 / 2);
	}
}
