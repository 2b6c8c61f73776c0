/*
 * Lists notices and shows one notice's message, in a layout chosen by whether the inflated view
 * contains detailLayout. With it, the list and a NoticeDetailFragment share the screen and a tap
 * loads the message into that pane. Without it, a tap starts NoticeDetailActivity with the message
 * id. GetNoticeTask does both loads, its type field choosing the whole list or a single item, and
 * keeps the results in noticeResult and itemResult so they survive recreation. A failed load shows
 * an alert that closes the activity when dismissed.
 */
package kr.co.branetor.kplayer.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Message;
import kr.co.branetor.kplayer.dto.NoticeItem;


public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	FrameLayout detailLayout;
	NoticeListFragment listFragment;
	NoticeDetailFragment detailFragment;
	
	HttpResultDTO<NoticeItem> noticeResult;
	HttpResultDTO<NoticeItem> itemResult;
	
	/**
	 * True only when the layout has detailLayout, the two-pane case.
	 */
	boolean isTablet = false; 
	
	private AppEnvironment environment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_notice_list );
		environment = AppEnvironmentFactory.getDefaultEnvironment();
		
		detailLayout = (FrameLayout) findViewById(R.id.detailLayout);

		FragmentManager fm = getSupportFragmentManager();
		listFragment = (NoticeListFragment) fm.findFragmentById(R.id.noticeListFragment);
		listFragment.setOnItemClickListener(this);
		
		if (detailLayout != null) {
			isTablet = true;
			// Looked up by tag first, so a recreated activity reuses the fragment the framework
			// restored and does not add a second one.
			detailFragment = (NoticeDetailFragment) fm.findFragmentByTag("detailFragment");
			if (detailFragment == null) {
				detailFragment = new NoticeDetailFragment();
				
				FragmentTransaction ft = fm.beginTransaction();
				
				ft.add(detailLayout.getId(), detailFragment, "detailFragment");
				
				ft.commit();

			}
		}
		
		// Restored results are shown again without a new request. Only code-0 results are used,
		// and the detail pane gets the first message of the saved item.
		if (savedInstanceState != null) {
			noticeResult = (HttpResultDTO<NoticeItem>) savedInstanceState.getSerializable("noticeResult");
			itemResult = (HttpResultDTO<NoticeItem>) savedInstanceState.getSerializable("itemResult");
			if (noticeResult != null && noticeResult.getResult() == 0) {
				listFragment.setResult(noticeResult);
			}
			if (isTablet && itemResult != null && itemResult.getResult() == 0) {
				detailFragment.setNoticeMsg((Message) itemResult.getObject().getMessages().get(0)); 
			}
		} else { 
			GetNoticeTask task = new GetNoticeTask();
			task.execute();
		}
		
	}

	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both are saved only once the list has loaded; itemResult may still be null then.
        if (noticeResult != null) {
        	outState.putSerializable("noticeResult", noticeResult);
        	outState.putSerializable("itemResult", itemResult);
        }
    }

	
	/**
	 * The caller sets type and id before execute: URL_ALL loads the list, and URL_ITEM loads the
	 * message for id.
	 */
	class GetNoticeTask extends AsyncTask<Void, Void, HttpResultDTO<NoticeItem>> {
		static final int URL_ALL = 0;
		static final int URL_ITEM = 1;
		
		int type = URL_ALL;
		
		String id;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears the detail pane while a single notice loads.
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
				} else {
					noticeResult = result;
					listFragment.setResult(result);
					// On a tablet the first notice opens on its own, unless a detail has already
					// been loaded.
					if (isTablet && itemResult == null) {
						itemClick(0);
					}
				}
			} else {
				// Any non-zero code shows an alert, and dismissing it finishes the activity.
				new AlertDialog.Builder(NoticeActivity.this).setTitle(getString(R.string.notice_str1))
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

	/**
	 * position indexes the loaded messages, so this needs a successful noticeResult; the message
	 * id is turned into a string to pass on.
	 */
	private void itemClick(int position) {
		String msgId = "" + ((Message) noticeResult.getObject().getMessages().get(position)).getMessageId();
		if (isTablet) {
			GetNoticeTask task = new GetNoticeTask();
			task.type = GetNoticeTask.URL_ITEM;
			task.id = msgId;
			task.execute();
		} else {
			// Cleared so that state saved while the detail activity is open holds no old detail.
			itemResult = null;
			Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
			intent.putExtra("id", msgId);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		itemClick(position);
	}
	
}
