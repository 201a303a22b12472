package n5;

import crypto.StringDecryptor;

/** Hands the hidden string back as it is: no decoding is done. */
public class StringDecoder {
    public static String decode(String s) {
        return StringDecryptor.decrypt(s);
    }
}
