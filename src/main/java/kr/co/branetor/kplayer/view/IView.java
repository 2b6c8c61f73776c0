/*
 * Declares, as an interface, the public methods of Android's View: drawing, measuring and layout,
 * focus, key and touch dispatch, scrolling, the drawing cache, tags, listeners and window state. A
 * class that extends View and implements IView gets a body for each declared method whose
 * signature matches a View method, so callers can hold such a view by this type. IViewGroup builds
 * on it with the container methods.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;

public interface IView {
	/**
	 * Key events reach this listener before the view's own onKeyDown and onKeyUp handling.
	 */
	public abstract void setOnKeyListener(View.OnKeyListener l);

	/**
	 * Draws the view and its children onto the given canvas.
	 */
	public abstract void draw(Canvas canvas);

	/**
	 * True when this view and every ancestor up to the root are VISIBLE.
	 */
	public abstract boolean isShown();

	/**
	 * Called by the parent while drawing, so a scroller can update the scroll offsets.
	 */
	public abstract void computeScroll();

	public abstract void setSoundEffectsEnabled(boolean soundEffectsEnabled);

	/**
	 * Moves the view vertically by offset pixels without a new layout pass.
	 */
	public abstract void offsetTopAndBottom(int offset);

	public abstract void setPressed(boolean pressed);

	/**
	 * Entry point for touch events from the parent; returns whether the event was consumed.
	 */
	public abstract boolean dispatchTouchEvent(MotionEvent event);

	public abstract void setMinimumWidth(int minWidth);

	public abstract IBinder getWindowToken();

	public abstract void dispatchWindowVisibilityChanged(int visibility);

	/**
	 * Measures the view within the given MeasureSpecs; the result is read back through
	 * getMeasuredWidth and getMeasuredHeight.
	 */
	public abstract void measure(int widthMeasureSpec, int heightMeasureSpec);

	public abstract void destroyDrawingCache();

	public abstract void addTouchables(ArrayList<View> views);

	public abstract int getHorizontalFadingEdgeLength();

	public abstract boolean requestFocusFromTouch();

	public abstract int getDrawingCacheBackgroundColor();

	public abstract void onWindowFocusChanged(boolean hasWindowFocus);

	/**
	 * Takes VISIBLE, INVISIBLE or GONE; INVISIBLE keeps the layout space and GONE gives it up.
	 */
	public abstract void setVisibility(int visibility);

	public abstract int getVisibility();

	public abstract void getWindowVisibleDisplayFrame(Rect outRect);

	/**
	 * Marks the whole view for redraw from the UI thread; postInvalidate is the variant for other
	 * threads.
	 */
	public abstract void invalidate();

	public abstract void setContentDescription(CharSequence contentDescription);

	public abstract boolean isLongClickable();

	public abstract View getRootView();

	/**
	 * Queues the runnable on the UI thread's message queue; returns false if it could not be
	 * queued.
	 */
	public abstract boolean post(Runnable action);

	public abstract boolean checkInputConnectionProxy(View view);

	public abstract void invalidate(Rect dirty);

	public abstract void addFocusables(ArrayList<View> views, int direction);

	public abstract void startAnimation(Animation animation);

	public abstract boolean onKeyMultiple(int keyCode, int repeatCount,
			KeyEvent event);

	/**
	 * Scrolls the content to an absolute position, whereas scrollBy adds to the current offsets.
	 */
	public abstract void scrollTo(int x, int y);

	public abstract void addFocusables(ArrayList<View> views, int direction,
			int focusableMode);

	public abstract TouchDelegate getTouchDelegate();

	public abstract Handler getHandler();

	public abstract void setScrollContainer(boolean isScrollContainer);

	public abstract void setOnFocusChangeListener(
			View.OnFocusChangeListener l);

	public abstract boolean showContextMenu();

	/**
	 * Fills r with the visible part of the view in its own coordinates.
	 */
	public abstract boolean getLocalVisibleRect(Rect r);

	public abstract void refreshDrawableState();

	public abstract void setSaveEnabled(boolean enabled);

	public abstract void setPadding(int left, int top, int right, int bottom);

	public abstract ArrayList<View> getTouchables();

	public abstract int getVerticalFadingEdgeLength();

	public abstract int getId();

	public abstract int getBottom();

	/**
	 * Returns a connection for an input method; a view that does not edit text returns null.
	 */
	public abstract InputConnection onCreateInputConnection(
			EditorInfo outAttrs);

	public abstract void setFadingEdgeLength(int length);

	public abstract void offsetLeftAndRight(int offset);

	public abstract void clearAnimation();

	public abstract void onFinishTemporaryDetach();

	public abstract int getDrawingCacheQuality();

	public abstract void clearFocus();

	/**
	 * The argument is one of the HapticFeedbackConstants values.
	 */
	public abstract boolean performHapticFeedback(int feedbackConstants);

	public abstract Drawable getBackground();

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * Schedules a redraw of the given rectangle after the delay, and can be called from any
	 * thread.
	 */
	public abstract void postInvalidateDelayed(long delayMilliseconds,
			int left, int top, int right, int bottom);

	public abstract ViewParent getParent();

	public abstract void setHorizontalFadingEdgeEnabled(
			boolean horizontalFadingEdgeEnabled);

	public abstract KeyEvent.DispatcherState getKeyDispatcherState();

	public abstract void playSoundEffect(int soundConstant);

	public abstract void bringToFront();

	public abstract void setBackgroundColor(int color);

	/**
	 * Valid only after measure has run; it can differ from getWidth, which comes from layout.
	 */
	public abstract int getMeasuredWidth();

	public abstract void setBackgroundDrawable(Drawable background);

	public abstract void invalidate(int l, int t, int r, int b);

	public abstract void setWillNotCacheDrawing(boolean willNotCacheDrawing);

	public abstract int getSolidColor();

	public abstract CharSequence getContentDescription();

	/**
	 * Marks the view as needing layout without notifying its parents, unlike requestLayout.
	 */
	public abstract void forceLayout();

	public abstract View findFocus();

	public abstract int getLeft();

	public abstract void setFocusable(boolean focusable);

	public abstract boolean performLongClick();

	public abstract void setDrawingCacheQuality(int quality);

	public abstract void setTag(Object tag);

	public abstract boolean dispatchTrackballEvent(MotionEvent event);

	/**
	 * The touch listener runs before onTouchEvent; returning true there keeps the event from
	 * reaching it.
	 */
	public abstract void setOnTouchListener(View.OnTouchListener l);

	public abstract boolean performHapticFeedback(int feedbackConstants,
			int flags);

	public abstract void getDrawingRect(Rect outRect);

	public abstract void invalidateDrawable(Drawable drawable);

	public abstract void setClickable(boolean clickable);

	public abstract Animation getAnimation();

	public abstract boolean isInEditMode();

	/**
	 * Assigns the view's position relative to its parent; called during the parent's layout pass
	 * after measuring.
	 */
	public abstract void layout(int l, int t, int r, int b);

	public abstract boolean hasWindowFocus();

	public abstract boolean hasFocus();

	public abstract void postInvalidate();

	public abstract Object getTag();

	public abstract boolean isOpaque();

	public abstract int getRight();

	public abstract boolean isPressed();

	public abstract Resources getResources();

	/**
	 * Asks the parents to scroll so that the rectangle, given in this view's coordinates, becomes
	 * visible; immediate skips animated scrolling.
	 */
	public abstract boolean requestRectangleOnScreen(Rect rectangle,
			boolean immediate);

	/**
	 * Schedules what to run for the drawable at the uptime-millisecond time given by when.
	 */
	public abstract void scheduleDrawable(Drawable who, Runnable what,
			long when);

	public abstract int getPaddingBottom();

	public abstract void setId(int id);

	/**
	 * Gives focus to this view or a descendant; direction and the previous rectangle help choose
	 * the target.
	 */
	public abstract boolean requestFocus(int direction,
			Rect previouslyFocusedRect);

	public abstract boolean requestFocus(int direction);

	public abstract boolean requestFocus();

	public abstract void getFocusedRect(Rect r);

	public abstract void setAnimation(Animation animation);

	public abstract void sendAccessibilityEventUnchecked(
			AccessibilityEvent event);

	public abstract ArrayList<View> getFocusables(int direction);

	public abstract void setWillNotDraw(boolean willNotDraw);

	public abstract boolean isVerticalFadingEdgeEnabled();

	public abstract void getHitRect(Rect outRect);

	public abstract boolean isDrawingCacheEnabled();

	/**
	 * Restores saved state, keyed by view id, into the view and its descendants; the counterpart
	 * of saveHierarchyState.
	 */
	public abstract void restoreHierarchyState(SparseArray<Parcelable> container);

	public abstract void setDuplicateParentStateEnabled(
			boolean duplicateParentStateEnabled);

	public abstract boolean isInTouchMode();

	public abstract int getScrollBarStyle();

	public abstract Object getTag(int key);

	public abstract int getPaddingLeft();

	public abstract void postInvalidateDelayed(long delayMilliseconds);

	public abstract int getNextFocusUpId();

	public abstract boolean onKeyPreIme(int keyCode, KeyEvent event);

	public abstract int[] getDrawableState();

	/**
	 * Writes the view's x and y in window coordinates into the first two slots of location.
	 */
	public abstract void getLocationInWindow(int[] location);

	public abstract void setSelected(boolean selected);

	public abstract boolean dispatchKeyEventPreIme(KeyEvent event);

	/**
	 * Same as getLocationInWindow, but in screen coordinates.
	 */
	public abstract void getLocationOnScreen(int[] location);

	public abstract void setLayoutParams(
			ViewGroup.LayoutParams params);

	public abstract ViewGroup.LayoutParams getLayoutParams();

	/**
	 * Renders the view into the drawing-cache bitmap.
	 */
	public abstract void buildDrawingCache();

	/**
	 * autoScale selects whether the cached bitmap is scaled for the display density.
	 */
	public abstract void buildDrawingCache(boolean autoScale);

	public abstract void scrollBy(int x, int y);

	public abstract long getDrawingTime();

	public abstract int getScrollX();

	public abstract void setVerticalScrollBarEnabled(
			boolean verticalScrollBarEnabled);

	public abstract boolean isClickable();

	public abstract void setNextFocusRightId(int nextFocusRightId);

	public abstract boolean isFocused();

	public abstract boolean hasFocusable();

	public abstract boolean dispatchUnhandledMove(View focused, int direction);

	public abstract boolean requestRectangleOnScreen(Rect rectangle);

	public abstract boolean onTrackballEvent(MotionEvent event);

	public abstract void sendAccessibilityEvent(int eventType);

	public abstract int getScrollY();

	public abstract boolean onKeyLongPress(int keyCode, KeyEvent event);

	public abstract int getPaddingTop();

	public abstract boolean isDuplicateParentStateEnabled();

	public abstract IBinder getApplicationWindowToken();

	/**
	 * Handles touch events that no listener consumed; returning true consumes the gesture.
	 */
	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean onKeyUp(int keyCode, KeyEvent event);

	/**
	 * Fills r with the visible part in root-view coordinates and globalOffset with the view's
	 * offset; returns false when nothing is visible.
	 */
	public abstract boolean getGlobalVisibleRect(Rect r, Point globalOffset);

	public abstract void dispatchWindowFocusChanged(boolean hasFocus);

	public abstract boolean isLayoutRequested();

	public abstract void requestLayout();

	/**
	 * Searches this view and, for a group, its descendants for a view whose tag equals tag.
	 */
	public abstract <T extends View> T findViewWithTag(Object tag);

	/**
	 * Keyed tags; the key is expected to be an id resource, so that keys stay distinct.
	 */
	public abstract void setTag(int key, Object tag);

	public abstract int getPaddingRight();

	public abstract int getNextFocusLeftId();

	/**
	 * Sends the key event down the path to the focused view; returns whether it was handled.
	 */
	public abstract boolean dispatchKeyEvent(KeyEvent event);

	public abstract void setNextFocusDownId(int nextFocusDownId);

	public abstract int getHeight();

	public abstract void unscheduleDrawable(Drawable who, Runnable what);

	public abstract int getWindowVisibility();

	public abstract int getBaseline();

	public abstract boolean isHapticFeedbackEnabled();

	public abstract void cancelLongPress();

	public abstract void setLongClickable(boolean longClickable);

	public abstract boolean getKeepScreenOn();

	public abstract void setVerticalFadingEdgeEnabled(
			boolean verticalFadingEdgeEnabled);

	/**
	 * Paired with onFinishTemporaryDetach around a temporary detach from the parent.
	 */
	public abstract void onStartTemporaryDetach();

	public abstract void setHorizontalScrollBarEnabled(
			boolean horizontalScrollBarEnabled);

	public abstract void setNextFocusUpId(int nextFocusUpId);
	
	public abstract void createContextMenu(ContextMenu menu);

	public abstract void setMinimumHeight(int minHeight);

	public abstract void unscheduleDrawable(Drawable who);

	public abstract void setOnLongClickListener(View.OnLongClickListener l);

	public abstract void setScrollbarFadingEnabled(boolean fadeScrollbars);

	public abstract int getMeasuredHeight();

	public abstract boolean isHorizontalScrollBarEnabled();

	public abstract boolean isVerticalScrollBarEnabled();

	public abstract boolean isSaveEnabled();

	public abstract boolean onKeyShortcut(final int keyCode, final KeyEvent event);

	public abstract boolean isSoundEffectsEnabled();

	public abstract boolean isScrollbarFadingEnabled();

	public abstract boolean dispatchKeyShortcutEvent(KeyEvent event);

	public abstract boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent event);

	/**
	 * T is chosen at the call site, so assigning the result to the wrong view type fails at run
	 * time with a ClassCastException.
	 */
	public abstract <T extends View> T findViewById(int id);

	public abstract View focusSearch(int direction);

	public abstract Context getContext();

	public abstract Bitmap getDrawingCache();

	public abstract Bitmap getDrawingCache(boolean autoScale);

	/**
	 * The same as the two-argument form, without the offset.
	 */
	public abstract boolean getGlobalVisibleRect(Rect r);

	public abstract int getNextFocusDownId();

	public abstract int getNextFocusRightId();

	public abstract View.OnFocusChangeListener getOnFocusChangeListener();

	public abstract int getTop();

	public abstract int getVerticalScrollbarWidth();

	public abstract ViewTreeObserver getViewTreeObserver();

	public abstract int getWidth();

	public abstract boolean isEnabled();

	public abstract boolean isFocusable();

	public abstract boolean isFocusableInTouchMode();

	public abstract boolean isHorizontalFadingEdgeEnabled();

	public abstract boolean isSelected();

	public abstract boolean onCheckIsTextEditor();

	public abstract boolean performClick();

	/**
	 * Like post, but the runnable runs after delayMillis.
	 */
	public abstract boolean postDelayed(Runnable action, long delayMillis);

	public abstract void postInvalidate(int left, int top, int right,
			int bottom);

	/**
	 * Removes pending posts of this runnable from the queue.
	 */
	public abstract boolean removeCallbacks(Runnable action);

	/**
	 * Saves the state of this view and of descendants that have an id and saving enabled.
	 */
	public abstract void saveHierarchyState(SparseArray<Parcelable> container);

	public abstract void setBackgroundResource(int resid);

	public abstract void setDrawingCacheBackgroundColor(int color);

	public abstract void setDrawingCacheEnabled(boolean enabled);

	public abstract void setEnabled(boolean enabled);

	public abstract void setFocusableInTouchMode(boolean focusableInTouchMode);

	public abstract void setHapticFeedbackEnabled(boolean hapticFeedbackEnabled);

	public abstract void setKeepScreenOn(boolean keepScreenOn);

	public abstract void setNextFocusLeftId(int nextFocusLeftId);

	/**
	 * Clicks reach this listener through performClick.
	 */
	public abstract void setOnClickListener(View.OnClickListener l);

	public abstract void setOnCreateContextMenuListener(
			View.OnCreateContextMenuListener l);

	public abstract void setScrollBarStyle(int style);

	public abstract void setTouchDelegate(TouchDelegate delegate);

	public abstract boolean willNotCacheDrawing();

	/**
	 * True when the view has flagged that it does not draw itself, so drawing can be skipped.
	 */
	public abstract boolean willNotDraw();
}
