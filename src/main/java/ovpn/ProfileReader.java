package ovpn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Reads an .ovpn profile: directive lines, comments and inline blocks such as <ca>...</ca>. */
public class ProfileReader {
    private final List<String> lines = new ArrayList<>();

    public void read(Reader reader) throws IOException {
        BufferedReader r = new BufferedReader(reader);
        for (String line; (line = r.readLine()) != null; ) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#") || t.startsWith(";")) continue;
            lines.add(t);
        }
    }

    public ProfileReader toProfile() {
        return this;
    }

    public String buildConfig(Context context, boolean full) {
        return String.join("\n", lines) + "\n";
    }
}
