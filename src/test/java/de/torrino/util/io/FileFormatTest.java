/*
 * Runs the command-line entry of the format detector on a directory. The directory holds a plain
 * text DXF, the same DXF compressed with gzip, and a DWG taken from the test resources. The test
 * checks that standard output names each file's detected format followed by its full path.
 * System.out is swapped for a buffer and restored in a finally block, so a failure inside main
 * cannot leave output redirected.
 */
package de.torrino.util.io;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FileFormatTest {
    /** A small DXF, long enough for the DXF checker. */
    static final String DXF = "  0\r\nSECTION\r\n  2\r\nHEADER\r\n  9\r\n$ACADVER\r\n  1\r\nAC1009\r\n  0\r\nENDSEC\r\n  0\r\nEOF\r\n";

    @Test
    void mainNamesTheFormatOfEachFile(@TempDir Path dir) throws IOException {
        Files.write(dir.resolve("tiny.dxf"), DXF.getBytes(StandardCharsets.US_ASCII));
        // The compressed copy has the same content, so only the gzip wrapper sets it apart from
        // the plain file.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(dir.resolve("tiny.dxf.gz")))) {
            out.write(DXF.getBytes(StandardCharsets.US_ASCII));
        }
        try (InputStream in = FileFormatTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
            Files.copy(in, dir.resolve("drawing.dwg"));
        }
        final PrintStream old = System.out;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The PrintStream and buf.toString both use the platform charset, so paths with non-ASCII
        // characters come back the same way they were printed.
        System.setOut(new PrintStream(buf, true));
        try {
            FileFormat.main(new String[] {dir.toString()});
        } finally {
            System.setOut(old);
        }
        final String out = buf.toString();
        // Each expected line is the format name, a colon and the full path; contains() leaves the
        // order in which files are listed unchecked.
        assertTrue(out.contains("TextDxf: " + dir.resolve("tiny.dxf")), out);
        assertTrue(out.contains("GZip: " + dir.resolve("tiny.dxf.gz")), out);
        assertTrue(out.contains("Dwg: " + dir.resolve("drawing.dwg")), out);
    }
}
