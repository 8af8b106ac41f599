/*
 * Replacement for the maker's commons library timer (the library is not available here).
 */
package com.briberia.commons.util;

public final class MicroTimer {

	private MicroTimer() {
	}

	/** The current time of a monotonic clock, in microseconds. */
	public static double queryTimer() {
		return System.nanoTime() / 1000.0;
	}
}
