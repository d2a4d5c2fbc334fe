/*
 * Lets the user enter the real time of day by hand and stores how far the device clock is from it.
 * onCreate builds the screen with SetDesign, then SetText fills the three fields with the device's
 * current hour, minute and second. Save runs SetManTime, which checks the fields, writes the
 * offset into the shared static clsThreed.mDifTime, saves it with SaveData and returns to
 * OTP_Main. The language label flips clsThreed.mLang and updates the captions without leaving the
 * screen.
 */
package tdb.otp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

public class frmManTime extends Activity implements OnClickListener {
    Button btnSave;
    TextView btnLang;

    EditText txtPhoneHour;
    EditText txtPhoneMin;
    EditText txtPhoneSec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SetDesign must run first, because it binds the EditText fields that SetText writes into.
        SetDesign();
        SetText();
    }

    public void onClick(View v) {
        if (v == btnSave) {
            SetManTime();
        } else if (v == btnLang) {
            // Flips the language: any nonzero value becomes 0 and 0 becomes 1. The choice is saved
            // to disk, then InitCaption reloads the strings. SetCaption has to come after
            // InitCaption, or the buttons keep the old text.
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

    private void SetCaption() {
        btnSave.setText(clsThreed.capSave);
        btnLang.setText(clsThreed.capLang);
    }

    public int DispleyW() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void SetDesign() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.frmmantime);
        btnSave = (Button) findViewById(R.id.frmTimeMan_btnSave);
        btnSave.setOnClickListener(this);

        txtPhoneHour = (EditText) findViewById(R.id.frmTimeMan_txtHour);
        txtPhoneMin = (EditText) findViewById(R.id.frmTimeMan_txtMin);
        txtPhoneSec = (EditText) findViewById(R.id.frmTimeMan_txtSec);

        btnLang = (TextView) findViewById(R.id.frmMain_btnLang);
        btnLang.setOnClickListener(this);

        // The save button takes half the screen width, e.g. 540 px on a 1080 px wide display.
        int mDisW = DispleyW() / 2;
        btnSave.getLayoutParams().width = mDisW;


        txtPhoneHour.setHint("24");
        txtPhoneMin.setHint("60");
        txtPhoneSec.setHint("60");

        ImageView btnBack = (ImageView) findViewById(R.id.back);

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SetCaption();
    }

    private void SetText() {
        Date mDate = new Date();

        String mStrHour = String.valueOf(mDate.getHours());
        String mStrMin = String.valueOf(mDate.getMinutes());
        String mStrSec = String.valueOf(mDate.getSeconds());

        // Pads single digits to two, so 7 o'clock shows as "07"; parseInt accepts either form
        // later.
        if (mStrHour.length() == 1) {
            mStrHour = "0" + mStrHour;
        }

        if (mStrMin.length() == 1) {
            mStrMin = "0" + mStrMin;
        }

        if (mStrSec.length() == 1) {
            mStrSec = "0" + mStrSec;
        }

        txtPhoneHour.setText(mStrHour);
        txtPhoneMin.setText(mStrMin);
        txtPhoneSec.setText(mStrSec);
    }

    private void SetManTime() {

        try {
            if (txtPhoneHour.getText().toString().equals("") || txtPhoneMin.getText().toString().equals("")
                    || txtPhoneSec.getText().toString().equals("")) {
                Toast.makeText(this, clsThreed.capMsgFormat, Toast.LENGTH_SHORT).show();
                return;
            }

            // Non-numeric text throws NumberFormatException here, and the outer catch shows the
            // generic error message.
            int hour = Integer.parseInt(txtPhoneHour.getText().toString());
            int minute = Integer.parseInt(txtPhoneMin.getText().toString());
            int second = Integer.parseInt(txtPhoneSec.getText().toString());

            // Accepts hours up to 23 and minutes and seconds below 60; any other value shows the
            // format message and stores nothing.
            if (hour <= 23 && minute < 60 && second < 60) {

                long currTime = new Date().getTime();

                try {
                    // The Calendar starts at the current date and time, so only the time of day is
                    // replaced. mDifTime is device time minus entered time: with the device at
                    // 10:00:00.250 and 09:59:30 entered, it is 30250 ms. A device clock that is
                    // behind gives a negative value.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    c.set(Calendar.SECOND, second);
                    c.set(Calendar.MILLISECOND, 0);
                    clsThreed.mDifTime = currTime - c.getTimeInMillis();
                } catch (Exception e1) {
                    Toast.makeText(this, clsThreed.capMsgFormat, Toast.LENGTH_SHORT).show();
                    return;
                }
                SaveData();
                Toast.makeText(this, clsThreed.capMsgSuccess, Toast.LENGTH_SHORT).show();
                // CLEAR_TOP finishes the activities above an OTP_Main that is already on the back
                // stack, so this screen closes with it.
                Intent i = new Intent(this, OTP_Main.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            } else {
                Toast.makeText(this, clsThreed.capMsgFormat, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overwrites strRecordVal.txt in private storage with language, mSelected and mDifTime, joined
     * by clsThreed.strSep1. frmSettings and frmTime write the same file in the same format, so
     * each save replaces the whole record with the current shared values.
     */
    public void SaveData() {
        String strRecordVal = "strRecordVal.txt";
        try {
            try (FileOutputStream fosSaveVal = openFileOutput(strRecordVal, Context.MODE_PRIVATE)) {
                OutputStreamWriter osWSaveVal = new OutputStreamWriter(fosSaveVal);
                String strSaveVal = clsThreed.mLang + clsThreed.strSep1 + clsThreed.mSelected + clsThreed.strSep1 + clsThreed.mDifTime;
                osWSaveVal.write(strSaveVal);
                osWSaveVal.flush();
                osWSaveVal.close();
            } catch (IOException e) {
                // On failure only a toast appears, and the in-memory clsThreed values keep their
                // new state.
                e.printStackTrace();
                Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT).show();
        }
    }

}
