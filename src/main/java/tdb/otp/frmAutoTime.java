/*
 * Fetches the current time from a fixed HTTPS server on a background task and stores the gap
 * between the device clock and that time in clsThreed.mDifTime, persisting it with the language
 * and the selected entry. Tapping Save starts SetAutoTimeThr, whose onPostExecute hands the result
 * to onOtpResponse. A result of 5 falls back to SetAutoTime, which passes the URL typed in txtURL
 * to SntpClient.post. isClicked is shared by these paths to keep requests from overlapping, and
 * the language label flips clsThreed.mLang and redraws the captions.
 */
package tdb.otp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class frmAutoTime extends Activity implements View.OnClickListener, OnResponseListener {

	EditText txtURL;
	Button btnSave;
	boolean isShowList = false;
	TextView btnLang;
	/**
	 * Busy flag: raised when a request starts and cleared by onOtpResponse; SetAutoLocalTime
	 * returns early while it is set, and SetAutoTime only posts while it is clear.
	 */
	boolean isClicked = false;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SetDesign();
	}

	/**
	 * Screen width in pixels from the default display; SetDesign gives the Save button half of it.
	 */
	public int DispleyW() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public void onClick(View v) {
		if (v == btnSave)
			SetAutoLocalTime();
		else if (v == btnLang) {
			// Any language value other than 0 becomes 0, and 0 becomes 1. The new value is saved
			// before InitCaption reloads the texts that SetCaption then shows.
			if(clsThreed.mLang != 0){
				clsThreed.mLang = 0;
				SaveData();
				clsThreed.InitCaption(getResources());
				SetCaption();
			}
			else{
				clsThreed.mLang = 1;
				SaveData();
				clsThreed.InitCaption(getResources());
				SetCaption();
			}
		}
	}

	private void SetCaption() {
		btnSave.setText(clsThreed.capSave);
		txtURL.setHint(clsThreed.capUrl);
		btnLang.setText(clsThreed.capLang);
	}

	private void SetDesign() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frmautotime);
		txtURL = (EditText) findViewById(R.id.frmTimeAuto_txtURL);
		btnSave = (Button) findViewById(R.id.frmTimeAuto_btnSave);
		btnSave.setOnClickListener(this);
		btnLang = (TextView) findViewById(R.id.frmMain_btnLang);
		btnLang.setOnClickListener(this);
		txtURL.setText(clsThreed.mURL);
		int mWidth = DispleyW() / 2;
		// The layout params are changed before the view is first laid out, so the half-screen
		// width is used in that first layout.
		btnSave.getLayoutParams().width = mWidth;
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		SetCaption();
	}

	private void SetAutoLocalTime() {
		try {
			if (isClicked){
				return;
			}
			// The flag is raised only after execute returns; if starting the task throws, the
			// catch keeps it cleared so the user can try again.
			new SetAutoTimeThr().execute();
			isClicked = true;
		} catch (Exception e) {
			isClicked = false;
		}
	}

	private void SetAutoTime() {
		try {
			String strURL = txtURL.getText().toString();
			// An empty URL shows the URL caption as a prompt and sends no request.
			if (strURL.equals("")) {
				Toast.makeText(frmAutoTime.this, clsThreed.capUrl,
						Toast.LENGTH_SHORT).show();
				return;
			}
			int istatus;
			if (!isClicked) {
				// Status 0 raises the busy flag, 5 shows the connection message and any other
				// value shows the general error; any exception is also reported as a connection
				// problem.
				istatus = SntpClient.post(frmAutoTime.this, strURL);
				if (istatus == 0)
					isClicked = true;
				else if (istatus == 5)
					Toast.makeText(frmAutoTime.this, clsThreed.capMsgConn,
							Toast.LENGTH_SHORT).show();
				else{
					Toast.makeText(frmAutoTime.this, clsThreed.capMsgError,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(frmAutoTime.this, clsThreed.capMsgConn,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Overwrites strRecordVal.txt with mLang, mSelected and mDifTime joined by strSep1, the same
	 * record the other screens write.
	 */
	public void SaveData() {
		try {
			try (FileOutputStream fOut = openFileOutput("strRecordVal.txt",
						MODE_PRIVATE)) {
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(clsThreed.mLang + clsThreed.strSep1
						+ clsThreed.mSelected + clsThreed.strSep1
						+ clsThreed.mDifTime);
				osw.flush();
				osw.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(frmAutoTime.this, clsThreed.capMsgError,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(frmAutoTime.this, clsThreed.capMsgError,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onOtpResponse(Long result) {
		// Cleared first so the fallback in SetAutoTime is not blocked by the flag raised when the
		// task started.
		isClicked = false;
		// The values 1, 2, 5 and 100 are status codes; any other value is taken as a server time
		// in milliseconds since the epoch.
		if (result == 1) {
			Toast.makeText(frmAutoTime.this, clsThreed.capMsgUrl,
					Toast.LENGTH_SHORT).show();
		} else if (result == 5) {
			// server time unavailable, fall back to the entered URL
			SetAutoTime();
		} else if (result == 100 || result == 2) {
			Toast.makeText(frmAutoTime.this, clsThreed.capMsgError,
					Toast.LENGTH_SHORT).show();
		} else {
			// The offset is local minus server time: with a local clock of 1,000,500 ms and a
			// server time of 1,000,000 ms, mDifTime is 500.
			clsThreed.mDifTime = (new Date()).getTime() - result;
			SaveData();
			Date date = new Date(result);
			Format format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",Locale.US);
			Toast.makeText(frmAutoTime.this,
					format.format(date) + " " + clsThreed.capMsgSuccess,
					Toast.LENGTH_LONG).show();
			Intent imain = new Intent(frmAutoTime.this, OTP_Main.class);
			// CLEAR_TOP returns to an existing OTP_Main instance and removes the screens above it,
			// rather than stacking a new one.
			imain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(imain);
		}
	}

	class SetAutoTimeThr extends AsyncTask<Void, Void, Long> {
		/**
		 * Every failure path sets this to 5, the value that makes onOtpResponse try the typed URL.
		 */
		Long result = 0l;

		@Override
		protected void onPreExecute() {}

		@Override
		protected Long doInBackground(Void... params) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL("https://www.bank.example:8080/getTime.html");
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(10000);
				int HttpResult = urlConnection.getResponseCode();
				// Only 200 and 304 responses are read for their Date header; any other status
				// falls back.
				if ((HttpResult == HttpURLConnection.HTTP_OK) || (HttpResult == HttpURLConnection.HTTP_NOT_MODIFIED)) {
					// server time taken from the response Date header
					long ts = urlConnection.getDate();
					// A reply without a Date header gives 0: fall back as for a failed request.
					if (ts != 0)
						return ts;
					result = 5l;
				} else {
					result = 5l;
				}
			} catch (Exception ex) {
				result = 5l;
			} finally {
				try {
					// If the URL or the connection could not be created, urlConnection is still
					// null here; the resulting exception is caught and the result stays 5.
					urlConnection.disconnect();
				} catch (Exception e) {
					result = 5l;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Runs on the UI thread, so onOtpResponse can show toasts and start activities
			// directly.
			onOtpResponse(result);
		}
	}

}
