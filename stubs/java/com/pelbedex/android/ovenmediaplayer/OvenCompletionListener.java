/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Told when playback reaches the end of the source.
 */
public interface OvenCompletionListener {
	public void onCompletion(OvenMediaPlayer player);
}
