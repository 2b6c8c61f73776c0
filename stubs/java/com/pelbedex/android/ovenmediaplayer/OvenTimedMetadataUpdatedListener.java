/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Timed metadata (a key and its value, such as an ID3 frame) carried by a stream. The key/value
 * callback hands the value on to the one-argument form, so a receiver may override either.
 */
public class OvenTimedMetadataUpdatedListener {
	public void onTimedMetadataUpdate(OvenMediaPlayer player, String key, String value) {
		onTimedMetadataUpdate(player, value);
	}

	public void onTimedMetadataUpdate(OvenMediaPlayer player, String metadata) {
	}
}
