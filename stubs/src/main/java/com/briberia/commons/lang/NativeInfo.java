/*
 * Replacement for the maker's commons library platform queries (the library is not available
 * here). They ask about a dedicated hardware platform; this answers as a plain desktop does.
 */
package com.briberia.commons.lang;

public final class NativeInfo {

	private NativeInfo() {
	}

	public static boolean isAXO() {
		return false;
	}

	public static boolean isResolutionHalvedOnCpu() {
		return false;
	}
}
