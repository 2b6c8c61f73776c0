package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Refresh header or "more" footer of DragAndDropListView and ReloadingHorizontalPagingview. The
 * list calls one callback per phase of a pull or a load; subclasses change their look in them and
 * call super, which asks the list to redraw this view. A refresh header is drawn by the list
 * without being its child, so its own invalidate would reach nobody.
 */
public class ReloadingView extends RelativeLayout {
	View mParentView;

	public ReloadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReloadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadingView(Context context) {
		this(context, null);
	}

	/**
	 * The list that draws this view, or null when it is let go.
	 */
	public void setParentView(View parent) {
		mParentView = parent;
	}

	/** A pull has started at the top; releasing now would not reload. */
	public void onReloadingVisible() {
		updateParent();
	}

	/** The pull has passed the threshold; releasing now reloads. */
	public void onReloadingIndicate() {
		updateParent();
	}

	/** The pull went back under the threshold or was cancelled. */
	public void onReloadingCancel() {
		updateParent();
	}

	/** Reloading (or loading more) is running. */
	public void onReloading() {
		updateParent();
	}

	/** Reloading (or loading more) has finished. */
	public void onFinishReloading() {
		updateParent();
	}

	void updateParent() {
		if (mParentView instanceof DragAndDropListView) {
			((DragAndDropListView) mParentView).updateReloadingView(this);
		} else if (mParentView instanceof ReloadingHorizontalPagingview) {
			((ReloadingHorizontalPagingview) mParentView).updateReloadingView(this);
		}
	}
}
