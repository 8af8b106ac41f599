/*
 * Stand-in for the multiviewer host program's repaint manager (the host is not part of this
 * project). It behaves as Swing's own RepaintManager; the region stack the host builds for its
 * overlay compositing is not kept here.
 */
package com.briberia.riverdance;

import java.awt.Container;

import javax.swing.RepaintManager;

public class RiverdanceRepaintManager extends RepaintManager {

	public RiverdanceRepaintManager() {
		super();
	}

	/** The host computes its painting regions here; Swing's own dirty regions serve instead. */
	public void createComponentRegionStack(Container container) {
	}
}
