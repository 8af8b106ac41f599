package com.briberia.miro.audio;

import com.briberia.riverdance.widget.Widget;

import javax.swing.JComponent;

/**
 * A sub component of the audiocomponent. This class supports to the widget
 * transparency mode and transparency value
 * 
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractAudioSubComponent extends JComponent {

	/*============================================================================================*/
	/* CLASS FIELDS                                                                               */
	/*============================================================================================*/

	private int transparency = 0;

	/*====================================================================================*/
	/* TRANSPARENCY MODE                                                                  */
	/*====================================================================================*/
	private Widget.TransparencyMode transparencyMode = Widget.TransparencyMode.IGNORE;

	/**
	 * Under HANDLE_OPAQUE this returns 0 while the stored value is kept for other modes.
	 */
	public int getTransparency() {
		if (this.getTransparencyMode() == Widget.TransparencyMode.HANDLE_OPAQUE) {
			return 0;
		} else {
			return this.transparency;
		}
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public Widget.TransparencyMode getTransparencyMode() {
		return this.transparencyMode;
	}

	public void setTransparencyMode(Widget.TransparencyMode transparencyMode) {
		// The mode is stored before reapplying, so an overriding setTransparency sees the new
		// mode.
		this.transparencyMode = transparencyMode;

		// Reapply the current transparency under the new mode.
		this.setTransparency(this.transparency);
	}
}
