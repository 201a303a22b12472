package crypto;

/** Hands the hidden string back as it is: no decoding is done. */
public class StringDecryptor {
    public static String decrypt(String s) {
        return s;
    }
}
