/*
 * Walks the settings screens and checks that their captions follow the shared clsThreed.mLang. It
 * also checks that the choice survives a restart through the first field of the saved file, and
 * that each screen's back control finishes it.
 */
package tdb.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class ScreensTest extends AppTestBase {

	/** Taps the language button; the caption and the button follow, and the choice is saved. */
	void switchLanguage(Activity screen, int caption, String expected) {
		screen.findViewById(R.id.frmMain_btnLang).performClick();
		assertEquals(expected, text(screen, caption));
		// The button's caption depends on the new mLang: МОН for 0, ENG otherwise.
		assertEquals(clsThreed.mLang == 0 ? "МОН" : "ENG", text(screen, R.id.frmMain_btnLang));
		assertTrue(read(VAL).startsWith(clsThreed.mLang + "<>"));
	}

	@Test
	public void languageSwitchesEveryScreenAndIsKept() {
		// The first tap moves mLang from 0 to 1, and each later switchLanguage call toggles it
		// again, so the expected captions alternate.
		switchLanguage(start(), R.id.frmMain_btnSettings, "Тохиргоо");

		// Clearing the static state and starting again leaves only the saved file to bring back
		// language 1.
		resetState();
		OTP_Main main = start();
		assertEquals("Тохиргоо", text(main, R.id.frmMain_btnSettings));
		assertEquals("ENG", text(main, R.id.frmMain_btnLang));

		frmSettings settings = click(main, R.id.frmMain_btnSettings, frmSettings.class);
		switchLanguage(settings, R.id.frmSettings_btnBank, "System");
		frmBankList list = click(settings, R.id.frmSettings_btnBank, frmBankList.class);
		switchLanguage(list, R.id.frmBankList_btnNew, "Шинэ");
		frmBank bank = click(list, R.id.frmBankList_btnNew, frmBank.class);
		switchLanguage(bank, R.id.frmBank_btnSave, "Save");
		assertEquals("Serial number", ((EditText) bank.findViewById(R.id.frmBank_txtSerial)).getHint().toString());
		// Settings, opened earlier, still takes clicks, and frmTime opens in the language last
		// chosen on frmBank.
		frmTime time = click(settings, R.id.frmSettings_btnTime, frmTime.class);
		switchLanguage(time, R.id.frmTime_btnAuto, "Автоматаар");
		switchLanguage(click(time, R.id.frmTime_btnAuto, frmAutoTime.class), R.id.frmTimeAuto_btnSave, "Save");
		switchLanguage(click(time, R.id.frmTime_btnManual, frmManTime.class), R.id.frmTimeMan_btnSave, "Хадгалах");
	}

	void back(Activity screen) {
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void menusOpenTheirScreensAndBackCloses() {
		frmSettings settings = click(start(), R.id.frmMain_btnSettings, frmSettings.class);
		back(click(settings, R.id.frmSettings_btnBank, frmBankList.class));
		frmTime time = click(settings, R.id.frmSettings_btnTime, frmTime.class);
		back(click(time, R.id.frmTime_btnAuto, frmAutoTime.class));
		back(click(time, R.id.frmTime_btnManual, frmManTime.class));
		back(time);
		back(settings);
	}
}
