/*
 * Paints a 2 by 2 four-colour image into a 40 by 40 widget at transparency 50. Each source pixel
 * must become a 20 by 20 block, sampled by a 4 by 4 square in each corner. In the default mode the
 * pixels stay fully opaque. After HANDLE_FREE their alpha is about half, while the colour is
 * unchanged.
 */
package com.briberia.miro.image;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static org.junit.Assert.assertEquals;

import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageWidgetTest {

	@Test
	public void paintsTheImageScaledWithItsTransparency() {
		BufferedImage source = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		source.setRGB(0, 0, Color.RED.getRGB());
		source.setRGB(1, 0, Color.GREEN.getRGB());
		source.setRGB(0, 1, Color.BLUE.getRGB());
		source.setRGB(1, 1, Color.WHITE.getRGB());
		ImageWidget widget = new ImageWidget();
		widget.setImage(source);
		widget.setBounds(0, 0, 40, 40);
		widget.setTransparency(50);

		BufferedImage image = paint(widget);
		assertEquals(16, count(image, new Rectangle(1, 1, 4, 4), Color.RED));
		assertEquals(16, count(image, new Rectangle(35, 1, 4, 4), Color.GREEN));
		assertEquals(16, count(image, new Rectangle(1, 35, 4, 4), Color.BLUE));
		assertEquals(16, count(image, new Rectangle(35, 35, 4, 4), Color.WHITE));
		// The default mode paints opaque pixels despite the transparency of 50.
		assertEquals(255, image.getRGB(2, 2) >>> 24);

		widget.setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
		image = paint(widget);
		// Half of 255 is 127.5, so the delta of 1 accepts either rounding.
		assertEquals(128, image.getRGB(2, 2) >>> 24, 1);
		assertEquals(16, count(image, new Rectangle(35, 35, 4, 4), Color.WHITE));
	}
}
