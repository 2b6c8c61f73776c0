/*
 * Shows a dialog where the user edits and posts a share message about the content now playing to a
 * chosen social service. init reads the service name and a PlayerData from the fragment arguments.
 * It sorts that data by runtime type into a live channel, a VOD episode or a hot clip, then fills
 * the header, image, caption and editable message. The positive button runs feedSNS, which hides
 * the keyboard, shows a progress dialog, builds a link for the content kind and hands it to
 * SNSManager with this fragment as the callback. onWriteResult then closes the dialog on success,
 * or swaps the editor for a failure message.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.ISNSData;
import kr.co.branetor.kplayer.dto.ISNSResult;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.sns.SNSManager;

public class SNSFeedDialogFragment extends DialogFragment implements View.OnClickListener, SNSManager.OnSNSCallback{

	public static final String EXTRA_SNS_NAME = "snsName";
	public static final String EXTRA_PLAYER_DATA = "playerData";

	private String snsName;
	private PlayerData curPlayerData;

	private View rootView;

	private SNSManager snsManager;

	private WebImageView programImage;
	private TextView title, programeTitle;
	private EditText snsEdit;
	private Button posButton,negButton;

	/**
	 * Together these flags encode the content kind: isLive for a channel, isVod for an episode,
	 * and both false is handled as a hot clip by init and feedSNS.
	 */
	private boolean isLive, isVod;

	private ChannelItem liveChannel;
	private HotClipItemImpl.HotClipEpisode hotclip;
	private Episode reviewEpisode;

	/**
	 * Appended to the prefilled message, and taken from the client init info in init.
	 */
	private String snsFeedMsg = "";
	private String eventUrl;

	private Dialog mDialog;

	/**
	 * Filled by init from the content. After a run with player data, imgUrl is reset to "" when no
	 * image was found, so it is not null when passed to the SNS calls.
	 */
	private String channel = "";
	private String programTitle = "";
	private String programTitle111 = "";
	private String imgUrl = "";

	private KProgressDialog progress;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Dims the window behind the dialog to half brightness, then sets a fade animation and a
		// custom background before returning it.
		mDialog = super.onCreateDialog(savedInstanceState);

		final Window window = mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);

		window.setWindowAnimations(R.anim.fade_in);

		mDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.dialog_background);

		return mDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Theme 0 lets DialogFragment pick its default theme for the title-less style.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sns_feed_dialog, container, false);

		// init looks up every view through rootView, so it must run after inflation.
		init();

		return rootView;
	}

	private void init(){
		snsManager = MainApp.app.getSNSManager();

		programImage = (WebImageView)rootView.findViewById(R.id.programImage);
		title = (TextView)rootView.findViewById(R.id.title);
		snsEdit = (EditText)rootView.findViewById(R.id.msg_edit);
		posButton = (Button)rootView.findViewById(R.id.posButton);
		posButton.setOnClickListener(this);
		negButton = (Button)rootView.findViewById(R.id.negButton);
		negButton.setOnClickListener(this);

		programeTitle = (TextView)rootView.findViewById(R.id.program_title);

		// The arguments must hold a service name, because snsName.equals is called on it without a
		// null check.
		Bundle arg = getArguments();

		snsName = arg.getString(EXTRA_SNS_NAME);
		curPlayerData = (PlayerData)arg.get(EXTRA_PLAYER_DATA);
		String format = getResources().getString(R.string.sns_feed);
		// Only facebook and twitter set a header text; any other name, such as kakao_t, leaves the
		// title as laid out.
		if(snsName.equals("facebook")){
			title.setText(String.format(format, getString(R.string.sns_facebook)));
		} else if(snsName.equals("twitter")) {
			title.setText(String.format(format, getString(R.string.sns_twitter)));
		}

		// With no player data, the image, caption and message stay as laid out.
		if(curPlayerData != null){
			if(curPlayerData instanceof ChannelItem){
				liveChannel = (ChannelItem)curPlayerData;
				isLive = true;
				isVod = false;
			} else if(curPlayerData instanceof HotClipItemImpl.HotClipEpisode){
				hotclip = (HotClipItemImpl.HotClipEpisode)curPlayerData;
				isLive = false;
				isVod = false;
			} else if(curPlayerData instanceof Episode){
				reviewEpisode = (Episode)curPlayerData;
				isLive = false;
				isVod = true;

			}

			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			snsFeedMsg = ae.getClientInitInfo().getSNSFeedMsg();

			if(isLive){
				channel = liveChannel.getChannelName();

				if(liveChannel.getCurrentEpisode() != null){
					programTitle = liveChannel.getCurrentEpisode().getProgrammingTableTitle();
					imgUrl = liveChannel.getCurrentEpisode().getImageUrl();
				}
				// A live channel falls back to its channel image when the current episode is
				// missing or has no image URL.
				if((imgUrl == null || imgUrl.length() <= 0) && liveChannel != null){
					imgUrl = liveChannel.getChannelEEImageUrl();
				}
			} else if(isVod){
				channel = reviewEpisode.getChannelName();
				programTitle = reviewEpisode.getProgramTitle();
				imgUrl = reviewEpisode.getImageUrl();
				if(imgUrl == null || imgUrl.length() <= 0){
					// An episode with no image borrows its channel's image, looked up by channel
					// code in the main activity's channel list.
					imgUrl = MainApp.app.mainActivity.mChannels.getChannelByCode(reviewEpisode.getChannelCode()).getChannelImageUrl();
				}
			} else {
				channel = hotclip.getCpChannelName();
				programTitle = hotclip.getProgramTitle();
				programTitle111 = hotclip.getEpisodeTitle();
				imgUrl = hotclip.getImageUrl();
			}

			if(imgUrl != null && imgUrl.length() > 0){
				programImage.setURL(imgUrl);
			} else {
				imgUrl = "";
			}

			// Hot clips show program and episode title on two lines and leave the channel out of
			// the message. Other kinds use channel, program and feed message joined by spaces, so
			// channel "Ch1", program "News" and feed message "msg" give "Ch1 News msg".
			if(curPlayerData instanceof HotClipItemImpl.HotClipEpisode){
				snsEdit.setText(programTitle + " " + snsFeedMsg);
				programeTitle.setText(programTitle + "\n" + programTitle111);
			} else {
				snsEdit.setText(channel + " " + programTitle + " " + snsFeedMsg);
				programeTitle.setText(channel + " " + programTitle);
			}
		}
	}

	/**
	 * Runs from the positive button; the actual result arrives later through onWriteResult. Any
	 * exception thrown while building or sending closes the progress dialog and shows the same
	 * failure layout that onWriteResult uses.
	 */
	public void feedSNS(){
		try{

			InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(snsEdit.getWindowToken(), 0);

			// Kept in a field so onWriteResult or the catch block can dismiss it.
			progress = KProgressDialog.show(getActivity(), "SNS", getString(R.string.sns_feeding), getFragmentManager(), "SNS");

			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			ApiUrlGetter getter = ae.getUrlGetter();

			String msg = "";

			if(snsEdit.getText().toString() != null){
				msg = snsEdit.getText().toString();
			}
			String link;

			// The link is chosen by the same flags as init and built from the content's id.
			if(isLive){
				link = getter.getLiveLinkUrl(liveChannel.getId(), true);
			} else if(isVod) {
				link = getter.getReviewLinkUrl(reviewEpisode.getId(), true);
			} else {
				link = getter.getHotclipLinkUrl(hotclip.getId(), true);
			}

			// Kakao has its own send path. A cleared edit box there sends the caption text shown
			// in the dialog instead of an empty message.
			if(snsName.equals("kakao_t")){
				if("".equals(msg)){
					msg = programeTitle.getText().toString();
				}
				snsManager.sendKaKaOUrlLink(getActivity(), link, msg, imgUrl, this);
			} else {
				// Other services receive the name, link, image, program title and edited message.
				snsManager.write(snsName, link, imgUrl, programTitle, msg, this);
			}
		} catch (Exception e){
			if(progress != null){
				progress.dismiss();
			}
			// Failure view: the editor is hidden, the result area and button row are shown, and
			// the post button is removed so the message cannot be sent again from this dialog.
			rootView.findViewById(R.id.resultLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.edit_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.btnLayout).setVisibility(View.VISIBLE);
			posButton.setVisibility(View.GONE);
			TextView resultText = (TextView)rootView.findViewById(R.id.resultMsg);
			resultText.setText(getString(R.string.sns_feed_fail));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.posButton:
				feedSNS();
				break;
			case R.id.negButton:
				dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * This dialog ignores both login callbacks.
	 */
	@Override
	public void onLoginResult(String snsName, boolean result) {
	}

	@Override
	public void onLoginCheck(ISNSData result) {

	}

	/**
	 * Called by SNSManager after a write; the progress dialog is closed whatever the outcome.
	 */
	@Override
	public void onWriteResult(String snsName, boolean result, ISNSResult data) {
		if(progress != null){
			progress.dismiss();
		}

		if(result){
			dismiss();

			// A Kakao success shows no toast and opens no page. Other services get a success toast
			// and, when the result carries a non-empty event URL, open it in WebViewActivity with
			// mode 1.
			if(!snsName.equals("kakao_t")){
				KToast.makeText(getActivity(), getString(R.string.sns_feed_success), Toast.LENGTH_SHORT).show();

				eventUrl = data.getEventUrl();
				if(eventUrl != null && eventUrl.length() > 0){
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("title", "이벤트");
					intent.putExtra("url", eventUrl);
					startActivity(intent);
				}
			}
		} else {
			rootView.findViewById(R.id.resultLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.edit_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.btnLayout).setVisibility(View.VISIBLE);
			posButton.setVisibility(View.GONE);
			TextView resultText = (TextView)rootView.findViewById(R.id.resultMsg);
			resultText.setText(getString(R.string.sns_feed_fail));

			// A non-empty alert message from the result replaces the generic failure text.
			if(data != null && data.getAlertMessage() != null && data.getAlertMessage().length() > 0){
				resultText.setText(data.getAlertMessage());
			}
		}
	}
}
