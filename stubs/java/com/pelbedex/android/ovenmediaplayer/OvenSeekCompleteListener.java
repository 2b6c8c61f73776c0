/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Told when a seekTo has taken effect.
 */
public interface OvenSeekCompleteListener {
	public void onSeekComplete(OvenMediaPlayer player);
}
