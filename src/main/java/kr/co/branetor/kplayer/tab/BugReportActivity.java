/*
 * Collects a bug report from the user and uploads it. onCreate binds the views and fills in the
 * device fields. Tapping the screenshot button opens an image picker; onActivityResult keeps the
 * picked URI and decodes the image onto the button. The radio group keeps netTypeString in step
 * with the checked network button. Tapping send runs BugReportTask, which joins every field into
 * one text and uploads it off the main thread, and the destroyed flag keeps the task from touching
 * the UI once the screen is gone.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.net.BaseHttpParser;
import kr.co.branetor.util.BitmapUtil;

public class BugReportActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private static final int IMAGE_REQUEST = 50;

	EditText comment;
	EditText name;
	ImageButton screenShot;
	/**
	 * Set from the picker's returned URI and null until an image is chosen, in which case the
	 * report carries the text "null" in that slot.
	 */
	String screenShotImageURL;

	TextView osType;
	TextView deviceName;
	TextView deviceUUID;
	TextView osVersion;

	RadioGroup netType;
	/**
	 * Label of the checked network radio button; it is seeded in initDeviceInformation, replaced
	 * on each check change and sent as its own line.
	 */
	String netTypeString;
	/**
	 * Decoded picker image kept so onDestroy can clear it from the button; null while none is
	 * shown.
	 */
	Bitmap screenShotImage;

	@SuppressWarnings("unused")
	BaseHttpParser parser;

	/**
	 * Set in onDestroy and checked by BugReportTask.onPostExecute, so a late upload result neither
	 * dismisses nor shows dialogs on a destroyed screen.
	 */
	private boolean destroyed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bug_reporting);
		comment = (EditText) findViewById(R.id.comment);
		name = (EditText) findViewById(R.id.name);
		screenShot = (ImageButton) findViewById(R.id.screenShot);
		osType = (TextView) findViewById(R.id.osType);
		deviceName = (TextView) findViewById(R.id.deviceName);
		deviceUUID = (TextView) findViewById(R.id.deviceUUID);
		osVersion = (TextView) findViewById(R.id.osVersion);
		netType = (RadioGroup) findViewById(R.id.netType);
		parser = getParser();
		screenShot.setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		netType.setOnCheckedChangeListener(this);

		// Runs after the views are bound because it writes into them and reads the group's checked
		// button.
		initDeviceInformation();
	}

	private void initDeviceInformation() {
		osType.setText("Android");
		// Build.VERSION.SDK is the API level as a string, not the release name.
		osVersion.setText(Build.VERSION.SDK);
		deviceName.setText(Build.DEVICE);
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceUUID.setText(tm.getDeviceId());
		// Reads the label of the button the layout marks as checked, so the report has a network
		// type even if the user never touches the group.
		netTypeString = ((RadioButton) netType.findViewById(netType
				.getCheckedRadioButtonId())).getText().toString();
	}

	/**
	 * Asks another app for an image; onActivityResult shows the one picked.
	 */
	private void getImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGE_REQUEST);
	}

	/**
	 * Acts only when an image was set; resetting the field makes a second call do nothing.
	 */
	private void removeScreenShotImage() {
		if (screenShotImage != null) {
			BitmapUtil.clearBitmapFromView(screenShot);
			screenShotImage = null;
		}
	}

	/**
	 * A null decode result, which BitmapFactory returns for data it cannot decode, leaves the
	 * previous image and button unchanged.
	 */
	private void setScreenShotImage(Bitmap image) {
		if (image != null) {
			screenShotImage = image;
			screenShot.setImageBitmap(screenShotImage);
		}

	}

	private void send() {
		// A new task is made per tap because an AsyncTask instance can execute only once.
		new BugReportTask().execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		removeScreenShotImage();
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		// The picked image is shown on the button, and its address goes with the report.
		if (requestCode == IMAGE_REQUEST && result == Activity.RESULT_OK) {
			// The URI is stored before decoding, so the report names it even if the decode below
			// fails.
			screenShotImageURL = data.getData().toString();
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				try {
					// The stream is closed in finally whether decoding succeeds or throws; an
					// IOException from opening or closing is only logged and keeps any earlier
					// image.
					setScreenShotImage(BitmapFactory.decodeStream(in));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				BaseLog.e(e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screenShot:
			getImage();
			break;
		case R.id.send:
			send();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton button = (RadioButton) group.findViewById(checkedId);

		netTypeString = button.getText().toString();
	}

	/**
	 * Inner, non-static task because it reads the activity's views and fields directly; it shows a
	 * progress dialog, uploads in the background, then reports the outcome.
	 */
	class BugReportTask extends AsyncTask<Void, Void, HttpResultDTO> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The last argument makes the dialog non-cancelable, so the back key cannot close it
			// and the user cannot tap send again while the upload runs.
			dialog = ProgressDialog.show(BugReportActivity.this,
					getString(R.string.app_name),
					getString(R.string.bug_reporting_start), false, false);
		}

		/**
		 * The report goes out as one text through the error-log upload: the comment, the name, the
		 * device's details, the network type and the picked image's address.
		 */
		@Override
		protected HttpResultDTO doInBackground(Void... params) {
			try {
				// Lines in order: comment, name, "Android <sdk> <device> <id>", network type,
				// image URI; any exception becomes result 1 with fail_msg, which onPostExecute
				// shows before finishing.
				return getDataGetter().sendLog(AppEnvironmentFactory.getDefaultEnvironment().getAppType2(),
						comment.getText() + "\n" + name.getText() + "\n" + osType.getText() + " " + osVersion.getText() + " "
								+ deviceName.getText() + " " + deviceUUID.getText() + "\n" + netTypeString + "\n" + screenShotImageURL);
			} catch (Exception e) {
				BaseLog.e(e);
				return new HttpResultDTO(1, getString(R.string.fail_msg));
			}
		}

		@Override
		protected void onPostExecute(HttpResultDTO result) {
			super.onPostExecute(result);
			// After destruction the task returns early, leaving its progress dialog as it is, and
			// no result dialog appears.
			if (destroyed) {
				return;
			}
			dialog.dismiss();
			// Result 0 is success and 1 is failure; any other code shows nothing and leaves the
			// screen open with the progress dialog already gone.
			switch (result.getResult()) {
			case 0:
				showDialog(getString(R.string.bug_reporting_finish),
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// RESULT_OK tells the caller the report went through; the failure
								// branch finishes without setting a result.
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
				break;
			case 1:
				showDialog(result.getMsg(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				break;
			}
		}
	}
}
