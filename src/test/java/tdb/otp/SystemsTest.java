/*
 * Drives frmBankList and frmBank to add, refuse, select and delete systems, checking
 * clsThreed.strSystems, the systems file and the settings file. Systems are saved as one line of
 * name##serial entries joined by <>. The settings line holds language, selected place and offset,
 * so a deletion must shift the selected place to keep it on the same entry.
 */
package tdb.otp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SystemsTest extends AppTestBase {
	static final String THREE = "Bank1##12345678<>Bank2##87654321<>Bank3##11112222";

	/**
	 * Reaches the list the way a user does, through main and settings.
	 */
	frmBankList openBankList() {
		frmSettings settings = click(start(), R.id.frmMain_btnSettings, frmSettings.class);
		return click(settings, R.id.frmSettings_btnBank, frmBankList.class);
	}

	/** Fills frmBank and taps Save; true when it went back to the list. */
	static boolean save(frmBank bank, String name, String serial, String code) {
		type(bank, R.id.frmBank_txtBankName, name);
		type(bank, R.id.frmBank_txtSerial, serial);
		type(bank, R.id.frmBank_txtControl, code);
		bank.findViewById(R.id.frmBank_btnSave).performClick();
		// frmBank finishes only when the entry is accepted; a refusal leaves it open with a toast.
		return bank.isFinishing();
	}

	/** Taps Select or Delete, then the entry at the given place of the list dialog. */
	static CharSequence[] pick(frmBankList list, int button, int item) {
		list.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		shadowOf(dialog).clickOnItem(item);
		return items;
	}

	@Test
	public void newSystemsAreAppendedAndTheFirstIsSelected() {
		frmBankList list = openBankList();
		// With no systems, Delete starts disabled.
		assertFalse(list.findViewById(R.id.frmBankList_btnDelete).isEnabled());
		frmBank bank = click(list, R.id.frmBankList_btnNew, frmBank.class);
		// clsThreed.type is 2 while frmBank edits a new entry.
		assertEquals(2, clsThreed.type);
		assertFalse(bank.findViewById(R.id.frmBank_txtControl).isEnabled());
		type(bank, R.id.frmBank_txtSerial, "12345678");
		assertTrue(bank.findViewById(R.id.frmBank_txtControl).isEnabled());

		assertTrue(save(bank, "Bank1", "12345678", "1836"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		list = next(bank, frmBankList.class);
		assertEquals("12345678 - Bank1", text(list, R.id.frmBankList_lblSerial));
		assertEquals("Bank1##12345678", read(SYSTEMS));
		// Adding the first system selects its place 0 and writes the settings file with language 0
		// and offset 0.
		assertEquals("0<>0<>0", read(VAL));

		bank = click(list, R.id.frmBankList_btnNew, frmBank.class);
		assertTrue(save(bank, "Bank2", "87654321", "1894"));
		list = next(bank, frmBankList.class);
		assertEquals("Bank1##12345678<>Bank2##87654321", read(SYSTEMS));
		// The second entry is appended at place 1, and the selection stays on place 0.
		assertArrayEquals(new String[] {"Bank1##12345678", "Bank2##87654321"}, clsThreed.strSystems);
		assertEquals("12345678 - Bank1", text(list, R.id.frmBankList_lblSerial));
		assertEquals("0<>0<>0", read(VAL));
	}

	@Test
	public void anEntryWithoutSerialCodeOrNameIsRefused() {
		frmBank bank = click(openBankList(), R.id.frmBankList_btnNew, frmBank.class);
		// Each row breaks one field and pairs it with the toast that its refusal must raise.
		String[][] refused = {{"Bank1", "", "1836", "Enter the serial number"},
				{"Bank1", "12345678", "1835", "Wrong activation code"},
				{"", "12345678", "1836", "Enter the system name"}};
		for (String[] entry : refused) {
			assertFalse(save(bank, entry[0], entry[1], entry[2]));
			assertEquals(entry[3], ShadowToast.getTextOfLatestToast());
		}
		// No refusal may create the systems file or the list.
		assertNull(read(SYSTEMS));
		assertNull(clsThreed.strSystems);
	}

	@Test
	public void activationCodeIsBuiltFromTheSerialsSha1() {
		frmBank bank = click(openBankList(), R.id.frmBankList_btnNew, frmBank.class);
		// The number for 6108472 is 609, below 1000: it is scaled to 609000.
		type(bank, R.id.frmBank_txtSerial, "6108472");
		type(bank, R.id.frmBank_txtControl, "6090");
		assertTrue(bank.CheckVCode());
		// A serial equal to the old one, empty for a new entry, needs no code.
		type(bank, R.id.frmBank_txtSerial, "");
		type(bank, R.id.frmBank_txtControl, "1234");
		assertTrue(bank.CheckVCode());
	}

	@Test
	public void selectedSystemIsSavedAndShownOnMain() throws Exception {
		write(SYSTEMS, THREE);
		write(VAL, "0<>0<>0");
		frmBankList list = openBankList();
		CharSequence[] items = pick(list, R.id.frmBankList_btnSelect, 1);
		// The dialog lists entries as name - serial, while the labels show serial - name.
		assertArrayEquals(new CharSequence[] {"Bank1 - 12345678", "Bank2 - 87654321", "Bank3 - 11112222"}, items);
		// Picking place 1 rewrites only the middle field and opens main on Bank2.
		assertEquals("0<>1<>0", read(VAL));
		assertEquals("87654321 - Bank2", text(next(list, OTP_Main.class), R.id.frmMain_lblSerial));
	}

	@Test
	public void deletedSystemLeavesTheSelectionOnItsEntry() throws Exception {
		write(SYSTEMS, THREE);
		write(VAL, "0<>2<>0");
		frmBankList list = openBankList();
		// Deleting place 0, below the selected place 2, moves the selection to 1, which is still
		// Bank3.
		pick(list, R.id.frmBankList_btnDelete, 0);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("Bank2##87654321<>Bank3##11112222", read(SYSTEMS));
		assertEquals("0<>1<>0", read(VAL));
		assertEquals("11112222 - Bank3", text(list, R.id.frmBankList_lblSerial));
	}

	@Test
	public void deletingKeepsOrResetsTheSelection() throws Exception {
		write(SYSTEMS, THREE);
		write(VAL, "0<>1<>0");
		frmBankList list = openBankList();
		// Deleted place, then the selection: after the selected entry, then the selected one itself.
		int[][] steps = {{2, 1}, {1, 0}};
		for (int[] step : steps) {
			// For example, deleting place 2 with selection 1 keeps 1, and deleting the selected
			// place 1 then falls back to 0.
			pick(list, R.id.frmBankList_btnDelete, step[0]);
			assertEquals(step[1], clsThreed.mSelected);
			assertEquals("0<>" + step[1] + "<>0", read(VAL));
		}
		assertEquals("12345678 - Bank1", text(list, R.id.frmBankList_lblSerial));
		assertEquals("Bank1##12345678", read(SYSTEMS));
		// With one system left, Select is hidden.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.frmBankList_btnSelect).getVisibility());

		// Removing the last entry writes an empty systems file, clears the list, sets the
		// selection to -1 and disables Delete.
		pick(list, R.id.frmBankList_btnDelete, 0);
		assertEquals("", read(SYSTEMS));
		assertNull(clsThreed.strSystems);
		assertEquals(-1, clsThreed.mSelected);
		assertEquals("0<>-1<>0", read(VAL));
		assertFalse(list.findViewById(R.id.frmBankList_btnDelete).isEnabled());
		assertEquals("", text(list, R.id.frmBankList_lblSerial));
	}
}
