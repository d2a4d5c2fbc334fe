package tdb.otp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and walks its screens. clsThreed is static: reset first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String VAL = "strRecordVal.txt";
	static final String SYSTEMS = "strRecordSystems.txt";

	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetState() {
		clsThreed.mLang = 0;
		clsThreed.mSelected = -1;
		clsThreed.mDifTime = 0;
		clsThreed.mMain = true;
		clsThreed.strSystems = null;
		clsThreed.type = 0;
	}

	void write(String file, String text) throws Exception {
		try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	/** The first line of a saved file, "" when it is empty, null when it is missing. */
	String read(String file) {
		try (FileInputStream in = context.openFileInput(file)) {
			String line = new BufferedReader(new InputStreamReader(in)).readLine();
			return line == null ? "" : line;
		} catch (Exception e) {
			return null;
		}
	}

	/** frmSplash, the launcher, fades its logo in and opens OTP_Main. */
	OTP_Main start() {
		return next(Robolectric.buildActivity(frmSplash.class).setup().get(), OTP_Main.class);
	}

	/** Builds the activity that the given one started last, after checking its class. */
	<T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	<T extends Activity> T click(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return next(from, type);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** A DOWN, MOVE and UP 10 ms apart on OTP_Main's swiper. */
	static void swipe(OTP_Main main, float fromX, float toX) {
		View swiper = main.findViewById(R.id.swiper);
		long t = SystemClock.uptimeMillis();
		float[] xs = {fromX, (fromX + toX) / 2, toX};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 300, 0);
			swiper.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Runs the main looper until the condition holds, for the given seconds at most. */
	static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}
}
