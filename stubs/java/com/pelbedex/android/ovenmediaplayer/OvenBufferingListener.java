/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Told how full the buffer is, in percent (100 once playback runs).
 */
public interface OvenBufferingListener {
	public void onBuffering(OvenMediaPlayer player, int percent);
}
