/*
 * Checks the six-digit code that OTP_Main gives after a leftward swipe, both on screen and when
 * handed to a calling app, against the codes CreateOTP computes for the 30-second step of the
 * clock less the saved offset. The last test matches HMACSHA1.Hash against the platform's
 * HmacSHA1.
 */
package tdb.otp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpTest extends AppTestBase {
	/**
	 * Offset in milliseconds, written as the third field of the settings file; it moves the step
	 * back by 3000000000 / 30000 = 100000 steps.
	 */
	static final long OFFSET = 3000000000L;

	/** The codes of the 30-second steps just before and after the swipe, less the offset. */
	static void assertCurrentCode(String code, long before, long offset) {
		// Either step is accepted because the swipe may fall across a 30-second boundary; the code
		// itself is the assertion message.
		long after = System.currentTimeMillis();
		assertTrue(code, code.equals(CreateOTP.GenerateOTP("12345678".getBytes(), (before - offset) / 30000))
				|| code.equals(CreateOTP.GenerateOTP("12345678".getBytes(), (after - offset) / 30000)));
	}

	@Test
	public void leftSwipeShowsTheCodeUntilItExpires() throws Exception {
		write(SYSTEMS, "Bank1##12345678");
		write(VAL, "0<>0<>" + OFFSET);
		OTP_Main main = start();
		// A rightward swipe, from x 50 to 400, gives no code and leaves the prompt.
		swipe(main, 50, 400);
		assertEquals("Swipe left for a code", text(main, R.id.frmMain_lblOTP));

		long before = System.currentTimeMillis();
		swipe(main, 400, 50);
		String code = text(main, R.id.frmMain_lblOTP);
		assertTrue(code.matches("\\d{6}"));
		assertCurrentCode(code, before, OFFSET);
		// The wait of up to 40 seconds outlasts one 30-second step.
		assertTrue(waitFor(() -> text(main, R.id.frmMain_lblOTP).equals("The code has expired, swipe again"), 40));
	}

	@Test
	public void swipeWithNoSystemAsksForSetup() {
		// No file was written and resetState left no systems, so the swipe only raises a toast.
		OTP_Main main = start();
		swipe(main, 400, 50);
		assertEquals("Set up a system in Settings first", ShadowToast.getTextOfLatestToast());
		assertEquals("Swipe left for a code", text(main, R.id.frmMain_lblOTP));
	}

	@Test
	public void callingAppGetsTheCodeAndMainCloses() throws Exception {
		write(SYSTEMS, "Bank1##12345678");
		// The extra p marks a call from another app; with no settings file, mDifTime stays at the
		// 0 set by resetState.
		Intent call = new Intent(context, OTP_Main.class).putExtra("p", "1");
		String[][] answers = {{"mn.grapecity.tdb", "mn.grapecity.tdb.fillgen", "StringRet"},
				{"mn.tdb.pay", "mn.tdb.pay.fillgen", "TDBPAY.OTP"}};
		for (String[] answer : answers) {
			OTP_Main main = Robolectric.buildActivity(OTP_Main.class, call).setup().get();
			long before = System.currentTimeMillis();
			swipe(main, 400, 50);
			Intent sent = shadowOf(main).getNextStartedActivity();
			assertEquals(answer[0], sent.getPackage());
			assertEquals(answer[1], sent.getAction());
			assertEquals("plain/text", sent.getType());
			assertCurrentCode(sent.getStringExtra(answer[2]), before, 0);
			assertTrue(main.isFinishing());
			// The same Intent is changed in place, so the second round starts with ReturnApp set
			// and expects the other package, action and extra name.
			call.putExtra("ReturnApp", "mn.tdb.pay");
		}
		// Opened afterwards without the extra, it shows the code and stays.
		OTP_Main main = Robolectric.buildActivity(OTP_Main.class).setup().get();
		swipe(main, 400, 50);
		assertTrue(text(main, R.id.frmMain_lblOTP).matches("\\d{6}"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void codeIsTheTruncatedHmacSha1OfTheStep() throws Exception {
		byte[] key = "12345678".getBytes();
		byte[] text = "59000012".getBytes();
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		assertArrayEquals(mac.doFinal(text), HMACSHA1.Hash(key, text));
		// Its truncation is 25865: the code keeps six digits.
		assertEquals("025865", CreateOTP.GenerateOTP(key, 59000012L));
	}
}
