/*
 * Drives DorreTia.main end to end as a command-line program, capturing what it prints and reading
 * the HTML page it writes under Evolutions/. run swaps System.out for an in-memory stream and
 * restores it afterwards. page deletes any earlier page, checks the printed "Open ... in a
 * browser" line and only then reads the file. The tests then match exact slices of that page.
 */
package dorretia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Runs the evolution command on the sample maps in JSON/ and reads the page it writes. */
class DorreTiaTest {

    /**
     * The old stream is kept and put back in finally, so a main that throws still leaves later
     * tests printing to the console. Encoding and decoding both use UTF-8, so the captured text
     * reads back as it was written.
     */
    static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            DorreTia.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    /**
     * The page name is passed apart from the argument because a trailing dot, as in jQuery.expr.,
     * still writes jQuery.expr.html. Deleting first stops a file left by an earlier run from
     * passing the read.
     */
    static String page(String name, String fileName) throws Exception {
        File file = new File("Evolutions/" + fileName + ".html");
        file.delete();
        assertEquals(String.format("Open %s in a browser\n", file.getAbsoluteFile()), run(name));
        return Files.readString(file.toPath());
    }

    @Test
    void firstAppearanceWithNoMarkedLineGetsItsOwnBodyThenOneNoChangeLine() throws Exception {
        // jquery-1.0.3 is the first section and has no red line, followed by a no-change run from
        // 1.0.4 to 1.1b. In the 1.1 body the new find:{} line is red, and a line changed later is
        // shown in italics with the version that modified it.
        String page = page("jQuery.expr", "jQuery.expr");
        assertTrue(page.contains("<title>jQuery.expr</title>"), page);
        assertTrue(page.contains("<b>jQuery.expr (jquery-1.0.3.js)</b><br/>\n<pre>\n'': {\nfilter:{},\n}\n.filter function\n</pre>\n"
                + "<b>jquery-1.0.4 - jquery-1.1b: no change</b><br/><br/>\n<b>jQuery.expr (jquery-1.1.js)</b><br/>\n<pre>\n'': {\n"), page);
        assertTrue(page.contains("<span style='color:red'>find:{},</span>\n}\n.filter function\n"
                + "<i>.old function</i> <b>//modified in jquery-1.4.js</b>\n</pre>\n<b>jquery-1.2.1 - jquery-1.4rc1: no change</b>"), page);
    }

    @Test
    void versionThatOnlyRemovesGetsItsBodyAndTheRunToTheNewestVersion() throws Exception {
        // The trailing dot selects a different name with sections of its own; its last run reaches
        // jquery-1.11.3, the newest version.
        String page = page("jQuery.expr.", "jQuery.expr");
        assertTrue(page.contains("<b>jquery-1.1.2 - jquery-1.4rc1: no change</b><br/><br/>\n<b>jQuery.expr. (jquery-1.4.js)</b><br/>\n"
                + "<pre>\nfilter function\n</pre>\n<b>jquery-1.4.1 - jquery-1.11.3: no change</b><br/><br/>\n\n</body>"), page);
    }

    @Test
    void changeInTheNewestVersionGetsItsSection() throws Exception {
        // A change in the newest version closes the page with its own body instead of a no-change
        // run, and the < in the body is escaped as &lt;.
        String page = page("jQuery.each", "jQuery.each");
        assertTrue(page.contains("<b>//modified in jquery-1.11.3.js</b></span>\nreturn o\n}\n</pre>\n"
                + "<b>jquery-1.3.1rc1 - jquery-1.11.2: no change</b><br/><br/>\n<b>jQuery.each (jquery-1.11.3.js)</b><br/>\n"
                + "<pre>\n function(o,f){\n<span style='color:red'>for(i=0;i&lt;o.length;i++)f(i,o[i])</span>\nreturn o\n}\n</pre>\n\n</body>"), page);
    }

    @Test
    void nameNoVersionHoldsGivesTheNotFoundPage() throws Exception {
        // A name held by no version still gets a page, but only the not-found paragraph and no
        // body blocks.
        String page = page("jQuery.nothing", "jQuery.nothing");
        assertTrue(page.contains("<p>Not found."), page);
        assertFalse(page.contains("<pre>"), page);
    }

    @Test
    void wrongArgumentCountPrintsUsageAndBareJQueryIsRefused() throws Exception {
        // Zero arguments and two arguments both print the usage line; jQuery. is refused before
        // any page is written, so no jQuery.html appears.
        assertEquals("e.g. dorreTia jQuery.expr\n", run());
        assertEquals("e.g. dorreTia jQuery.expr\n", run("jQuery.expr", "jQuery.each"));
        assertEquals("Program will not display all of jQuery\n", run("jQuery."));
        assertFalse(new File("Evolutions/jQuery.html").exists());
    }
}
