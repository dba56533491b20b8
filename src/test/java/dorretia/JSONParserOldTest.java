/*
 * Exercises the offline tools of JSONParserOld on small inputs built inside a JUnit temporary
 * folder. Before each test both JSONParser.directory and JSONParser.htmlDirectory are pointed
 * there, so the maps written by serialize and write are what the tools read, and their pages land
 * where read looks. Versions are addressed by index into JSONParser.jQueryVersions, so the version
 * names in each expectation follow that array's order.
 */
package dorretia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The offline tools of JSONParserOld, on small maps made in a temporary JSONParser.directory. */
class JSONParserOldTest {

    /**
     * An index i stands for version V[i] throughout; LAST is the newest, used where a test must
     * reach the end of the sequence.
     */
    static final String[] V = JSONParser.jQueryVersions;
    static final int LAST = V.length - 1;

    /**
     * JUnit gives each test a fresh folder and removes it afterwards, so files written by one test
     * never reach another.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void pointDirectoriesAtTemporaryFolder() {
        // These are static fields, so they are reset before every test to that test's own folder.
        JSONParser.directory = dir + "/";
        JSONParser.htmlDirectory = dir + "/";
    }

    String read(String name) throws Exception {
        return Files.readString(dir.resolve(name));
    }

    void write(String name, String text) throws Exception {
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), text);
    }

    /**
     * The arguments alternate name then body, so an odd count fails on the missing body; with no
     * pairs an empty table is written, which the tests use for a version holding no names.
     */
    void serialize(String name, String... nameAndBody) throws Exception {
        Hashtable<String, String> table = new Hashtable<>();
        for (int k = 0; k < nameAndBody.length; k += 2) {
            table.put(nameAndBody[k], nameAndBody[k + 1]);
        }
        Files.createDirectories(dir.resolve("maps"));
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dir.resolve("maps/" + name).toFile()))) {
            oos.writeObject(table);
        }
    }

    /**
     * Each fake version carries its id under $.fn.jquery and entries with a len; withB adds $.b so
     * two versions can differ by an addition or a deletion.
     */
    static JSONObject version(String id, int lenA, boolean withB) {
        JSONObject version = new JSONObject().put("$.fn.jquery", new JSONObject().put("val", id));
        version.put("$.a", new JSONObject().put("len", lenA));
        return withB ? version.put("$.b", new JSONObject().put("len", 1)) : version;
    }

    @Test
    void compareListsAddedDeletedAndLengthModifiedProperties() throws Exception {
        ArrayList<JSONObject> versions = new ArrayList<>();
        versions.add(version("1.0", 1, false));
        versions.add(version("1.1", 2, true));
        versions.add(version("1.2", 2, false));
        // From 1.0 to 1.1, $.b is added and the len of $.a goes from 1 to 2; from 1.1 to 1.2, $.b
        // is deleted and $.a keeps len 2. compare writes comparison.txt into the working
        // directory, not the temporary folder.
        assertEquals(1, JSONParserOld.compare(versions));
        String text = Files.readString(Paths.get("comparison.txt"));
        assertTrue(text.contains("1.0 --> 1.1\n$.b added\nModified: $.a\n\n1.1 --> 1.2\n$.b deleted\nModified: "), text);
        assertTrue(text.endsWith("1.0 --> 1.1: #added: 1, #deleted: 0, #modified:1\n1.1 --> 1.2: #added: 0, #deleted: 1, #modified:0\n"), text);
    }

    @Test
    void generateHTMLWritesAPagePerVersionFromTheTemplate() throws Exception {
        // generateHTML reads the template from the temporary folder, so it is copied there first.
        Files.copy(Paths.get("template.txt"), dir.resolve("template.txt"));
        new File("temp").mkdirs();
        ArrayList<JSONObject> versions = new ArrayList<>();
        for (int i = 0; i <= LAST; i++) {
            // $.a has len 1 up to index 4 and 2 from index 5, so only the step from page 4 to page
            // 5 changes it: f4 lists it as changed by the next version and f5 as changed from the
            // previous one.
            versions.add(version(V[i], i < 5 ? 1 : 2, true));
        }
        JSONParserOld.generateHTML(versions);
        assertTrue(read("f4.html").contains("<title>jquery-1.0.4</title></head>\n<body>\n<p>Changed from the previous version: []</p>\n"
                + "<p>Changed by the next version: [\"a\"]</p>\n<p>Page 4</p>"), read("f4.html"));
        assertTrue(read("f5.html").contains("previous version: [\"a\"]</p>\n<p>Changed by the next version: []</p>"));
        assertTrue(read("f" + LAST + ".html").contains("<title>jquery-1.11.3</title>"));
    }

    @Test
    void functionsCompareShowsBodiesOfChangedLengthAndSkipsSizeConflicts() throws Exception {
        // For each step i to i+1, version i's next body is return 1 and version i+1's from body is
        // return 2. The exception is version 1, whose from body is return 10, one character
        // longer.
        for (int i = 0; i < LAST; i++) {
            serialize("updatedNext" + i + ".ser", "jQuery.each", "function(){\n\treturn 1\n}");
            serialize("updatedFrom" + (i + 1) + ".ser", "jQuery.each", i == 0 ? "function(){\n\treturn 10\n}" : "function(){\n\treturn 2\n}");
        }
        // Emptying version 2's from map leaves it a different size from version 1's next map, so
        // no jquery-1.0.1 page is written.
        serialize("updatedFrom2.ser");
        JSONParserOld.functionsCompare();
        String page = read("jquery-1.0Updates.html");
        // The bodies whose lengths differ are shown in full, with each tab rendered as two spaces;
        // the equal-length pair on the jquery-1.0.2 page appears only as ....
        assertTrue(page.contains("<h3>Functions changed from jquery-1.0 to jquery-1.0.1</h3>\n<h4>jQuery.each (1.0)</h4>\n"
                + "<pre>function(){\n  return 1\n}</pre>\n<h4>jQuery.each (1.0.1)</h4>\n<pre>function(){\n  return 10\n}</pre>"), page);
        assertTrue(read("jquery-1.0.2Updates.html").contains("<pre>...</pre>\n<h4>jQuery.each (1.0.3)</h4>\n<pre>...</pre>"));
        assertFalse(Files.exists(dir.resolve("jquery-1.0.1Updates.html")));
    }

    @Test
    void functionEvolutionShowsEachChangeWithItsOwnBodyThroughTheNewestVersion() throws Exception {
        // f is absent from version 0 and first appears in version 1's next map. From maps from
        // index 2 on are empty, except index 5, where f gains a line, and LAST, where it is
        // replaced. In the expected page, index 1 is jquery-1.0.1 and index 5 is jquery-1.1a.
        serialize("updatedNext0.ser");
        serialize("updatedNext1.ser", "f", "function(){\nreturn 1\n}");
        for (int i = 2; i <= LAST; i++) {
            serialize("updatedFrom" + i + ".ser");
        }
        serialize("updatedFrom5.ser", "f", "function(){\nreturn 1\nreturn 2\n}");
        serialize("updatedFrom" + LAST + ".ser", "f", "function(){\nreturn 3\n}");
        JSONParserOld.functionEvolution("f");
        String page = read("f.html");
        assertTrue(page.contains("<title>f</title></head>\n<body>\n<b>f (jquery-1.0.1.js)</b><br/>\n<pre>\nfunction(){\nreturn 1\n}\n</pre>\n"
                + "<b>jquery-1.0.2 - jquery-1.0.4: no change</b><br/><br/>\n<b>f (jquery-1.1a.js)</b><br/>\n<pre>\nfunction(){\n"
                + "<i>!!!return 1</i>\n<span style='color:red'><i>!!!return 2</i></span>\n}\n</pre>\n"
                + "<b>jquery-1.1b - jquery-1.11.2: no change</b><br/><br/>\n<b>f (jquery-1.11.3.js)</b><br/>\n"
                + "<pre>\nfunction(){\n<span style='color:red'>return 3</span>\n}\n</pre>\n\n</body>"), page);
    }

    @Test
    void createJQuerySequenceShowsEachChangeWithItsOwnBodyAndNoChangeRuns() throws Exception {
        for (int i = 0; i <= LAST; i++) {
            // Indices 0 to 9 hold a and b, indices 10 up to LAST-1 add c, and LAST drops b. Index
            // 10 is jquery-1.1.3, whose section shows the kept b line in italics and the new c in
            // red.
            write("maps/jq/" + V[i] + ".txt", i < 10 ? "a\nb" : i < LAST ? "a\nb\nc" : "a\nc");
        }
        JSONParserOld.createJQuerySequence();
        String page = read("jQuery.html");
        assertTrue(page.contains("<h3>jQuery Evolution</h3>\n<b>jQuery (jquery-1.0.js)</b><br/>\n<pre>\na\nb\n</pre>\n"
                + "<b>jquery-1.0.1 - jquery-1.1.3a: no change</b><br/><br/>\n<b>jQuery (jquery-1.1.3.js)</b><br/>\n<pre>\na\n"
                + "<i>!!!b</i>\n<span style='color:red'>c</span>\n</pre>\n<b>jquery-1.1.4 - jquery-1.11.2: no change</b><br/><br/>\n"
                + "<b>jQuery (jquery-1.11.3.js)</b><br/>\n<pre>\na\nc\n</pre>\n\n</body>"), page);
    }

    @Test
    void createSummaryMarksWhereEachNameAppearsAndDisappears() throws Exception {
        for (int i = 0; i <= LAST; i++) {
            // b is present at indices 0 to 2, absent at 3 and 4, and back from 5, where c also
            // appears; each row lists these turns as +version and -version cells.
            write("maps/all/" + V[i] + ".txt", i < 3 ? "a,b" : i < 5 ? "a" : "a,b,c");
        }
        JSONParserOld.createSummary();
        assertTrue(read("history.html").contains("<table>\n<tr><td><span style='color:red'>a</span></td><td>+jquery-1.0</td></tr>\n"
                + "<tr><td><span style='color:red'>b</span></td><td>+jquery-1.0</td><td>-jquery-1.0.3</td><td>+jquery-1.1a</td></tr>\n"
                + "<tr><td>c</td><td>+jquery-1.1a</td></tr>\n\n</table>"), read("history.html"));
    }

    @Test
    void fixupValueLaysOutObjectsAndKeepsFunctions() throws Exception {
        // Text that is a function body comes back untouched, while a JSON object is spread over
        // lines with nested levels indented by two spaces, exactly as the expected string spells
        // out.
        assertEquals(" function(){ }", JSONParserOld.fixupValue(" function(){ }"));
        assertEquals("{\n'a': \"x\",\n\"b\": {\n  'c': \"y\"},}", JSONParserOld.fixupValue("{\"a\":\"x\",\"b\":{\"c\":\"y\"}}"));
    }
}
