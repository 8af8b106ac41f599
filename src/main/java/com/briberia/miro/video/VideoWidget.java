package com.briberia.miro.video;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.border.ShapeBevelBorder;
import com.briberia.miro.text.TextHandling;
import com.briberia.miro.text.TextWidget;
import com.briberia.miro.util.ImageUtil;
import com.briberia.riverdance.RiverdanceRepaintManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;

/**
 * Widget representing a video screen.
 */
public class VideoWidget extends AbstractWidget {
    /** A logger. */
    private static final Log log = LogFactory.getLog(VideoWidget.class);

    /** No video color. */
    private static final GradientPaint GRADIENT = new GradientPaint
        (100, 100, new Color(1.0F, 1.0F, 1.0F, 1.0F), 200, 200, new Color(0.0F, 0.0F, 1.0F, 1.0F), true);

    /** Gray used for the background by default. */
    private static final Color TRANSPARENT_BACKGROUND_COLOR =
            TransparencyHelper.computeTransparency(new Color(65, 65, 65), 100);

    /**
     * Black with transparency 0, painted over the black bars.
     */
    private static final Color OPAQUE_BACKGROUND_COLOR =
        TransparencyHelper.computeTransparency(new Color(0, 0, 0), 0);

    /**
     * Cached property indicating if we are running on XEdit to avoid changes to
     * the status of the property at running time.
     */
    private static boolean XEDIT_IS_RUNNING = Boolean.getBoolean("com.briberia.medit.isRunning");

    /** Color we will paint the video state frame border for currentState property. */
    private Color currentStateColor = null;

    /** Thickness we will paint the video state frame border for currentState property. */
    private int currentStateThickness = 0;

    /** Color we will paint the video state frame border for currentLatchedState property. */
    private Color currentLatchStateColor = null;

    /** Text view used for Subtitling configuration whilst running on Xedit */
    private TextWidget textView;

    /** Thickness we will paint the video state frame border for currentLatchedState property. */
    private int currentLatchStateThickness = 0;

    /** X coords (temporary) for the paint routine. */
    private int[] triangle_x = new int[3];

    /** Y coords (temporary) for the paint routine. */
    private int[] triangle_y = new int[3];

    /** Bounds of the safe area. */
    private Rectangle safeAreaBounds;

    /** Whether we will show or not the safe area markers. */
    private boolean showSafeAreaMarkers = false;

    /** Color for the safe area markers line. */
    private Color markersLineColor = Color.white;

    /** Color for the unsafe zone in the safe area markers. */
    private Color unsafeZoneColor = Color.gray;

    /** Transparency for the unsafe zone in the safe area markers. */
    private int unsafeZoneTransparency = 50;

    /** Custom safe area path. */
    private String customSafeArea = null;

    /** Pre-scaled custom safe area image */
	private BufferedImage scaledSafeAreaImage = null;

	/** Boundaries of the full video (can be bigger than the component bounds). */
	private Rectangle fullVideoBounds = null;

	/** Position of the real video in the full video bounds. */
	private Rectangle videoPosition = null;

	/** For tracking the area we need to paint transparent to make the video signal visible. */
    private transient Area videoSignalArea = new Area();

    /** For tracking the area we need to paint in black to paint the black bars. */
    private transient Area blackBarsArea = new Area();

    /** Previous width, used for custom safe frame scaled image update */
    private int previousWidth = 0;

    /** Previous height, used for custom safe frame scaled image update */
    private int previousHeight = 0;

    /**
     * Indicates if we should paint the border of the component in
     * Color.BLACK instead of currentStateColor.
     */
    boolean blinkState = false;

    /** Type of bevel. */
    private int bevel = 0;

    /** Sole constructor. */
    public VideoWidget() {
        initGUI();
    }

    /** Initialize GUI. */
    private void initGUI() {
        resetBackground();

        // We initialize the bevel variable and then here we paint it
        setBevel(ShapeBevelBorder.NO_BEVEL);
    }

    public void resetBackground() {
        // Uses the background constant so the widget shows the video signal again after any other
        // background was set.
        setBackground(TRANSPARENT_BACKGROUND_COLOR);
        fullRepaint();
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        // && binds tighter than ||, so this reads (width changed and non-zero) or (height changed
        // and non-zero). A zero size never drops the cached image. When either dimension
        // qualifies, both previous values are overwritten, including with zero.
        if ((width != 0) && (width != previousWidth) ||
                (height != 0) && (height != previousHeight)) {
            scaledSafeAreaImage = null;
            previousWidth = width;
            previousHeight = height;
        }

        // Rebuilds the border for the new size, which also recomputes the video areas from the new
        // insets and dimensions.
        setBevel(getBevel());
        fullRepaint();
    }

    public boolean doesRequireTransparency() {
        // This widget always requests transparency.
        return true;
    }

    public Rectangle getSafeAreaBounds() {
        return safeAreaBounds;
    }

    /** @param aSafeAreaBounds the safeAreaBounds to set */
    public void setSafeAreaBounds(final Rectangle aSafeAreaBounds) {
        this.safeAreaBounds = aSafeAreaBounds;
        if (isShowSafeAreaMarkers()) {
            fullRepaint();
        }
    }

    /** @param aFullVideoBounds the fullVideoBounds to set */
    public void setFullVideoBounds(final Rectangle aFullVideoBounds) {
        // A null argument is ignored, so this setter cannot clear the bounds. The caller's
        // rectangle is stored as given, so changing it later skips the equality check and the
        // cache reset.
        if (aFullVideoBounds != null && (!aFullVideoBounds.equals(this.fullVideoBounds))) {
            this.fullVideoBounds = aFullVideoBounds;

            if (this.scaledSafeAreaImage != null) {
        		this.scaledSafeAreaImage = null;
        	}

            fullRepaint();
        }
    }

    /** @return the fullVideoBounds */
    public Rectangle getFullVideoBounds() {
        return this.fullVideoBounds;
    }

    /** @param videoPos the videoPos to set */
    public void setVideoPosition(final Rectangle videoPos) {
        // A null argument is ignored, so once set, the position cannot return to null through this
        // setter.
        if (videoPos != null && (!videoPos.equals(this.videoPosition))) {
            this.videoPosition = videoPos;
            computeVideoAreas();
        }
    }


    /** Computes video areas. */
    private void computeVideoAreas() {
        // Computing the main bounds
        final Insets insets = getInsets();
        // The black bars start as the whole area inside the border. The video signal is
        // videoPosition clipped to that area, and the bars are what remains. For example, a
        // 400x300 widget with 1px insets and videoPosition (0,40,400,220) gives a signal of
        // (1,40,398,220), with bars above y=40 and from y=260 down. With no videoPosition, the
        // signal is empty and the whole inside is painted as bars.
        this.blackBarsArea = new Area(new Rectangle(insets.left, insets.top,
                getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom));

        // Computing videoSignalArea.
        // This is done by intersecting the real video bounds with
        // the main bounds.
        if (this.videoPosition == null) {
            this.videoSignalArea = new Area();
        } else {
            this.videoSignalArea = new Area(videoPosition);
        }
        videoSignalArea.intersect(this.blackBarsArea);

        // blackBarsArea will thus be the difference between the
        // main bounds of the component and videoSignalArea
        this.blackBarsArea.subtract(this.videoSignalArea);

        // Repainting to show the new areas
        fullRepaint();
    }

    /** @return the videoPosition */
    public Rectangle getVideoPosition() {
        return this.videoPosition;
    }

    /** @return the markersLineColor */
    public Color getMarkersLineColor() {
        return markersLineColor;
    }

    /** @param aMarkersLineColor the markersLineColor to set */
    public void setMarkersLineColor(final Color aMarkersLineColor) {
        // Always enforcing Transparency
        this.markersLineColor =
                TransparencyHelper.computeTransparency(aMarkersLineColor, 0);
        // The color is stored even when markers are hidden, and takes effect once they are shown.
        if (isShowSafeAreaMarkers()) {
            fullRepaint();
        }
    }

    /** @return the showSafeAreaMarkers. */
    public boolean isShowSafeAreaMarkers() {
        return showSafeAreaMarkers;
    }

    /** @param aShowSafeAreaMarkers The showSafeAreaMarkers to set. */
    public void setShowSafeAreaMarkers(final boolean aShowSafeAreaMarkers) {
        this.showSafeAreaMarkers = aShowSafeAreaMarkers;
        fullRepaint();
    }

    /** @return the unsafeZoneColor */
    public Color getUnsafeZoneColor() {
        return unsafeZoneColor;
    }

    /** @param aUnsafeZoneColor the unsafeZoneColor to set */
    public void setUnsafeZoneColor(final Color aUnsafeZoneColor) {
    	// The unsafe color always carries the current zone transparency, whatever alpha the given
    	// color had.
    	int transp = getUnsafeZoneTransparency();

        // Always enforcing Transparency
        this.unsafeZoneColor =
                TransparencyHelper.computeTransparency(aUnsafeZoneColor, transp);
        if (isShowSafeAreaMarkers()) {
            fullRepaint();
        }
    }

    public int getUnsafeZoneTransparency() {
        return this.unsafeZoneTransparency;
    }

    public void setUnsafeZoneTransparency(int aUnsafeZoneTransparency) {
    	if (this.unsafeZoneTransparency != aUnsafeZoneTransparency) {
    		this.scaledSafeAreaImage = null;
    	}

    	// The new value must be stored before setUnsafeZoneColor reads it to reapply transparency
    	// to the current color. The cached image is dropped above only when the value actually
    	// changes, because setCustomSafeArea with the same path keeps it.
    	this.unsafeZoneTransparency = aUnsafeZoneTransparency;
    	setUnsafeZoneColor(getUnsafeZoneColor());
    	// Passing the same path again only triggers a repaint when markers are shown.
    	setCustomSafeArea(getCustomSafeArea());
    }

    /** Returns the currentLatchState color. */
    public Color getCurrentLatchStateColor() {
        return currentLatchStateColor;
    }

    /** Returns the currentLatchState thickness. */
    public int getCurrentLatchStateThickness() {
        return currentLatchStateThickness;
    }

    /**
     * @param aCurrentLatchStateColor The currentLatchState color to set.
     * @param aCurrentLatchStateThickness The currentLatchState thickness to set.
     */
    public void setCurrentLatchState(final Color aCurrentLatchStateColor,
            final int aCurrentLatchStateThickness) {
    	// Latched state colors are always forced to transparency 0, whatever alpha the caller's
    	// color has.
    	this.currentLatchStateColor =
                TransparencyHelper.computeTransparency(aCurrentLatchStateColor, 0);
    	this.currentLatchStateThickness = aCurrentLatchStateThickness;
        fullRepaint();
    }

    public void setupSubtitlingWidget(Color aBackgroundColor, String subtitlingWidgetName) {
        if (XEDIT_IS_RUNNING) {
            // The widget is created once. Only the first call's name becomes its text, and later
            // calls change only the background.
            if (this.textView == null) {
                this.textView = new TextWidget();
                this.textView.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
                this.textView.setForeground(Color.WHITE);
                this.textView.setTextHandling(TextHandling.SHRINK_TEXT);
                this.textView.setText(subtitlingWidgetName);
                this.textView.setOpaque(false);
           }

           this.textView.setBackground(TransparencyHelper.computeTransparency(aBackgroundColor, 0));
           fullRepaint();
        }
    }

    /** Returns the currentState color. */
    public Color getCurrentStateColor() {
        return currentStateColor;
    }

    /** Returns the currentState thickness. */
    public int getCurrentStateThickness() {
        return currentStateThickness;
    }

    /**
     * @param aCurrentStateColor The currentState color to set.
     * @param aCurrentStateThickness The currentState thickness to set.
     * @param aCurrentStateTransparency The currentState transparency to set.
     */
    public void setCurrentState(final Color aCurrentStateColor,
            final int aCurrentStateThickness, final int aCurrentStateTransparency) {
        // A thickness of zero or less turns the border off, even with a color set.
        this.currentStateColor =
                TransparencyHelper.computeTransparency(aCurrentStateColor, aCurrentStateTransparency);
        this.currentStateThickness = aCurrentStateThickness;
        fullRepaint();
    }

    /** {@inheritDoc} */
    protected void paintComponentIncrementally(final Graphics aG) {
        // Every incremental paint falls back to a full repaint.
        paintComponentCompletely(aG);
    }

    /** {@inheritDoc} */
    protected void paintComponentCompletely(final Graphics g) {
        if (log.isDebugEnabled()) {
            log.debug("Painting: VideoWidget");
        }

        if (XEDIT_IS_RUNNING) {
            if (this.textView != null) {
                this.textView.setLocation(this.getLocation());
                this.textView.setSize(this.getSize());
                this.textView.setFont(this.getFont());

                // Short widgets lose the vertical padding so the text keeps room to shrink into.
                if (this.getHeight() <= 50) {
                    this.textView.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
                }

                this.textView.paintIncrementally(g);
            } else {
                // The gradient repeats between white at (100,100) and blue at (200,200). The
                // previous paint is restored so later fills use plain colors.
                Paint previousPaint = ((Graphics2D) g).getPaint();
                ((Graphics2D) g).setPaint(GRADIENT);
                final Insets insets = getInsets();
                g.fillRect(insets.left, insets.top,
                        getWidth() - (insets.left + insets.right),
                        getHeight() - (insets.top + insets.bottom));
                ((Graphics2D) g).setPaint(previousPaint);

                if (isShowSafeAreaMarkers()) {
                    // An empty path is treated the same as no custom safe area.
                    if (this.customSafeArea == null || this.customSafeArea.equals("")) {
                        drawSafeAreaMarkers(g);
                    } else {
                        drawCustomSafeAreaMarkers(g);
                    }
                }
            }
        } else {
             // Do we paint the safe area markers?
             if (isShowSafeAreaMarkers()) {
            	 if (customSafeArea == null || customSafeArea.equals("")) {
            		 drawSafeAreaMarkers(g);
                 } else {
                     drawCustomSafeAreaMarkers(g);
                 }
            // As long as safe area markers are not active, we must do our painting
            } else {
                // Painting the black bars areas in black
                if (!this.blackBarsArea.isEmpty()) {
                    // Without markers, the bars are painted opaque and the signal area is painted
                    // with the transparent color so the video shows through.
                    g.setColor(OPAQUE_BACKGROUND_COLOR);
                    ((Graphics2D) g).fill(this.blackBarsArea);
                }

                // Painting in transparent the main video area to show the video signal
                if (!this.videoSignalArea.isEmpty()) {
                    g.setColor(TRANSPARENT_BACKGROUND_COLOR);
                    ((Graphics2D) g).fill(this.videoSignalArea);
                }
            }
        }

        // Drawing the alarm border if state are alarm
        drawAlarmBorder(g);
        // Alarm borders are painted last so they sit over the video and markers. The latched
        // triangles come after the border so they stay visible on top of it.
        drawAlarmLatchedBorder(g);
    }

    /**
     * Paint the alarm borders around the component.
     * We just don't rely on the border since videoSignalArea have already been
     * computed and painting over the video signal is not possible using a
     * normal transparent border.
     */
    private void drawAlarmBorder(final Graphics g) {
    	Color color = getCurrentStateColor();
    	
    	// Using black instead of the current state color if blinkState
    	if (this.blinkState) {
    		// Blinking paints black even when no current state color is set, as long as the
    		// thickness is positive.
    		color = Color.BLACK;
        }

        // Checking if we must do our work
        if (color != null) {
        	// Checking the thickness
        	int thickness = getCurrentStateThickness();

        	// Returning if the thickness is zero
        	if (thickness <= 0) {
        		return;
	    	}

        	final Insets insets = getInsets();
            int insideWidth = getWidth() - insets.left - insets.right - thickness;
            int insideHeight = getHeight() - insets.top - insets.bottom - thickness;

            g.setColor(color);
            // The four strips meet edge to edge without overlapping. With an inside of 100x80 and
            // a thickness of 4, insideWidth is 96 and insideHeight is 76. The strips are top
            // (0,0,96,4), right (96,0,4,76), bottom (4,76,96,4) and left (0,4,4,76).
            g.fillRect(insets.left, insets.top, insideWidth, thickness);
            g.fillRect(insets.left + insideWidth, insets.top, thickness, insideHeight);
            g.fillRect(insets.left + thickness,
                    insets.top + insideHeight, insideWidth, thickness);
            g.fillRect(insets.left, insets.top + thickness, thickness, insideHeight);
        }
    }

    /**
     * Repaint the alarm borders around the component but asynchronously in the
     * event dispatch thread.
     */
    public void repaintAlarmBorders() {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    	         // Checking the thickness
            	 int thickness = getCurrentStateThickness();

            	 // Returning if the thickness is zero
            	 if (thickness <= 0) {
            		 return;
    	    	 }

            	 final Insets insets = getInsets();
                 int insideWidth = getWidth() - insets.left - insets.right - thickness;
                 int insideHeight = getHeight() - insets.top - insets.bottom - thickness;

                 // Getting the parent of the parent as the container to repaint
                 final Container container = VideoWidget.this.getParent().getParent();
                 final Graphics g = container.getGraphics();
                 // The clips are set on the container's graphics, so they start from the
                 // widget's inside corner in the container's coordinates.
                 final Point inside = SwingUtilities.convertPoint(VideoWidget.this, insets.left, insets.top, container);
                 if (g != null) {
                	 // Repainting the four borders separately
                	 g.setClip(inside.x, inside.y, insideWidth, thickness);
                	 container.paintAll(g);
                     g.setClip(inside.x + insideWidth, inside.y, thickness, insideHeight);
                     container.paintAll(g);
                     g.setClip(inside.x + thickness, inside.y + insideHeight, insideWidth, thickness);
                     container.paintAll(g);
                     g.setClip(inside.x, inside.y + thickness, thickness, insideHeight);
                     container.paintAll(g);
                     // The graphics come from getGraphics, so they are released here.
                     g.dispose();
                }
             }
    		});
    }

    /**
     * Paint the alarm latched borders around the component.
     * This is general vision helper that draws a little triangle on each corner
     * of the component.
     */
    private void drawAlarmLatchedBorder(final Graphics g) {
    	Color color = getCurrentLatchStateColor();

        // Checking if we must do our work
        if (color != null) {
        	// Checking the thickness
        	int thickness = getCurrentLatchStateThickness();

        	// Returning if the thickness is zero
        	if (thickness <= 0) {
        		return;
	    	}

        	final Insets insets = getInsets();
            int insideWidth = getWidth() - insets.left - insets.right;
            int insideHeight = getHeight() - insets.top - insets.bottom;
            // The triangle legs grow with thickness. A thickness of 2 gives 5 + 3*2 = 11 pixels.
            final int triangleSize = 5 + 3 * thickness;
                        
            g.setColor(color);

            // First triangle: top left corner
            this.triangle_x[0] = insets.left;
            this.triangle_y[0] = insets.top;
            this.triangle_x[1] = this.triangle_x[0] + triangleSize;
            this.triangle_y[1] = this.triangle_y[0];
            this.triangle_x[2] = this.triangle_x[0];
            this.triangle_y[2] =  this.triangle_y[0] + triangleSize;
            // The coordinate arrays are reused for all four corners, so each triangle must be
            // filled before its points are overwritten.
            g.fillPolygon(this.triangle_x, this.triangle_y, this.triangle_x.length);
            
            // Second triangle: top right corner
            this.triangle_x[0] = insets.left + insideWidth;
            this.triangle_y[0] = insets.top;
            this.triangle_x[1] = this.triangle_x[0] - triangleSize;
            this.triangle_y[1] = this.triangle_y[0];
            this.triangle_x[2] = this.triangle_x[0];
            this.triangle_y[2] =  this.triangle_y[0] + triangleSize;
            g.fillPolygon(this.triangle_x, this.triangle_y, this.triangle_x.length);
            
            // Third triangle: bottom left
            this.triangle_x[0] = insets.left;
            this.triangle_y[0] = insets.top + insideHeight;
            this.triangle_x[1] = this.triangle_x[0] + triangleSize;
            this.triangle_y[1] = this.triangle_y[0];
            this.triangle_x[2] = this.triangle_x[0];
            this.triangle_y[2] =  this.triangle_y[0] - triangleSize;
            g.fillPolygon(this.triangle_x, this.triangle_y, this.triangle_x.length);
            
            // Fourth triangle: bottom right
            this.triangle_x[0] = insets.left + insideWidth;
            this.triangle_y[0] = insets.top + insideHeight;
            this.triangle_x[1] = this.triangle_x[0] - triangleSize;
            this.triangle_y[1] = this.triangle_y[0];
            this.triangle_x[2] = this.triangle_x[0];
            this.triangle_y[2] =  this.triangle_y[0] - triangleSize;
            g.fillPolygon(this.triangle_x, this.triangle_y, this.triangle_x.length);
        }
    }

    /** Draws the custom safe frame if specified. */
    private void drawCustomSafeAreaMarkers(final Graphics g) {
        final Insets insets = getInsets();

        // Creating the Scaled safe frame from the original one
        if (scaledSafeAreaImage == null) {
            BufferedImage customSafeAreaImage = null;

            // In XEdit the image is loaded as is and the transparency is applied through the
            // composite when drawing. Otherwise the transparency is applied when the image is
            // loaded.
            if (XEDIT_IS_RUNNING) {
            	customSafeAreaImage = ImageUtil.getImage(customSafeArea);
            } else {
            	int transp = getUnsafeZoneTransparency();
                customSafeAreaImage = ImageUtil.getImage(customSafeArea, transp);
            }

            // If the image cannot be loaded, nothing is cached and loading is retried on every
            // paint. Outside XEdit, the plain areas are painted instead.
            if (customSafeAreaImage != null) {
                int srcWidth = customSafeAreaImage.getWidth();
                int srcHeight = customSafeAreaImage.getHeight();

                // Scaling the custom image to fit the video component bounds
                int dx1 = insets.left;
                int dy1 = insets.top;
                int dx2 = getWidth() - insets.right;
                int dy2 = getHeight() - insets.bottom;

                // Source coordinates of the image to paint, depending on
                // the actual size of the video in the real screen (fullVideoBounds).
                int srcx1 = 0;
                int srcy1 = 0;
                int srcx2 = srcWidth;
                int srcy2 = srcHeight;

                // Must we scale to show full screen mode with bars or are both
                // screen sizes the same?
                if (getFullVideoBounds() != null) {
                	// The full video bounds we're effectively showing
                	Rectangle fullVideoBounds = getFullVideoBounds();

                	// Simplified scaling factors
                    double widthRatio = srcWidth / fullVideoBounds.getWidth();
                    double heightRatio = srcHeight / fullVideoBounds.getHeight();

                    // Scaling the bounds coords horizontally and vertically
                    srcx1 = (int) ((insets.left - fullVideoBounds.x) * widthRatio);
                    srcy1 = (int) ((insets.top - fullVideoBounds.y) * heightRatio);
                    srcx2 = (int) ((getWidth() - insets.right - fullVideoBounds.x) * widthRatio);
                    srcy2 = (int) ((getHeight() - insets.bottom - fullVideoBounds.y) * heightRatio);
            	}

                // Create a new image with the right size
                int w = dx2 - dx1;
                int h = dy2 - dy1;
                int type = BufferedImage.TYPE_INT_ARGB;

                // The cached image covers only the inside of the component and is rebuilt only
                // after being cleared.
                this.scaledSafeAreaImage = new BufferedImage(w, h, type);

                // Scaling the source image to fit into the new bounds
                Graphics2D g2d = this.scaledSafeAreaImage.createGraphics();

                // Disabling antialias and using nearest neighbor interpolation
                Object previousAntialiasValue =
                    g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                // Nearest neighbor keeps the marker pixels sharp and unblended when scaled. Only
                // the antialiasing hint is restored, and the graphics are disposed right after.
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

                // Drawing the scaled safe frame image over the whole cached image
                g2d.drawImage(customSafeAreaImage, 0, 0, w, h, srcx1, srcy1,
                        srcx2, srcy2, this);

                // Restoring the previous antialias value
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousAntialiasValue);
                g2d.dispose();
            }
        }

        // Drawing the scaled safe frame in accordance with the videoSignalArea and
        // blackBarsArea
        if (this.scaledSafeAreaImage != null) {
           // The graphic we use to paint
           Graphics2D g2d = (Graphics2D) g;

           if (XEDIT_IS_RUNNING) {
               // Selecting the transparency in the g2d graphic
        	   AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                	   (float) (100 - getUnsafeZoneTransparency()) / 100.0F);
        	   Composite originalComposite = g2d.getComposite();
        	   g2d.setComposite(composite);
        	   g2d.drawImage(this.scaledSafeAreaImage, insets.left, insets.top, this);
        	   g2d.setComposite(originalComposite);
           } else {
	               // Storing the original clipping
	               Shape originalClip = g2d.getClip();

	               // Computing the final clipping as the intersection of the
	               // originalClip with each of the black bar/videoSignalArea.
	               Area newClip = new Area(originalClip);
	               // The image is drawn twice under different clips. Over the black bars, its
	               // transparent pixels come out as the opaque background color. Over the video
	               // signal, they come out as the transparent background color. Parts outside both
	               // areas, such as the border, are not drawn.
	               newClip.intersect(this.blackBarsArea);

	               // Black bars: black pixels (appearing as unsafe)
	               if (!newClip.isEmpty()) {
	                   g2d.setClip(newClip);
	                   g2d.drawImage(this.scaledSafeAreaImage, insets.left, insets.top,
	                           OPAQUE_BACKGROUND_COLOR, this);
	               }

	               newClip = new Area(originalClip);
	               newClip.intersect(this.videoSignalArea);

	               // Video signal area: transparent pixels (showing the video signal)
	               if (!newClip.isEmpty()) {
	                   g2d.setClip(newClip);
	                   g2d.drawImage(this.scaledSafeAreaImage,
	                           insets.left, insets.top, TRANSPARENT_BACKGROUND_COLOR, this);
	               }
	               // The borders painted afterwards must not be clipped to the video signal.
	               g2d.setClip(originalClip);
           }
       } else if (!XEDIT_IS_RUNNING) { // as long as no safe frame image provided
            // Painting the black bars areas in black
            if (!this.blackBarsArea.isEmpty()) {
                g.setColor(OPAQUE_BACKGROUND_COLOR);
                ((Graphics2D) g).fill(this.blackBarsArea);
            }

            // Painting in transparent the main video area to show the video signal
            if (!this.videoSignalArea.isEmpty()) {
                g.setColor(TRANSPARENT_BACKGROUND_COLOR);
                ((Graphics2D) g).fill(this.videoSignalArea);
            }
       }
    }

    /** Draws the default safe frame from the safe area bounds. */
    private void drawSafeAreaMarkers(final Graphics g) {
        // Getting the insets: the size of the border
        final Insets insets = getInsets();

        // Computing the inner bounds of this component
        int insideWidth = getWidth() - insets.left - insets.right;
        int insideHeight = getHeight() - insets.top - insets.bottom;

        // Creating the bounding rectangle which must be within the borders
        Rectangle insideBound = new Rectangle(insets.left, insets.top,
                insideWidth, insideHeight);

        Rectangle safeAreaBound = getSafeAreaBounds();
        // Without safe bounds, the whole inside counts as safe and the unsafe area is empty.
        if (safeAreaBound == null) {
            safeAreaBound = insideBound;
        }

        // Creating the safe area shape we will use to track what is safe and
        // which must be considered unsafe. It is later intersected with the
        // video signal area and with the black bars area.
        Area safeArea = new Area(safeAreaBound);

        // Setting up the drawing graphics
        Graphics2D g2d = (Graphics2D) g;

        // Painting the unsafe area, if any, in the corresponding color
        if (getUnsafeZoneColor() != null) {
             Area unsafeArea = new Area(insideBound);
             // Safe bounds are not clipped to the inside, so parts of them may lie over the border
             // or outside the component.
             unsafeArea.subtract(safeArea);
             
             if (XEDIT_IS_RUNNING) {
            	 // Storing the original graphic composite for restoring it later
            	 Composite original = g2d.getComposite();

            	 // Selecting the transparency in the g2d graphic
            	 AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            			 (float) (100 - getUnsafeZoneTransparency()) / 100.0F);
            	 g2d.setComposite(composite);

            	 g2d.setColor(getUnsafeZoneColor());
            	 g2d.fill(unsafeArea);

            	 // Restoring the graphic status
            	 g2d.setComposite(original);
            } else {
            	// Filling the unsafe area with the unsafe zone color
                g2d.setColor(getUnsafeZoneColor());
                g2d.fill(unsafeArea);
            }
        }

        if (!XEDIT_IS_RUNNING) {
	        // Computing the region we must paint in black: the part of the
	        // safe area lying in the black bars
	        Area opaqueSafeArea = new Area(safeArea);
	        // The safe part is filled only where it lies in the black bars or the video signal, so
	        // areas already filled with the unsafe color stay as they are.
	        opaqueSafeArea.intersect(this.blackBarsArea);
	        if (!opaqueSafeArea.isEmpty()) {
	            g2d.setColor(OPAQUE_BACKGROUND_COLOR);
	            g2d.fill(opaqueSafeArea);
	        }

	        // Intersecting the video signal area with the
	        // safe area and filling those sections with transparency
	        safeArea.intersect(this.videoSignalArea);
	        if (!safeArea.isEmpty()) {
	            // Transparent pixels for video signal areas
	            g2d.setColor(TRANSPARENT_BACKGROUND_COLOR);
	            g2d.fill(safeArea);
	        }
        }

        if (getMarkersLineColor() != null) {
            // Painting the safeAreaBound border
             final Color lineColor = getMarkersLineColor();
             g.setColor(lineColor);
             // The outline is drawn one pixel outside the safe area so it does not cover safe
             // pixels. For safe bounds (20,20,300,200), it runs from (19,19) to (320,220).
             g.drawRect(safeAreaBound.x - 1, safeAreaBound.y - 1,
                     safeAreaBound.width + 1, safeAreaBound.height + 1);
        }
    }

    /** @return the bevel */
    public int getBevel() {
        return bevel;
    }

    /** @param bevel the bevel to set */
    public void setBevel(int bevel) {
        this.bevel = bevel;

        // Setting the bevel
        final ShapeBevelBorder border = new
            ShapeBevelBorder(new Rectangle(getSize()), this.bevel, Color.darkGray, 0);
        setBorder(border);
        // Must follow setBorder because the video areas are computed from the new border's insets.
        computeVideoAreas();
        fullRepaint();
    }

    /** @param path the custom safe area path */
    public void setCustomSafeArea(String path) {
    	// The cache is dropped when the path goes from null to set, from set to null, or to a
    	// different string. An equal path keeps the scaled image.
    	if (((customSafeArea == null) && (path != null))
    			|| ((customSafeArea != null) && (path == null))
    			|| ((customSafeArea != null) && (!customSafeArea.equals(path)))) {
    		scaledSafeAreaImage = null;
    	}

    	this.customSafeArea = path;
    	if (this.showSafeAreaMarkers) {
            fullRepaint();
        }
    }

    /** @return the custom safe area path */
    public String getCustomSafeArea() {
    	return customSafeArea;
    }

    /** @return the blinkState */
    public boolean isBlinkState() {
        return blinkState;
    }

    /** @param blinkState the blinkState to set */
    public void setBlinkState(final boolean blinkState) {
        // This does not repaint; the new state shows on the next paint.
        this.blinkState = blinkState;
    }

    /** Test method: creating an example of VideoWidget. */
    public static void main(String[] args) {
        BasicConfigurator.configure();

         RiverdanceRepaintManager riverdance = new RiverdanceRepaintManager();
         RepaintManager.setCurrentManager(riverdance);
         // Double buffering is disabled for the test frame.
         RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);

        JFrame frame = new JFrame("Video component test");
        Container pane = frame.getContentPane();

        final VideoWidget video = new VideoWidget();
        video.setBounds(50, 50, 400, 300);
        video.setSafeAreaBounds(new Rectangle(-20, -20, 300, 200));
        video.setUnsafeZoneColor(Color.lightGray);
        video.setMarkersLineColor(Color.white);
        video.setBevel(1);
        final MouseAdapter adapt = new MouseAdapter() {
                public void mouseClicked(final MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        final VideoWidget vid = (VideoWidget) e.getComponent();
                        // A left click cycles the bevel: -1 to 1, 1 to 0, then 0 back to -1.
                        switch (vid.getBevel()) {
                        case -1:
                            vid.setBevel(1);
                            break;
                        case 0:
                            vid.setBevel(-1);
                            break;
                        case 1:
                            vid.setBevel(0);
                            break;
                        }
                    } else if (e.getButton() == MouseEvent.BUTTON2) {
                        final VideoWidget vid = (VideoWidget) e.getComponent();
                        // Color(int) uses only the low 24 bits, so the random color is always
                        // opaque. Thickness ranges from 0 to 6, and 0 draws nothing.
                        Color color = new Color((int) (Math.random() * Integer.MAX_VALUE));
                        int thick = (int) (Math.random() * 7);
                        vid.setCurrentState(color, thick, 0);

                        color = new Color((int) (Math.random() * Integer.MAX_VALUE));
                        thick = (int) (Math.random() * 7);
                        vid.setCurrentLatchState(color, thick);
                    } else if (e.getButton() == MouseEvent.BUTTON3) {
                        final VideoWidget vid = (VideoWidget) e.getComponent();
                        // A right click toggles the safe area markers.
                        vid.setShowSafeAreaMarkers(!vid.isShowSafeAreaMarkers());
                    }
                }
                };
            video.addMouseListener(adapt);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pane.setLayout(null);
        pane.setBackground(Color.DARK_GRAY);
        final JPanel panel = new JPanel(null);
        panel.setOpaque(false);
        panel.add(video, 0);
        panel.setBounds(50, 50, 600, 600);
        panel.setBackground(Color.lightGray);
        pane.add(panel);
        frame.setSize(new Dimension(640, 480));

        riverdance.createComponentRegionStack(pane);

        frame.setVisible(true);
        // 1/30 s is 33.33 ms, which the cast truncates to 33 ms per sleep.
        final float sleepTime = (1 / 30f) * 1000f;
        while (true) {
            try {
                Thread.sleep((long) sleepTime);
            } catch (InterruptedException e) {
                // Ignoring exception
            }
        }
    }
}
