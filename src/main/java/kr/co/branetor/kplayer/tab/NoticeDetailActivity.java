/*
 * Shows one notice message in NoticeDetailFragment for the id passed as the "id" string extra, as
 * NoticeActivity sends on single-pane screens. A successful result saved across recreation is
 * shown directly. Otherwise a URL_ITEM GetNoticeTask fetches the message and stores it in
 * itemResult. A failed load shows an alert that finishes the activity when dismissed.
 */
package kr.co.branetor.kplayer.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Message;
import kr.co.branetor.kplayer.dto.NoticeItem;

public class NoticeDetailActivity extends BaseActivity  {

	String id;

	NoticeDetailFragment detailFragment;
	
	HttpResultDTO<NoticeItem> itemResult;
	private AppEnvironment environment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		environment = AppEnvironmentFactory.getDefaultEnvironment();
		Intent intent = getIntent();
		detailFragment = (NoticeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.noticeDetailFragment);
		id = intent.getStringExtra("id");
		
		// A restored successful result ends onCreate early, before the id check, so no request is
		// made.
		if (savedInstanceState != null) {
			itemResult = (HttpResultDTO<NoticeItem>) savedInstanceState.getSerializable("itemResult");
			if (itemResult != null && itemResult.getResult() == 0) {
				detailFragment.setNoticeMsg((Message) itemResult.getObject().getMessages().get(0)); 
				return;
			}
		}
		
		// The id extra is required; starting without it throws.
		if (id == null) {
			throw new IllegalArgumentException("need id : Did you put \"id\" as an string extra?");
		} else {
			if (itemResult == null ) {
				GetNoticeTask task = new GetNoticeTask();
				task.type = GetNoticeTask.URL_ITEM;
				task.id = id;
				task.execute();
				
			} else {
				detailFragment.setNoticeMsg((Message) itemResult.getObject().getMessages().get(0));
			}
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; onCreate uses it only if its code is 0.
        outState.putSerializable("itemResult", itemResult);
    }

	
	/**
	 * Works like the task in NoticeActivity, but only URL_ITEM results are stored and shown; a
	 * successful URL_ALL result is ignored here.
	 */
	class GetNoticeTask extends AsyncTask<Void, Void, HttpResultDTO<NoticeItem>> {
		static final int URL_ALL = 0;
		static final int URL_ITEM = 1;
		
		int type = URL_ALL;
		
		String id;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears the pane while the message loads.
			if(type == URL_ITEM) {
				detailFragment.setNoticeMsg(null); 
			}
		}
		
		@Override
		protected HttpResultDTO<NoticeItem> doInBackground(Void... params) {
			return new HttpResultDTO<NoticeItem>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<NoticeItem> result) {
			super.onPostExecute(result);
			if (result.getResult() == 0) {
				if(type == URL_ITEM) {
					itemResult = result;
					detailFragment.setNoticeMsg((Message) result.getObject().getMessages().get(0));
				}
			} else {
				// Any non-zero code shows an alert, and dismissing it finishes the activity.
				new AlertDialog.Builder(NoticeDetailActivity.this).setTitle(getString(R.string.notice_str1))
				.setMessage(getString(R.string.notice_str2))
				.setNeutralButton(getString(R.string.notice_str3), null).show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
			}
		}
	}
}
