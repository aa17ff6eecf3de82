/*
 * Tests PhysicalTrueTypeFontInfo on installed DejaVu font files. Its main method must print the
 * metrics and name records, and the style must come from the font's style bits. The family name
 * must be readable both from a file path and from a buffered stream, and input that is no font
 * must raise an IOException. Every test except the last opens files under DEJAVU.
 */
package de.torrino.ac.fonts;

import org.junit.jupiter.api.Test;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reads the DejaVu fonts of Debian's fonts-dejavu-core package.
 */
class PhysicalTrueTypeFontInfoTest {
    /**
     * Absolute directory, ending in a slash, to which the font file names are appended.
     */
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    @Test
    void mainPrintsMetricsAndNames() {
        final PrintStream old = System.out;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // Standard output goes into buf for the call and is restored in the finally block,
            // even if main throws.
            PhysicalTrueTypeFontInfo.main(new String[] {DEJAVU + "DejaVuSans.ttf"});
        } finally {
            System.setOut(old);
        }
        final String out = buf.toString();
        assertTrue(out.contains("unitsPerEm: 2048"), out);
        assertTrue(out.contains("FontFamily (1,0,0): \"DejaVu Sans\""), out);
    }

    @Test
    void styleComesFromFsSelection() throws IOException {
        final PhysicalTrueTypeFontInfo plain = new PhysicalTrueTypeFontInfo(DEJAVU + "DejaVuSans.ttf");
        assertEquals(Font.PLAIN, plain.getStyle());
        final PhysicalTrueTypeFontInfo boldOblique = new PhysicalTrueTypeFontInfo(DEJAVU + "DejaVuSans-BoldOblique.ttf");
        // Bold and oblique must combine into Font.BOLD | Font.ITALIC, while the family name stays
        // DejaVu Sans without the style.
        assertEquals(Font.BOLD | Font.ITALIC, boldOblique.getStyle());
        assertEquals("DejaVu Sans", boldOblique.getFontFamily());
    }

    @Test
    void readsFromBufferedStream() throws IOException {
        try (InputStream in = new BufferedInputStream(Files.newInputStream(Paths.get(DEJAVU + "DejaVuSans.ttf")))) {
            // The font bytes come from the BufferedInputStream, and the first argument is only a
            // bare file name with no directory.
            assertEquals("DejaVu Sans", new PhysicalTrueTypeFontInfo("DejaVuSans.ttf", in).getFontFamily());
        }
    }

    @Test
    void rejectsOtherFiles() {
        // Text bytes that form no font must make the constructor throw an IOException.
        assertThrows(IOException.class, () -> new PhysicalTrueTypeFontInfo("x.ttf",
                new ByteArrayInputStream("not a font at all".getBytes(StandardCharsets.US_ASCII))));
    }
}
