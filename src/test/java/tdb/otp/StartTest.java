/*
 * Checks that starting through the splash, with one saved system selected at place 0 and language
 * 0, shows that system's serial and name and the first language's captions.
 */
package tdb.otp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void splashOpensMainWithTheSelectedSystem() throws Exception {
		write(SYSTEMS, "Bank1##12345678");
		write(VAL, "0<>0<>0");
		OTP_Main main = start();
		assertEquals("12345678 - Bank1", text(main, R.id.frmMain_lblSerial));
		assertEquals("Settings", text(main, R.id.frmMain_btnSettings));
		assertEquals("МОН", text(main, R.id.frmMain_btnLang));
	}
}
