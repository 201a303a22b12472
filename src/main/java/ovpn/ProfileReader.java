/*
 * Splits profile text into directive lines, kept trimmed and in order, and named inline blocks
 * whose raw inner lines are kept by tag in first-seen order. buildConfig writes all directives
 * first and then, if asked, all blocks, so blocks come out after the directives rather than among
 * them.
 */
package ovpn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads an .ovpn profile: directive lines, comments and inline blocks such as <ca>...</ca>. */
public class ProfileReader {
    public final List<String> directives = new ArrayList<>();
    public final Map<String, String> blocks = new LinkedHashMap<>();

    public void read(Reader reader) throws IOException {
        BufferedReader r = new BufferedReader(reader);
        for (String line; (line = r.readLine()) != null; ) {
            String t = line.trim();
            // Blank lines and lines starting with # or ; are dropped, so they also never appear in
            // buildConfig's output.
            if (t.isEmpty() || t.startsWith("#") || t.startsWith(";")) continue;
            // A line such as <ca> opens a block; a stray closing tag such as </ca> is kept as a
            // directive.
            if (t.startsWith("<") && t.endsWith(">") && !t.startsWith("</")) {
                String name = t.substring(1, t.length() - 1);
                StringBuilder body = new StringBuilder();
                for (String inner; ; ) {
                    inner = r.readLine();
                    // Reaching the end of input inside a block fails the whole read.
                    if (inner == null) throw new IOException("unterminated <" + name + "> block");
                    // The closing tag must match the name exactly after trimming; inner lines keep
                    // their original spacing.
                    if (inner.trim().equals("</" + name + ">")) break;
                    body.append(inner).append('\n');
                }
                // A repeated block name replaces the earlier body but keeps its first position in
                // the LinkedHashMap.
                blocks.put(name, body.toString());
            } else {
                directives.add(t);
            }
        }
        // Input with nothing but comments or blank lines is rejected.
        if (directives.isEmpty() && blocks.isEmpty()) throw new IOException("empty profile");
    }

    public ProfileReader toProfile() {
        return this;
    }

    /** The profile as config text; with {@code inline} its blocks are written back in place. */
    public String buildConfig(Context context, boolean inline) {
        StringBuilder out = new StringBuilder();
        for (String d : directives) out.append(d).append('\n');
        if (inline) {
            for (Map.Entry<String, String> b : blocks.entrySet()) {
                out.append('<').append(b.getKey()).append(">\n").append(b.getValue()).append("</").append(b.getKey()).append(">\n");
            }
        }
        return out.toString();
    }
}
