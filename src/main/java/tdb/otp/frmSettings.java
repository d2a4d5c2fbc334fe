/*
 * A settings menu that opens the frmBankList and frmTime screens and toggles the interface
 * language. SetDesign registers this activity as the click listener for all three controls, and
 * onClick tells them apart by comparing the clicked view with each field. A language change
 * updates the shared clsThreed.mLang, rewrites the saved record and updates the captions in place.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class frmSettings extends Activity implements OnClickListener {

    Button btnBank;
    Button btnTime;
    TextView btnLang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetDesign();
    }

    public void onClick(View v) {
        if (v == btnBank) {
            Intent i = new Intent(this, frmBankList.class);
            startActivity(i);
        } else if (v == btnTime) {
            Intent i = new Intent(this, frmTime.class);
            startActivity(i);
        } else if (v == btnLang) {
            // Flips mLang between 0 and 1, with any nonzero value going to 0. The record is saved
            // first, then InitCaption runs; it must come before SetCaption so the labels get the
            // new strings.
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
        btnBank.setText(clsThreed.capSystem);
        btnTime.setText(clsThreed.capTime);
        btnLang.setText(clsThreed.capLang);
    }

    private void SetDesign() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.frmsettings);

        btnLang = (TextView) findViewById(R.id.frmMain_btnLang);
        btnLang.setOnClickListener(this);

        btnBank = (Button) findViewById(R.id.frmSettings_btnBank);
        btnBank.setOnClickListener(this);

        btnTime = (Button) findViewById(R.id.frmSettings_btnTime);
        btnTime.setOnClickListener(this);

        // Both buttons take half the display width, e.g. 360 px each on a 720 px display.
        int mDisW = DispleyW() / 2;
        btnBank.getLayoutParams().width = mDisW;
        btnTime.getLayoutParams().width = mDisW;

        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SetCaption();
    }

    public int DispleyW() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Writes language, mSelected and mDifTime, joined by clsThreed.strSep1, over strRecordVal.txt.
     * The layout matches the SaveData of the other screens, so any of them can replace the record.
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
                // A failed write shows only a toast, and clsThreed keeps the new language anyway.
                e.printStackTrace();
                Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT).show();
        }
    }
}
