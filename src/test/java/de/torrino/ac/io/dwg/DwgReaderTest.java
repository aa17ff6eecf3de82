/*
 * Runs the DWG reader on bundled drawings of six format versions. It covers the command-line entry
 * point on a directory, full reads checked for version and entities, the layer plot flag, paper
 * margins, the preview reader, and the bit stream writers and readers of three versions. Every
 * drawing comes from the test-documents resource folder.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.util.measure.LengthUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DwgReaderTest {
    /**
     * The order of this array matters, because readsTheVersionOfEachFile pairs each entry with the
     * expected version at the same index.
     */
    private static final String[] FILES = {
            "testDWG2000.dwg", "testDWG2004.dwg", "testDWG2007.dwg",
            "testDWG2010.dwg", "testDWG-AC1027.dwg", "testDWG-AC1032.dwg"
    };

    @Test
    void mainReadsEveryDrawingOfADirectory(@TempDir Path dir) throws IOException {
        for (String name : FILES) {
            // main takes a directory path rather than a stream, so the resources are first copied
            // into a temporary directory.
            try (InputStream in = DwgReaderTest.class.getResourceAsStream("/test-documents/" + name)) {
                Files.copy(in, dir.resolve(name));
            }
        }
        // A file without the .dwg ending lets the test check that main passes over files that are
        // not drawings.
        Files.writeString(dir.resolve("notes.txt"), "not a drawing");
        // The standard streams are swapped for buffers to capture what main prints. They are
        // restored in the finally block, so later tests print normally even if main throws.
        final PrintStream oldOut = System.out;
        final PrintStream oldErr = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            DwgReader.main(new String[] {dir.toString()});
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        final String text = out.toString();
        // only the .dwg files are read, and each one completely
        assertEquals(FILES.length, text.split("Reading ", -1).length - 1, text);
        // The error output is added to the failure message, so a read that did not finish shows
        // why.
        assertEquals(FILES.length, text.split("Ok\\.", -1).length - 1, text + err);
        assertFalse(text.contains("notes.txt"), text);
    }

    @Test
    void readsTheVersionOfEachFile() throws Exception {
        final AcVersion[] versions = {
                AcVersion.VERSION_ACAD_2000, AcVersion.VERSION_ACAD_2004, AcVersion.VERSION_ACAD_2007,
                AcVersion.VERSION_ACAD_2010, AcVersion.VERSION_ACAD_2013, AcVersion.VERSION_ACAD_2018
        };
        for (int i = 0; i < FILES.length; i++) {
            try (InputStream in = DwgReaderTest.class.getResourceAsStream("/test-documents/" + FILES[i])) {
                // Each drawing is read straight from its resource stream, and the last argument
                // names it for messages.
                final Drawing drawing = new DwgReader(in, DwgReader.SETTINGS, null, FILES[i]).read();
                assertEquals(versions[i], drawing.getVersion(), FILES[i]);
                // A non-empty model space shows that the read went past the header into the
                // entities.
                assertFalse(drawing.getEntities().getModelSpaceEntities().isEmpty(), FILES[i]);
            }
        }
    }

    @Test
    void readsTheLayersPlotFlag() throws Exception {
        try (InputStream in = DwgReaderTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
            final Drawing drawing = new DwgReader(in, DwgReader.SETTINGS, null, "testDWG2000.dwg").read();
            assertTrue(drawing.getLayer("0").isPlotting());
        }
    }

    @Test
    void readsThePaperMarginsInTheirOrder() throws Exception {
        try (InputStream in = DwgReaderTest.class.getResourceAsStream("/test-documents/testDWG-AC1032.dwg")) {
            final PlotSettings settings = new DwgReader(in, DwgReader.SETTINGS, null, "testDWG-AC1032.dwg").read()
                    .getLayout("Layout1").getPlotSettings();
            // the ISO A4 sheet without a plot device: 7.5 mm left and right, 20 mm bottom and top
            assertEquals(7.5, settings.getRightPaperMargin().getLength(LengthUnit.MILLIMETER), 1e-9);
            assertEquals(20.0, settings.getTopPaperMargin().getLength(LengthUnit.MILLIMETER), 1e-9);
        }
    }

    @Test
    void readsThePreviewOfA2000Drawing() throws IOException {
        try (InputStream in = DwgReaderTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
            // Only the presence of a preview is checked, not its image.
            assertNotNull(DwgReader.readPreview(in));
        }
    }

    @Test
    void bitReadersFollowTheirVersionsEncoding() throws IOException {
        // R2000: one bit stands for the default extrusion and for thickness 0
        final DwgBitStreamWriter2000 w2000 = new DwgBitStreamWriter2000(Unicode.UC_ANSI_1252, 0);
        final IVector3D tilted = new ImmutableVector3D(0, 1, 0);
        // Each value pair holds the default and a non-default value, so both the short one-bit
        // form and the full form of each encoding are written.
        w2000.writeBitExtrusion(IVector3D.Z_AXIS);
        w2000.writeBitExtrusion(tilted);
        w2000.writeBitThickness(0.0);
        w2000.writeBitThickness(2.5);
        // The reader returns the values in the order they were written, so the reads below must
        // follow the writes one for one.
        final DwgBitStreamReader r2000 = w2000.createReader();
        assertEquals(IVector3D.Z_AXIS, r2000.readBitExtrusion());
        assertEquals(tilted, r2000.readBitExtrusion());
        assertEquals(0.0, r2000.readBitThickness());
        assertEquals(2.5, r2000.readBitThickness());

        // R2007: variable text is Unicode
        final DwgBitStreamWriter2007 w2007 = new DwgBitStreamWriter2007(Unicode.UC_ANSI_1252, 0);
        // A character outside code page 1252, the code page given to the writer, is included, so
        // the round trip fails if the text passes through that code page.
        w2007.writeVariableText("\u00c4\u20ac\u4e2d");
        assertEquals("\u00c4\u20ac\u4e2d", w2007.createReader().readVariableText());

        // R2010: the object type has a one byte form, a one byte form offset by 0x1f0 and a raw short
        final DwgBitStreamWriter2010 w2010 = new DwgBitStreamWriter2010(Unicode.UC_ANSI_1252, 0);
        // Type 5 fits the one byte form, 0x1f5 fits the offset form as 0x1f0 + 5, and 0x2f0 (0x1f0
        // + 0x100) and 0x1000 are too large for a byte after the offset, so they need the raw
        // short.
        final short[] types = {5, 0x1f5, 0x2f0, 0x1000};
        for (short type : types) {
            w2010.writeObjectType(type);
        }
        final DwgBitStreamReader r2010 = w2010.createReader();
        for (short type : types) {
            assertEquals(type, r2010.readObjectType());
        }
        // a partial reader keeps the version's decoding: the second type starts after 2 + 8 bits
        assertEquals(types[1], r2010.getPartialReader(new DwgFilePosition(10), 10).readObjectType());
    }
}
