package com.briberia.miro.border;

import com.briberia.commons.ui.TransparencyHelper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.border.BevelBorder;

/**
 * This is a helper class that extends BevelBorder and allows for modification
 * of its colors and their transparency.
 */
public class UpdateableBevelBorder extends BevelBorder {

	/**
	 * A null base color leaves all four color fields null.
	 */
	private Color baseColor;
	private int transparency;
	private boolean latchMode = false;

	public UpdateableBevelBorder() {
		this(RAISED);
	}

	public UpdateableBevelBorder(int bevelType) {
		this(bevelType, null, 0);
	}

	/**
	 * Allows transparent bevels.
	 * @param bevelType the bevel type. @see javax.swing.border.BevelBorder.
	 * @param baseColor the base color used to generate the other colors.
	 * @param transparency the transparency applied to the final colors.
	 */
	public UpdateableBevelBorder(int bevelType, Color baseColor, int transparency) {
		super(bevelType);
		this.baseColor = baseColor;
		this.transparency = transparency;
		updateColors();
	}

	/**
	 * Latch mode takes precedence over the base color and uses the one base color for all four
	 * sides, so raised and lowered bevels look the same.
	 */
	private void updateColors() {
		if (isLatchMode()) {
			highlightOuter = baseColor;
			highlightInner = baseColor;
			shadowInner = baseColor;
			shadowOuter = baseColor;
		} else if (baseColor != null) {
			// The outer highlight is the base color brightened twice and the inner highlight once.
			// The shadows mirror this with darker().
			Color tempColor = baseColor.brighter();
			highlightOuter = TransparencyHelper.computeTransparency(tempColor.brighter(), this.transparency);
			highlightInner = TransparencyHelper.computeTransparency(tempColor, this.transparency);
			tempColor = baseColor.darker();
			shadowOuter = TransparencyHelper.computeTransparency(tempColor.darker(), this.transparency);
			shadowInner = TransparencyHelper.computeTransparency(tempColor, this.transparency);
		} else {
			// With null fields, BevelBorder derives the colors from the component's background at
			// paint time.
			highlightOuter = highlightInner = shadowInner = shadowOuter = null;
		}
	}

	@Override
	public Color getHighlightInnerColor(Component aC) {
		Color color = super.getHighlightInnerColor(aC);
		return TransparencyHelper.computeTransparency(color, this.transparency);
	}

	@Override
	public Color getHighlightOuterColor(Component aC) {
		Color color = super.getHighlightOuterColor(aC);
		return TransparencyHelper.computeTransparency(color, this.transparency);
	}

	@Override
	public Color getShadowInnerColor(Component aC) {
		Color color = super.getShadowInnerColor(aC);
		return TransparencyHelper.computeTransparency(color, this.transparency);
	}

	@Override
	public Color getShadowOuterColor(Component aC) {
		Color color = super.getShadowOuterColor(aC);
		return TransparencyHelper.computeTransparency(color, this.transparency);
	}

	/**
	 * Set the transparency and recompute the colors.
	 * @param aTransparency the transparency.
	 */
	public void setTransparency(int aTransparency) {
		// Each setter recomputes the colors so the fields always reflect the current transparency,
		// base color and latch mode.
		this.transparency = aTransparency;
		updateColors();
	}

	/**
	 * Allows on the fly color change.
	 * @param color the new base color.
	 */
	public void setColor(Color color) {
		this.baseColor = color;
		updateColors();
	}

	/**
	 * Latch mode is a mode where the bevel has the effect of a latched button. There is no
	 * difference in color between lowered and raised modes.
	 * @return true if latch mode is on.
	 */
	public boolean isLatchMode() {
		return latchMode;
	}

	/**
	 * Turns on or off latch mode. Latch mode is a mode where the bevel has the effect of a
	 * latched button. There is no difference in color between lowered and raised modes.
	 * @param latchMode true to turn latch mode on.
	 */
	public void setLatchMode(boolean latchMode) {
		this.latchMode = latchMode;
		updateColors();
	}

}
