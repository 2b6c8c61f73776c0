/*
 * Stand-in for the flag constants of the StandOut floating-window library (wei.mark.standout), which
 * no package registry serves. Written from the floating launcher's calls: only the two flags its
 * services return from getFlags. StandOutWindow reads them when it builds and moves a window.
 */
package wei.mark.standout.constants;

public class StandOutFlags {
	/** Dragging the window's body moves the window (StandOutWindow then calls onMove). */
	public static final int FLAG_BODY_MOVE_ENABLE = 1;
	/** The window never takes key focus (WindowManager FLAG_NOT_FOCUSABLE). */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 1;
}
