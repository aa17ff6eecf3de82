/*
 * Checks CTBFile's command-line entry and its constructor on plot style files built by
 * PIAFileTest.writePiaFile. A well-formed color table must parse with nothing written to standard
 * error. A file whose content version is STBVER1, or whose text holds an unknown key, must fail
 * with an IOException whose message names that value.
 */
package de.torrino.ac.io.plot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CTBFileTest {

    @Test
    void mainParsesAColorTable(@TempDir Path dir) throws IOException {
        final Path ctb = PIAFileTest.writePiaFile(dir, "tiny.ctb", PIAFileTest.CTB_TEXT, "CTBVER1");
        final PrintStream old = System.err;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer so anything main prints there is caught, and the
        // finally block restores it even when main throws.
        System.setErr(new PrintStream(buf, true));
        try {
            CTBFile.main(new String[] {ctb.toString()});
        } finally {
            System.setErr(old);
        }
        // The test takes an empty error buffer as the sign of a clean parse.
        assertEquals("", buf.toString());
    }

    @Test
    void rejectsOtherContent(@TempDir Path dir) throws IOException {
        final Path stb = PIAFileTest.writePiaFile(dir, "named.stb", "description=\"named\n", "STBVER1");
        assertTrue(assertThrows(IOException.class, () -> new CTBFile(stb.toFile())).getMessage().contains("STBVER1"));
        // The header is a valid color table version here, so only the unknown key can cause the
        // rejection, and the message must name it.
        final Path unknown = PIAFileTest.writePiaFile(dir, "odd.ctb", "colour_depth=8\n", "CTBVER1");
        assertTrue(assertThrows(IOException.class, () -> new CTBFile(unknown.toFile())).getMessage().contains("colour_depth"));
    }
}
