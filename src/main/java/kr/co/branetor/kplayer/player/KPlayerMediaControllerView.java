package kr.co.branetor.kplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Collections;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.ImagePlayerView;
import kr.co.branetor.kplayer.view.controller.KMediaControllerView;

/**
 * 외부 재생(KPlayerActivity) 화면의 컨트롤러.
 * 일반 컨트롤러에 두 가지를 더한다: 라디오일 때 보일 그림(setPlayImageUrl), 그리고 확대/축소 버튼으로
 * 여닫는 가림막(blind). 가림막은 영상만 덮고 버튼은 그대로 두며, 가려진 동안에도 재생은 계속된다.
 */
public class KPlayerMediaControllerView extends KMediaControllerView {

	private View blindView;
	private View mMediaView;
	private String mPlayImageUrl;

	public KPlayerMediaControllerView(Context context) {
		super(context);

		blindView = new View(context);
		blindView.setBackgroundColor(Color.BLACK);
		blindView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.mediaView);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mediaView);
		// 0번은 영상이므로 그 바로 위에 둔다.
		addView(blindView, 1, params);

		// 가림막을 먼저 바꾼 뒤 알린다. 받는 쪽은 isBlindViewVisible로 새 상태를 읽는다.
		findViewById(R.id.expandOrShrink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blindView.setVisibility(isBlindViewVisible() ? View.GONE : View.VISIBLE);
				v.setSelected(isBlindViewVisible());
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});
	}

	public boolean isBlindViewVisible() {
		return blindView != null && blindView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 라디오 재생 때 ImagePlayerView에 띄울 그림 주소.
	 */
	public void setPlayImageUrl(String url) {
		mPlayImageUrl = url;
		showPlayImage();
	}

	@Override
	public void setMediaView(View v) {
		super.setMediaView(v);
		if (v != null) {
			mMediaView = v;
			showPlayImage();
		}
	}

	private void showPlayImage() {
		if (mMediaView instanceof ImagePlayerView && mPlayImageUrl != null && mPlayImageUrl.length() > 0) {
			((ImagePlayerView) mMediaView).setURLs(Collections.singletonList(mPlayImageUrl));
		}
	}
}
