/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Told once the player has set itself up on the display it was given; only then may it play.
 */
public interface OvenInitCompleteListener {
	public void onInitComplete(OvenMediaPlayer player);
}
