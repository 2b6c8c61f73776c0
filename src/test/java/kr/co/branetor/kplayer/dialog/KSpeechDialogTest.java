/*
 * Drives KSpeechDialog under Robolectric with a listener that records every result and error it
 * receives. Each test either registers a fake recognition service or leaves it out, opens the
 * dialog, fires recognizer callbacks through ShadowSpeechRecognizer, and checks what reached the
 * two lists. The lists start empty in every test because JUnit builds a fresh instance for each
 * one. The help test opens the dialog through showSpeechInfoRecognition instead and reads the
 * guide text it builds from the channel list.
 */
package kr.co.branetor.kplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import kr.co.branetor.kplayer.dto.SimpleVoiceChannelInfo;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelList;
import kr.co.branetor.kplayer.tab.R;

/**
 * The simple mode's voice command: one listening turn hands the candidates (or an error) back to the
 * player exactly once, and the help lists what can be said.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSpeechDialogTest {

	Activity activity;
	/**
	 * One entry is added per onSpeechRecognitionResult call, in call order, so a turn that
	 * delivered twice would show up as two entries.
	 */
	final List<ArrayList<String>> results = new ArrayList<ArrayList<String>>();
	/**
	 * Error codes in arrival order; the tests compare against one-element lists, so a second error
	 * callback from the same turn fails them.
	 */
	final List<Integer> errors = new ArrayList<Integer>();

	KSpeechDialog.SpeechRecognitionResultListener listener = new KSpeechDialog.SpeechRecognitionResultListener() {
		@Override
		public void onSpeechRecognitionResult(ArrayList<String> result) {
			results.add(result);
		}

		@Override
		public void onError(int error) {
			errors.add(error);
		}
	};

	@Before
	public void setUp() {
		// A real started activity hosts the dialog and supplies the package manager that
		// installRecognizer registers the service with.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A device with a speech recognition service. */
	void installRecognizer() {
		// The component is registered with an intent filter for
		// RecognitionService.SERVICE_INTERFACE, so the shadow package manager reports a
		// recognition service; without it listen() ends at once with ERROR_CLIENT, as the third
		// test shows.
		ComponentName service = new ComponentName("com.example.speech", "com.example.speech.RecognizerService");
		shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(activity.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	/**
	 * The listener is set before showSpeechRecognition because the no-service case reports its
	 * error during that call, with no looper idling afterwards.
	 */
	KSpeechDialog listen() {
		KSpeechDialog dialog = new KSpeechDialog(activity);
		dialog.setSpeechRecognitionResultListener(listener);
		dialog.showSpeechRecognition();
		return dialog;
	}

	@Test
	public void spokenCandidatesGoBackToThePlayerOnce() {
		installRecognizer();
		KSpeechDialog dialog = listen();

		// The recognizer the dialog created while showing; its shadow both exposes the intent it
		// was started with and fires the callbacks.
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// The recognition request must ask for Korean speech.
		assertEquals("ko-KR", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("볼륨 올려", "볼륨올려")));
		shadowOf(recognizer).triggerOnResults(bundle);
		// The error arrives after the turn has already delivered results, so it must be dropped:
		// errors stays empty.
		shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);

		assertEquals(Arrays.asList(Arrays.asList("볼륨 올려", "볼륨올려")), results);
		assertTrue(errors.isEmpty());
		assertFalse(dialog.isShowing());
		// Delivering the results also dismisses the dialog and destroys the recognizer.
		assertTrue(shadowOf(recognizer).isDestroyed());
	}

	@Test
	public void nothingRecognisedIsANoMatch() {
		installRecognizer();
		listen();

		// A results bundle with no RESULTS_RECOGNITION list is reported as ERROR_NO_MATCH rather
		// than as an empty candidate list.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(new Bundle());

		assertEquals(Arrays.asList(SpeechRecognizer.ERROR_NO_MATCH), errors);
		assertTrue(results.isEmpty());
	}

	@Test
	public void noRecognizerOrClosingWhileListeningHandsPlaybackBack() {
		KSpeechDialog withoutRecognizer = listen();
		assertEquals(Arrays.asList(SpeechRecognizer.ERROR_CLIENT), errors);
		assertFalse(withoutRecognizer.isShowing());

		// Cleared so the second half checks only the error caused by the close button.
		errors.clear();
		installRecognizer();
		KSpeechDialog dialog = listen();
		dialog.findViewById(R.id.speechClose).performClick();
		// Idling runs whatever the close click posted to the main thread before the state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(SpeechRecognizer.ERROR_CLIENT), errors);
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
	}

	@Test
	public void helpListsTheCommandsAndTheVoiceChannels() {
		Gson gson = new Gson();
		final ArrayList<SimpleVoiceChannelInfo> tv = new ArrayList<SimpleVoiceChannelInfo>();
		// Gson fills code and the cmd list; the guide shows only the first cmd of each channel, TV
		// channels then radio, joined by ", ", so "케이비에스 일" must not appear.
		tv.add(gson.fromJson("{\"code\":\"11\",\"cmd\":[\"KBS1\",\"케이비에스 일\"]}", SimpleVoiceChannelInfo.class));
		final ArrayList<SimpleVoiceChannelInfo> radio = new ArrayList<SimpleVoiceChannelInfo>();
		radio.add(gson.fromJson("{\"code\":\"21\",\"cmd\":[\"1라디오\"]}", SimpleVoiceChannelInfo.class));
		// Theme and country groups return null, so the guide has to cope with missing groups.
		SimpleVoiceChannelList list = new SimpleVoiceChannelList() {
			public ArrayList<SimpleVoiceChannelInfo> getTVList() { return tv; }
			public ArrayList<SimpleVoiceChannelInfo> getRADIOList() { return radio; }
			public ArrayList<SimpleVoiceChannelInfo> getTHEMAList() { return null; }
			public ArrayList<SimpleVoiceChannelInfo> getCOUNTRYList() { return null; }
			public String getResult() { return "0"; }
			public String getResult_msg() { return ""; }
		};

		KSpeechDialog dialog = new KSpeechDialog(activity);
		dialog.setSpeechRecognitionResultListener(listener);
		dialog.setVoiceChannelList(list);
		dialog.showSpeechInfoRecognition();

		String guide = ((TextView) dialog.findViewById(R.id.speechGuide)).getText().toString();
		// The first volume-up phrase from the resources must appear in quotes in the guide.
		String volumeUp = activity.getResources().getStringArray(R.array.volume_up_speech)[0];
		assertTrue(guide, guide.contains("\"" + volumeUp + "\""));
		assertTrue(guide, guide.contains("KBS1, 1라디오"));
		assertFalse(guide, guide.contains("케이비에스 일"));
		// Help mode creates no recognizer at all.
		assertTrue(ShadowSpeechRecognizer.getLatestSpeechRecognizer() == null);

		dialog.findViewById(R.id.speechClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the help reports no error, unlike closing during listening, which hands playback
		// back with ERROR_CLIENT.
		assertTrue(errors.isEmpty());
	}
}
