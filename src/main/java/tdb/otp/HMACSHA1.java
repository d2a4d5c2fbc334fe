package tdb.otp;

public class HMACSHA1
{
    /* Hash()
    Purpose: Defines the hash function used in HMAC-SHA1.
    key: The key used in the hashing algorithm.
    text: The text string to be hashed.
    Return value: A byte array representation of the HMAC-SHA1 digest.
    */
    public static byte[] Hash(byte[] key, byte[] text)
    {

        // Initialize pads
        byte[] ipad = new byte[64];
        byte[] opad = new byte[64];

        byte[] code = null;
        try
        {
            // Calculate inner and outer pad values
            for (int i = 0; i < key.length; i++)
            {
                ipad[i] = (byte)(key[i] ^ 0x36);
                opad[i] = (byte)(key[i] ^ 0x5c);
            }

            // For shorter keys, fill the pads with 0x36, 0x5c
            if (key.length < 64)
            {
                for (int k = key.length; k < 64; k++)
                {
                    ipad[k] = 0x36;
                    opad[k] = 0x5c;
                }
            }

            // Calculate inner hash
            byte[] innerInput = new byte[text.length + 64];

            System.arraycopy(ipad, 0, innerInput, 0, 64);
            System.arraycopy(text, 0, innerInput, 64, text.length);

            byte[] innerHash = SHA1.hash(innerInput);

            // Calculate outer hash
            byte[] outerInput = new byte[innerHash.length + 64];
            System.arraycopy(opad, 0, outerInput, 0, 64);
            System.arraycopy(innerHash, 0, outerInput, 64, innerHash.length);
            code = SHA1.hash(outerInput);

        }
        catch (Exception ex)
        {
            return null;
        }
        return code;
    }
}
