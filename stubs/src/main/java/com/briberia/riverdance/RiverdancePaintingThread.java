/*
 * Stand-in for the multiviewer host program's painting thread (the host is not part of this
 * project). Swing's own repainting does the painting here, so the thread has nothing to do.
 */
package com.briberia.riverdance;

public class RiverdancePaintingThread extends Thread {

	public RiverdancePaintingThread(RiverdanceRepaintManager repaintManager) {
		this(repaintManager, 25);
	}

	public RiverdancePaintingThread(RiverdanceRepaintManager repaintManager, int framesPerSecond) {
		super("RiverdancePaintingThread");
		setDaemon(true);
	}
}
