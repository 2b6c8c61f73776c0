/*
 * Extends IView with the public container methods of Android's ViewGroup: adding and removing
 * children, child focus, touch interception, layout animation, and mapping coordinates between a
 * group and its descendants. A ViewGroup subclass that implements it gets a body for each declared
 * method whose signature matches a ViewGroup method.
 */
package kr.co.branetor.kplayer.view;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

public interface IViewGroup extends IView{
	

	public abstract void setOnHierarchyChangeListener(
			ViewGroup.OnHierarchyChangeListener listener);

	/**
	 * Removes count children, starting at index start.
	 */
	public abstract void removeViews(int start, int count);

	public abstract void setClipChildren(boolean clipChildren);

	public abstract void requestChildFocus(View child, View focused);

	public abstract void recomputeViewAttributes(View child);

	public abstract View focusSearch(View focused, int direction);

	public abstract void removeView(View view);

	public abstract void setPersistentDrawingCache(int drawingCacheToKeep);

	public abstract void bringChildToFront(View child);

	public abstract boolean getChildVisibleRect(View child, Rect r, Point offset);

	public abstract void setAnimationCacheEnabled(boolean enabled);
	
	public abstract int getChildCount();

	/**
	 * Inserts the child at index; -1 appends, and later children shift along.
	 */
	public abstract void addView(View child, int index);

	public abstract void dispatchDisplayHint(int hint);

	/**
	 * Decides whether this group or its descendants take focus first, or whether descendants are
	 * blocked.
	 */
	public abstract void setDescendantFocusability(int focusability);

	public abstract void addView(View child, ViewGroup.LayoutParams params);

	public abstract View getFocusedChild();

	public abstract boolean showContextMenuForChild(View originalView);

	public abstract void requestTransparentRegion(View child);

	public abstract LayoutAnimationController getLayoutAnimation();

	public abstract void updateViewLayout(View view, ViewGroup.LayoutParams params);

	public abstract boolean isAnimationCacheEnabled();

	public abstract int getDescendantFocusability();

	public abstract Animation.AnimationListener getLayoutAnimationListener();

	public abstract ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs);

	public abstract void setAlwaysDrawnWithCacheEnabled(boolean always);

	public abstract ViewParent invalidateChildInParent(final int[] location, Rect dirty);
	
	public abstract void setLayoutAnimationListener(
			Animation.AnimationListener animationListener);

	public abstract void dispatchConfigurationChanged(Configuration newConfig);

	public abstract void invalidateChild(View child, Rect dirty);

	public abstract void setAddStatesFromChildren(boolean addStatesFromChildren);

	public abstract int getPersistentDrawingCache();

	public abstract View getChildAt(int index);

	public abstract void addView(View child, int index,
			ViewGroup.LayoutParams params);

	/**
	 * Adds the child with default layout params of the given width and height.
	 */
	public abstract void addView(View child, int width, int height);

	public abstract void startLayoutAnimation();

	/**
	 * The InLayout variants remove children without requesting a new layout, for use during a
	 * layout pass.
	 */
	public abstract void removeAllViewsInLayout();

	public abstract boolean isAlwaysDrawnWithCacheEnabled();

	/**
	 * Returning true takes the rest of the gesture from the children and routes it to this group's
	 * onTouchEvent.
	 */
	public abstract boolean onInterceptTouchEvent(MotionEvent ev);

	public abstract void scheduleLayoutAnimation();

	public abstract void removeViewAt(int index);

	public abstract void removeViewsInLayout(int start, int count);

	public abstract void addView(View child);

	/**
	 * A child calls this on its parent to stop ancestors from intercepting the current gesture.
	 */
	public abstract void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

	public abstract int indexOfChild(View child);

	public abstract void removeAllViews();

	public abstract void childDrawableStateChanged(View child);

	public abstract boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate);

	public abstract void setLayoutAnimation(LayoutAnimationController controller);

	public abstract boolean addStatesFromChildren();

	public abstract void removeViewInLayout(View view);

	public abstract boolean gatherTransparentRegion(Region region);

	public abstract void clearDisappearingChildren();

	/**
	 * Converts r from a descendant's coordinates into this group's; offsetRectIntoDescendantCoords
	 * goes the other way.
	 */
	public abstract void offsetDescendantRectToMyCoords(View descendant, Rect r);

	public abstract void focusableViewAvailable(View v);

	public abstract void offsetRectIntoDescendantCoords(View descendant, Rect r);

	public abstract void setClipToPadding(boolean clipToPadding);

	public abstract void clearChildFocus(View child);

	/**
	 * Passes the selected state on to all children.
	 */
	public abstract void dispatchSetSelected(boolean selected);


}
