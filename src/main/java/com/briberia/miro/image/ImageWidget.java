package com.briberia.miro.image;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.riverdance.widget.Widget;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Displays an image.
 * 
 */
public class ImageWidget extends AbstractWidget {

	private BufferedImage image = null; // the image to display
	private BufferedImage scaledImage = null; // the image scaled to the actual size
	
	private int previousWidth = 0; // the previous width for size change detection
	private int previousHeight = 0; // the previous height for size change detection
	
	/**
	 * The constructor starts with no image and a zero size, so this leaves scaledImage null until
	 * both are set.
	 */
	public ImageWidget() {
		initGUI();
	}
	
	private void initGUI() {
		resetImage(); // to clear
	}
	
	public void resetImage() {
		scaledImage = null;
		// The scaled copy is built only with an image and a non-zero size; otherwise it stays null
		// and nothing is painted.
		if (image != null && getWidth() != 0 && getHeight() != 0) {
			// The copy has exactly the widget's size, so painting it at 0,0 fills the widget with
			// no further scaling.
			scaledImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaledImage.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawImage(image, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), null);
			g.dispose();
			// Transparency is applied to the already scaled pixels, so any change to it must
			// rebuild this copy.
			if (shouldApplyTransparency()) {
				scaledImage = TransparencyHelper.encodeTransparency(scaledImage, getTransparency());
			}
		}
	}
	
	/** sets the image to display */
	public void setImage(BufferedImage image) {
		this.image = image; // store ref to display
		resetImage(); // and rebuild scaled image
		repaint();
	}
	
	/** return the image displayed or null if none displayed */
	public BufferedImage getImage() {
		return image;
	}
			
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// if the dimension changed and a non-zero dimension has been set 
		if (((width != 0) && (width != previousWidth)) || 
				((height != 0) && (height != previousHeight))) {
			resetImage();
			previousWidth = width;
			previousHeight = height;
		}
		repaint();
	}
	
	@Override
	public void setTransparency(int transparency) {
		// Skipping an unchanged value avoids a full rescale of the image.
		if (getTransparency() != transparency) {
			super.setTransparency(transparency);
			resetImage();
			repaint();
		}
	}
	
	@Override
	public void setTransparencyMode(Widget.TransparencyMode handleTransparency) {
    	super.setTransparencyMode(handleTransparency);
		resetImage();
    	repaint();
	}
	
	@Override
	protected void paintComponentCompletely(Graphics g) {
		paintComponentIncrementally(g);
	}
	
	@Override
	protected void paintComponentIncrementally(Graphics g) {
		if (scaledImage != null) {
			g.drawImage(scaledImage, 0, 0, null);
		}
	}
	
}
