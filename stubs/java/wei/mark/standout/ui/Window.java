/*
 * Stand-in for the window view of the StandOut floating-window library (wei.mark.standout), which
 * no package registry serves. Written from the floating launcher's calls: a FrameLayout that holds
 * the view a service attaches in createAndAttachView, carries the window id as its view id, and
 * hands back the StandOutLayoutParams it was placed with.
 */
package wei.mark.standout.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

public class Window extends FrameLayout {
	private StandOutWindow.StandOutLayoutParams params;

	public Window(Context context, int id) {
		super(context);
		setId(id);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (params instanceof StandOutWindow.StandOutLayoutParams) {
			this.params = (StandOutWindow.StandOutLayoutParams) params;
		}
		super.setLayoutParams(params);
	}

	@Override
	public StandOutWindow.StandOutLayoutParams getLayoutParams() {
		return params;
	}
}
