package com.briberia.miro.umd;

import com.briberia.miro.text.PopupTextEditor;
import com.briberia.miro.text.TextWidget;
import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A status widget with a text child placed inside the shape's inner bounds, and an optional popup
 * editor for that text.
 */
public class UMDWidget extends StatusWidget {

    /*
     * the logger
     */
    private static final Log logger = LogFactory.getLog(UMDWidget.class);

    /**
     * the text view showing the widget text
     */
    private TextWidget textView;
    
    /*
     * text bounds
     */
    private Rectangle textBounds;
    
    /**
     * represents the open editor
     */
    private PopupTextEditor popupEditor;
    
    
    /**
     * The default ctor
     *
     */
    public UMDWidget() {
        
        // The overrides below use textView without a null check, so it is created here before any
        // setter runs on the instance.
        initGUI();
    }
    
    private void initGUI() {
        // Null layout because the text view is positioned only through the explicit bounds
        // computed in setShape.
        setLayout(null);
        setOpaque(false);
    
        /*
         * set preferred size
         */
        setPreferredSize(new Dimension(300, 50));

        textView = new TextWidget();
        
        textView.setOpaque(false);
        
        add(textView);
    }    

    /**
     * Request a new popup text editor
     * 
     * @param visibleBound the widget location and size, visibleBound of
     * null will default to the last set visibleBounds
     */
    public synchronized void requestEditText(Rectangle visibleBound) {
        
        // textBounds is only set by the three-argument setShape, so a null argument requires that
        // call to have happened first.
        if (visibleBound == null) {
         
            visibleBound = textBounds;
        }
        
        /*
         * create a new popup editor
         */
        popupEditor = 
        	new PopupTextEditor(textView, visibleBound.getSize());
        
        /*
         * set the proper font
         */
        popupEditor.setFont(getFont());
        
        /*
         * initialize the editor with the current text
         */
    	popupEditor.setText(textView.getText());
    	
		// The location is relative to this widget because the editor is shown with this widget as
		// its invoker.
		Point location = visibleBound.getLocation();

		popupEditor.show(this, location.x, location.y);
    }
    
    /**
     * Cancell the popup text editor.
     */
    public synchronized void cancelEditText() {
        
        // The null check allows repeated calls, and clearing the reference marks that no editor is
        // open.
        if (popupEditor != null) {
            
            popupEditor.setVisible(false);
            
            popupEditor = null;
        }
    }

    /**
     * Set the status colors for this Widget
     * 
     * @param aStatusColor the status color
     * @param aForegroundColor the foreground color
     */
    public void setStatusColor(Color aStatusColor, Color aForegroundColor) {

        if (logger.isDebugEnabled()) {
        	logger.debug("setStatus color called - statusColor :" 		
            				+ aStatusColor + ", foreground color : "
							+ aForegroundColor );
        }
        
        super.setStatusColor(aStatusColor);
        setForeground(aForegroundColor);
    }
    
    /**
     * Set the value on the text widget
     */
    public void setText(String aText) {
        
        textView.setText(aText);
    }
    
    /* (non-Javadoc)
     * @see com.briberia.miro.umd.StatusWidget#setTransparency(int)
     */
    public void setTransparency(int iTransparency) {

        super.setTransparency(iTransparency);        
        
        /*
         * set the text transparency
         */
        textView.setBackgroundTransparency(iTransparency);
        
        // Reapplying both colors pushes the newly adjusted background and foreground down to the
        // text view.
        setStatusColor(getBackground(), getForeground());
    }
    
    public void setTextTransparency(int textTransparency) {
        
        // Text transparency is independent of the widget transparency and only affects the text
        // view.
        textView.setForegroundTransparency(textTransparency);
    }    
    
    /* (non-Javadoc)
     * @see com.briberia.miro.umd.StatusWidget#setOrientation(int)
     */
    public void setOrientation(int orientation) {
       
        super.setOrientation(orientation);
        textView.setOrientation(orientation);
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setBackground(java.awt.Color)
     */
    public void setBackground(Color bg) {
     
        super.setBackground(bg);
        
        /*
         * keep the text view background in sync
         */
        textView.setBackground(getBackground());
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setForeground(java.awt.Color)
     */
    public void setForeground(Color fg) {
        
        super.setForeground(fg);
        
        // The text view receives fg as given, not the value adjusted by the superclass.
        textView.setForeground(fg);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setFont(java.awt.Font)
     */
    public void setFont(Font aFont) {

        super.setFont(aFont);
        
        textView.setFont(aFont);
    }
    
    /**
     * Return the underlying text widget
     * 
     * @return the underlying text widget
     */
    public TextWidget getTextWidget() {

        return textView;
    }

    /**
     * @param aShape the UMD widget shape
     * @param aBevel the UMD widget bevel
     * @param aInnerBounds hint as to where to place the text
     */
    public void setShape(Shape aShape, int aBevel, Rectangle aInnerBounds) { 
        
        // The bevel is stored before the shape because setShape builds the border from the stored
        // bevel, and the insets below come from that border.
        super.setBevel(aBevel);
        
        /*
         * set the shape
         */
        super.setShape(aShape);
        
        /*
         * update the bounds of the text view
         */
        Insets insets = getBorder().getBorderInsets(this);
        
        // For example, inner bounds (5,5,240,70) with insets of 2 on every side give text bounds
        // (7,7,236,66).
        Point location = new Point(aInnerBounds.x + insets.left, aInnerBounds.y + insets.top);
        
        textBounds = new Rectangle(
                location.x,
                location.y,
                aInnerBounds.width - (insets.left + insets.right),
                aInnerBounds.height - (insets.top + insets.bottom));
        
        textView.setBounds(textBounds);
    }
    
    /* (non-Javadoc)
     * @see com.briberia.riverdance.widget.Widget#getTransparencyMode()
     */
    public Widget.TransparencyMode getTransparencyMode() {
        
        // The mode is read back from the text view; the setter below keeps it the same on both.
        return textView.getTransparencyMode();
    }
    
    /* (non-Javadoc)
     * @see com.briberia.riverdance.widget.Widget#setTransparencyMode(com.briberia.riverdance.widget.Widget.TransparencyMode)
     */
    public void setTransparencyMode(Widget.TransparencyMode handleTransparency) {
        
        // The text view comes first: getTransparencyMode reads its mode, and the superclass
        // re-applies the transparency through it.
        textView.setTransparencyMode(handleTransparency);    
        
        super.setTransparencyMode(handleTransparency);
    }

    public static void main(String[] args) {
       
        JFrame umdFrame = new JFrame("UMD Test Frame");
        
        umdFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        
        UMDWidget umdWidget = new UMDWidget();
        
        umdWidget.setOpaque(false);
        
        umdWidget.setText("UMD");
        umdWidget.setFont(new Font("Dialog", Font.BOLD, 16));
        umdWidget.setName("UMD Widget");
        umdWidget.setBounds(50, 10, 250, 80);
        Rectangle bounds = umdWidget.getBounds();
        // Moved back to the origin because the shape is given in component coordinates.
        bounds.translate(-50, -10);
        
        Rectangle innerBounds = new Rectangle(5, 5, 240, 70);
        
        umdWidget.setShape(bounds, -1, innerBounds);
        umdWidget.setLatchedShape(bounds);
        umdWidget.setStatusColor(Color.RED, Color.WHITE);
        umdWidget.setLatchedColor(Color.green);
        
        umdFrame.setLayout(null);
        umdFrame.getContentPane().add(umdWidget);
        umdFrame.getContentPane().setBackground(Color.white);
        umdFrame.setSize(350, 200);
        umdFrame.setVisible(true);
    }
}
