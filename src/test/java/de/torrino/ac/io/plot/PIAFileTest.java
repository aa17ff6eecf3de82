/*
 * Tests the PIA plot style container. writePiaFile parses text into a node tree with
 * textDataToNodeTree and writes it with writeTree under a given content version, and CTBFileTest
 * reuses it together with CTB_TEXT. The tests check three things. main reads a file and dumps its
 * text beside it as name.data, identical to the input. Headers that are not PIA, or that name an
 * unknown codec, are refused. A double written in encoded form comes back bit for bit.
 */
package de.torrino.ac.io.plot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PIAFileTest {
    /** The content of a small color table. */
    static final String CTB_TEXT = "description=\"Tiny test table\n"
            + "aci_table_available=TRUE\n"
            + "scale_factor=1.0\n"
            + "apply_factor=FALSE\n"
            + "custom_lineweight_display_units=0\n"
            + "plot_style{\n"
            + " 0{\n"
            + "  name=\"Color_1\n"
            + "  localized_name=\"Color_1\n"
            + "  description=\"\n"
            + "  color=-1006632961\n"
            + "  color_policy=1\n"
            + "  physical_pen_number=0\n"
            + "  virtual_pen_number=0\n"
            + "  screen=100\n"
            + "  linepattern_size=0.5\n"
            + "  linetype=31\n"
            + "  adaptive_linetype=TRUE\n"
            + "  lineweight=255\n"
            + "  fill_style=73\n"
            + "  end_style=4\n"
            + "  join_style=5\n"
            + " }\n"
            + "}\n"
            + "custom_lineweight_table{\n"
            + " 0=0.0\n"
            + " 1=0.05\n"
            + "}\n";

    /**
     * Writes a plot style file with the project's writer.
     */
    static Path writePiaFile(Path dir, String name, String text, String contentVersion) throws IOException {
        final Path file = dir.resolve(name);
        try (OutputStream out = Files.newOutputStream(file)) {
            // The writer takes a tree rather than raw text, so the text is parsed first, and
            // try-with-resources closes the stream before anyone reads the file.
            PIAFile.writeTree(out, PIAFile.textDataToNodeTree(text), contentVersion);
        }
        return file;
    }

    @Test
    void mainReadsAndRewritesTheSameFile(@TempDir Path dir) throws IOException {
        final Path ctb = writePiaFile(dir, "tiny.ctb", CTB_TEXT, "CTBVER1");
        final PrintStream old = System.out;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output is redirected to a buffer so main's report can be inspected, and it is
        // restored in the finally block.
        System.setOut(new PrintStream(buf, true));
        try {
            PIAFile.main(new String[] {ctb.toString()});
        } finally {
            System.setOut(old);
        }
        // The last output line must end with Ok., and the whole output serves as the failure
        // message.
        assertTrue(buf.toString().trim().endsWith("Ok."), buf.toString());
        // main writes the decoded text to the input path plus .data, and it must equal CTB_TEXT
        // exactly when read as UTF-8.
        assertEquals(CTB_TEXT, new String(Files.readAllBytes(dir.resolve("tiny.ctb.data")), StandardCharsets.UTF_8));
        assertEquals("CTBVER1", new PIAFile(ctb.toFile()).getContentVersion());
    }

    @Test
    void rejectsWrongHeaders() {
        // A binary DXF header lacks the PIA version prefix, so reading fails on the first line
        // with a fixed message.
        final IOException notPia = assertThrows(IOException.class,
                () -> PIAFile.readDataFrom(new ByteArrayInputStream("AutoCAD Binary DXF\r\n".getBytes(StandardCharsets.US_ASCII))));
        assertEquals("Not a PIA file!", notPia.getMessage());
        // This header is well formed but names a codec the reader refuses, so only the start of
        // the message is pinned.
        final IOException codec = assertThrows(IOException.class,
                () -> PIAFile.readDataFrom(new ByteArrayInputStream("PIAFILEVERSION_2.0,CTBVER1,compress\r\nrawbytescodec".getBytes(StandardCharsets.US_ASCII))));
        assertTrue(codec.getMessage().startsWith("Unsupported codec"), codec.getMessage());
    }

    @Test
    void encodedDoublesKeepAllBits() throws IOException {
        // 0.1 + 0.2 is 0.30000000000000004, a value that a rounded decimal form would lose.
        final double value = 0.1 + 0.2;
        final PIAFile.Writer w = new PIAFile.Writer();
        new PIAFile.DoubleDataEntry("v", value, true).write(w);
        // NUL characters are removed from the writer's output before it is parsed back into a
        // tree.
        final PIAFile.NodeEntry root = PIAFile.textDataToNodeTree(w.getOutput().replace("\0", ""));
        // Exact equality with no tolerance is what proves every bit survived.
        assertEquals(value, ((PIAFile.DoubleDataEntry) root.get("v")).doubleValue());
    }
}
