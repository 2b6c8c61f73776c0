package kr.co.branetor.sliding.app;

import android.view.View;
import android.view.ViewGroup;

import kr.co.branetor.sliding.SlidingMenu;

/**
 * Contract for an activity hosting a SlidingMenu. Behind content is the menu layer under the main
 * content, and showContent, showMenu, showSecondaryMenu and toggle move the content over it.
 * setSlidingActionBarEnabled decides whether the action bar moves with the content.
 */
public interface SlidingActivityBase {
	
    /**
     * Enables or disables sliding of the action bar together with the content.
     *
     * @param b true enables it, false disables it.
     */
    public void setSlidingActionBarEnabled(boolean b);

    /**
     * Set the behind view content from a layout resource. The resource will be
     * inflated, adding all top-level views to the behind view.
     *
     * @param layoutResID Resource ID to be inflated.
     */
    public void setBehindContentView(int layoutResID);

    /**
     * Sets the behind view content to the given View.
     *
     * @param view The desired content to display.
     */
    public void setBehindContentView(View view);

    /**
     * Sets the behind view content to the given View with the given LayoutParams.
     *
     * @param view The desired content to display.
     * @param layoutParams Layout parameters for the view.
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * Gets the SlidingMenu associated with this activity.
     */
    public SlidingMenu getSlidingMenu();

    /**
     * Slide the content to the primary view
     */
    public void showContent();

    /**
     * Slide the content to reveal the menu
     */
    public void showMenu();

    /**
     * Slide the content to reveal the secondary (right) menu
     */
    public void showSecondaryMenu();

    /**
     * Toggle the SlidingMenu. If it is open, it will be closed, and
     * vice versa.
     */
    public void toggle();

}
