/*
 * Holds app-wide settings and localized UI captions as public static fields shared across the
 * package. InitCaption copies one of two sets of string resources into the cap fields, chosen by
 * mLang. It has to run before any caption is read and again after mLang changes, since the fields
 * hold copies, not bindings. Until then every caption is an empty string.
 */
package tdb.otp;

import android.content.res.Resources;

public class clsThreed {

	public static long mDifTime = 0;
	public static String mAppTitle = "OTP Generator";

	/**
	 * Starts at -1, a value that no array index can equal.
	 */
	public static int mSelected = -1;
	public static Boolean mMain = true;

	/**
	 * 0 makes InitCaption pick the resources whose names end in 0; any other value picks those
	 * ending in 1.
	 */
	public static int mLang = 0;
	/**
	 * A bare host name with no scheme or port.
	 */
	public static String mURL = "time.windows.com";

	public static String ColorHint = "#bdc8c1";

    public static String strSep1 = "<>";
    public static String strSep2 = "##";

    /**
     * Null until assigned, so readers have to check for null before indexing it.
     */
    public static String strSystems[] = null;

    /**
     * Starts at -1, like mSelected.
     */
    public static int tmpSelected = -1;

    public static int type = 0;

	/**
	 * Every caption starts empty and only InitCaption fills it; PostTask reads capMsgError for its
	 * failure toast.
	 */
	public static String capTitle = "";
	public static String capGenerate = "";
	public static String capSettings = "";
	public static String capOTP = "";
    public static String capSelect = "";
    public static String capDelete = "";
    public static String capNew = "";
    public static String capSystem = "";
	public static String capTime = "";
	public static String capLang = "";
	public static String capSave = "";
    public static String capSystemName = "";
    public static String capSerialNo = "";
    public static String capActivation = "";
    public static String capManual = "";
    public static String capAuto = "";
    public static String capUrl = "";
    public static String capMsgFormat = "";
    public static String capMsgSystem = "";
    public static String capMsgSerial = "";
    public static String capMsgActive = "";
    public static String capMsgSuccess = "";
    public static String capMsgUrl = "";
    public static String capMsgSettings = "";
    public static String capMsgDelete = "";
    public static String capMsgConn = "";
    public static String capMsgError = "";
    public static String capMsgExpire = "";
    public static String capMsgRefresh = "";

	/**
	 * Each branch assigns all 29 caption fields, so a new caption needs a line in both branches,
	 * or it keeps the other language's value after a switch. res must not be null, and a missing
	 * resource id makes getString throw Resources.NotFoundException, leaving earlier fields
	 * updated and later ones unchanged.
	 */
	public static void InitCaption(Resources res){
		if(mLang == 0) {
            capTitle = res.getString(R.string.app_name0);
            capGenerate = res.getString(R.string.btngenerate0);
            capSettings = res.getString(R.string.strsettings0);
            capOTP = res.getString(R.string.lblotp0);
            capDelete = res.getString(R.string.btndelete0);
            capNew = res.getString(R.string.btnnew0);
            capSelect = res.getString(R.string.btnselect0);
            capSystem = res.getString(R.string.strserial0);
            capTime = res.getString(R.string.btntime0);
            // capLang takes lblmon here and lbleng in the other branch, the only pair that breaks
            // the 0/1 suffix scheme.
            capLang = res.getString(R.string.lblmon);
            capSave = res.getString(R.string.btnsave0);
            capSystemName = res.getString(R.string.txtbankname0);
            capSerialNo = res.getString(R.string.txtserialno0);
            capActivation = res.getString(R.string.txtactivation0);
            capManual = res.getString(R.string.btnman0);
            capAuto = res.getString(R.string.btnauto0);
            capUrl = res.getString(R.string.txturl0);
            capMsgFormat = res.getString(R.string.msgformat0);
            capMsgSystem = res.getString(R.string.msgbankname0);
            capMsgSerial = res.getString(R.string.msgserial0);
            capMsgActive = res.getString(R.string.msgactivation0);
            capMsgSuccess = res.getString(R.string.msgsuccess0);
            capMsgUrl = res.getString(R.string.msgurl0);
            capMsgDelete = res.getString(R.string.msgdeleted0);
            capMsgSettings = res.getString(R.string.msgsettings0);
            capMsgConn = res.getString(R.string.msgconnection0);
            capMsgError = res.getString(R.string.msgerror0);
            capMsgExpire = res.getString(R.string.msgexpire0);
            capMsgRefresh = res.getString(R.string.msgrefresh0);
        } else {
            // Any mLang other than 0, negative values included, lands in this branch.
            capTitle = res.getString(R.string.app_name1);
            capGenerate = res.getString(R.string.btngenerate1);
            capSettings = res.getString(R.string.strsettings1);
            capOTP = res.getString(R.string.lblotp1);
            capDelete = res.getString(R.string.btndelete1);
            capNew = res.getString(R.string.btnnew1);
            capSelect = res.getString(R.string.btnselect1);
            capSystem = res.getString(R.string.strserial1);
            capTime = res.getString(R.string.btntime1);
            capLang = res.getString(R.string.lbleng);
            capSave = res.getString(R.string.btnsave1);
            capSystemName = res.getString(R.string.txtbankname1);
            capSerialNo = res.getString(R.string.txtserialno1);
            capActivation = res.getString(R.string.txtactivation1);
            capManual = res.getString(R.string.btnman1);
            capAuto = res.getString(R.string.btnauto1);
            capUrl = res.getString(R.string.txturl1);
            capMsgFormat = res.getString(R.string.msgformat1);
            capMsgSystem = res.getString(R.string.msgbankname1);
            capMsgSerial = res.getString(R.string.msgserial1);
            capMsgActive = res.getString(R.string.msgactivation1);
            capMsgSuccess = res.getString(R.string.msgsuccess1);
            capMsgUrl = res.getString(R.string.msgurl1);
            capMsgDelete = res.getString(R.string.msgdeleted1);
            capMsgSettings = res.getString(R.string.msgsettings1);
            capMsgConn = res.getString(R.string.msgconnection1);
            capMsgError = res.getString(R.string.msgerror1);
            capMsgExpire = res.getString(R.string.msgexpire1);
            capMsgRefresh = res.getString(R.string.msgrefresh1);
        }
	}
	
}
