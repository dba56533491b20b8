/*
 * Produces comparison reports and HTML pages describing how jQuery versions differ, working from
 * JSON property dumps, serialized per-version tables of function bodies, and per-version source
 * and name-list files under JSONParser.directory. Several passes work in pairs: compare and
 * generateHTML walk adjacent entries of a version list, while functionsCompare, functionEvolution
 * and createJQuerySequence index files by position in JSONParser.jQueryVersions. The last two
 * share a pattern: getHashtables or getHashtablesFromObjects build parallel per-version lists of
 * line tables and changed flags, and appendBody renders each changed version against its
 * neighbours. Both also record runs of unchanged versions in JSONParser.firstMissing and
 * lastMissing, and rely on JSONParser.addMissing to emit them.
 */
package dorretia;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;
import org.sanskritlibrary.IOAssistance;

/**
 * All members are static helpers, and every list they take or build is indexed in step with
 * JSONParser.jQueryVersions.
 */
public class JSONParserOld {

    /**
     * Not used: functionEvolution and createJQuerySequence keep their run of unchanged versions in
     * JSONParser.firstMissing and lastMissing, which JSONParser.addMissing consumes.
     */
    static String firstMissing = null;
    static String lastMissing = null;

    /**
     * Dumps the deltas from one
     * version to another
     * @param versions
     * @return
     * @throws Exception
     */
    static int compare(ArrayList<JSONObject> versions) throws Exception {
        // These counters are reset for each adjacent pair, so after the loop they hold only the
        // counts for the last pair compared.
        int addedProperties = 0;
        int deletedProperties = 0;
        int modifiedProperties = 0;
        StringBuilder summary = new StringBuilder();
        // The single report file gets a detail block per pair, and the per-pair summary lines are
        // appended after all detail blocks.
        BufferedWriter bw = IOAssistance.openWriter("comparison.txt", new Charset[0]);
        // With n = size - 1, the loop visits pairs (0,1), (1,2) and so on. An empty or one-element
        // list writes only an empty summary and returns 0.
        int n = versions.size() - 1;
        for (int i = 0; i < n; i++) {
            addedProperties = 0;
            deletedProperties = 0;
            modifiedProperties = 0;
            JSONObject oldVersion = versions.get(i);
            String oldID = oldVersion.getJSONObject("$.fn.jquery").getString("val");
            JSONObject newVersion = versions.get(i + 1);
            String newID = newVersion.getJSONObject("$.fn.jquery").getString("val");
            bw.write(String.format("\n\n%s --> %s\n", oldID, newID));
            summary.append(String.format("%s --> %s: ", oldID, newID));
            // A key counts as added when looking it up in the older version throws, since
            // org.json's get throws for a missing key.
            Iterator<String> it = newVersion.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    oldVersion.get(key);
                } catch (Exception ex) {
                    addedProperties++;
                    bw.write(String.format("%s added\n", key));
                }
            }
            // This is the mirror pass: keys of the older version that the newer one lacks are
            // counted as deleted.
            it = oldVersion.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    newVersion.get(key);
                } catch (Exception ex) {
                    deletedProperties++;
                    bw.write(String.format("%s deleted\n", key));
                }
            }
            StringBuilder sb = new StringBuilder("Modified: ");
            String delim = "";
            // A property counts as modified only when both values are JSON objects and their "len"
            // integers differ. For example, len 12 before and 15 after is listed, while equal
            // lengths with different content are not.
            it = oldVersion.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    // A value that is not a JSONObject throws ClassCastException here, and a
                    // missing "len" also throws. The catch below silently skips both.
                    JSONObject objOld = (JSONObject) oldVersion.get(key);
                    JSONObject objNew = (JSONObject) newVersion.get(key);
                    int lenOld = objOld.getInt("len");
                    int lenNew = objNew.getInt("len");
                    if (lenOld != lenNew) {
                        modifiedProperties++;
                        sb.append(String.format("%s%s", delim, key));
                        delim = ", ";
                    }
                } catch (Exception ex) {
                    // values that are not objects, or keys missing in the new version, are skipped
                }
            }
            bw.write(sb.toString());
            summary.append(String.format("#added: %d, #deleted: %d, #modified:%d\n", addedProperties, deletedProperties, modifiedProperties));
        }
        bw.write(summary.toString());
        bw.close();
        // The result is the added plus deleted counts of the final pair only; modified properties
        // are not included.
        return deletedProperties + addedProperties;
    }

    /**
     * Creates one HTML page per version listing the properties modified
     * from the previous version and by the next one.
     * @param versions
     * @throws Exception
     */
    static void generateHTML(ArrayList<JSONObject> versions) throws Exception {
        // The template is used with String.format, receiving the version name, the two quoted
        // lists and the page index, in that order.
        String template = IOAssistance.readEntireFile(JSONParser.directory + "template.txt", new String[0]);
        // Page names and titles come from JSONParser.jQueryVersions by index, so the input must
        // have exactly one entry per known version.
        if (versions.size() != JSONParser.jQueryVersions.length) {
            System.out.println("length mismatch");
            return;
        }
        int n = versions.size() - 1;
        for (int i = 0; i < n; i++) {
            JSONObject oldVersion = versions.get(i);
            JSONObject newVersion = versions.get(i + 1);
            ArrayList<String> modifications = new ArrayList<>();
            // This names the pair file, so pair (2,3) becomes temp/f2.3.obj. The second loop
            // rebuilds the same names to read the lists back.
            String filename = String.format("f%d.%d", i, i + 1);
            Iterator<String> it = oldVersion.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    JSONObject objOld = (JSONObject) oldVersion.get(key);
                    JSONObject objNew = (JSONObject) newVersion.get(key);
                    int lenOld = objOld.getInt("len");
                    int lenNew = objNew.getInt("len");
                    if (lenOld != lenNew) {
                        // The first two characters of the key are dropped, so "$.fn.jquery" would
                        // be stored as "fn.jquery".
                        modifications.add(key.substring(2));
                    }
                } catch (Exception ex) {
                }
            }
            // Each pair's list is serialized to the temp directory, which must already exist. The
            // page loop below depends on every pair file having been written first.
            FileOutputStream fos = new FileOutputStream(String.format("temp/%s.obj", filename));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(modifications);
            oos.close();
        }
        // There is one page per version, one more than the number of pairs. Page i reads pair
        // (i-1,i) for its "from previous" list and pair (i,i+1) for its "by next" list.
        n = versions.size();
        for (int i = 0; i < n; i++) {

            String fromPrevious;
            String byNext;

            // The first version has no predecessor, so its "from previous" list stays empty.
            if (i != 0) {
                String filename = String.format("temp/f%d.%d.obj", i - 1, i);
                FileInputStream fis = new FileInputStream(filename);
                ObjectInputStream ois = new ObjectInputStream(fis);
                @SuppressWarnings(value = "unchecked")
                ArrayList<String> filenames = (ArrayList<String>) ois.readObject();
                ois.close();
                fromPrevious = buildArray(filenames);
            } else {
                fromPrevious = "";
            }
            // The last version has no successor, so its "by next" list stays empty.
            if (i != n - 1) {
                String filename = String.format("temp/f%d.%d.obj", i, i + 1);
                FileInputStream fis = new FileInputStream(filename);
                ObjectInputStream ois = new ObjectInputStream(fis);
                @SuppressWarnings(value = "unchecked")
                ArrayList<String> filenames = (ArrayList<String>) ois.readObject();
                ois.close();
                byNext = buildArray(filenames);
            } else {
                byNext = "";
            }
            BufferedWriter bw = IOAssistance.openWriter(String.format(JSONParser.directory + "f%d.html", i), new Charset[0]);
            // The trailing index i lets the template refer to this page's own number.
            bw.write(String.format(template, JSONParser.jQueryVersions[i], fromPrevious, byNext, i));
            bw.close();
        }
    }

    /**
     * Used when building the HTML pages from the bulk comparison results
     * @param parts
     * @return
     */
    static String buildArray(ArrayList<String> parts) {
        // This builds a comma-and-newline separated list of double-quoted strings, for example
        // ["a","b"] becomes "a",\n"b". An empty list yields "". The strings are not escaped, so a
        // quote inside a name is copied through as is.
        StringBuilder sb = new StringBuilder();
        String delim = "";
        for (String s : parts) {
            sb.append(String.format("%s\"%s\"", delim, s));
            delim = ",\n";
        }
        return sb.toString();
    }

    /**
     * Detect the functions whose bodies were changed in an update
     * @throws Exception
     */
    static void functionsCompare() throws Exception {
        // For pair i, the code reads the bodies recorded as changed going forward from version i
        // (updatedNext i) and as changed coming into version i+1 (updatedFrom i+1).
        String dir = JSONParser.directory + "maps/";
        String templatePage = IOAssistance.readEntireFile("templatePage.txt", new String[0]);
        String templateFunction = IOAssistance.readEntireFile("templateFunction.txt", new String[0]);
        StringBuilder sb = new StringBuilder();
        ObjectInputStream ois;
        FileInputStream fis;
        // Only adjacent pairs are processed, so the last version never gets an Updates page of its
        // own.
        for (int i = 0; i < JSONParser.jQueryVersions.length - 1; i++) {
            sb.setLength(0);
            // Each .ser file must hold a serialized Hashtable mapping function names to body text.
            // The cast is unchecked, so a different content type only fails later, when values are
            // used.
            fis = new FileInputStream(String.format("%supdatedNext%d.ser", dir, i));
            ois = new ObjectInputStream(fis);
            Hashtable<String, String> before = (Hashtable<String, String>) ois.readObject();
            ois.close();

            fis = new FileInputStream(String.format("%supdatedFrom%d.ser", dir, i + 1));
            ois = new ObjectInputStream(fis);
            Hashtable<String, String> after = (Hashtable<String, String>) ois.readObject();
            ois.close();
            // Equal sizes are the only consistency check before the tables are read in step. If
            // the sizes differ, the pair gets a console message and no page.
            boolean same = before.size() == after.size();
            if (!same) {
                System.out.format("%s-->%s: size conflict\n", JSONParser.jQueryVersions[i], JSONParser.jQueryVersions[i + 1]);
            } else {
                Enumeration<String> en = before.keys();
                while (en.hasMoreElements()) {
                    String name = en.nextElement();
                    String beforeValue = before.get(name);
                    String afterValue = after.get(name);
                    String data;
                    // Bodies are shown in full only when their lengths differ, with tabs widened
                    // to two spaces. Equal-length bodies appear as "..." even if their characters
                    // differ.
                    if (beforeValue.length() != afterValue.length()) {
                        // The version strings lose their first seven characters here, so the rows
                        // carry only the remainder of each version name.
                        data = String.format(templateFunction, name, JSONParser.jQueryVersions[i].substring(7), beforeValue.replaceAll("\t", "  "),
                                name, JSONParser.jQueryVersions[i + 1].substring(7), afterValue.replaceAll("\t", "  "));
                    } else {
                        data = String.format(templateFunction, name, JSONParser.jQueryVersions[i].substring(7), "...", name, JSONParser.jQueryVersions[i + 1].substring(7), "...");
                    }
                    sb.append(data);
                }
                // The page is named after the older version of the pair and written under
                // JSONParser.htmlDirectory.
                BufferedWriter bw = IOAssistance.openWriter(String.format("%s%sUpdates.html", JSONParser.htmlDirectory, JSONParser.jQueryVersions[i]), new Charset[0]);
                bw.write(String.format(templatePage, JSONParser.jQueryVersions[i], JSONParser.jQueryVersions[i + 1], sb.toString()));
                bw.close();
            }
        }
    }

    /**
     * tracing the changes to a function's body through jQuery development
     * @param name
     * @throws Exception
     */
    static void functionEvolution(String name) throws Exception {
        // Starting from "" means the first defined body always counts as a change, unless it is
        // entirely whitespace.
        String lastFunctionBody = "";
        String dir = JSONParser.directory + "maps/";
        String templatePage = IOAssistance.readEntireFile("templatePageEvolution.txt", new String[0]);
        StringBuilder sb = new StringBuilder();
        ArrayList<String> functionBodies = new ArrayList<>();
        ArrayList<Boolean> changed = new ArrayList<>();
        // This fills functionBodies and changed with one entry per version, so index i below lines
        // up with jQueryVersions[i].
        ArrayList<Hashtable<String, Boolean>> hts = getHashtablesFromObjects(dir, name, functionBodies, changed);
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < JSONParser.jQueryVersions.length; i++) {
            String functionBody = functionBodies.get(i);
            // Versions before the function first appears hold null. They are skipped without
            // touching the run of unchanged versions.
            if (functionBody != null) {
                // Bodies are compared with all whitespace removed, so reindentation or
                // reformatting alone does not count as a new version.
                String temp = functionBody.replaceAll("\\s", "");
                if (!temp.equals(lastFunctionBody)) {
                    // Before showing a changed body, the pending run of unchanged versions is
                    // written out so the page stays in version order.
                    JSONParser.addMissing(sb);
                    sb.append(String.format("<b>%s (%s.js)</b><br/>\n", name, JSONParser.jQueryVersions[i]));

                    appendBody(buffer, functionBody, i, hts, changed);
                    sb.append(buffer.toString());
                    buffer.setLength(0);
                    lastFunctionBody = temp;
                } else if (JSONParser.firstMissing == null) {
                    JSONParser.firstMissing = JSONParser.jQueryVersions[i];
                } else {
                    JSONParser.lastMissing = JSONParser.jQueryVersions[i];
                }
            }
        }
        JSONParser.addMissing(sb);
        BufferedWriter bw = IOAssistance.openWriter(String.format("%s%s.html", JSONParser.htmlDirectory, name), new Charset[0]);
        bw.write(String.format(templatePage, name, sb.toString()));
        bw.close();
    }

    /**
     * retrieve the hash tables associated with each of the jQuery versions
     * @param dir
     * @param name
     * @param functionBodies
     * @param changed
     * @return
     * @throws Exception
     */
    static ArrayList<Hashtable<String, Boolean>> getHashtablesFromObjects(String dir, String name, ArrayList<String> functionBodies, ArrayList<Boolean> changed) throws Exception {
        // Three lists grow in step, one entry per version: the line table, the body (through
        // functionBodies) and the changed flag. This lets callers index them all by version
        // position.
        ArrayList<Hashtable<String, Boolean>> hts = new ArrayList<>();
        boolean firstFound = false;
        Hashtable<String, Boolean> ht;
        Hashtable<String, Boolean> htlast = null;
        String lastBody = null;
        String jsLast = null;
        ObjectInputStream ois;
        FileInputStream fis;
        int len = JSONParser.jQueryVersions.length;
        for (int i = 0; i < len; i++) {
            String functionBody = null;
            // Until the function is first seen, each version is looked up in its updatedNext
            // table. After that, updatedFrom tables are used.
            if (!firstFound) {
                fis = new FileInputStream(String.format("%supdatedNext%d.ser", dir, i));
                ois = new ObjectInputStream(fis);
                Hashtable<String, String> before = (Hashtable<String, String>) ois.readObject();
                ois.close();

                // The first version whose updatedNext table holds the name becomes the starting
                // point. Its body and table begin the history.
                functionBody = before.get(name);
                if (functionBody != null) {
                    changed.add(true);
                    System.out.format("*%s is first\n", JSONParser.jQueryVersions[i]);
                    firstFound = true;
                    functionBodies.add(functionBody);
                    lastBody = functionBody;
                    ht = new Hashtable<>();
                    // A "!!!" plus version key is stored beside the stripped lines, so getVersion
                    // can later tell which version a shared table came from.
                    ht.put(String.format("!!!%s", JSONParser.jQueryVersions[i]), true);
                    htlast = ht;
                    jsLast = JSONParser.jQueryVersions[i];
                    hts.add(ht);
                    String[] lines = functionBody.split("\n");
                    for (String line : lines) {
                        ht.put(line.replaceAll("\\s", ""), true);
                    }

                } else {
                    // Versions before the first appearance get null body and table placeholders
                    // with changed = false. This keeps the lists aligned with jQueryVersions.
                    System.out.format("%s doesn't exist yet.\n", JSONParser.jQueryVersions[i]);
                    changed.add(false);
                    hts.add(null);          // place holder for ht
                    functionBodies.add(null);
                    lastBody = null;
                }
            } else {
                // functionBody is reset to null at the top of each pass, so this branch always
                // loads the updatedFrom table for version i.
                if (functionBody == null) {
                    fis = new FileInputStream(String.format("%supdatedFrom%d.ser", dir, i));
                    ois = new ObjectInputStream(fis);
                    Hashtable<String, String> after = (Hashtable<String, String>) ois.readObject();
                    functionBody = after.get(name);
                    ois.close();
                }
                if (functionBody != null) {
                    changed.add(true);
                    System.out.format("*%s found\n", JSONParser.jQueryVersions[i]);
                    functionBodies.add(functionBody);
                    lastBody = functionBody;
                    String[] lines = functionBody.split("\n");
                    ht = new Hashtable<>();
                    ht.put(String.format("!!!%s", JSONParser.jQueryVersions[i]), true);
                    htlast = ht;
                    jsLast = JSONParser.jQueryVersions[i];
                    hts.add(ht);
                    for (String line : lines) {
                        ht.put(line.replaceAll("\\s", ""), true);
                    }
                } else {
                    // If the name is absent from updatedFrom, the version is treated as unchanged.
                    // It reuses the previous body and the same table object, so consecutive
                    // unchanged versions share one table.
                    changed.add(false);
                    System.out.format("%s same as %s\n", JSONParser.jQueryVersions[i], jsLast);
                    functionBodies.add(lastBody);
                    hts.add(htlast);
                }
            }
        }
        return hts;
    }

    /**
     * Displays the entire sequence of jQuery source code with indications
     * of what has changed.
     * @throws Exception
     */
    public static void createJQuerySequence() throws Exception {
        // The source text of every version is laid out in order, and each text that differs from
        // the last one shown is rendered with line-level markings.
        StringBuilder sb = new StringBuilder();
        sb.append("<h3>jQuery Evolution</h3>\n");
        // This acts as the "nothing shown yet" state. Any version whose source is not empty after
        // stripping whitespace differs from it.
        String lastCompress = "";
        String template = IOAssistance.readEntireFile("templatejq.txt", new String[0]);

        ArrayList<Boolean> changed = new ArrayList<>();
        ArrayList<Hashtable<String, Boolean>> hts = getHashtables(changed);
        int len = JSONParser.jQueryVersions.length;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String fn = JSONParser.jQueryVersions[i];
            String body = IOAssistance.readEntireFile(String.format("%smaps/jq/%s.txt", JSONParser.directory, fn), new String[0]);
            String compress = body.replaceAll("\\s", "");
            // Comparing whole files with whitespace removed means versions that differ only in
            // layout are folded into the unchanged run.
            if (!compress.equals(lastCompress)) {
                JSONParser.addMissing(sb);
                sb.append(String.format("<b>jQuery (%s.js)</b><br/>\n", fn));
                appendBody(buffer, body, i, hts, changed);
                sb.append(buffer.toString());
                buffer.setLength(0);
                lastCompress = compress;
            } else if (JSONParser.firstMissing == null) {
                JSONParser.firstMissing = JSONParser.jQueryVersions[i];
            } else {
                JSONParser.lastMissing = JSONParser.jQueryVersions[i];
            }
        }
        JSONParser.addMissing(sb);
        BufferedWriter bw = IOAssistance.openWriter(JSONParser.htmlDirectory + "jQuery.html", new Charset[0]);
        bw.write(String.format(template, sb.toString()));
        bw.close();
    }

    // Renders the body as HTML, marking lines missing from the previous version in red
    // and lines missing from the next version in italics; returns whether any line was marked.
    private static boolean appendBody(StringBuilder sb, String body, int i, ArrayList<Hashtable<String, Boolean>> hts, ArrayList<Boolean> changed) {
        // Versions flagged as unchanged produce no output at all. This matters when the caller's
        // notion of a change differs from the one used to build changed.
        if (!changed.get(i)) {
            return false;
        }
        String[] lines = body.split("\n");
        sb.append("<pre>\n");
        // The tables of the neighbouring versions in each direction (-1 and +1) are looked up
        // through JSONParser.getAdjacentHashtable. A null table disables that side's marking.
        Hashtable<String, Boolean> htPrevious = JSONParser.getAdjacentHashtable(i, -1, hts, changed);
        Hashtable<String, Boolean> htNext = JSONParser.getAdjacentHashtable(i, 1, hts, changed);
        boolean diff = false;
        for (String line : lines) {
            String compressed = line.replaceAll("\\s", "");
            String startSpan = "";
            String endSpan = "";
            String startItalics = "";
            String endItalics = "";
            // Lines are matched after stripping whitespace, so "var x = 1;" and "var x=1;" both
            // match the key "varx=1;" and are not marked.
            if (htPrevious != null && htPrevious.get(compressed) == null) {
                diff = true;
                startSpan = "<span style='color:red'>";
                endSpan = "</span>";
            }
            // A line absent from the next version is italicised with a "!!!" prefix, nested inside
            // any red span, so it can be both red and italic.
            if (htNext != null && htNext.get(compressed) == null) {
                diff = true;
                startItalics = "<i>!!!";
                endItalics = "</i>";
            }
            // Angle brackets are escaped so source lines are not read as markup inside the pre
            // block.
            line = line.replaceAll("<", "&lt;");
            line = line.replaceAll(">", "&gt;");
            sb.append(String.format("%s%s%s%s%s\n", startSpan, startItalics, line, endItalics, endSpan));
        }
        sb.append("</pre>\n");
        return diff;
    }

    // Builds, per jQuery version, a table of its whitespace-stripped source lines;
    // unchanged versions share the previous table.
    static ArrayList<Hashtable<String, Boolean>> getHashtables(ArrayList<Boolean> changed) throws Exception {
        // There is one entry per entry of JSONParser.jQueryVersions, read from
        // maps/jq/<version>.txt, with changed filled in step.
        ArrayList<Hashtable<String, Boolean>> hts = new ArrayList<>();
        // Starting from "" means a first file that is empty after stripping is marked unchanged,
        // and a null table is added for it.
        String lastbody = "";
        Hashtable<String, Boolean> lastht = null;
        for (String fn : JSONParser.jQueryVersions) {
            String body = IOAssistance.readEntireFile(String.format("%smaps/jq/%s.txt", JSONParser.directory, fn), new String[0]);
            String compressed = body.replaceAll("\\s", "");
            // Each table holds a version's whitespace-stripped lines as keys, which appendBody
            // uses to test a line's presence in a neighbouring version.
            if (!compressed.equals(lastbody)) {
                String[] lines = body.split("\n");
                Hashtable<String, Boolean> ht = new Hashtable<>();
                lastht = ht;
                hts.add(ht);
                changed.add(true);
                for (String line : lines) {
                    String compressLine = line.replaceAll("\\s", "");
                    ht.put(compressLine, true);
                }
                lastbody = compressed;
            } else {
                changed.add(false);
                hts.add(lastht);
            }
        }
        return hts;
    }

    /**
     * Gathers up all the functions seen over the jQuery development arc
     * and writes the history.html file
     * @throws Exception
     */
    static void createSummary() throws Exception {
        String dir = JSONParser.directory + "maps/all/";
        // Each function name maps to a flag array with one slot per version. Slot i is true when
        // the name appears in that version's comma-separated list.
        Hashtable<String, boolean[]> h = new Hashtable<>();
        int len = JSONParser.jQueryVersions.length;
        for (int i = 0; i < len; i++) {
            String version = JSONParser.jQueryVersions[i];
            String text = IOAssistance.readEntireFile(dir + version + ".txt", new String[0]);
            String[] names = text.split(",");
            for (String name : names) {
                boolean[] present = h.get(name);
                // A name's array is created the first time it is seen, so later versions only set
                // their own slot.
                if (present == null) {
                    present = new boolean[len];
                    h.put(name, present);
                }
                present[i] = true;
            }
        }
        ArrayList<String> keys = new ArrayList<>();
        Enumeration<String> en = h.keys();
        while (en.hasMoreElements()) {
            keys.add(en.nextElement());
        }
        Collections.sort(keys);
        BufferedWriter bw = IOAssistance.openWriter(JSONParser.directory + "history.html", new Charset[0]);
        String template = IOAssistance.readEntireFile("templateHistory.txt", new String[0]);

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            boolean[] present = h.get(key);
            // Names present in the very first version are shown in red.
            if (present[0]) {
                sb.append(String.format("<tr><td><span style='color:red'>%s</span></td>", key));
            } else {
                sb.append(String.format("<tr><td>%s</td>", key));
            }
            // The loop emits only transitions. It looks for the next version whose presence equals
            // the expected state, then flips the expected state. For example, the flags
            // [F,T,T,F,T] yield +v1, -v3 and +v4.
            boolean introduced = true;
            for (int i = 0; i < len; i++) {
                if (present[i] == introduced) {
                    if (introduced) {
                        sb.append(String.format("<td>+%s</td>", JSONParser.jQueryVersions[i]));
                    } else {
                        sb.append(String.format("<td>-%s</td>", JSONParser.jQueryVersions[i]));
                    }
                    introduced = !introduced;
                }
            }
            sb.append("</tr>\n");
        }
        bw.write(String.format(template, sb.toString()));
        bw.close();
    }

    /**
     * fixup the legibility of values within an object
     * @param s
     * @return
     * @throws Exception
     */
    static String fixupValue(String s) throws Exception {
        // Text that starts with "function" after trimming is returned unchanged. Any other text is
        // reformatted by JSONParser.formatObject with an empty starting indent.
        if (s.trim().startsWith("function")) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        JSONParser.formatObject(sb, s, "");
        return sb.toString();
    }

    /**
     * Returns the version stored under the "!!!" marker key, or null if none.
     * @param h
     * @return
     */
    static String getVersion(Hashtable<String, Boolean> h) {
        // Hashtable enumeration order is unspecified, so if a table held several "!!!" keys, which
        // one is returned would not be predictable. The tables built here each hold one.
        Enumeration<String> en = h.keys();
        while (en.hasMoreElements()) {
            String key = en.nextElement();
            if (key.startsWith("!!!")) {
                return key.substring(3);
            }
        }
        return null;
    }

}
