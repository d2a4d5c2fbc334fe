/*
 * Checks the two ways of setting clsThreed.mDifTime, the gap between the device clock and a chosen
 * time. On frmManTime the user types hour, minute and second; on frmAutoTime a server supplies the
 * time. An accepted value is saved as the third field of the settings file and opens a new screen,
 * while a refusal raises a toast and saves nothing.
 */
package tdb.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Calendar;

public class TimeTest extends AppTestBase {

	<T extends Activity> T openTime(int button, Class<T> screen) {
		frmSettings settings = click(start(), R.id.frmMain_btnSettings, frmSettings.class);
		// Opens the time screen through main and settings, then the screen behind the given
		// button.
		return click(click(settings, R.id.frmSettings_btnTime, frmTime.class), button, screen);
	}

	/** Today at the given time, in milliseconds. */
	static long today(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		// Milliseconds are cleared so the result is a whole second, like the fields hold.
		return c.getTimeInMillis();
	}

	static boolean saveManual(frmManTime man, String hour, String minute, String second) {
		type(man, R.id.frmTimeMan_txtHour, hour);
		type(man, R.id.frmTimeMan_txtMin, minute);
		type(man, R.id.frmTimeMan_txtSec, second);
		man.findViewById(R.id.frmTimeMan_btnSave).performClick();
		// A started screen marks the time as accepted; peeking leaves it queued for next.
		return shadowOf(man).peekNextStartedActivity() != null;
	}

	@Test
	public void manualTimeSetsTheOffsetThatTheCodeUses() throws Exception {
		write(SYSTEMS, "Bank1##12345678");
		frmManTime man = openTime(R.id.frmTime_btnManual, frmManTime.class);
		long shown = today(Integer.parseInt(text(man, R.id.frmTimeMan_txtHour)),
				Integer.parseInt(text(man, R.id.frmTimeMan_txtMin)), Integer.parseInt(text(man, R.id.frmTimeMan_txtSec)));
		// The fields open filled with the current time, within three seconds.
		assertTrue(Math.abs(System.currentTimeMillis() - shown) < 3000);

		assertTrue(saveManual(man, "10", "20", "30"));
		// mDifTime is the device time minus the typed time, so now less mDifTime gives back
		// 10:20:30.
		assertTrue(Math.abs(System.currentTimeMillis() - today(10, 20, 30) - clsThreed.mDifTime) < 3000);
		assertEquals("0<>0<>" + clsThreed.mDifTime, read(VAL));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		OTP_Main main = next(man, OTP_Main.class);
		long before = System.currentTimeMillis();
		swipe(main, 400, 50);
		// The shown code must match the clock less the same mDifTime.
		OtpTest.assertCurrentCode(text(main, R.id.frmMain_lblOTP), before, clsThreed.mDifTime);
	}

	@Test
	public void manualTimeRefusesEmptyOutOfRangeAndNonNumbers() {
		frmManTime man = openTime(R.id.frmTime_btnManual, frmManTime.class);
		// An empty or out-of-range field gives the range message, and a non-number gives the
		// general error.
		String[][] refused = {{"10", "", "30", "Enter the time as hour 0-23, minute 0-59, second 0-59"},
				{"24", "20", "30", "Enter the time as hour 0-23, minute 0-59, second 0-59"},
				{"10", "2a", "30", "An error occurred"}};
		for (String[] time : refused) {
			assertFalse(saveManual(man, time[0], time[1], time[2]));
			assertEquals(time[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, clsThreed.mDifTime);
		assertNull(read(VAL));
	}

	/** Taps Save and runs the main looper until the app answers with a toast. */
	static void saveAuto(frmAutoTime auto, String url) throws InterruptedException {
		type(auto, R.id.frmTimeAuto_txtURL, url);
		// Clearing toasts first lets waitFor tell the answer from an earlier toast.
		ShadowToast.reset();
		auto.findViewById(R.id.frmTimeAuto_btnSave).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20));
	}

	/** From here on, the bank's HTTPS time address answers OK with no Date header. */
	static void bankAnswersWithoutDate() {
		// URL accepts a handler factory only once per JVM and throws Error on later calls, so the
		// catch lets every test call this.
		try {
			// Only https is replaced; null for other protocols keeps their default handler.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) {
					// The connection answers 200 without connecting and has no header fields, so
					// no Date can be read.
					return new HttpURLConnection(u) {
						@Override
						public int getResponseCode() {
							return HTTP_OK;
						}

						@Override
						public void connect() {
						}

						@Override
						public void disconnect() {
						}

						@Override
						public boolean usingProxy() {
							return false;
						}
					};
				}
			});
		} catch (Error alreadySet) {
		}
	}

	@Test
	public void serverTimeSetsTheOffset() throws Exception {
		// A bank reply without a date is no time: the typed NTP host is asked instead.
		bankAnswersWithoutDate();
		frmAutoTime auto = openTime(R.id.frmTime_btnAuto, frmAutoTime.class);
		assertEquals("time.windows.com", text(auto, R.id.frmTimeAuto_txtURL));
		// A large preset shows that the saved offset comes from the new answer and not from
		// earlier state.
		clsThreed.mDifTime = 5000000000L;
		saveAuto(auto, "127.0.0.1");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" Saved"));
		assertTrue(String.valueOf(clsThreed.mDifTime), Math.abs(clsThreed.mDifTime) < 3000);
		// No system was saved, so the selection field is -1.
		assertEquals("0<>-1<>" + clsThreed.mDifTime, read(VAL));
		next(auto, OTP_Main.class);
	}

	@Test
	public void serverTimeNeedsAnAnsweringUrl() throws Exception {
		frmAutoTime auto = openTime(R.id.frmTime_btnAuto, frmAutoTime.class);
		saveAuto(auto, "");
		assertEquals("Time server address", ShadowToast.getTextOfLatestToast());
		// A name under .invalid never resolves, so the server cannot answer.
		saveAuto(auto, "nohost.invalid");
		assertEquals("The time server did not answer", ShadowToast.getTextOfLatestToast());
		assertEquals(0, clsThreed.mDifTime);
		// A failed fetch leaves the offset unchanged and stays on the screen.
		assertNull(shadowOf(auto).peekNextStartedActivity());
	}
}
