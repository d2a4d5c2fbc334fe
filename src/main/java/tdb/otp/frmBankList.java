/*
 * Lists the stored system entries and lets the user pick the active one, delete one, or open
 * frmBank to add one. Entries live in clsThreed.strSystems as name-strSep2-serial strings, and
 * clsThreed.mSelected holds the chosen index. Select and Delete open the same dialog through
 * GetList and record the mode in clsThreed.type (1 select, 3 delete, 2 add for frmBank), and the
 * dialog's click handler acts on that mode. Changes go to strRecordSystems.txt and
 * strRecordVal.txt, and SetText redraws the label for the current selection.
 */
package tdb.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class frmBankList extends Activity implements View.OnClickListener,DialogInterface.OnClickListener{

	Button btnSelect,btnDelete,btnNew;
	TextView btnLang;
	/**
	 * The dialog built by GetList; the dialog click handler ignores clicks from any other dialog.
	 */
	AlertDialog alertSystems;
	TextView txtSerial;
	
	String oldSerial ="";
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SetDesign();
		SetText();
	}
	@Override
	public void onClick(View v) {
		if(v == btnNew){
			clsThreed.type = 2;					
			Intent imain = new Intent(this, frmBank.class);			
			startActivity(imain);
		}
		else if(v == btnDelete){
			// type is set after GetList shows the dialog; this works because the user's choice
			// only arrives later, in onClick(DialogInterface, int).
			GetList();
			clsThreed.type = 3;	
		}
		else if(v == btnSelect){
			GetList();
			clsThreed.type = 1;
		}
		else if(v == btnLang){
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
	@Override
	public void onClick(DialogInterface dialog, int which) {
			if(dialog == alertSystems){
				// An index past the end of the list is ignored, but the dialog is still closed.
				if(clsThreed.strSystems.length > which){
					if(clsThreed.type == 1){
						// Selecting saves the index, refreshes the label and returns to OTP_Main,
						// clearing the screens above it.
						clsThreed.mSelected = which;
						SaveData();
						SetText();
						Toast.makeText(frmBankList.this, clsThreed.capMsgSuccess,Toast.LENGTH_SHORT).show();						
						Intent imain = new Intent(this, OTP_Main.class);
						imain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(imain);						
					}
					else if(clsThreed.type == 3){
						DeleteBank(which);
						SetText();
					}
				}
				dialog.cancel();
			}
	}
	
	private void SetDesign(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frmbanklist);
		txtSerial = (TextView)findViewById(R.id.frmBankList_lblSerial);
		txtSerial.setOnClickListener(this);
		btnDelete = (Button)findViewById(R.id.frmBankList_btnDelete);
		btnDelete.setOnClickListener(this);
    	btnSelect  = (Button)findViewById(R.id.frmBankList_btnSelect);
    	btnSelect.setOnClickListener(this);
    	btnNew = (Button)findViewById(R.id.frmBankList_btnNew);
    	btnNew.setOnClickListener(this);
    	btnLang = (TextView)findViewById(R.id.frmMain_btnLang);
	    btnLang.setOnClickListener(this);
	    int mWidth = DispleyW() / 2;
		btnNew.getLayoutParams().width = mWidth;
	   	btnSelect.getLayoutParams().width = mWidth;
	   	btnDelete.getLayoutParams().width = mWidth;
	   	
	   	txtSerial.setTextColor(Color.WHITE);
	   	txtSerial.setTextSize(17);
	     ImageView back = (ImageView) findViewById(R.id.back);		   
	     back.setOnClickListener(new View.OnClickListener() {		          
	        public void onClick(View v) {		             
	        	onBackPressed();
	        }	     
	     });
		SetCaption();
	}
	public int DispleyW() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/**
	 * With no list, Delete is disabled and Select is hidden; with a single entry, Select is hidden
	 * because there is nothing to switch to.
	 */
	private void SetText(){
		try {
			if (clsThreed.strSystems != null) {
				btnDelete.setEnabled(true);
				if (clsThreed.strSystems.length == 1) {
					btnSelect.setVisibility(View.INVISIBLE);
				} else
					btnSelect.setVisibility(View.VISIBLE);
				int mval = clsThreed.mSelected;
				
				// A stored index beyond the list shows the first entry instead; mSelected itself
				// is left unchanged.
				if(clsThreed.strSystems.length <= mval){
					mval = 0;
				}
					String value = clsThreed.strSystems[mval];
					String[] Banks = value.split(clsThreed.strSep2);
					// The label shows the serial first and then the name, the reverse of the order
					// in the dialog rows.
					if (Banks.length > 1)
						txtSerial.setText(Banks[1] + " - " + Banks[0]);
					else if (Banks.length > 0)
						txtSerial.setText(Banks[0]);
			} else {
				btnDelete.setEnabled(false);
				btnSelect.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			Toast.makeText(frmBankList.this, clsThreed.capMsgError,
					Toast.LENGTH_SHORT).show();
		}
	}
	private void SetCaption(){
				
	  btnNew.setText(clsThreed.capNew);
	  btnDelete.setText(clsThreed.capDelete);
	  btnSelect.setText(clsThreed.capSelect);
	  btnLang.setText(clsThreed.capLang);		
	}
	/**
	 * Builds one row per entry as name - serial, and an entry without strSep2 is shown as is. A
	 * null or empty list opens no dialog.
	 */
	private void GetList() {
		try {
				if (clsThreed.strSystems != null) {
					if(clsThreed.strSystems.length > 0){
					CharSequence[] Bank = new CharSequence[clsThreed.strSystems.length];

					for (int i = 0; i < clsThreed.strSystems.length; i++) {
						String[] parts = clsThreed.strSystems[i].split(clsThreed.strSep2);
						if (parts.length > 1)
							Bank[i] = parts[0] + " - " + parts[1];
						else if (parts.length > 0)
							Bank[i] = parts[0];
						else
							Bank[i] = "? - ?";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(frmBankList.this,R.style.AlertDialogCustom));
					builder.setTitle(clsThreed.capSystem);
					// This activity is the item listener, so a tap arrives in
					// onClick(DialogInterface, int) with the row index.
					builder.setItems(Bank, frmBankList.this);
	
					alertSystems = builder.create();
					alertSystems.show();
					}
				}
			
		} catch (Exception e) {

			Toast.makeText(frmBankList.this, clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Overwrites strRecordVal.txt with the language, selected index and time offset joined by
	 * strSep1.
	 */
	public void SaveData(){
		try{
			try (FileOutputStream fOut = openFileOutput("strRecordVal.txt", MODE_PRIVATE)) {
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(clsThreed.mLang + clsThreed.strSep1 + clsThreed.mSelected+ clsThreed.strSep1 + clsThreed.mDifTime);
				osw.flush();
				osw.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(frmBankList.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e){
			Toast.makeText(frmBankList.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * Works only in delete mode (type 3). It rewrites strRecordSystems.txt without the entry at
	 * idx, then adjusts mSelected so it still points at the same entry where that entry remains.
	 */
	public void DeleteBank(int idx){
		 try{
				if (clsThreed.type == 3){
					String sData = "";
					
					// With zero or one entry, sData stays empty and the file is cleared.
					if (clsThreed.strSystems.length == 0 || clsThreed.strSystems.length == 1){
						// removing the only entry leaves an empty list
					}
					else{
						for (int i = 0; i < clsThreed.strSystems.length; i++) {
							if(i != idx){
								if (!sData.equals(""))
									sData += clsThreed.strSep1;
								sData += clsThreed.strSystems[i];
							}
						}
					}

					try (FileOutputStream fOut = openFileOutput("strRecordSystems.txt",MODE_PRIVATE)) {
						OutputStreamWriter osw = new OutputStreamWriter(fOut);
						osw.write(sData);
						osw.flush();
						osw.close();
						if(sData.length() != 0){
							clsThreed.strSystems = sData.split(clsThreed.strSep1);
							// Deleting the selected entry moves the selection to the first one,
							// and deleting an earlier entry shifts it down: with four entries,
							// selected 2 and idx 1, mSelected becomes 1.
							if(idx == clsThreed.mSelected){
								clsThreed.mSelected = 0;
								// SetText runs after DeleteBank and replaces this raw entry text
								// with the formatted label.
								txtSerial.setText(clsThreed.strSystems[0]);
							}
							else if(idx < clsThreed.mSelected){
								if(clsThreed.mSelected > 0)
									clsThreed.mSelected--;
							}
						}
						else{
							// An emptied list is stored as null with mSelected -1; SetText treats
							// null as having no entries.
							clsThreed.strSystems = null;
							clsThreed.mSelected = -1;
							txtSerial.setText("");
						}
						// Saved after the index is adjusted, so strRecordVal.txt matches the new
						// list.
						SaveData();//strRecordVal
						Toast.makeText(frmBankList.this, clsThreed.capMsgDelete,Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(frmBankList.this, clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
					}

				} else
					Toast.makeText(frmBankList.this, clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}
		catch (Exception e){
			Toast.makeText(frmBankList.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}	
	}
}
