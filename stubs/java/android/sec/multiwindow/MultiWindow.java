/*
 * Stand-in for MultiWindow of Samsung's multi-window framework (outside code that no registry
 * serves), written for this app: only the members its callers use. Multi-window is not supported
 * here, so an instance always reports a normal (full) window.
 */
package android.sec.multiwindow;

import android.content.Context;

public class MultiWindow {

	public static MultiWindow createInstance(Context context) {
		return new MultiWindow();
	}

	public boolean isMultiWindow() {
		return false;
	}
}
