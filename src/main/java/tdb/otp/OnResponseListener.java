/*
 * Declares a callback that receives one Long result through onOtpResponse.
 */
package tdb.otp;

public interface OnResponseListener {
	public void onOtpResponse(Long Result);
}
