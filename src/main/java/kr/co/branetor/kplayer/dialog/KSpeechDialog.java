/*
 * Shows a dimmed, translucent dialog in one of two modes. showSpeechRecognition creates a platform
 * SpeechRecognizer and asks it to listen once for Korean free-form speech with up to five
 * candidates. The recognizer callbacks update the status text, and report passes either the
 * candidates or an error code to the listener. showSpeechInfoRecognition instead shows example
 * command phrases and channel names. mMode decides what onStart shows and whether cancelling
 * counts as an error. mReported limits each listening session to at most one listener call, and
 * dismiss releases any recognizer.
 */
package kr.co.branetor.kplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelInfo;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelList;
import kr.co.branetor.kplayer.tab.R;

/**
 * 간편 모드의 음성 명령 창.
 * showSpeechRecognition은 플랫폼 SpeechRecognizer로 한 번 듣고, 인식된 문장 후보를 그대로 리스너에 넘긴다.
 * showSpeechInfoRecognition은 말할 수 있는 명령과 채널 이름을 보여 준다.
 * 듣는 중에 닫으면 ERROR_CLIENT로 알려서, 녹음 때문에 멈춘 재생을 호출한 쪽이 다시 시작하게 한다.
 */
public class KSpeechDialog extends Dialog implements RecognitionListener, View.OnClickListener {

    public interface SpeechRecognitionResultListener {
        /**
         * 인식 후보들, 가장 그럴듯한 것이 먼저 온다.
         */
        void onSpeechRecognitionResult(ArrayList<String> result);

        /**
         * SpeechRecognizer.ERROR_* 값.
         */
        void onError(int error);
    }

    /**
     * MODE_RECOGNITION listens and reports; MODE_INFO only shows the guide text.
     */
    private static final int MODE_RECOGNITION = 0;
    private static final int MODE_INFO = 1;

    /**
     * Read by onStart and by the cancel listener, so both show methods set it before calling
     * show().
     */
    private int mMode = MODE_RECOGNITION;
    private SpeechRecognitionResultListener mListener;
    private SimpleVoiceChannelList mVoiceChannelList;
    /**
     * Created fresh for each recognition session; dismiss cancels, destroys and clears it.
     */
    private SpeechRecognizer mRecognizer;
    /**
     * 결과나 오류를 한 번만 알리기 위한 표시.
     */
    private boolean mReported = false;

    private TextView mTitle;
    private TextView mStatus;
    private TextView mGuide;

    public KSpeechDialog(Context context) {
        // Translucent theme with no title bar; onCreate adds the dim behind it.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window w = getWindow();
        final WindowManager.LayoutParams params = w.getAttributes();
        // Dims the screen behind the dialog to half strength.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        w.setAttributes(params);

        setContentView(R.layout.k_speech_dialog);
        mTitle = (TextView) findViewById(R.id.speechTitle);
        mStatus = (TextView) findViewById(R.id.speechStatus);
        mGuide = (TextView) findViewById(R.id.speechGuide);
        findViewById(R.id.speechClose).setOnClickListener(this);

        // The back key and the close button both cancel the dialog. Only in recognition mode does
        // that become ERROR_CLIENT, which lets the caller resume playback it paused for recording;
        // in info mode cancelling just closes.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mMode == MODE_RECOGNITION) {
                    report(SpeechRecognizer.ERROR_CLIENT, null);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so the title and visible fields switch to the current mode
        // each time.
        if (mMode == MODE_INFO) {
            mTitle.setText(R.string.speech_info_title);
            mStatus.setVisibility(View.GONE);
            mGuide.setVisibility(View.VISIBLE);
            mGuide.setText(makeGuideText());
        } else {
            mTitle.setText(R.string.simple_voice);
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(R.string.speech_preparing);
            mGuide.setVisibility(View.GONE);
        }
    }

    public void setSpeechRecognitionResultListener(SpeechRecognitionResultListener l) {
        mListener = l;
    }

    public void setVoiceChannelList(SimpleVoiceChannelList list) {
        mVoiceChannelList = list;
    }

    /**
     * 창을 띄우고 한국어로 한 번 듣는다. 인식기가 없는 기기는 ERROR_CLIENT로 바로 알리고 닫는다.
     */
    public void showSpeechRecognition() {
        mMode = MODE_RECOGNITION;
        // Cleared before showing, because a previous session leaves it true.
        mReported = false;
        // show() comes first so that onCreate has built the views and the cancel listener before
        // any report can dismiss the dialog.
        show();

        // On a device with no recognizer the session ends at once with ERROR_CLIENT, and the
        // dialog closes.
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            report(SpeechRecognizer.ERROR_CLIENT, null);
            return;
        }

        try {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            mRecognizer.setRecognitionListener(this);

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getContext().getPackageName());
            // Up to five candidates, which onResults forwards in the recognizer's order.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            mRecognizer.startListening(intent);
        } catch (Exception e) {
            BaseLog.e(e);
            report(SpeechRecognizer.ERROR_CLIENT, null);
        }
    }

    /**
     * 인식하지 못했을 때 보여 주는 안내 창. 듣지는 않는다.
     */
    public void showSpeechInfoRecognition() {
        // Info mode creates no recognizer and leaves mReported alone; cancelling it reports
        // nothing.
        mMode = MODE_INFO;
        show();
    }

    @Override
    public void dismiss() {
        // cancel() stops any listening in progress before destroy() frees the recognizer. Errors
        // while releasing are only logged, so the dialog still closes.
        if (mRecognizer != null) {
            try {
                mRecognizer.cancel();
                mRecognizer.destroy();
            } catch (Exception e) {
                BaseLog.e(e);
            }
            mRecognizer = null;
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.speechClose) {
            // cancel() rather than dismiss(), so that the cancel listener runs and recognition
            // mode reports ERROR_CLIENT.
            cancel();
        }
    }

    /**
     * 명령 예시(각 동작의 첫 문구)와 음성 채널 목록의 첫 이름들.
     */
    private String makeGuideText() {
        // Only the first phrase of each action array is used, quoted and separated by commas, and
        // empty arrays are skipped. For example, arrays whose first entries are A and B give "A",
        // "B".
        StringBuilder sb = new StringBuilder();
        int[] actions = { R.array.volume_up_speech, R.array.volume_down_speech, R.array.channel_up_speech,
                R.array.channel_down_speech, R.array.player_control_pause, R.array.player_control_play,
                R.array.player_caption_control_on, R.array.player_caption_control_off };
        for (int action : actions) {
            String[] phrases = getContext().getResources().getStringArray(action);
            if (phrases.length > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append('"').append(phrases[0]).append('"');
            }
        }

        if (mVoiceChannelList != null) {
            StringBuilder channels = new StringBuilder();
            appendChannels(channels, mVoiceChannelList.getTVList());
            appendChannels(channels, mVoiceChannelList.getRADIOList());
            appendChannels(channels, mVoiceChannelList.getTHEMAList());
            appendChannels(channels, mVoiceChannelList.getCOUNTRYList());
            // The channel heading is added only when at least one channel has a spoken name.
            if (channels.length() > 0) {
                sb.append("\n\n").append(getContext().getString(R.string.speech_info_channels)).append('\n').append(channels);
            }
        }
        return sb.toString();
    }

    private void appendChannels(StringBuilder sb, List<SimpleVoiceChannelInfo> list) {
        if (list == null) {
            return;
        }
        for (SimpleVoiceChannelInfo info : list) {
            // Channels without commands are skipped; names follow the order TV, radio, theme and
            // then country.
            if (info.getCmd() != null && info.getCmd().size() > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(info.getCmd().get(0));
            }
        }
    }

    /**
     * result가 있으면 결과로, 없으면 error로 한 번만 알리고 창을 닫는다.
     */
    private void report(int error, ArrayList<String> result) {
        // Later calls are ignored, for example an onError that follows the cancel-driven
        // ERROR_CLIENT.
        if (mReported) {
            return;
        }
        mReported = true;
        // The dialog is dismissed before the listener runs, so the recognizer is already released
        // when the caller reacts. The listener may even reopen the dialog with a fresh session.
        dismiss();
        if (mListener != null) {
            // A non-null result means success, and the error argument is then ignored.
            if (result != null) {
                mListener.onSpeechRecognitionResult(result);
            } else {
                mListener.onError(error);
            }
        }
    }

    // RecognitionListener

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (mStatus != null) {
            // The status text moves from preparing (set in onStart) to listening here and to
            // recognizing in onEndOfSpeech.
            mStatus.setText(R.string.speech_listening);
        }
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (mStatus != null) {
            mStatus.setText(R.string.speech_recognizing);
        }
    }

    @Override
    public void onError(int error) {
        // Recognizer errors pass straight through with their SpeechRecognizer.ERROR_* code.
        report(error, null);
    }

    @Override
    public void onResults(Bundle results) {
        // A missing bundle or an empty list counts as ERROR_NO_MATCH. Otherwise 0 is passed as the
        // error but is ignored, because the result list is non-null.
        ArrayList<String> list = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (list == null || list.isEmpty()) {
            report(SpeechRecognizer.ERROR_NO_MATCH, null);
        } else {
            report(0, list);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
