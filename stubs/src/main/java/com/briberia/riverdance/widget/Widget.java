/*
 * Stand-in for the multiviewer host program's widget interface (the host that loads these
 * widgets is not part of this project). It holds only the transparency modes and the methods
 * that AbstractWidget already implements.
 */
package com.briberia.riverdance.widget;

import java.awt.Graphics;
import java.awt.Shape;

public interface Widget {

	/** How a widget treats its transparency value. */
	enum TransparencyMode {
		IGNORE, HANDLE_FREE, HANDLE_OPAQUE
	}

	TransparencyMode getTransparencyMode();

	void setTransparencyMode(TransparencyMode transparencyMode);

	int getTransparency();

	void setTransparency(int transparency);

	void paintIncrementally(Graphics g);

	Shape getOpaqueShape();
}
