/*
 * A chooser between automatic (frmAutoTime) and manual (frmManTime) time correction, with a
 * language toggle. SetDesign inflates the layout and registers this activity as the listener for
 * both buttons and the language label. onClick tells them apart by reference. The toggle writes
 * the shared state to disk and updates the button captions without restarting the activity.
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

public class frmTime extends Activity implements OnClickListener {

    Button btnAuto;
    Button btnManual;
    TextView btnLang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetDesign();
    }

    public int DispleyW() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public void onClick(View v) {
        if (v == btnAuto) {
            Intent i = new Intent(this, frmAutoTime.class);
            startActivity(i);
        } else if (v == btnManual) {
            Intent i = new Intent(this, frmManTime.class);
            startActivity(i);
        } else if (v == btnLang) {
            // The same two-state flip as on the other screens: nonzero becomes 0 and 0 becomes 1.
            // The steps then run in order: save, reload the captions, apply them.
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
        btnManual.setText(clsThreed.capManual);
        btnAuto.setText(clsThreed.capAuto);
        btnLang.setText(clsThreed.capLang);
    }

    /**
     * Rewrites strRecordVal.txt in private storage as mLang, mSelected and mDifTime separated by
     * clsThreed.strSep1. The offset saved by frmManTime is written back unchanged, as long as
     * clsThreed.mDifTime still holds it.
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
                e.printStackTrace();
                Toast.makeText(frmTime.this, clsThreed.capMsgError, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, clsThreed.capMsgError, Toast.LENGTH_SHORT).show();
        }
    }

    private void SetDesign() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Must come before setContentView, which follows right after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.frmtime);

        btnAuto = (Button) findViewById(R.id.frmTime_btnAuto);
        btnAuto.setOnClickListener(this);

        btnManual = (Button) findViewById(R.id.frmTime_btnManual);
        btnManual.setOnClickListener(this);

        btnLang = (TextView) findViewById(R.id.frmMain_btnLang);
        btnLang.setOnClickListener(this);

        // Each button takes half the display width, e.g. 540 px on a 1080 px screen.
        int mDisW = DispleyW() / 2;
        btnAuto.getLayoutParams().width = mDisW;
        btnManual.getLayoutParams().width = mDisW;

        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Captions are set last because SetCaption uses all three views bound above.
        SetCaption();
    }

}
