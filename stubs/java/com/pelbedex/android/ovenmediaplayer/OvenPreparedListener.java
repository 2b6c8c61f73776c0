/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Told when a data source is ready to start; initPlayer is true for a prepare that opened a new source.
 */
public interface OvenPreparedListener {
	public void onPrepared(OvenMediaPlayer player, boolean initPlayer);
}
