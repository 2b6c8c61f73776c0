/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes (see OvenMediaPlayer).
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * Default log receiver, like OvenErrorListener for errors: does nothing; override onLog to
 * receive the player's log lines.
 */
public class OvenLogListener implements OvenLibLog {
	@Override
	public void onLog(OvenMediaPlayer player, int level, String log) {
	}
}
