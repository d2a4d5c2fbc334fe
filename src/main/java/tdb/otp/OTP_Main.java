/*
 * Shows, or returns to a calling app, a time-based code for the selected bank entry. onResume
 * loads the language, selected index and time offset from one private file and the bank list from
 * another into shared static fields on clsThreed, then shows the selected serial and bank name. A
 * leftward fling on the swiper view calls GetOTP, which turns the current 30-second window into a
 * code. When the activity is started with a "p" extra, the code is sent to a fixed receiving
 * package and the activity closes. Otherwise the code is displayed, and after 30 seconds it is
 * replaced by an expiry caption.
 */
package tdb.otp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OTP_Main extends Activity implements View.OnClickListener {
	Button btnSettings;
	TextView btnLang;
	TextView lblOTP;
	TextView lblSerial;
	LinearLayout swiper;

	// Swipe properties, you can change it to make the swipe
	// longer or shorter and speed
	private static final int SWIPE_MIN_DISTANCE = 100;
	/**
	 * A fling counts only if the start x minus the end x exceeds 100 pixels and the horizontal
	 * speed exceeds 200 pixels per second, in either sign.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	String BankName = "";
	/**
	 * Both are filled from the selected bank entry in onResume. An empty SerialNo makes GetOTP
	 * show the settings message instead of a code.
	 */
	String SerialNo = "";

	GestureDetectorCompat gestureDetector;

	/**
	 * Created on the thread that builds the activity. The Timer callback posts through it so that
	 * label changes run on the UI thread.
	 */
	final Handler handler = new Handler();
	Timer timer;

	/**
	 * Set by onFling. The touch listener calls GetOTP only when the detector accepts an event and
	 * this flag is true.
	 */
	Boolean isSwipe = false;
	/**
	 * Holds the caller's ReturnApp extra. SendOTP compares it with one package name to choose the
	 * target package, action and extra key.
	 */
	private String returnApp = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// if Call from other app Use Return OTP and Close immediately
		if (getIntent().hasExtra("p")) {
			// Only the presence of "p" is checked. A false value makes GetOTP send the code back
			// instead of displaying it.
			clsThreed.mMain = false;
		} else {
			clsThreed.mMain = true;
		}

		// if Call from TDB app Use Return Field OTP
		if (getIntent().hasExtra("ReturnApp")) {
			returnApp = getIntent().getStringExtra("ReturnApp");
		}

		// Set layout
		SetDesign();
	}

	// Call when Form Show
	@Override
	protected void onResume() {
		super.onResume();
		// GetData runs first so that the loaded mLang selects the captions and the saved mSelected
		// is used for the bank lookup below.
		try {
			// Get Setting
			GetData();

			// Init Language
			clsThreed.InitCaption(getResources());
			SetCaption();

			// Read Saved Bank Info
			clsThreed.strSystems = GetBank();
			if (clsThreed.strSystems != null) {
				// Set Default bank if not yet
				if (clsThreed.mSelected == -1) {
					// A value of -1 is treated as no selection yet. Index 0 is chosen and written
					// back to the settings file at once.
					clsThreed.mSelected = 0;
					SaveData();
				}

				// Change default when deleted
				if (clsThreed.strSystems.length <= clsThreed.mSelected) {
					// A saved index past the end of the list falls back to 0 without being saved;
					// for example, index 3 with two entries left.
					clsThreed.mSelected = 0;
				}

				// Get bank info from selected bank
				String tmp = clsThreed.strSystems[clsThreed.mSelected];
				// Each entry is split on strSep2 into name, then serial. An entry with fewer than
				// two parts leaves the previous BankName, SerialNo and label unchanged.
				String[] tmps = tmp.split(clsThreed.strSep2);

				if (tmps.length > 1) {
					BankName = tmps[0];
					SerialNo = tmps[1];

					// Show bank info
					lblSerial.setText(SerialNo + " - " + BankName);
				}
			} else {
				// GetBank returns null when the list file is missing or unreadable. Clearing
				// SerialNo makes GetOTP ask the user to visit settings.
				BankName = "";
				SerialNo = "";
				lblSerial.setText("");
			}
		} catch (Exception ex) {
			Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// Open Settings or change Language
	@Override
	public void onClick(View v) {
		if (v == btnSettings) { // Open Setting From
			startActivity(new Intent(this, frmSettings.class));
		} else if (v == btnLang) { // Change Language
			// Toggles between 0 and 1, and any non-zero value goes to 0. The choice is saved
			// before the captions are reloaded.
			if (clsThreed.mLang != 0) {
				clsThreed.mLang = 0;
				SaveData();
				clsThreed.InitCaption(getResources());
				SetCaption();
			} else {
				clsThreed.mLang = 1;
				SaveData();
				clsThreed.InitCaption(getResources());
				SetCaption();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**************************** Set Form **************************************/

	// Set Form
	private void SetDesign() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// The no-title feature must be requested before setContentView. Requesting it after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// Bind Obj
		swiper = (LinearLayout) findViewById(R.id.swiper);

		// Init Swipe event
		gestureDetector = new GestureDetectorCompat(this,
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A positive difference means right-to-left movement; for example, from
						// x=400 to x=250 gives 150, which passes.
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							isSwipe = true;
							return true;
						}
						return false;
					}

					@Override
					public boolean onDown(MotionEvent arg0) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent arg0) {

					}

					@Override
					public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
							float arg2, float arg3) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent arg0) {

					}

					@Override
					public boolean onSingleTapUp(MotionEvent arg0) {
						return false;
					}
				});

		// Set Swipe event to view
		swiper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					if (isSwipe) {
						GetOTP();
					}
				}
				// Returning true consumes every event, including the first down, so the detector
				// receives the whole gesture through to the fling.
				return true;
			}
		});

		btnLang = (Button) findViewById(R.id.frmMain_btnLang);
		lblOTP = (TextView) findViewById(R.id.frmMain_lblOTP);
		lblSerial = (TextView) findViewById(R.id.frmMain_lblSerial);
		btnSettings = (Button) findViewById(R.id.frmMain_btnSettings);

		btnLang.setOnClickListener(this);
		btnSettings.setOnClickListener(this);

		// Set Button Setting size
		int width = (DispleyW() / 2);
		// The settings button is half the screen's pixel width; for example, a 1080-pixel screen
		// gives 540.
		btnSettings.getLayoutParams().width = width;

		// Set Styles
		lblOTP.setTextColor(Color.WHITE);
		lblOTP.setTextSize(30);
		lblSerial.setTextColor(Color.WHITE);
		lblSerial.setTextSize(17);
	}

	// Get Screen Width
	public int DispleyW() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	// Set Form Lable
	private void SetCaption() {
		btnSettings.setText(clsThreed.capSettings);
		lblOTP.setText(clsThreed.capOTP);
		btnLang.setText(clsThreed.capLang);
	}

	/**************************** Set Form **************************************/

	// Read saved data
	private void GetData() {
		// Reads one line holding language, selected index and time offset joined by strSep1. With
		// fewer than three parts, or on any read or parse failure, the current values stay,
		// because the catch is empty.
		try (FileInputStream fIn = openFileInput("strRecordVal.txt")) {
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString = buffreader.readLine();
			String[] tmps = readString.split(clsThreed.strSep1);
			if (tmps.length > 2) {
				// Get Language
				clsThreed.mLang = Integer.parseInt(tmps[0]);

				// Get Default Bank Index
				clsThreed.mSelected = Integer.parseInt(tmps[1]);

				// Get Different Time
				clsThreed.mDifTime = Long.parseLong(tmps[2]);
			}
		} catch (Exception ex) {
		}
	}

	// Save Data
	public void SaveData() {
		try {
			try (FileOutputStream fOut = openFileOutput("strRecordVal.txt",
						MODE_PRIVATE)) {
				OutputStreamWriter osw = new OutputStreamWriter(fOut);

				// Writes the fields in the same order that GetData parses them.
				String str = clsThreed.mLang + clsThreed.strSep1
						+ clsThreed.mSelected + clsThreed.strSep1
						+ clsThreed.mDifTime;

				osw.write(str);
				osw.flush();
				osw.close();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception ex) {
			Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// Get Bank List
	private String[] GetBank() {
		try (FileInputStream fIn = openFileInput("strRecordSystems.txt")) {
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString = buffreader.readLine();
			// The bank list is one line split on strSep1. Each piece is a strSep2-joined name and
			// serial pair that onResume reads.
			String[] tmps = readString.split(clsThreed.strSep1);
			return tmps;
		} catch (Exception ex) {
			return null;
		}
	}

	// Get OTP Code
	private void GetOTP() {
		try {
			// The counter is the number of whole 30-second windows since the epoch after
			// subtracting mDifTime. For example, 90,000 ms with offset 0 gives 3, so every swipe
			// in the same window produces the same code. The serial's bytes serve as the HMAC key.
			if (!SerialNo.equals("")) {
				// Get Now
				Date current_date = new Date();

				// Get Milesec from Jan 1, 1970 to Now
				long now = current_date.getTime();

				// now - different time(server time)
				long now_ms = now - clsThreed.mDifTime;

				// Devide to 30 sec
				long M = now_ms / 30000;

				// Create OTP
				String otp = CreateOTP.GenerateOTP(SerialNo.getBytes(), M);

				if (clsThreed.mMain) {
					// display OTP
					lblOTP.setText(otp);

					// Drop the expiry of a previously shown OTP
					if (timer != null) {
						timer.cancel();
					}

					// After 30 sec
					timer = new Timer();
					// The task runs on the Timer's own thread, so the label change goes through
					// handler. The expiry text appears 30 seconds after display, not at the window
					// boundary.
					timer.schedule(new TimerTask() {
						public void run() {
							handler.post(new Runnable() {
								public void run() {
									lblOTP.setText(clsThreed.capMsgExpire);
									timer.cancel();
								}
							});
						}
					}, 30000);
				} else {
					// Return OTP to other apps
					SendOTP(otp);
				}

			} else {
				Toast.makeText(this, clsThreed.capMsgSettings,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT)
					.show();
			// In return-to-caller mode, a failure closes the activity instead of leaving it on
			// screen.
			if (!clsThreed.mMain) {
				finish();
			}
		}
	}

	// Return OTP to call app
	private void SendOTP(String OTP) {
		try {
			// These defaults apply unless returnApp matches the one package checked below. That
			// branch also clears returnApp, so later calls use the defaults again.
			String strPackage = "mn.grapecity.tdb";
			String strIntent = "mn.grapecity.tdb.fillgen";
			String strValue = "StringRet";

			if (returnApp.equals("mn.tdb.pay")) {
				strPackage = "mn.tdb.pay";
				strIntent = "mn.tdb.pay" + ".fillgen";
				returnApp = "";
				strValue = "TDBPAY.OTP";
			}
			Intent i = new Intent(strIntent);
			// Only the calling app may receive the code
			i.setPackage(strPackage);
			i.setType("plain/text");
			i.putExtra(strValue, OTP);
			startActivity(i);
			// The activity closes after handing over the code.
			finish();
		} catch (Exception ex) {
			Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
