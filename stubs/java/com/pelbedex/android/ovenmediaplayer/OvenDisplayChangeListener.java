/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Told the video size, in pixels, once a source is prepared on a display.
 */
public interface OvenDisplayChangeListener {
	public void onDisplayChange(OvenMediaPlayer player, int width, int height);
}
