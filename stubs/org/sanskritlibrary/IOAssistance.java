/*
 * Stand-in for the outside library class org.sanskritlibrary.IOAssistance, which cannot be had
 * here: only the two members that package dorretia calls, written from those calls.
 */
package org.sanskritlibrary;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class IOAssistance {

    /** Returns the whole file as text, in the first charset named, or UTF-8 when none is. */
    public static String readEntireFile(String path, String[] charsets) throws IOException {
        Charset charset = charsets.length > 0 ? Charset.forName(charsets[0]) : StandardCharsets.UTF_8;
        return new String(Files.readAllBytes(Paths.get(path)), charset);
    }

    /** Creates or truncates the file and opens it for writing in the first charset given, or UTF-8. */
    public static BufferedWriter openWriter(String path, Charset[] charsets) throws IOException {
        return Files.newBufferedWriter(Paths.get(path), charsets.length > 0 ? charsets[0] : StandardCharsets.UTF_8);
    }
}
