/*
 * Checks voice control in simple mode. setUp turns ads off on the host's server and registers a
 * speech recognition service with Robolectric's package manager, so that a recogniser can be
 * created. The test then switches simple mode on, waits for SimpleMainPlayerFragment to play
 * channel 11 and feeds recognition results through the shadow recogniser. The checks read the
 * player's current item, the music stream volume and the last source the media player logged.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Simple (accessibility) mode: switched on in the settings, the simple player obeys voice commands. */
@RunWith(RobolectricTestRunner.class)
public class SimpleModeTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.server.setAdOn(false);
		// a device with a speech recognition service
		ComponentName service = new ComponentName("com.example.speech", "com.example.speech.RecognizerService");
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
				new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private boolean playing(String code) {
		// All three conditions must hold: the player is playing, its current item is a
		// ChannelItem, and that item's id equals the given code.
		return main.mPlayer.getStatus() == PlayerService.STATUS_PLAYING && main.mPlayer.getCurrentData() instanceof ChannelItem
				&& code.equals(main.mPlayer.getCurrentData().getId());
	}

	private String source() {
		// Only the last message starting with "prepared " is kept, since it names the latest
		// source; if none has been logged the result is null.
		String last = null;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OvenMediaPlayer")) {
			if (l.msg.startsWith("prepared ")) last = l.msg;
		}
		return last;
	}

	/** The record button, then the recogniser hears what. */
	private void say(String... what) throws Exception {
		PlayerJobs.click(main.curFragment.getView(), R.id.rec_button);
		// The 300 ms run lets the recogniser start before results are delivered to the most
		// recently created one.
		host.run(300);
		Bundle heard = new Bundle();
		// The heard phrases go into the results bundle as a string list under RESULTS_RECOGNITION.
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(what)));
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		host.run(300);
	}

	@Test
	public void switchedOnInTheSettingsTheSimplePlayerChangesChannelVolumeAndCaptionsByVoice() throws Exception {
		main = PlayerJobs.start(host);
		PersonalSteps.settingsTab(host, main, R.id.simple_mode_btn);
		CompoundButton on = (CompoundButton) main.findViewById(R.id.simple_on_off_switch);
		// setChecked flips the switch directly, and the wait that follows allows up to 10 s for
		// the simple player to play channel 11.
		on.setChecked(true);
		host.runUntil(() -> main.curFragment instanceof SimpleMainPlayerFragment && playing("11"), 10000);

		// This phrase is expected to move playback from channel 11 to 12.
		say("이 번");
		host.runUntil(() -> playing("12"), 10000);

		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		say("볼륨 올려");
		// The volume command raises the music stream by exactly one step.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		say("자막 켜");
		// Turning captions on switches to the caption playlist of the same channel, which shows up
		// in the source logged as prepared.
		host.runUntil(() -> playing("12") && source().contains("/stream/live/12/caption.m3u8"), 10000);
		assertTrue(((ChannelItem) main.mPlayer.getCurrentData()).isSubtitleEnabled());
	}
}
