/*
 * Sends one SNTP request over UDP port 123 to the host given at construction and works out the
 * network time on a background thread. doInBackground builds and parses the 48-byte packet with
 * writeTimeStamp, read32 and readTimeStamp. It stores the offset-corrected time, its
 * elapsedRealtime reference and the round-trip time in fields, and returns a status code.
 * onPostExecute runs after doInBackground on the UI thread and reads those fields. On status 0 it
 * hands the listener the current network time in milliseconds; otherwise it passes the code
 * itself.
 */
package tdb.otp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class PostTask extends AsyncTask<String, Void, Long> {
    private ProgressDialog loading;

    private String mUrl = "";
    /**
     * Network time in Java milliseconds at the moment the reply arrived, paired with
     * mNtpTimeReference, the elapsedRealtime reading of that same moment; both are set only when
     * the exchange succeeds.
     */
    private long mNtpTime;
    private long mNtpTimeReference;
    /**
     * Time the packet spent on the network, with the server's own processing time subtracted.
     */
    private long mRoundTripTime;

    private OnResponseListener onResponseListener;

    public PostTask(OnResponseListener onResponseListener, String Url) {
        this.onResponseListener = onResponseListener;
        this.mUrl = Url;
    }

    public long getNtpTime() {
        return mNtpTime;
    }

    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    public long getRoundTripTime() {
        return mRoundTripTime;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // NTP timestamps are represented as a 64-bit unsigned fixed-point number,
    // in seconds relative to 0h on 1 January 1900. The integer part is in the
    // first 32 bits and the fraction part in the last 32 bits.

    // Number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    // Reads an unsigned 32 bit big endian number from the given offset in the buffer.
    private long read32(byte[] buffer, int offset) {
        int Msb = 0;
        int MidHigh = 0;
        int MidLow = 0;
        int Lsb = 0;
        Msb = buffer[offset];
        // A Java byte is signed, so a byte with the high bit set arrives negative; clearing that
        // bit and adding 0x80 maps it into 0..255, e.g. 0xFF read as -1 becomes 0x7F + 0x80 = 255.
        if ((Msb & 0x80) == 0x80) Msb = (Msb & 0x7F) + 0x80;
        MidHigh = buffer[offset + 1];
        if ((MidHigh & 0x80) == 0x80) MidHigh = (MidHigh & 0x7F) + 0x80;
        MidLow = buffer[offset + 2];
        if ((MidLow & 0x80) == 0x80) MidLow = (MidLow & 0x7F) + 0x80;
        Lsb = buffer[offset + 3];
        if ((Lsb & 0x80) == 0x80) Lsb = (Lsb & 0x7F) + 0x80;
        // Shifting as long keeps a top byte of 0x80 or more from making the result negative, so
        // values up to 0xFFFFFFFF come out intact.
        return ((long) Msb << 24l) + ((long) MidHigh << 16l) + ((long) MidLow << 8l) + Lsb;
    }

    // Reads an NTP timestamp from the given offset and converts it to Java milliseconds.
    private long readTimeStamp(byte[] buffer, int offset) {

        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);

        // The fraction counts units of 1/2^32 second; multiplying by 1000 before dividing keeps
        // millisecond precision, e.g. a fraction of 0x80000000 gives 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * Inverse of readTimeStamp, filling 8 bytes from offset: a time of 1500 ms gives seconds 1
     * plus OFFSET_1900_TO_1970 and fraction 500 * 2^32 / 1000 = 0x80000000.
     */
    private void writeTimeStamp(byte[] buffer, int offset, long time) {

        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;

        // write seconds in big endian format
        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        long fraction = milliseconds * 0x100000000L / 1000L;
        // write fraction in big endian format
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        // low order bits should be random data
        buffer[offset++] = (byte)(Math.random()*255.0);

    }


    @Override
    protected Long doInBackground(String... p) {
        DatagramSocket socket = null;
        try {
            // Exceptions not handled by the inner blocks, such as failing to open the socket,
            // yield status 100; the finally block closes the socket on every return path.
            socket = new DatagramSocket();
            // A reply that takes longer than 2000 ms raises an IOException in receive, so the task
            // returns 1.
            socket.setSoTimeout(2000);
            byte[] buffer = new byte[48];
            // Only this first byte and the transmit timestamp are set in the request; every other
            // byte stays zero.
            buffer[0] = 27;

            long requestTicks = System.currentTimeMillis();
            // The monotonic clock is read next to the wall clock, so the exchange's duration is
            // measured unaffected by wall-clock changes.
            long requestTime = SystemClock.elapsedRealtime();
            // Offset 40 is the transmit timestamp field; the server echoes it back as the
            // originate timestamp at offset 24.
            writeTimeStamp(buffer, 40, requestTicks);

            try {
                InetAddress address = InetAddress.getByName(mUrl);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, 123);
                socket.send(packet);
                // The reply overwrites the same buffer, so the request bytes are gone once receive
                // returns.
                packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
            } catch (IOException e) {
                return 1l;
            }

            final long responseTime = SystemClock.elapsedRealtime();
            // Wall-clock time of the reply, derived from the request's wall time plus the
            // monotonic time elapsed since.
            final long responseTicks = requestTicks + (responseTime - requestTime);

            long receiveTime;
            long transmitTime;
            long clockOffset;
            try {
                long originateTime = readTimeStamp(buffer, 24);
                receiveTime = readTimeStamp(buffer, 32);
                transmitTime = readTimeStamp(buffer, 40);
                // Average of the two one-way differences, e.g. originate 1000, receive 1600,
                // transmit 1610, responseTicks 1020 gives (600 + 590) / 2 = 595.
                clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;
            } catch (Exception e) {
                return 2l;
            }

            mNtpTime = responseTicks + clockOffset;
            mNtpTimeReference = responseTime;
            // E.g. 20 ms between request and reply minus 10 ms between server receive and transmit
            // leaves 10 ms.
            mRoundTripTime = (responseTime - requestTime) - (transmitTime - receiveTime);

            return 0l;
        } catch (Exception e) {
            return 100l;
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    @Override
    protected void onPostExecute(Long l) {
        if (loading != null) loading.dismiss();

        try {
            if (l == 0) {
                // Advances the stored network time by the time elapsed since the reply, e.g.
                // mNtpTime 1,000,000, reference 5,000 and now 5,300 give 1,000,300.
                l = SystemClock.elapsedRealtime() + getNtpTime() - getNtpTimeReference();
            }
            onResponseListener.onOtpResponse(l);
        } catch (Exception e) {
            // The cast requires the listener to be an Activity, and capMsgError holds text only
            // after clsThreed.InitCaption has run.
            Toast.makeText((Activity) onResponseListener, clsThreed.capMsgError, Toast.LENGTH_LONG).show();
        }

    }
}
