/*
 * Reads a whole file as UTF-8 text into a public static string that any code may read or replace.
 */
package helpers;

import java.io.File;
import java.nio.file.Files;

public class FileHelper {
    public static String defaultConfig = "";

    public static void load(File file) throws java.io.IOException {
        defaultConfig = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
