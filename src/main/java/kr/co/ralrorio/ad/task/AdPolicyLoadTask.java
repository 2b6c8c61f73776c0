package kr.co.ralrorio.ad.task;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.listener.IAdPolicyLoadListener;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;
import kr.co.ralrorio.ad.parser.VastPlayerPolicyParser;

/**
 * Loads the player policy XML in the background and parses it with VastPlayerPolicyParser. The
 * listener is told on the main thread: the policy, or the error that stopped the load or the parse.
 */
public class AdPolicyLoadTask extends AsyncTask<Void, Void, VastPlayerPolicy> {
	private IAdPolicyLoadListener listener;
	private Throwable error;

	public AdPolicyLoadTask(Context context, IAdPolicyLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected VastPlayerPolicy doInBackground(Void... params) {
		try {
			return new VastPlayerPolicyParser(new URL(getAdPolicyUrl())).parse();
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(VastPlayerPolicy policy) {
		if (policy != null) {
			listener.onSuccess(policy);
		} else {
			listener.onFailure(error);
		}
	}

	// 시스템 속성 kplayer.server(서버 주소)가 있으면 그 서버의 광고 정책, 없으면 AD_POLICY_URL.
	static String getAdPolicyUrl() {
		String server = System.getProperty("kplayer.server");
		return server != null ? server + "/ad/policy.xml" : Vast2StaticVariables.AD_POLICY_URL;
	}
}
