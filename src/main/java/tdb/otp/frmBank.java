/*
 * Lets the user add a system entry made of a name and a serial number, checked against an
 * activation code derived from the serial. onCreate builds the layout, fills the field hints when
 * clsThreed.type is 2, and adds a text watcher that unlocks the activation field once the serial
 * differs from oldSerial. On Save, SaveBank checks the serial, the code from CheckVCode and the
 * name, appends the entry to clsThreed.strSystems and rewrites strRecordSystems.txt, after which
 * onClick returns to frmBankList. SaveData persists the language, selection and time offset that
 * the other screens share.
 */
package tdb.otp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class frmBank extends Activity implements View.OnClickListener,DialogInterface.OnDismissListener{

	Button btnSave;
	EditText txtSerialNo,txtBankName,txtControl;
	TextView btnLang;
	String BankName="";
	String SerialNo="";
	/**
	 * Serial the form is compared against; a serial equal to it needs no activation code. Nothing
	 * in this class assigns it.
	 */
	String oldSerial ="";
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try{
			
			SetDesign();
			if(clsThreed.type == 2)
				SetHint();
			// The activation field stays locked until the serial text changes.
			txtControl.setEnabled(false);
			txtSerialNo.addTextChangedListener(new TextWatcher() {
		        public void afterTextChanged(Editable s) {}
		        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		        public void onTextChanged(CharSequence s, int start,int before, int count) {
		        	// The comparison is made against oldSerial on each change, so typing and then
		        	// deleting back to the original serial locks the field again.
		        	if(!s.toString().equals(oldSerial)){
		        		txtControl.setEnabled(true);
		        		txtControl.setHint(clsThreed.capActivation);
		        	}
		        	else
		        		txtControl.setEnabled(false);
		        }
		    });
		}
		catch (Exception e){
			Toast.makeText(frmBank.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}	
	}
	public void onClick(View v) {
		if (v == btnSave) {
			if(SaveBank()){				
				Toast.makeText(frmBank.this,clsThreed.capMsgSuccess,Toast.LENGTH_SHORT).show();
				// CLEAR_TOP together with finish drops this form, so Back from the list does not
				// reopen it.
				Intent imain = new Intent(this, frmBankList.class);
				imain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(imain);
				finish();
			}
		}
		else if(v == btnLang){
			if(clsThreed.mLang != 0){
				clsThreed.mLang = 0;
				SaveData();
				clsThreed.InitCaption(getResources());
				SetCaption();	
				// In add mode the hints are refreshed as well, because SetCaption only covers the
				// buttons.
				if(clsThreed.type == 2)
					SetHint();
			}
			else{
				clsThreed.mLang = 1;
				SaveData();
				clsThreed.InitCaption(getResources());
				SetCaption();	
				if(clsThreed.type == 2)
					SetHint();
			}
		}
	}
	
	private void SetDesign(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Must come before setContentView, because Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frmbank);
		txtBankName = (EditText)findViewById(R.id.frmBank_txtBankName);
		txtSerialNo = (EditText)findViewById(R.id.frmBank_txtSerial);
		txtControl = (EditText)findViewById(R.id.frmBank_txtControl);
		btnSave = (Button)findViewById(R.id.frmBank_btnSave);
		btnSave.setOnClickListener(this);
		btnLang = (TextView)findViewById(R.id.frmMain_btnLang);
	    btnLang.setOnClickListener(this);
		 int mWidth = DispleyW() / 2;
		 btnSave.getLayoutParams().width = mWidth;		 
	     ImageView back = (ImageView) findViewById(R.id.back);		   
	     back.setOnClickListener(new View.OnClickListener() {		          
	        public void onClick(View v) {		             
	        	onBackPressed();
	        }	     
	     });
	     SetCaption();
	}
	
	private void SetHint(){
		txtBankName.setHint(clsThreed.capSystemName);
		txtSerialNo.setHint(clsThreed.capSerialNo);
		txtControl.setHint(clsThreed.capActivation);
	}
	/**
	 * Returns true when the serial equals oldSerial or the typed code matches. It returns false on
	 * a mismatch or on any exception, and an exception also shows an error toast.
	 */
	Boolean CheckVCode(){
		try{
			String Serial = txtSerialNo.getText().toString();
			if(!Serial.equals(oldSerial)){
				// activation code: first four digits of a number built from the serial's SHA-1
				byte[] data = SHA1.hash(Serial.getBytes());		
				// Masking the first byte with 0x7f clears the sign bit, so nRnd is never negative
				// and its string has no minus sign.
				int nRnd = (data[7] &0x7f) << 24;
				nRnd |= (data[8] & 0xff) << 16;
				nRnd |= (data[11] & 0xff) << 8;
				nRnd |= (data[12] & 0xff);    
				String sCode = "";
				// Values under 1000 are scaled up so the string has at least four digits: 42
				// becomes 42000 and yields 4200. A value of 0 stays "0", so substring throws and
				// the method returns false.
				if(nRnd < 1000)
					sCode = String.valueOf(nRnd*1000);
				else
					sCode = String.valueOf(nRnd);
	
				sCode = sCode.substring(0,4);
				String mCode = txtControl.getText().toString();
				return mCode.equals(sCode);
			}
			else
				return true;
		}
		catch(Exception e){
			 Toast.makeText(frmBank.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	public int DispleyW() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	private void SetCaption(){
		btnSave.setText(clsThreed.capSave);	
		btnLang.setText(clsThreed.capLang);
	}
	public Boolean SaveBank(){
		try {
			String sBank = "";
			// The checks run in the order serial, activation code, name; the first one that fails
			// shows its own message and stops the save.
			if (txtSerialNo.getText().toString().equals("")) {
				Toast.makeText(frmBank.this, clsThreed.capMsgSerial,Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!CheckVCode()) {
				Toast.makeText(frmBank.this, clsThreed.capMsgActive,Toast.LENGTH_SHORT).show();
				return false;
			}

			if (txtBankName.getText().toString().equals("")) {
				Toast.makeText(frmBank.this,clsThreed.capMsgSystem,Toast.LENGTH_SHORT).show();
				return false;
			}

			String mBankName = txtBankName.getText().toString();
			String mSerial = txtSerialNo.getText().toString();
			// Only add mode (type 2) builds a new list; in any other mode sBank stays empty,
			// nothing is written and the method still returns true.
			if (clsThreed.type == 2) {
				int len = 0;
				if (clsThreed.strSystems != null)
					len = clsThreed.strSystems.length;
				String Bank = "";
				// Rejoins the existing entries with strSep1 and then appends name, strSep2 and
				// serial, so entries a and b become a, sep1, b, sep1, name, sep2, serial.
				for (int i = 0; i < len; i++) {
					if (!Bank.equals(""))
						Bank += clsThreed.strSep1;
					Bank += clsThreed.strSystems[i];
				}
				if (!Bank.equals(""))
					Bank += clsThreed.strSep1;
				Bank += mBankName + clsThreed.strSep2 + mSerial;
				sBank = Bank;
				// The first entry added becomes the selected one, and that selection is persisted
				// right away.
				if(len == 0){
					clsThreed.mSelected = 0;
					SaveData();
				}
			}
			if (sBank.length() != 0) {
				try (FileOutputStream fOut = openFileOutput("strRecordSystems.txt",MODE_PRIVATE)) {
					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					setTitle(mBankName + "_" + mSerial);
					osw.write(sBank);
					// String.split treats strSep1 as a regular expression; the in-memory list is
					// rebuilt from the same text that is written to the file.
					clsThreed.strSystems = sBank.split(clsThreed.strSep1);
					osw.flush();
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			Toast.makeText(frmBank.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}
		// Reached only after an exception, which has already shown the error toast.
		return false;
	}
	public void onDismiss(DialogInterface dialog) {
	}
	
	public void SaveData(){
		try{
			try (FileOutputStream fOut = openFileOutput("strRecordVal.txt", MODE_PRIVATE)) {
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(clsThreed.mLang + clsThreed.strSep1 + clsThreed.mSelected + clsThreed.strSep1+ clsThreed.mDifTime);
				osw.flush();
				osw.close();
			} catch (IOException e) {
				Toast.makeText(frmBank.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e){
			Toast.makeText(frmBank.this,clsThreed.capMsgError,Toast.LENGTH_SHORT).show();
		}	
	}
}
