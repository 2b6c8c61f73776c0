/*
 * First-run screen that asks for gender, birth year, job and area before opening MainActivity. If
 * the setting says the info was already collected, it forwards at once. Otherwise UserKTask loads
 * the choice lists and the upload endpoint, and the three buttons open pick dialogs filled from
 * those lists; setInfoSelected writes each pick back onto its button. OK checks every field, the
 * consent box and that the terms were opened, then SendTask uploads the joined codes while
 * saveLoginInfoCookie writes a hex-packed cookie. Success, failure and Cancel all end in
 * startMain.
 */
package kr.co.branetor.kplayer.tab;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.InfoCollectImpl;
import kr.co.branetor.kplayer.dto.UserKInfo;
import kr.co.branetor.kplayer.dto.UserKInfoImpl;
import kr.co.branetor.kplayer.dto.UserKListImpl;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.InfoSelectDialog;
import kr.co.branetor.kplayer.view.InfoSelectListener;
import kr.co.branetor.kplayer.view.InfoTermsDialog;
import kr.co.branetor.kplayer.view.Switch;

public class InfoCollectActivity extends BaseActivity implements View.OnClickListener, InfoSelectListener, CompoundButton.OnCheckedChangeListener{
	
	public static final String EXTRA_PLAY_CHANNEL_CODE = "play_channel_code";

	private String TAG = getClass().getName();
	
	private RadioGroup rdoGen;
	private RadioButton rdoMale;
	private Button btnAge, btnJob, btnAddr;
	private CheckBox chkBox;
	/**
	 * Label the pick buttons start with; OK compares each button's text to it to tell whether a
	 * choice was made.
	 */
	private String defaultText;
	/**
	 * Set when the terms dialog is opened, not when it is read through; OK requires it.
	 */
	private boolean isRead;
	/**
	 * Copied from the widgets in sendInfo just before SendTask starts, so the background thread
	 * reads strings instead of views.
	 */
	private String sGen, sAge, sJob, sAddr;
	/**
	 * Created once, so OK taps after the first do not start another upload.
	 */
	private SendTask sendTask;

	private TextView progressText;
	
	private KProgressDialog progress;
	
	private UserKTask mUserKTask;
	
	private Switch simpleModeSwitch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// SendTask sets this flag on result 0, so after a successful upload later launches skip
		// the form.
		if(MainApp.app.getSetting().getInfoCollect()) {
			startMain();
		} else {
			setContentView(R.layout.popup_personal_info_01);
			init();
			getConfig();
		}
	}
	
	private void init() {
		
		rdoGen = (RadioGroup)findViewById(R.id.tab);
		rdoMale = (RadioButton)findViewById(R.id.male);
		btnAge = (Button)findViewById(R.id.btn_age);
		btnJob = (Button)findViewById(R.id.btn_job);
		btnAddr = (Button)findViewById(R.id.btn_addr);
		
		btnAge.setOnClickListener(this);
		btnJob.setOnClickListener(this);
		btnAddr.setOnClickListener(this);
		
		findViewById(R.id.btn_terms).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		
		defaultText = getString(R.string.personal_info_input_text);
		progressText = (TextView) findViewById(R.id.loginMsg);
		
		chkBox = (CheckBox)findViewById(R.id.checkBox);
		
		// The switch writes back under the same "accessibility" key in onCheckedChanged.
		boolean isSimpleMode = getSetting().getBoolean("accessibility", false);
				
		simpleModeSwitch = (Switch) findViewById(R.id.simple_on_off_switch);
		
		simpleModeSwitch.setChecked(isSimpleMode);
		simpleModeSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		switch(id) {
			case R.id.btn_age: {
				List<String> data = new ArrayList<String>();
				
				if(userKList != null) {
					// Only the first birth-range item is used; with start_year 1950 and end_year
					// 2005 the list runs 2005 down to 1951, because the strict greater-than leaves
					// out the start year.
					UserKListImpl.BirthItem item = (UserKListImpl.BirthItem) userKList.BirthItem().get(0);
					int start = Integer.parseInt(item.start_year);
					int end = Integer.parseInt(item.end_year);
					for(int i=end; i>start; i--)
						data.add(i+"");
					
					showInfoSelectDialog(getString(R.string.intro_str12), data, this, R.id.btn_age);
					
				} else {
					Toast.makeText(this, getString(R.string.intro_str11), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.btn_job: {
				List<String> data = new ArrayList<String>();
				
				if(userKList != null) {
					List<UserKListImpl.JobItem> items = userKList.JobItem();
					for(int i=0; i<items.size(); i++) {
						data.add(items.get(i).name);
						// Maps each shown name to the code that SendTask and the cookie need;
						// repeat taps overwrite the same keys, and if two items share a name the
						// later code wins.
						jobCodeMap.put(items.get(i).name, items.get(i).code);
					}
					showInfoSelectDialog(getString(R.string.intro_str13), data, this, R.id.btn_job);
						
				} else {
					Toast.makeText(this, getString(R.string.intro_str11), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.btn_addr: {
				List<String> data = new ArrayList<String>();
				
				if(userKList != null) {
					
					List<UserKListImpl.AreaItem> items = userKList.AreaItem();
					for(int i=0; i<items.size(); i++) {
						data.add(items.get(i).name);
						areaCodeMap.put(items.get(i).name, items.get(i).code);
					}
					showInfoSelectDialog(getString(R.string.intro_str14), data, this, R.id.btn_addr);
					
				} else {
					Toast.makeText(this, getString(R.string.intro_str11), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.btn_terms: {
				isRead = true;
				showTermsDialog();
				break;
			}
			case R.id.btn_cancel: {
				startMain();
				break;
			}
			case R.id.btn_ok: {
				// Checks run in this order and stop at the first failure, so only one alert is
				// shown per tap.
				if(btnAge.getText().equals(defaultText)) {
					showDialog(getString(R.string.alert_title), getString(R.string.intro_str6));
				} else if(btnJob.getText().equals(defaultText)) {
					showDialog(getString(R.string.alert_title), getString(R.string.intro_str7));
				} else if(btnAddr.getText().equals(defaultText)) {
					showDialog(getString(R.string.alert_title), getString(R.string.intro_str8));
				} else if(!chkBox.isChecked()) {
					showDialog(getString(R.string.alert_title), getString(R.string.intro_str9));
				} else if(!isRead) {
					showDialog(getString(R.string.alert_title), getString(R.string.intro_str10));
				} else {
					// sendInfo runs first because it copies sJob and sAddr, which
					// saveLoginInfoCookie reads.
					sendInfo();
					
					saveLoginInfoCookie();
				}
				break;
			}
			default: {
				finish();
			}
		}
	}

	@Override
	public void setInfoSelected(int id, String infoText) {
		((Button)findViewById(id)).setText(infoText);
	}
	
	public void showTermsDialog() {
		FragmentManager fm = getSupportFragmentManager();
		InfoTermsDialog.newInstance().show(fm, "termsDialog");
	}
	
	public InfoSelectDialog showInfoSelectDialog(String title, List<String> data, InfoSelectListener l, int id) {
		FragmentManager fm = getSupportFragmentManager();
		InfoSelectDialog dialog = InfoSelectDialog.newInstance();
		dialog.setTitle(title);
		dialog.setData(data);
		dialog.setInfoSelectListener(l, id);
		dialog.show(fm, "termsDialog");
		
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
			// Any result for this request code, whatever the result code, moves on to
			// MainActivity.
			case 2838:{
				startMain();
				break;
			}
			default:{
				break;
			}
		}
		
	}

	private void startMain() {
		
		Intent i = new Intent(getBaseContext(), MainActivity.class);
		// The launching intent's action, extras and data are passed on, and finish removes this
		// screen from the back stack.
		i.setAction(getIntent().getAction());
		i.putExtras(getIntent());
		i.setData(getIntent().getData());
		startActivity(i);
		finish();
	}
	
	private void getConfig() {
		// An AsyncTask can execute only once; getConfig is called only from onCreate, so the load
		// runs once per activity.
		if(mUserKTask == null)
			mUserKTask = new UserKTask();
		
		mUserKTask.execute();
	}
	
	private void sendInfo() {
		// Gender is "1" when the male button is checked and "2" otherwise, including when none is
		// checked.
		sGen = (rdoGen.getCheckedRadioButtonId() == rdoMale.getId()) ? "1" : "2";
		sAge = btnAge.getText().toString();
		sJob = btnJob.getText().toString();
		sAddr = btnAddr.getText().toString();
		
		if(sendTask == null) {
			sendTask = new SendTask();
			sendTask.execute();
		}
	}
	
	class SendTask extends AsyncTask<String, Object, HttpResultDTO<?>> {

		@Override
		protected HttpResultDTO<?> doInBackground(String... params) {
			DataGetter dg = MainApp.app.getDataGetter();
			// A male user born in 1990 with job code "3" and area code "11" gives "1_1990_3_11"; a
			// name missing from a map yields "null" in its slot.
			String info = sGen + "_" + sAge + "_" + 
					jobCodeMap.get(sJob) + "_" + areaCodeMap.get(sAddr);
			
			try {
				// Any exception is swallowed and becomes result 1, the same as a nonzero server
				// result.
				HttpResultDTO<InfoCollectImpl> initResult = dg.getInfoCollect(apiItem.url, info);
				if(initResult.getResult() == 0) {
					InfoCollectImpl object = initResult.getObject();
					
					return new HttpResultDTO<InfoCollectImpl>(0, null);
				}
			} catch (Exception e) {
				
			}
			
			return new HttpResultDTO<InfoCollectImpl>(1, "");
		}
		
		@Override
		protected void onPostExecute(HttpResultDTO<?> result) {
			super.onPostExecute(result);
			
			if(isCancelled()) {
				startMain();
			} else {
				switch(result.getResult()) {
					case 0: {
						MainApp.app.getSetting().setInfoCollect(true);
						break;
					}
					case 1: {
						// On failure the flag is cleared so the form returns on the next launch,
						// and startMain still runs right after, so the user moves on.
						showDialog(getString(R.string.SocketExceptionError), new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
						MainApp.app.getSetting().setInfoCollect(false);
						break;
					}
				}
				
				startMain();
			}
		}
	}
	
	class UserKTask extends AsyncTask<Void, Object , HttpResultDTO<?>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first message shows while the load starts; onProgressUpdate replaces it with the
			// strings published from doInBackground.
			progressText.setText(getString(R.string.cast_loading));
			progress = KProgressDialog.show(InfoCollectActivity.this, "UserK", getString(R.string.cast_loading), getSupportFragmentManager(), "UserK");
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			
			// Only a String first value is shown; other progress payloads are ignored.
			if(values == null || values.length == 0 || !(values[0] instanceof String))
				return;
			
			progressText.setText((String)values[0]);
		}
		
		@Override
		protected HttpResultDTO<?> doInBackground(Void... params) {
			
			HttpResultDTO<?> r;
			DataGetter dg;
			
			try {
				
				dg = MainApp.app.getDataGetter();
				
				publishProgress(getString(R.string.intro_str3));
				
				// user k info를 가져오기
				HttpResultDTO<UserKInfo> result = dg.getUserKInfo();
				
				if(result != null && result.getObject() != null) {
					// userKList stays null if the response or its list is missing, and the pick
					// buttons then show a toast instead of a dialog.
					UserKInfo list = (UserKInfoImpl) result.getObject();
					if(list != null && list.getUserKList() != null) {
						userKList = list.getUserKList();
					}
				}
				
				// API 리스트의 첫 번째 항목을 사용한다.
				if(userKList != null && userKList.api_list != null)
					apiItem = userKList.api_list.get(0);

				// Result 0 even when no list arrived; only an exception yields 1.
				r = new HttpResultDTO<Object>(0, null);
				

			} catch (Exception e) {
				// DEBUG is true in this build, so these exceptions are logged.
				if(BuildConfig.DEBUG) BaseLog.e(e);
				r = new HttpResultDTO<Object>(1, e.getMessage(), e);
			}

			return r;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<?> result) {
			super.onPostExecute(result);
			progress.dismiss();
			if(!isCancelled()) {
				switch(result.getResult()) {
					// On failure, dismissing the alert sends the user on to MainActivity without
					// the form.
					case 1: {
						showDialog(getString(R.string.SocketExceptionError), new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								startMain();
							}
						});
						break;
					}
					default: {
						break;
					}
				}
				
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Null until UserKTask receives the lists; each picker button checks it first.
	 */
	UserKListImpl userKList;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the load, and a cancelled AsyncTask skips onPostExecute, so no
		// dialog is shown on a closed screen.
		if(mUserKTask != null)
			mUserKTask.cancel(true);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int id = buttonView.getId();

		switch (id) {
		case R.id.simple_on_off_switch: {
			getSetting().input("accessibility", isChecked);
			break;
		}
		}
	}
	
	/**
	 * Raw maps from shown name to code, filled each time a picker opens; SendTask and
	 * saveLoginInfoCookie look the chosen text up here.
	 */
	HashMap jobCodeMap = new HashMap();
	HashMap areaCodeMap = new HashMap();
	/**
	 * First entry of the downloaded api_list; SendTask posts to its url.
	 */
	UserKListImpl.ApiItem apiItem;
	
	private void saveLoginInfoCookie() {

		// "01" for male and "02" otherwise.
		String gen = "0" + ((rdoGen.getCheckedRadioButtonId() == rdoMale
				.getId()) ? "1" : "2");

		String income = (String) jobCodeMap.get(sJob);
		// Job code "3" gives "0303": the code written twice, each time after a zero.
		income = "0" + income + "0" + income;

		int nowYear = new GregorianCalendar().get(Calendar.YEAR);
		int ageYear = Integer.parseInt(btnAge.getText().toString());

		// An age of 34 becomes hex "22", and ageCode "2222".
		String ageCodeHex = getLineNum(nowYear - ageYear, 2); 
		String ageCode = ageCodeHex + ageCodeHex;
		
		List<String> data = new ArrayList<String>();

		if (userKList != null) {

			List<UserKListImpl.AreaItem> items = userKList.AreaItem();
			for (int i = 0; i < items.size(); i++) {
				data.add(items.get(i).name);
			}
		}

		// Position of the chosen area in the downloaded order, used to pick the matching entry of
		// the ZIP_CODE table.
		int zipIdx = data.indexOf(sAddr);
		
		String cookieName = Vast2StaticVariables.CookieLogin.COOKIE_LOGIN_INFO;
		
		// 각 필드를 정해진 자릿수의 16진수로 이어 붙인다.
		StringBuffer buf = new StringBuffer(100);
		
		// Most fields go through getLineNum, so each is zero-padded hex of a fixed width.
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.COOKIE_FIELD_PUBLISHER_CODE ,2));
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.COOKIE_FIELD_VERSION ,2));
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.ZIP_CODE[zipIdx] ,6));
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.COOKIE_FIELD_ZIPCODE2, 4));
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.COOKIE_FIELD_COUNTRY_CODE ,4));
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.COOKIE_FIELD_STATUS_CODE , 30));
		buf.append(gen);
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.COOKIE_FIELD_SUBSCRIBER, 2));
		buf.append(income);
		buf.append(ageCode);
		buf.append(getLineNum(Vast2StaticVariables.CookieLogin.COOKIE_FIELD_PREFERENCE_FLAG, 16));
		
		String value = cookieName + "=" + buf.toString();

		CookieManager cookieManager = CookieManager.getInstance();
		// Stores name=value in the WebView cookie store for the fixed host.
		cookieManager.setCookie("contentsfeed.com", value);
	}
	
	/**
	 * Left-pads the hex form of num with zeros up to size and never cuts longer values:
	 * getLineNum(26, 4) gives "1a" then "001a", and -1 gives "ffffffff".
	 */
	private String getLineNum(int num, int size) {
		
		String value = Integer.toHexString(num);
		
		int diff = size - value.length();
		for(int i=diff; i>0; i--) {
			value = "0" + value;
		}
		
		return value.toString();
	}
}
