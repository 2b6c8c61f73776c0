/*
 * Shows a support FAQ screen. A background task downloads the FAQ, then builds one list section
 * per category, each holding the items that can be tapped open. Control runs from onCreateView to
 * init, then to downloadFAQ, and the task's onPostExecute rebuilds the adapter; pull-to-refresh
 * calls downloadFAQ again. The task field stops two loads running at once, and openItem records
 * the single expanded item. A button opens a mail chooser with a prefilled support message.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.FAQ;
import kr.co.branetor.kplayer.dto.FAQItem;
import kr.co.branetor.kplayer.dto.FAQList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.PullToRefreshSectionMultiAdapter;
import kr.co.branetor.kplayer.view.PullToRefreshSectionMultiListView;
import kr.co.branetor.kplayer.view.Section;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.util.Utils;

public class SettingQnAFragment extends BaseFragment implements View.OnClickListener, PullToRefreshSectionMultiListView.OnRefreshListener, android.widget.AdapterView.OnItemClickListener{
	public static final String TAG = "faq";
	private View v;
	private PullToRefreshSectionMultiListView list;
	/**
	 * Non-null while a download is running; it is cleared in onPostExecute on every path.
	 */
	private FAQTask task;
	private FAQ faq;
	private FAQAdapter adapter;
	private String mEailAddress;
	private ImageView bgLogo;
	/**
	 * The one FAQ item currently expanded, or null when none is open.
	 */
	private FAQItem openItem;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.setting_qna, container, false);
		
		init();
		
		return v;
	}
	
	private void init() {
		try {
			// mEailAddress stays null when no Setting object is available.
			Setting setting = MainApp.app.getSetting();
			if(setting != null ){
				mEailAddress = setting.getString("admin_email", "");
			}
			
			
			
			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
			list = (PullToRefreshSectionMultiListView) v.findViewById(R.id.list);
			list.setOnRefreshListener(this);
			list.setOnItemClickListener(this);
			
			/**
			 * 고객센터 메일 보내기
			 */
			v.findViewById(R.id.mailToCS).setOnClickListener(this);
			
			// The adapter has one column, and getItemView reads only the first entry of each row's
			// item list.
			adapter = new FAQAdapter(1);
			list.setAdapter(adapter);
			
			// If the adapter constructor throws NotAttachedException, the catch below skips both
			// setAdapter and this first download.
			downloadFAQ();
			
			
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}
	
	class FAQTask extends AsyncTask<Void, Void, HttpResultDTO<FAQ>>{

		KProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// A failure to show the dialog is only logged; onPostExecute checks progress for
				// null before dismissing it.
				progress = KProgressDialog.show(getBaseActivity(),
						getResources().getString(R.string.notice_title), 
						getString(R.string.progress_loding),
						getFragmentManager(),"noticeDetailProgress");
			} catch (Exception e) {
				BaseLog.e(e);
			}
		}
		@Override
		protected HttpResultDTO<FAQ> doInBackground(Void... params) {
			HttpResultDTO<FAQ> faqList;
			try {
				// Any exception becomes result code 1 with an empty message, so onPostExecute
				// takes its failure branch.
				faqList = getDataGetter().getFAQList();
			} catch (Exception e) {
				BaseLog.e(e);
				faqList = new HttpResultDTO<FAQ>(1, "");
			}
			return faqList;
		}
		
		
		@Override
		protected void onPostExecute(HttpResultDTO<FAQ> result) {
			super.onPostExecute(result);
			if(progress != null) progress.dismiss();
			// Both pull indicators are stopped whatever the outcome.
			list.onRefreshComplete();
			list.onMoreComplete();
			// A result code of 0 means success; any other code shows the fail dialog.
			if(result.getResult() == 0){
				faq = result.getObject();
				List<? extends FAQList> faqList = faq.getResultData();
				faq = null;
				// Existing sections are cleared first, so a refresh replaces the list instead of
				// appending to it.
				adapter.clearSection();
				if(faqList != null && faqList.size()>0){
					bgLogo.setVisibility(View.VISIBLE);
					for(FAQList item : faqList){
						// Adds one section per category, titled with its label and holding that
						// category's items.
						adapter.addSection(new Section(item.getLabel() ), (List<FAQItem>) item.getFAQItem());
					}
					adapter.notifyDataSetChanged();
					// The task is cleared before the early return so the next refresh can start a
					// new load.
					task = null;
					return;

				}
			}else{
				try {
					getBaseActivity().showFailDialog(R.string.fail_msg, "NoticeTask_fail");
				} catch (NotAttachedException e) {
					BaseLog.e(e);
				}
			}
			
			// Reached on failure, or on success when the downloaded list is null or empty.
			task = null;

			bgLogo.setVisibility(View.GONE);
			// The title "empty" is the marker getSectionView checks to inflate the empty-list
			// layout; the section holds no items.
			emptySection = new Section("empty"); 
			adapter.addSection(emptySection, new ArrayList<FAQItem>());
			
			adapter.notifyDataSetChanged();
		}
		
		Section emptySection;

		
	}
	
	 public void downloadFAQ(){
		 // A refresh that arrives while a load is running starts nothing; the running task still
		 // completes the refresh indicator.
		 if(this.task == null){
			this.task = new FAQTask();
			this.task.execute();
		}
	 }
	
	class FAQAdapter extends PullToRefreshSectionMultiAdapter<FAQItem>{

		LayoutInflater inflater;
		
		public FAQAdapter(int columnCount) throws NotAttachedException {
			super(columnCount);
			inflater = LayoutInflater.from(getBaseActivity());
		}
		
		@Override
		public View getSectionView(Section section, View convertView, ViewGroup parent) {

			View view = null;
			// A section titled "empty" gets the placeholder layout, and any other title gets a
			// header showing that title; convertView is not reused.
			if(section.getTitle().equals("empty")){
		    	view = inflater.inflate(R.layout.list_empty_item, parent, false);
			}else{
				view = inflater.inflate(R.layout.setting_qna_header, parent, false);
				TextView sectionTitle = (TextView) view.findViewById(R.id.header_title);
				sectionTitle.setText(section.getTitle());
			}
			return view;
		}

		
		@Override
		public View getItemView(int row, Section section, List<FAQItem> items, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; the F text becomes the title and the Q text the
			// body, and isOpen decides whether the body shows and which arrow icon is used.
			View view = inflater.inflate(R.layout.setting_qna_item, parent, false);
			FAQItem item = items.get(0);
			TextView title = (TextView) view.findViewById(R.id.faq_title);
			title.setText(item.getF());
			TextView contentText  = (TextView) view.findViewById(R.id.faq_content);
			contentText.setText(item.getQ());
			ImageView arrow = (ImageView) view.findViewById(R.id.faq_img);
			if(item.isOpen()){
				view.findViewById(R.id.faq_content_layout).setVisibility(View.VISIBLE);
				arrow.setImageResource(R.drawable.list_arrow_down);
			}else{
				view.findViewById(R.id.faq_content_layout).setVisibility(View.GONE);
				arrow.setImageResource(R.drawable.list_arrow);
			}
			return view;
		}

		@Override
		public View getItemView(Section section, FAQItem item, View convertView, ViewGroup parent) {
			return null;
		}

		
		@Override
		public View getHeaderView(ViewGroup parent) { 
			try {
				// Keeps the refresh indicator that initHeader, headerRefresh and headerRelease
				// drive; no header view is returned.
				refreshView = new DefaultRefreshView(getBaseActivity());
			} catch (NotAttachedException e) {
				BaseLog.e(e);
			}
			return null;
			
		} 
		DefaultMoreView moreView;
		@Override
		public View getFooterView(ViewGroup parent) { 
			
			try {
				// If creation fails, the previously stored moreView, or null, is returned.
				moreView =  new DefaultMoreView(getBaseActivity());
			} catch (Exception e) { 
				BaseLog.e(e);
			}
			return moreView;
		}
		
		DefaultRefreshView refreshView;
		
		@Override
		public void initHeader(ViewGroup parent, View header) {
			refreshView.onReloadingCancel();
			
		}

		@Override
		public void headerRefresh(ViewGroup parent, View header) {
			refreshView.onReloading();
		}

		@Override
		public void headerRelease(ViewGroup parent, View header) {
			refreshView.onReloadingIndicate();
		}
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.backButton:
				getBaseActivity().onBackPressed();
				break;
			case R.id.mailToCS:
				mailToCS();
				break;
			}
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	/**
	 * 고객센터 메일보내기
	 */
	private void mailToCS() throws NotAttachedException {
		// The single-address recipient array, the message/rfc822 type and the chooser let the user
		// pick a mail app; subject and CC stay empty.
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		String[] tos = { mEailAddress };
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_CC, "");
		// The body lists device model, OS release, app name and app version, then blank name,
		// contact and content fields for the user to fill in.
		String temp = "\n단말기 : "+Build.MODEL+"\n단말기 버전 : "+ Build.VERSION.RELEASE
				+"\nAPP 명 : " + getString(R.string.app_name)
				+"\nAPP 버전 : "+ Utils.getVersionName(getBaseActivity())
				+"\n성함 : \n연락처 : \n내용 : \n";
		intent.putExtra(Intent.EXTRA_TEXT, temp);
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on section headers do nothing.
		if(adapter.getItem(position) instanceof Section){
		}else{
			// Collapses the open item first. Example: A is open and B is tapped, so A closes and B
			// opens and becomes openItem; tapping B again closes it and sets openItem to null.
			if(openItem != null && openItem.isOpen()) openItem.toggle();
			FAQItem item = ((List<FAQItem>) adapter.getItem(position)).get(0);
			if(item != null){
				if(!item.equals(openItem)){
					openItem = item;
					openItem.toggle();
				}else{
					openItem = null;
				}
			}
			// Rebuilds the rows so the new open states are drawn.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		downloadFAQ();
	}

	@Override
	public void onMore() {
		// There is no paging, so a load-more request ends at once.
		list.onMoreComplete();
	}
}
