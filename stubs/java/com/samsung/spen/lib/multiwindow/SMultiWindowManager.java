/*
 * Stand-in for SMultiWindowManager of the Samsung pen SDK's multi-window library (outside code
 * that no registry serves), written for this app: only the members its callers use. The devices
 * this app runs on here have no Samsung multi-window, so it answers that neither multi-window nor
 * the free-style (pop-up) window is supported.
 */
package com.samsung.spen.lib.multiwindow;

import android.content.Context;

public class SMultiWindowManager {

	public static boolean isMultiWindowSupport(Context context) {
		return false;
	}

	public static boolean isFreeStyleMultiWindowSupport(Context context) {
		return false;
	}
}
