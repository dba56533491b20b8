/*
 * Reads one JSON dump per listed jQuery version, keeps the properties whose names start with the
 * query prefix, and writes an HTML page showing how they changed from version to version.
 * versionEvolution turns each dump into sorted "suffix value" lines, flags which versions differ
 * from the previous present one, and builds per-version sets of whitespace-free lines. showResults
 * walks the versions in list order, writing a heading and marked-up body for each change and
 * folding runs of identical versions into one "no change" line through the static firstMissing and
 * lastMissing fields. The arrays versions, missing, changed and hts are all indexed by position in
 * jQueryVersions.
 */
package dorretia;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;
import org.sanskritlibrary.IOAssistance;

public class JSONParser {

    String json;
    /**
     * Start and end of the current run of unchanged versions. They are shared between showResults
     * and addMissing and are cleared only when addMissing writes the run out.
     */
    static String firstMissing = null;
    static String lastMissing = null;
    /**
     * Fallback root, used only when the relative JSON/ directory does not exist.
     */
    static String directory = "/Users/user/NetBeansProjects/dorreTiaServlet/web/";
    /**
     * Output directory, used when the relative Evolutions/ directory does not exist; it is not
     * checked for existence.
     */
    static String htmlDirectory = "/Users/user/Documents/Seminars/jQuery/versionDifferences/";
    
    static void versionEvolution(String name) throws Exception {
        String dirname = "JSON/";
        File dir = new File(dirname);
        if (!dir.exists()) {
            dirname = directory + "maps/complete/";
            dir = new File(dirname);
            if (!dir.exists()) {
                throw new Exception("JSON directory not found");
            }
        }
        // Parallel per-version arrays. Versions that are missing keep changed[i] false and
        // versions[i] null.
        boolean[] missing = new boolean[jQueryVersions.length];
        boolean[] changed = new boolean[jQueryVersions.length];
        String lastVersion = null;
        String lastCompressed = null;
        String[] versions = new String[jQueryVersions.length];
        for (int i = 0; i < jQueryVersions.length; i++) {
            String file = jQueryVersions[i];
            // Each version's dump is read from "<dirname><version>.txt", for example
            // "JSON/jquery-1.0.txt". A missing file or invalid JSON ends the whole run with an
            // exception.
            String text = IOAssistance.readEntireFile(String.format("%s%s.txt", dirname, file),
                    new String[]{} );
            JSONObject version = new JSONObject(text);
            ArrayList<PropInfo> propInfo = new ArrayList<PropInfo>();
            Iterator<String> en = version.keys();
            while (en.hasNext()) {
                String prop = en.next();
                if (prop.startsWith(name)) {
                    String value = version.getString(prop);
                    // For name "jQuery.expr", the key "jQuery.expr" is kept whatever its value.
                    // "jQuery.expr.filter" is kept only if its value is "function", unless the
                    // name ends with ".", in which case every prefixed key is kept.
                    if (prop.equals(name) ||
                            (value != null &&
                            (value.trim().equals("function") ||
                            name.endsWith(".")))) {
                        propInfo.add(new PropInfo(name, prop, value));
                    }
                }
            }
            if (propInfo.size() > 0) {
                // Sorting by suffix makes the text independent of key iteration order, so two
                // dumps holding the same properties compare equal.
                Collections.sort(propInfo, new Comparator<PropInfo>() {
                    @Override
                    public int compare(PropInfo pi1, PropInfo pi2) {
                        return pi1.prop.compareTo(pi2.prop);
                    }
                });
                missing[i] = false;
                StringBuilder sb = new StringBuilder();
                String delim = "";
                for (PropInfo pi : propInfo) {
                    // The query's own entry has an empty suffix. When its value is not a function
                    // it is labelled '': so the line does not start with a bare value.
                    String prop = pi.prop.length() == 0 && !pi.value.startsWith("function") ? "'':" : pi.prop;
                    sb.append(String.format("%s%s %s", delim, prop, pi.value));
                    delim = "\n";
                }
                String value = sb.toString();
                // All whitespace is removed before comparing, so reformatting alone does not count
                // as a change.
                String compressed = value.replaceAll("\\s+", "");
                if (!compressed.equals(lastCompressed)) {
                    changed[i] = true;
                    versions[i] = value;
                    lastCompressed = compressed;
                    lastVersion = value;
                } else {
                    changed[i] = false;
                    // An unchanged version reuses the last changed text, so its line set in hts
                    // matches that version's set.
                    versions[i] = lastVersion;
                }
            } else {
                // lastCompressed is not reset here, so a version that reappears after a gap with
                // the same properties still counts as unchanged.
                missing[i] = true;
                versions[i] = null;
            }

        }
        Hashtable<String, Boolean>[] hts = getHashtablesFromVersions(versions, missing);
        showResults(name, versions, hts, changed);
    }

    /**
     * Builds the HTML body and writes it into the template. Each version whose whitespace-free
     * text differs from the last one shown gets a heading and an appendBody block; the unchanged
     * versions in between are reported as a range.
     */
    static void showResults(String name, String[] versions, 
            Hashtable<String, Boolean>[] hts, boolean[] changed) throws Exception {
        // Starts empty, so the first present version always differs from it and gets a heading.
        String lastVersion = "";
        String templatePage = IOAssistance.readEntireFile("templatePageEvolution.txt", new String[]{} );
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < jQueryVersions.length; i++) {
            String version = versions[i];
            if (version == null) {
                continue;
            }
            String temp = version.replaceAll("\\s", "");
            // Each version that differs from the last one shown gets its heading and its own body.
            if (!temp.equals(lastVersion)) {
                // Any pending run is written before the heading, so "no change" sits between the
                // two versions it separates.
                addMissing(sb);
                sb.append(String.format("<b>%s (%s.js)</b><br/>\n", name, jQueryVersions[i]));
                appendBody(buffer, version, i, hts, changed);
                sb.append(buffer.toString());
                found = true;
                // The buffer is cleared for reuse by the next changed version.
                buffer.setLength(0);
                lastVersion = temp;
            } else if (firstMissing == null) {
                firstMissing = jQueryVersions[i];
            } else {
                lastMissing = jQueryVersions[i];
            }
        }
        if (found) {
            // Writes out a run of unchanged versions that reaches the end of the list.
            addMissing(sb);
        } else {
            sb.append("<p>Not found. Possible reasons. <ol><li>Not present in Watch window</li><li>Function name ends with '.'</li><li>Object name does not end in '.'</li></ol>");
        }
        // A trailing dot is dropped from the file name, so "jQuery.fn." writes jQuery.fn.html.
        String fname = name;
        if (name.endsWith(".")) {
            fname = name.substring(0, name.length()-1);
        }
        String dirname = "Evolutions/";
        File file = new File(dirname);
        if (!file.exists()) {
            dirname = htmlDirectory;
        }
        file = new File(String.format("%s%s.html", dirname, fname));
        BufferedWriter bw = IOAssistance.openWriter(file.getAbsolutePath(), new Charset[] {});
        // String.format fills the template's first two %s with the name and the body. Any other %
        // sequence in the template is also read as a format specifier.
        bw.write(String.format(templatePage, name, sb.toString()));
        bw.close();
        System.out.format("Open %s in a browser\n", file.getAbsoluteFile());

    }

    /**
     * Appends a JSON object as indented text. Each key is tried in turn as a string, then an array
     * (shown only as [Array]), then a nested object printed recursively with two more spaces of
     * indent; anything else is dropped.
     */
    static void formatObject(StringBuilder sb, String s, String indent) throws Exception {
        JSONObject obj = new JSONObject(s);
        Iterator<String> en = obj.keys();
        String delim = "{\n";
        while (en.hasNext()) {
            String prop = en.next();
            // This cascade relies on getString throwing for a value that is not a string, which
            // sends it on to the array and object tests.
            try {
                String value = obj.getString(prop);
                // Only string entries are prefixed with the indent; array and object keys are not.
                sb.append(String.format("%s%s'%s': \"%s\"", delim, indent, prop, value));
                delim = ",\n";
            } catch (Exception ex) {
                try {
                    obj.getJSONArray(prop);
                    sb.append(String.format("%s\"%s\": [Array]", delim, prop));
                    delim = ",\n";
                } catch (Exception ex2) {
                    try {
                        JSONObject object = obj.getJSONObject(prop);
                        String sobj = object.toString();
                        sb.append(String.format("%s\"%s\": ", delim, prop));
                        JSONParser.formatObject(sb, sobj, indent+"  ");
                        // The nested object ends with its own comma.
                        delim = "\n";
                    } catch (Exception ex3) {
                        System.out.format("");
                    }
                }
            }
        }
        sb.append("}");
        // A nested object (non-empty indent) closes with a comma because its parent adds no
        // delimiter after it.
        if (indent.length() != 0) {
            sb.append(",");
        }
    }

    /**
     * Writes "first - last: no change" for a run of two or more versions, or "first: no change"
     * for a run of one. It then clears both fields so the next run starts fresh; it does nothing
     * when no run is pending.
     */
    static void addMissing(StringBuilder sb) {
        if (JSONParser.firstMissing != null) {
            if (JSONParser.lastMissing != null) {
                sb.append(String.format("<b>%s - %s: no change</b>%s", JSONParser.firstMissing,
                        JSONParser.lastMissing, "<br/><br/>\n"));
            } else {
                sb.append(String.format("<b>%s: no change</b>%s", JSONParser.firstMissing,
                        "<br/><br/>\n"));
            }
            JSONParser.firstMissing = null;
            JSONParser.lastMissing = null;
        }
    }

    /**
     * Adds a <pre> block for a changed version, comparing each whitespace-free line with the
     * nearest changed versions before and after. For example, if the previous table lacks ".find
     * function", that line turns red. If the next changed version lacks a line, the line is
     * italicised and tagged with that version's name.
     */
    private static boolean appendBody(StringBuilder sb, String body, int i, 
            Hashtable<String,Boolean>[] hts, boolean[] changed) {
        if (!changed[i]) {
            return false;
        }
        // Lines are split on "\n", the same delimiter versionEvolution joined them with, so each
        // line matches one hashtable key.
        String[] lines = body.split("\n");
        sb.append("<pre>\n");
        Hashtable<String,Boolean> htPrevious = getAdjacentHashtable(i, -1, hts, changed);
        Hashtable<String,Boolean> htNext = getAdjacentHashtable(i,  1, hts, changed);
        boolean diff = false;
        for (String line : lines) {
            String compressed = line.replaceAll("\\s", "");
            String startSpan = "";
            String endSpan = "";
            String startItalics = "";
            String endItalics = "";
            if (htPrevious != null && htPrevious.get(compressed) == null) {
                diff = true;
                startSpan = "<span style='color:red'>";
                endSpan = "</span>";
            }
            if (htNext != null && htNext.get(compressed) == null) {
                diff = true;
                startItalics = "<i>";
                endItalics = String.format("</i> <b>//modified in %s</b>", JSONParser.findNextDifferentVersion(changed, i));
            }
            
            // Escaping < and > keeps function source such as "a<b" from being read as HTML inside
            // the pre block.
            line = line.replaceAll("<", "&lt;");
            line = line.replaceAll(">", "&gt;");
            // The span opens before the italics and closes after them, so both tags nest properly
            // when a line is marked both ways.
            sb.append(String.format("%s%s%s%s%s\n", startSpan, startItalics, line, endItalics, endSpan));
        }
        sb.append("</pre>\n");
        // True if any line was marked, for the first version, or when there is no neighbour to
        // compare with.
        return (diff || i == 0) || (htPrevious == null && htNext == null);
    }

    /**
     * Searches forward from i, excluding i, for the next changed flag. For changed = {T,F,T} and i
     * = 0 it returns the name at index 2 plus ".js".
     */
    static String findNextDifferentVersion(boolean[] changed, int i) {
        for (int j = i + 1; j < JSONParser.jQueryVersions.length; j++) {
            if (changed[j]) {
                return JSONParser.jQueryVersions[j] + ".js";
            }
        }
        return "No more changes";
    }

    // Returns the hashtable of the nearest changed version before (inc == -1) or after i.
    static Hashtable<String, Boolean> getAdjacentHashtable(int i,
            int inc, ArrayList<Hashtable<String, Boolean>> hts,
            ArrayList<Boolean> changed) {

        // Any inc other than -1, including 0 or 2, searches forward one step at a time. In both
        // directions the search starts next to i and never returns i itself.
        if (inc != -1) {
            while (true) {
                i++;
                if (i >= changed.size()) {
                    return null;
                }
                if (changed.get(i)) {
                    return hts.get(i);
                }
            }
        } else {
            while (--i >= 0) {
                if (changed.get(i)) {
                    return hts.get(i);
                }
            }
            return null;
        }
    }
 
    /**
     * Array counterpart of the list overload above, used by appendBody. Missing and unchanged
     * versions have changed false and are passed over, so for changed = {T,F,F,T} and i = 3 the
     * backward search returns hts[0].
     */
    static Hashtable<String, Boolean> getAdjacentHashtable(int i,
            int inc, Hashtable<String, Boolean>[] hts,
            boolean[] changed) {

        if (inc != -1) {
            while (true) {
                i++;
                if (i >= changed.length) {
                    return null;
                }
                if (changed[i]) {
                    return hts[i];
                }
            }
        } else {
            while (--i >= 0) {
                if (changed[i]) {
                    return hts[i];
                }
            }
            return null;
        }
    }
 
    /**
     * Holds raw JSON text; parse builds a fresh JSONObject from it on each call and throws if the
     * text is malformed.
     */
    JSONParser(String json) {
        this.json = json;
    }

    JSONObject parse() throws Exception {
        return new JSONObject(this.json);
    }

    /**
     * Turns each present version's text into a set of its lines with all whitespace removed, for
     * the membership tests in appendBody. A missing version gets an empty table, and versions[i]
     * must be non-null whenever missing[i] is false.
     */
    static Hashtable[] getHashtablesFromVersions(String[] versions, boolean[] missing) throws Exception {
        Hashtable[] hts = new Hashtable[jQueryVersions.length];
        boolean debug = true;
        int len = jQueryVersions.length;
        for (int i = 0; i < len; i++) {
            Hashtable<String, Boolean> ht = new Hashtable<String, Boolean>();
            hts[i] = ht;
            if (!missing[i]) {
                String version = versions[i];
                String[] lines = version.split("\n");
                for (String line : lines) {
                    ht.put(line.replaceAll("\\s", ""), Boolean.TRUE);
                }
            } else {
                if (debug) {
                    System.out.format("");
                }
            }
        }
        return hts;
    }

    /**
     * One kept property: its name with the query prefix removed, and its value as a string.
     */
    static class PropInfo {
        
        String prop;
        String value;
        
        PropInfo(String name, String prop, String value) {
            // The caller has already checked that prop starts with name. For name "jQuery.expr"
            // and prop "jQuery.expr.filter", this stores ".filter".
            this.prop = prop.substring(name.length());
            this.value = value;
        }
    }

    /**
     * The order of this list is the order in which versions are compared, each against the nearest
     * earlier entry. Each entry is both the dump's file name (without .txt) and the label shown
     * with ".js", and its length sizes every per-version array.
     */
    public static String[] jQueryVersions = new String[]{
        "jquery-1.0", "jquery-1.0.1", "jquery-1.0.2", "jquery-1.0.3",
        "jquery-1.0.4",
        "jquery-1.1a",
        "jquery-1.1b",
        "jquery-1.1", "jquery-1.1.2",
        "jquery-1.1.3a",
        "jquery-1.1.3",
        "jquery-1.1.4",
        "jquery-1.2",
        "jquery-1.2.1",
        "jquery-1.2.2b",
        "jquery-1.2.2b2",
        "jquery-1.2.2",
        "jquery-1.2.3a",
        "jquery-1.2.3b",
        "jquery-1.2.3",
        "jquery-1.2.4a",
        "jquery-1.2.4b",
        "jquery-1.2.4",
        "jquery-1.2.5",
        "jquery-1.2.6",
        "jquery-1.3b1",
        "jquery-1.3b2",
        "jquery-1.3rc1",
        "jquery-1.3rc2",
        "jquery-1.3",
        "jquery-1.3.1rc1",
        "jquery-1.3.1",
        "jquery-1.3.2",
        "jquery-1.4a1",
        "jquery-1.4a2",
        "jquery-1.4rc1",
        "jquery-1.4",
        "jquery-1.4.1",
        "jquery-1.4.2",
        "jquery-1.4.3rc1",
        "jquery-1.4.3rc2",
        "jquery-1.4.3",
        "jquery-1.4.4rc1",
        "jquery-1.4.4rc2",
        "jquery-1.4.4rc3",
        "jquery-1.4.4",
        "jquery-1.5b1",
        "jquery-1.5rc1",
        "jquery-1.5",
        "jquery-1.5.1rc1",
        "jquery-1.5.1",
        "jquery-1.5.2rc1",
        "jquery-1.5.2",
        "jquery-1.6b1",
        "jquery-1.6rc1",
        "jquery-1.6",
        "jquery-1.6.1rc1",
        "jquery-1.6.1",
        "jquery-1.6.2rc1",
        "jquery-1.6.2",
        "jquery-1.6.3rc1",
        "jquery-1.6.3",
        "jquery-1.6.4rc1",
        "jquery-1.6.4",
        "jquery-1.7b1",
        "jquery-1.7b2",
        "jquery-1.7rc1",
        "jquery-1.7rc2",
        "jquery-1.7",
        "jquery-1.7.1rc1",
        "jquery-1.7.1",
        "jquery-1.7.2b1",
        "jquery-1.7.2rc2",
        "jquery-1.7.2",
        "jquery-1.8b1",
        "jquery-1.8b2",
        "jquery-1.8rc1",
        "jquery-1.8",
        "jquery-1.8.1",
        "jquery-1.8.2",
"jquery-1.8.3", "jquery-1.9b1", "jquery-1.9rc1", "jquery-1.9",
"jquery-1.9.1", "jquery-1.10.0-beta1", "jquery-1.10.0", "jquery-1.10.1",
"jquery-1.10.2", "jquery-1.11.0-beta1", "jquery-1.11.0-beta2", "jquery-1.11.0-beta3",
"jquery-1.11.0-rc1", "jquery-1.11.1-rc2",  "jquery-1.11.1",  "jquery-1.11.2",
"jquery-1.11.3"};
    
}
