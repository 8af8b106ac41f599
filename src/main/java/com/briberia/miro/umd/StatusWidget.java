package com.briberia.miro.umd;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.border.ShapeBevelBorder;
import com.briberia.miro.border.UpdateableBevelBorder;
import com.briberia.riverdance.RiverdanceRepaintManager;
import com.briberia.riverdance.geom.ShapeUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Paints a shape filled with the status color, optionally overlays a latched shape in the latched
 * color, and draws a bevel border rebuilt from the shape whenever the shape or bevel changes.
 */
public class StatusWidget extends AbstractWidget {

    private static Log logger =
        LogFactory.getLog(StatusWidget.class);

    /*
     * represents the shape of the Widget
     */
    private Shape shape;
    
    /*
     * used for mouse detection
     */
    private Area opaqueArea;
    
    /*
     * the latched shape
     */
    private Shape latchedShape;
    
    /*
     * the latched color
     */
    private Color latchedColor;
    
    /*
     * flag to indicate painting of latched area
     */
    private boolean paintLatchedArea = false;
    
    /*
     * the bevel style
     */
    private int bevel = 0;
    
    /*
     * the orientation of this status widget
     */
    private int orientation;
    
    /*
     * the border of this widget
     */
    private UpdateableBevelBorder border;
    
    /**
     * The default ctor
     */
    public StatusWidget() {

        // Not opaque because the shape need not fill the bounds, so whatever lies behind shows
        // outside it.
        setOpaque(false);
    }

   /**
     * Return the opaque area of the widget
     * 
     * @return the opaque area, translated to the widget location
     */
    public Shape getOpaqueShape() {
        // Null until setShape runs; afterwards it is in parent coordinates, offset by the widget
        // location.
        return opaqueArea;
    
    }
    
    /**
     * Paint the filled shape
     * 
     * @param aG the Graphics2D context
     */
    private void paintLatchedArea(Graphics2D aG) {
    
        /*
         * paint the background
         */
        if (latchedShape != null) {
            
            aG.setColor(latchedColor);
            aG.fill(latchedShape);
         
	    }    
    }
    
    /* (non-Javadoc)
     * @see com.briberia.miro.AbstractWidget#paintComponentIncrementally(java.awt.Graphics)
     */
    protected void paintComponentIncrementally(Graphics g) {
        
        logger.debug("paintIncrementally called...");

        /*
         * convert to Graphics2D
         */
        Graphics2D gc = (Graphics2D) g;
        
        /*
         * paint the latched area if the flag is set
         */
        if (paintLatchedArea) {
            // Only the latched overlay is drawn here, so an incremental paint can add the latched
            // area but never remove it.
            paintLatchedArea(gc);
        }

    }
    
    /* (non-Javadoc)
     * @see com.briberia.miro.AbstractWidget#paintComponentCompletely(java.awt.Graphics)
     */
    protected void paintComponentCompletely(Graphics g) {
        // The shape must be set before this runs, because it is filled without a null check.
        logger.debug("paintComponentCompletely called...");

        /*
         * convert to Graphics2D
         */
        Graphics2D gc = (Graphics2D) g;
        
        /*
         * set the appropriate color
         */
        gc.setColor(getBackground());
        
        /*
         * fill the shape
         */
        gc.fill(shape);
        
        /*
         * paint incrementally
         */
        paintComponentIncrementally(g);
        
    }    
    
    /* (non-Javadoc)
     * @see com.briberia.miro.AbstractWidget#paintNonClippableArea(java.awt.Graphics)
     */
    public void paintNonClippableArea(Graphics g) {
        
        /*
         * paint the component itself
         */
        paintComponent(g);
        
        /*
         * paint the border
         */
        paintBorder(g);
        
        /*
         * paint the children
         */
        paintChildren(g);
    }
    
    /** 
     * Returns the status widget background color
     */
    public Color getStatusColor() {
        // This returns the transparency-adjusted color, not the value given to setStatusColor.
        return super.getBackground();
    }

    /**
     * Set the latched color
     * 
     * @param aLatchedColor the latched color
     */
    public void setLatchedColor(Color aLatchedColor) {
        
    	// The stored color already carries the widget transparency, and the border receives that
    	// adjusted color.
    	this.latchedColor = 
    	    TransparencyHelper.computeTransparency(aLatchedColor, getTransparency());
        
        // This is set even when the color is null. setTransparency also calls this method and then
        // puts the flag back as it was, so a reset latch stays reset.
        paintLatchedArea = true;
        
        if (border != null) {
            
            if (this.latchedColor != null){
                
                border.setColor(this.latchedColor);
                border.setLatchMode(true);
            }
            else {
              
                // With no latched color, rebuilding the border through setBevel gives a border
                // without latch mode.
                setBevel(getBevel());
            }    
        }
        
        repaint();
    }
    
    /**
     * Reset latched
     */
    public void resetLatched() {
        
        // A full repaint is needed because the incremental paint cannot clear a latched area that
        // was already drawn.
        paintLatchedArea = false;
        
        fullRepaint();
    }
    
    /**
     * Set this widget's status color
     * 
     * @param statusColor the status color of this widget
     */
    public void setStatusColor(Color statusColor) {
        
        if (logger.isDebugEnabled()) {
            
            logger.debug("setStatusColor called : " + statusColor);
    	}
        
        setBackground(statusColor);
        
        /*
         * repaint completely
         */
        fullRepaint();
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setBackground(java.awt.Color)
     */
    public void setBackground(Color bg) {
  
        Color transparent =
            TransparencyHelper.computeTransparency(bg, getTransparency());
        
        super.setBackground(transparent);
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setForeground(java.awt.Color)
     */
    public void setForeground(Color fg) {
      
        // The foreground always uses transparency 0, whatever the widget transparency is.
        Color transparent = 
            TransparencyHelper.computeTransparency(fg, 0);
        
        super.setForeground(transparent);
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int width, int height) {
      
        super.setBounds(x, y, width, height);
        
        /*
         * update the shape
         */
        if (shape != null) {
          
            // The opaque area depends on the location, so it must be recomputed whenever the
            // bounds change.
            setShape(shape);
        }
    }    
    
    /**
     * @param aShape the shape
     */
    public void setShape(Shape aShape) {
     
        this.shape = aShape;
        
        // The bevel is reapplied first so the border is rebuilt around the new shape.
        setBevel(getBevel());
        
        /*
         * initialize the shape area
         */
        opaqueArea = new Area(shape);
        
        /*
         * transform the shape area to the component location
         */
        Point location = getLocation();
        // For example, at location (10,10) a shape covering (0,0,300,35) gives an opaque area
        // covering (10,10,300,35).
        opaqueArea.transform(AffineTransform.getTranslateInstance(location.x, location.y));
        
        if (logger.isDebugEnabled()) {
            
        	logger.debug("Opaque Area : " + ShapeUtils.toString(opaqueArea));
        }
        
        repaint();
    }
    
    /**
     * @param aLatchedShape the latched shape
     */
    public void setLatchedShape(Shape aLatchedShape) {
      
        /*
         * set the shape
         */
        this.latchedShape = aLatchedShape;
    }    
    
    /**
     * @param transparency the transparency
     */
    public void setTransparency(int transparency) {
     
        // The transparency is stored first because the border, background and latched color below
        // all read it back.
        super.setTransparency(transparency);
        
        if (border != null) {
         
            border.setTransparency(getTransparency());
        }
        
        setBackground(getBackground());
        
        boolean latched = paintLatchedArea;
        setLatchedColor(latchedColor);
        paintLatchedArea = latched;

        repaint();
    }

    /**
     * @return Returns the orientation.
     */
    public int getOrientation() {
        return orientation;
    }
    /**
     * @param orientation The orientation to set.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    
    public static void main(String[] args) {
      
        JFrame tallyFrame = new JFrame("Status Tester");
        
        tallyFrame.getContentPane().setLayout(null);
        tallyFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        
        RepaintManager.setCurrentManager(new RiverdanceRepaintManager());
        
        Rectangle bounds = new Rectangle(0, 0, 300, 35);
        
        Shape tallyShape = ShapeUtils.getTrapezoid(bounds, 45, 45);
        
        Rectangle latchedBounds = ShapeUtils.insets(bounds, 2, 1, 2, 1);
        
        Shape latchedShape = ShapeUtils.getTrapezoid(latchedBounds, 45, 45);
        
        if (logger.isDebugEnabled()) {
        	logger.debug("Latched Shape :" + ShapeUtils.toString(latchedShape));
        }
        StatusWidget tally = new StatusWidget();
        
        // The shapes were built at the origin because they use component coordinates, while the
        // bounds place the widget at (10,10).
        bounds.setLocation(10, 10);
        tally.setBounds(bounds);
        // Called after setBounds so the opaque area is offset by the final location.
        tally.setShape(tallyShape);
        tally.setLatchedShape(latchedShape);
        tally.setStatusColor(Color.LIGHT_GRAY);
        tally.setLatchedColor(Color.BLUE);
        tally.setBevel(1);
        
        tallyFrame.setSize(300, 200);
        tallyFrame.getContentPane().setBackground(Color.RED);
        tallyFrame.getContentPane().add(tally);
        tallyFrame.setVisible(true);
    }

    /**
     * @return Returns the bevel.
     */
    public int getBevel() {
        return bevel;
    }
    /**
     * @param bevel The bevel to set.
     */
    public void setBevel(int bevel) {
        this.bevel = bevel;
        
        // Without a shape only the value is stored, and setShape builds the border later; each
        // call replaces the border with a new one.
        if (shape != null) {
          
            
            border =
            	new ShapeBevelBorder(shape, this.bevel);
            
            border.setTransparency(getTransparency());
            
            // The latched color carries over to the new border, and so does latch mode while the
            // widget is latched.
            if (latchedColor != null) {
                border.setColor(latchedColor); 
                border.setLatchMode(paintLatchedArea);
            }
            setBorder(border);
        }
    }
}
