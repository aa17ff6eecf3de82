package de.torrino.autocad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.ScaleObject;
import de.torrino.ac.database.TextEntity;
import de.torrino.ac.fonts.FontEntry;
import de.torrino.ac.fonts.FontFlavor;
import de.torrino.ac.fonts.TextFont;
import unnamed.GroupValue;
import unnamed.NamedGroup;
import unnamed.UrlResource;

/**
 * The viewer's loading: DXF in all its forms, DWG through the viewer's own reader, referenced
 * drawings and fonts, and the applet's load by URL.
 */
class DrawingReaderTest {

    /**
     * A name without a leading slash is looked up in this class's package. The step from URI to
     * File works only while the resources lie in a directory, not inside a jar.
     */
    private static Path resource(String name) throws Exception {
        return new File(DrawingReaderTest.class.getResource(name).toURI()).toPath();
    }

    /** The drawing as the viewer's load task reads it (LoadTask: DrawingReader.read with the viewer's loader). */
    private static Document read(String path) throws Exception {
        return DrawingReader.read(DefaultLoader.loader, path, DefaultOptions.defaultOptions, null, null, null);
    }

    /** Entity counts by DXF record name. */
    private static Map<String, Integer> entities(Document document) {
        // A TreeMap, so that toString lists the record names sorted, as the expected strings like
        // "{CIRCLE=1, LINE=1, TEXT=1}" require.
        final Map<String, Integer> result = new TreeMap<>();
        for (AcadEntity<?> entity : document.getEntities().getAllEntities().getItems()) {
            result.merge(entity.getTypeName(), 1, Integer::sum);
        }
        return result;
    }

    @Test
    void dxfInEveryFormGivesTheSameDrawing(@TempDir Path dir) throws Exception {
        final Path text = resource("drawing.dxf");
        final byte[] bytes = Files.readAllBytes(text);
        final Path zip = dir.resolve("drawing.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The first entry is no drawing, so the reader has to look past it instead of taking
            // the archive's first entry.
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("not a drawing".getBytes(StandardCharsets.US_ASCII));
            out.putNextEntry(new ZipEntry("drawing.dxf"));
            out.write(bytes);
        }
        final Path gzip = dir.resolve("drawing.dxf.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gzip))) {
            out.write(bytes);
        }
        // Text DXF, binary DXF, zip, gzip and a file URI must all give the same version, counts,
        // style table and layouts.
        final String[] paths = { text.toString(), resource("binary.dxf").toString(), zip.toString(), gzip.toString(),
                text.toUri().toString() };
        for (String path : paths) {
            final Document document = read(path);
            assertEquals("AC1015", document.getVersion().toString(), path);
            assertEquals("{CIRCLE=1, LINE=1, TEXT=1}", entities(document).toString(), path);
            // the text finds its style in the table instead of adding another one
            assertEquals(1, document.getTables().getStyleTable().size(), path);
            // the layout names come from the AcDbLayout part of each LAYOUT object
            assertNotNull(document.getLayout("Sheet"), path);
            assertNotNull(document.getLayout("Model"), path);
        }
    }

    @Test
    void dwgFrom2000To2018IsReadByTheViewersOwnReader() throws Exception {
        // file, version, entities (the counts the library's reader gives for the same files)
        final String[][] files = {
                { "testDWG2000.dwg", "AC1015", "{ELLIPSE=1331, LINE=5393, SPLINE=271}" },
                { "testDWG2004.dwg", "AC1018", "{MTEXT=7}" },
                { "testDWG2007.dwg", "AC1021", "{MTEXT=7}" },
                { "testDWG2010.dwg", "AC1024", "{MTEXT=7}" },
                { "testDWG-AC1027.dwg", "AC1027", "{INSERT=125, LINE=6, VIEWPORT=2}" },
                { "testDWG-AC1032.dwg", "AC1032", "{ARC=1, CIRCLE=1, LWPOLYLINE=2, VIEWPORT=2}" },
        };
        for (String[] file : files) {
            // An absolute resource path, unlike resource(), which resolves against this class's
            // package.
            try (InputStream in = getClass().getResourceAsStream("/test-documents/" + file[0])) {
                final Document document = DrawingReader.read(DefaultLoader.loader, in, null, DefaultOptions.defaultOptions,
                        null, null, null);
                assertEquals(file[1], document.getVersion().toString(), file[0]);
                assertEquals(file[2], entities(document).toString(), file[0]);
            }
        }
    }

    @Test
    void referencedDrawingsAndFontsAreLoaded(@TempDir Path dir) throws Exception {
        final Document document = read(resource("host.dxf").toString());

        // the external reference PLAN names drawing.dxf next to the host
        final DrawingReference reference = document.getDrawingReferenceByName("PLAN");
        assertEquals(LoadState.Loaded, reference.getState());
        assertEquals(3, reference.getResult().getEntities().getEntityCount());

        // txt: the bundled default font; nosuch.shx: missing, the default font stands in for it
        // (TextFont.isTrueType tells a stand-in); DejaVuSans.ttf: a TrueType font of the system
        final TextFont standard = document.findTextStyle("STANDARD").getFont();
        assertEquals("TXT", standard.getFontName());
        assertFalse(standard.isSubstitute());
        assertTrue(document.findTextStyle("GONE").getFont().isSubstitute());
        assertEquals(FontFlavor.TTF, document.findTextStyle("TT").getFont().getType());
        // shapes.shx lies next to the drawing; it is looked for there only when the viewer runs
        // with a display (DefaultOptions.isFallbackEnabled)
        final TextFont shapes = document.findTextStyle("SHP").getFont();
        assertEquals(GraphicsEnvironment.isHeadless(), shapes.isSubstitute());
        // Name and glyph can only be checked when the real file was loaded.
        if (!GraphicsEnvironment.isHeadless()) {
            assertEquals("SHAPES", shapes.getFontName());
            assertTrue(shapes.hasGlyph('A'));
        }
        final Map<String, Boolean> substituted = new TreeMap<>();
        for (FontEntry font : document.getFontList()) {
            substituted.put(font.getName(), font.isSubstituted());
        }
        assertEquals(Boolean.FALSE, substituted.get("txt"));
        assertEquals(Boolean.TRUE, substituted.get("nosuch.shx"));
        assertEquals(Boolean.FALSE, substituted.get("DejaVuSans.ttf"));

        // PLAN named in a folder that is gone: the drawing is looked for next to the host, in
        // the format named, though drawing.dwg lies there, too
        final String host = new String(Files.readAllBytes(resource("host.dxf")), StandardCharsets.ISO_8859_1);
        final Path moved = dir.resolve("host.dxf");
        // Only a group 1 value that is exactly drawing.dxf is rewritten. ISO-8859-1 maps every
        // byte to one char and back, so the rest of the file is written unchanged.
        Files.write(moved, host.replace("\n1\ndrawing.dxf\n", "\n1\nold\\drawing.dxf\n").getBytes(StandardCharsets.ISO_8859_1));
        // Both drawing.dxf and drawing.dwg lie next to the moved host, so the reader has a choice
        // between them.
        Files.copy(resource("drawing.dxf"), dir.resolve("drawing.dxf"));
        try (InputStream in = getClass().getResourceAsStream("/test-documents/testDWG2004.dwg")) {
            Files.copy(in, dir.resolve("drawing.dwg"));
        }
        // 3 is drawing.dxf's count. Taking drawing.dwg instead would give the 7 MTEXT of
        // testDWG2004.
        assertEquals(3, read(moved.toString()).getDrawingReferenceByName("PLAN").getResult().getEntities().getEntityCount());
    }

    @Test
    void theAppletLoadsTheDrawingAtItsUrl() throws Exception {
        // CaffViewer (applet): DefaultLoader.loader.load(new UrlResource(url), DefaultOptions.defaultOptions, null, null)
        final URL url = getClass().getResource("drawing.dxf");
        // Goes through the URL rather than a file path.
        final Document document = DefaultLoader.loader.load(new UrlResource(url), DefaultOptions.defaultOptions, null, null);
        assertEquals("{CIRCLE=1, LINE=1, TEXT=1}", entities(document).toString());
    }

    @Test
    void headerWithoutSectionIsRepairedAndDamagedInputIsRefused(@TempDir Path dir) throws Exception {
        // files that start with the header variables, without the SECTION around them
        final String gerber = "9\n$ACADVER\n1\nAC1009\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n"
                + "0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n1.0\n21\n1.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n";
        // The input opens with group 9 and $ACADVER, with no SECTION/HEADER before it. The repair
        // is marked in the document's properties.
        final Document repaired = DefaultLoader.loader.load(new ByteArrayInputStream(gerber.getBytes(StandardCharsets.US_ASCII)),
                null, DefaultOptions.defaultOptions, null, null, null);
        assertEquals(Boolean.TRUE, repaired.getProperties().get("GerberRepair"));
        assertEquals("{LINE=1}", entities(repaired).toString());

        // a group 0 that is neither SECTION nor EOF
        final byte[] damaged = "0\nSECTION\n2\nENTITIES\n0\nENDSEC\n0\nLINE\n0\nEOF\n".getBytes(StandardCharsets.US_ASCII);
        assertThrows(AppException.class, () -> DefaultLoader.loader.load(new ByteArrayInputStream(damaged), null,
                DefaultOptions.defaultOptions, null, null, null));

        // an archive without a drawing in it
        final Path zip = dir.resolve("nothing.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("not a drawing".getBytes(StandardCharsets.US_ASCII));
        }
        // An archive without a drawing is refused rather than read as an empty drawing.
        assertThrows(AppException.class, () -> read(zip.toString()));
    }

    @Test
    void streamsThatGiveFewBytesAtATimeAreReadFromTheStart() throws Exception {
        final byte[] bytes = Files.readAllBytes(resource("drawing.dxf"));
        // a network stream may give less than the 22 bytes the binary DXF test looks at
        final InputStream trickle = new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 7));
            }
        };
        final Document document = DefaultLoader.loader.load(trickle, null, DefaultOptions.defaultOptions, null, null, null);
        assertEquals("{CIRCLE=1, LINE=1, TEXT=1}", entities(document).toString());
        // the shortest drawing there is
        final Document empty = DefaultLoader.loader.load(new ByteArrayInputStream("0\nEOF\n".getBytes(StandardCharsets.US_ASCII)),
                null, DefaultOptions.defaultOptions, null, null, null);
        assertEquals("{}", entities(empty).toString());
    }

    @Test
    void textsOfADrawingWithoutCodePageAreAnsi1252() throws Exception {
        // no $DWGCODEPAGE: the 8 bit texts are read as ANSI_1252, whatever the platform's charset
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1009\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n"
                + "0\nTEXT\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n40\n2.5\n1\nGr\u00fc\u00dfe \u20ac\n0\nENDSEC\n0\nEOF\n";
        // In windows-1252 the euro sign is a single byte, 0x80. An ISO-8859-1 reading would turn
        // it into a control char, so the assertion tells the two apart.
        final Document document = DefaultLoader.loader.load(new ByteArrayInputStream(dxf.getBytes("windows-1252")), null,
                DefaultOptions.defaultOptions, null, null, null);
        // The drawing has this one entity only.
        final TextEntity<?> text = (TextEntity<?>) document.getEntities().getAllEntities().getItems().get(0);
        assertEquals("Gr\u00fc\u00dfe \u20ac", text.getDisplayText());
    }

    @Test
    void dwgObjectsCarryWhatTheDxfRulesSay() throws Exception {
        final Document dwg2000;
        try (InputStream in = getClass().getResourceAsStream("/test-documents/testDWG2000.dwg")) {
            dwg2000 = DrawingReader.read(DefaultLoader.loader, in, null, DefaultOptions.defaultOptions, null, null, null);
        }
        // a scale's name is group 300, as a DXF file gives it
        final Map<String, String> scales = new TreeMap<>();
        // Handles are keyed by their hex text, for example "1BCF".
        for (ScaleObject scale : dwg2000.getScales()) {
            for (GroupValue group : scale.getDxfGroups()) {
                if (group.getGroupCode() == 300) {
                    scales.put(scale.getHandle().toString(), String.valueOf(group.getValue()));
                }
            }
        }
        assertEquals("1:1", scales.get("1BCF"));
        assertEquals(17, scales.size());
        // a handle in extended data is group 1005 (1003 names a layer)
        final DimStyle dimStyle = (DimStyle) dwg2000.getObject(0x1C59).getObject();
        final GroupValue[] lineType = dimStyle.getExtendedData().findByAppId("ACAD_DSTYLE_DIM_LINETYPE").toHandles(false);
        // Only the last group is checked.
        assertEquals(1005, lineType[lineType.length - 1].getGroupCode());

        // a style record starts empty: it takes nothing over from Standard
        final Document dwg2007;
        try (InputStream in = getClass().getResourceAsStream("/test-documents/testDWG2007.dwg")) {
            dwg2007 = DrawingReader.read(DefaultLoader.loader, in, null, DefaultOptions.defaultOptions, null, null, null);
        }
        final StringBuilder applications = new StringBuilder();
        // The order is the one the extended data holds. The appended space leaves a trailing blank
        // in the expected string.
        for (NamedGroup group : dwg2007.findTextStyle("Annotativa").getExtendedData().toArray()) {
            applications.append(group.getName()).append(' ');
        }
        assertEquals("ACAD AcadAnnotative ", applications.toString());
    }
}
