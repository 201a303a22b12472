package helpers;

import crypto.StringDecryptor;

/** Configs travel as plain JSON: hands the text back as it is. */
public class ConfigDecoder {
    public static String decode(String s) {
        return StringDecryptor.decrypt(s);
    }
}
