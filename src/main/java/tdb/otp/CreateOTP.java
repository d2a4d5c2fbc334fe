/*
 * Builds a six-digit code from a secret and counter: the counter's decimal text is HMAC-SHA1
 * hashed with the secret as key, and four hash bytes are reduced to digits.
 */
package tdb.otp;

public class CreateOTP {
    public static String GenerateOTP(byte[] secret, long m) {
        byte[] mac = HMACSHA1.Hash(secret, String.valueOf(m).getBytes());
        // The low nibble of the last hash byte picks offset 0 to 15, and the 0x7f mask keeps the
        // 32-bit value non-negative so the modulo below stays positive.
        int offset = mac[mac.length - 1] & 0xf;

        int binary = ((mac[offset] & 0x7f) << 24)
                | ((mac[offset + 1] & 0xff) << 16)
                | ((mac[offset + 2] & 0xff) << 8)
                | (mac[offset + 3] & 0xff);

        int DIGITS_POWER[] = { 1, 10, 100, 1000, 10000, 100000, 1000000,
                10000000, 100000000 };

        int otp = binary % DIGITS_POWER[6];

        String result = String.valueOf(otp);

        int len = result.length();

        // Pads with leading zeros, e.g. 4321 becomes "004321".
        if (len < 6) {
            for (int i = 0; i < 6 - len; i++) {
                result = "0" + result;
            }
        }

        return result;
    }
}
