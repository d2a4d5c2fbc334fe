package tdb.otp;

/**
 * Starts the NTP query of PostTask for a host. Its answer reaches the listener through
 * onOtpResponse.
 */
public class SntpClient {

	public static int post(OnResponseListener listener, String url) {
		new PostTask(listener, url).execute();
		return 0;
	}
}
