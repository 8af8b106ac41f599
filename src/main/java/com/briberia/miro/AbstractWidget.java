/*
 * Base for Swing widgets that paint either fully or incrementally. Both paint entry points log the
 * clip when debug logging is on, set up the Graphics2D for transparency, then hand off to the
 * matching abstract hook; the full path also skips painting when the clip has no area. A
 * transparency value and a mode are kept together: in HANDLE_OPAQUE mode the value reads as 0, and
 * changing the mode re-runs setTransparency so that overriding subclasses can recompute derived
 * state.
 */
package com.briberia.miro;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.riverdance.geom.ShapeUtils;
import com.briberia.riverdance.widget.Widget;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Base class for widgets. Painting is split between a complete repaint
 * ({@link #paintComponentCompletely}) and an incremental repaint
 * ({@link #paintComponentIncrementally}), both called with a graphics
 * configured for transparency.
 */
@SuppressWarnings("serial")
public abstract class AbstractWidget extends JComponent implements Widget {

	/**
	 * Logger for this class.
	 */
	private static final Log log = LogFactory.getLog(AbstractWidget.class);

	/*============================================================================================*/
	/* CLASS FIELDS                                                                               */
	/*============================================================================================*/

	private TransparencyMode transparencyMode = Widget.TransparencyMode.IGNORE;

	/**
	 * Raw transparency as last set; getTransparency may report 0 instead, depending on the mode,
	 * but this value is kept so it comes back when the mode changes.
	 */
	private int transparency = 0;

	/*****************************************************************************************/
	/* STATE                                                                                 */
	/*****************************************************************************************/

	public int getPaintingPriority() {
		// Fixed default of 0 for every widget unless a subclass overrides it.
		return 0;
	}

	/**
	 * paintIncrementally.
	 */
	public void paintIncrementally(Graphics g) {
		// The guard keeps the message, with its clip formatting, from being built when debug
		// logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Will call paintIncrementally called on "
					+ StringUtils.substringAfterLast(this.getClass().getName(), ".")
					+ " with clip bound " + ShapeUtils.toString(g.getClipBounds())
					+ " clip: " + ShapeUtils.toString(g.getClip()));
		}
		// Expects a Graphics2D; unlike paintComponent, no empty-clip check is made before the
		// incremental hook runs.
		TransparencyHelper.configureGraphics((Graphics2D) g);
		this.paintComponentIncrementally(g);
	}

	/**
	 * paintComponent method. Nothing is painted when the clip is empty.
	 */
	public void paintComponent(Graphics g) {
		// A clip with zero width or height means nothing can show, so the complete repaint is
		// skipped.
		if (g.getClipBounds().height == 0 || g.getClipBounds().width == 0) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("Will call paintComponentCompletely called on "
					+ StringUtils.substringAfterLast(this.getClass().getName(), ".")
					+ " with clip bound " + ShapeUtils.toString(g.getClipBounds())
					+ " clip: " + ShapeUtils.toString(g.getClip()));
		}
		TransparencyHelper.configureGraphics((Graphics2D) g);
		this.paintComponentCompletely(g);
	}

	/**
	 * paintComponentIncrementally()
	 */
	protected abstract void paintComponentIncrementally(Graphics g);

	/**
	 * paintComponentCompletely()
	 */
	protected abstract void paintComponentCompletely(Graphics g);

	/**
	 * Paints the area that cannot be clipped.
	 * <p>
	 * Not supported by default; subclasses that report a non-clippable area
	 * must override this method.
	 */
	public void paintNonClippableArea(Graphics g) {
		// Pairs with hasNonClippableArea, which returns false here; a subclass that returns true
		// there must also override this method.
		throw new UnsupportedOperationException("paintTransparentZone(aG) for "
				+ this); //$NON-NLS-1$
	}

	public Shape getOpaqueShape() {
		// Defaults to the whole component rectangle, in the parent's coordinates as getBounds
		// gives it.
		return this.getBounds();
	}

	public boolean hasNonClippableArea() {
		return false;
	}

	public boolean isNonClippableAreaUpdated() {
		return false;
	}

	public boolean doesRequireTransparency() {
		return false;
	}

	/*****************************************************************************************/
	/* IMPLEMENTATION                                                                        */
	/*****************************************************************************************/

	public Widget.TransparencyMode getTransparencyMode() {
		return this.transparencyMode;
	}

	public void setTransparencyMode(Widget.TransparencyMode transparencyMode) {
		this.transparencyMode = transparencyMode;

		// Reapply the current transparency under the new mode.
		this.setTransparency(this.transparency);
	}

	/*****************************************************************************************/
	/* CLASS METHODS                                                                         */
	/*****************************************************************************************/

	public final boolean shouldApplyTransparency() {
		// True for every mode other than IGNORE, including HANDLE_OPAQUE.
		return this.getTransparencyMode() != Widget.TransparencyMode.IGNORE;
	}

	public final void fullRepaint() {
		// Marks the whole component dirty so the next repaint cycle redraws all of it rather than
		// only a damaged region.
		RepaintManager.currentManager(this).markCompletelyDirty(this);
	}

	public final int getTransparency() {
		// Example: after setTransparency(50) in HANDLE_OPAQUE mode this returns 0; switching to
		// another mode returns 50 again, because the field is untouched.
		if (this.getTransparencyMode() == Widget.TransparencyMode.HANDLE_OPAQUE) {
			return 0;
		} else {
			return this.transparency;
		}
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

}
