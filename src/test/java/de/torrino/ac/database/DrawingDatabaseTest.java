/*
 * Tests the drawing database by reading DXF and DWG input through DrawingReader and checking what
 * the document then holds. Most tests build a DXF file in memory: section wraps group pairs in
 * SECTION/ENDSEC, read(version, sections) puts a HEADER with only $ACADVER first and 0/EOF last,
 * and read(String...) joins the groups into one line each. The bounds helper draws an entity into
 * a BoundingBoxImpl and prints both corners rounded to two decimals. The round-trip test writes
 * every section back through a CountingWriter into a ListGroupSink and compares the groups with
 * the file's own lines after group() has normalized both sides.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.AppException;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;
import unnamed.AffineTransform3D;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.CountingWriter;
import unnamed.GroupValue;
import unnamed.ListGroupSink;
import unnamed.Point3;

/**
 * The drawing database as the viewer's loading and views use it: what a DXF file gives, what the
 * objects write back as their DXF groups (the groups the views show), and damaged input.
 */
class DrawingDatabaseTest {

    /** sample.dxf: a small R2000 drawing written by hand, laid out as the viewer writes it back. */
    private static final String SAMPLE = "sample.dxf";

    private static File resource(String name) throws Exception {
        // Class.getResource returns null for a missing resource, so a missing file shows up as a
        // NullPointerException here rather than as a failed assertion.
        return new File(DrawingDatabaseTest.class.getResource(name).toURI());
    }

    private static Document read(InputStream in) throws Exception {
        // Uses the same loader and default options as the tests that read by file path; the
        // remaining arguments are passed as null.
        return DrawingReader.read(DefaultLoader.loader, in, null, DefaultOptions.defaultOptions, null, null, null);
    }

    /** A DXF file from its groups, given as code and value in turn. */
    private static Document read(String... groups) throws Exception {
        // Each code and each value gets its own line, which is the DXF text layout. US_ASCII turns
        // any character it cannot encode into '?', so group values must stay ASCII.
        return read(new ByteArrayInputStream(String.join("\n", groups).getBytes(StandardCharsets.US_ASCII)));
    }

    /** A section of the given groups. */
    private static List<String> section(String name, String... groups) {
        // Copied into an ArrayList because List.of is immutable; both this method and
        // read(version, sections) append to the list afterwards.
        final List<String> section = new ArrayList<>(List.of("0", "SECTION", "2", name));
        section.addAll(List.of(groups));
        section.addAll(List.of("0", "ENDSEC"));
        return section;
    }

    /** A file of the given version with the given sections. */
    @SafeVarargs
    private static Document read(String version, List<String>... sections) throws Exception {
        // With no sections, read("AC1015") gives 0 SECTION 2 HEADER 9 $ACADVER 1 AC1015 0 ENDSEC 0
        // EOF. Extra sections follow in the order they are given.
        final List<String> file = section("HEADER", "9", "$ACADVER", "1", version);
        for (List<String> section : sections)
            file.addAll(section);
        file.addAll(List.of("0", "EOF"));
        // A String[] argument selects the read(String...) overload, not this varargs method.
        return read(file.toArray(new String[0]));
    }

    private static Document readEntities(String version, String... groups) throws Exception {
        return read(version, section("ENTITIES", groups));
    }

    private static <T> T object(Document document, String handle, Class<T> type) {
        // The handle text is parsed as hexadecimal, as the comparisons with 0x30 and 0xC elsewhere
        // in this class show.
        return document.getObject(Handle.parse(handle)).getObject(type);
    }

    /** One group as "code=value"; flags as 0/1 and decimals as numbers, as the file has them. */
    private static String group(String code, String value) {
        // valueString writes flags as true/false, and the file has them as 1/0. The code is
        // trimmed because DXF files may pad it with spaces.
        if (value.equals("true") || value.equals("false"))
            return code.trim() + "=" + (value.equals("true") ? "1" : "0");
        // Digits are required on both sides of the point. For example, group("  10", "5.000")
        // gives "10=5.0", while "5" and ".5" are kept as they are.
        final boolean decimal = value.matches("-?[0-9]+\\.[0-9]+(E-?[0-9]+)?");
        return code.trim() + "=" + (decimal ? String.valueOf(Double.parseDouble(value)) : value);
    }

    @Test
    void everySectionIsWrittenBackAsItWasRead() throws Exception {
        final File file = resource(SAMPLE);
        final Document document = DrawingReader.read(DefaultLoader.loader, file.getPath(), DefaultOptions.defaultOptions,
                null, null, null);
        final ListGroupSink sink = new ListGroupSink(document.getVersion());
        final CountingWriter writer = new CountingWriter(sink, false);
        // Every section is visited through the same writer and sink, in document order, so the
        // groups end up in one list in file order.
        for (Section section : document.getSections())
            section.visitTable(writer);
        final List<String> written = new ArrayList<>();
        for (GroupValue value : sink.getItems())
            written.add(group(String.valueOf(value.getGroupCode()), value.valueString()));
        // The file's closing 0/EOF pair is part of the read list, so the written list gets it too
        // before the two are compared.
        written.add(group("0", "EOF"));
        final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.US_ASCII);
        final List<String> read = new ArrayList<>();
        // The lines are taken in code/value pairs; the i + 1 bound drops an unpaired last line.
        for (int i = 0; i + 1 < lines.size(); i += 2)
            read.add(group(lines.get(i), lines.get(i + 1)));
        // Each list is joined into one string so that a failure shows a diff of the whole file,
        // not just a count.
        assertEquals(String.join("\n", read), String.join("\n", written));
    }

    @Test
    void theViewsFindWhatTheFileHolds() throws Exception {
        final Document document = DrawingReader.read(DefaultLoader.loader, resource(SAMPLE).getPath(),
                DefaultOptions.defaultOptions, null, null, null);
        assertEquals(2.5, document.getHeader().getLtScale());
        assertEquals("WALLS", document.getHeader().getCurrentLayer().getEntryName());

        final LayerRecord walls = document.getLayerEntry("WALLS");
        // A single assertion covers three layer properties: the layer is hidden, its colour is
        // index 1 and it is locked.
        assertTrue(!walls.isVisible() && walls.getColorIndex() == 1 && walls.getFlags().contains(TableFlags.LayerLocked));
        // Dashes are positive and gaps negative: the WALLS line type is a 0.5 dash followed by a
        // 0.25 gap.
        assertEquals("[0.5, -0.25]", java.util.Arrays.toString(walls.getLinetype().getPattern()));

        // TEXT takes the table's style; no second style of the same name is made
        final TextStyle notes = object(document, "34", TextEntity.class).getStyle();
        assertSame(document.findTextStyle("NOTES"), notes);
        assertEquals(0.8, notes.getAspectRatio());
        // The count stays at two, which shows that resolving the TEXT style by name added no table
        // entry.
        assertEquals(2, document.getTables().getStyleTable().getEntries().size());

        final BaseEntity<?> insert = object(document, "36", BaseEntity.class);
        assertEquals("DOOR", insert.getReferencedBlock().getBlockName());
        assertEquals(5.0, insert.getReferencedBlock().getBasePoint().getX());
        // Only the first attribute of the insert is checked.
        final Attribute attribute = (Attribute) insert.getAttributes().iterator().next();
        assertEquals("NR=7", attribute.getTag() + "=" + attribute.getText());
        assertEquals("*D1", object(document, "3A", Dimension.class).getBlock3().getBlockName());

        final LwPolyline polyline = object(document, "33", LwPolyline.class);
        assertTrue(polyline.isClosed());
        assertEquals(1.0, polyline.getVertices().get(0).getBulge());
        // the bounds the views zoom to: a bulge of 1 is the half circle right of its chord; an
        // insert moves its block's base point (5,0) to the insertion point, its attributes
        // stand where they are; a leader starts behind its arrow head (2.5 long)
        assertEquals("[0.0,-5.0,0.0] [10.0,10.0,0.0]", bounds(polyline));
        // The maximum X of 22.51 comes from the attribute text, which stands outside the moved
        // block geometry.
        assertEquals("[20.0,20.0,0.0] [22.51,40.0,0.0]", bounds(insert));
        assertEquals("[1.77,1.77,0.0] [10.0,10.0,0.0]", bounds(object(document, "3B", AcadEntity.class)));
        final Hatch hatch = object(document, "39", Hatch.class);
        assertTrue(hatch.isSolidFill());
        assertEquals(new Rectangle2D.Double(0, 0, 10, 10), hatch.getHatchShape().getBounds2D());

        // the first dictionary of the OBJECTS section is the root of the named objects
        final Dictionary root = document.getObjects().getRootDictionary();
        // Handle C is the first dictionary of the OBJECTS section in sample.dxf.
        assertEquals(0xC, root.getHandle().getValue());
        assertNotNull(document.getObjects().getDictionary("ACAD_MLINESTYLE"));
    }

    @Test
    void ellipsesAndSplinesHaveBounds() throws Exception {
        // The ellipse has centre (5,5), major axis end (2,0) so a semi-major axis of 2, ratio 0.5
        // so a semi-minor axis of 1, and parameters 0 to 2π for the full curve. The spline is
        // degree 3 with clamped knots 0,0,0,0,1,1,1,1 and control points (0,0) (1,2) (3,2) (4,0).
        final Document document = readEntities("AC1015",
                "0", "ELLIPSE", "5", "40", "8", "0", "10", "5.0", "20", "5.0", "30", "0.0", "11", "2.0", "21", "0.0",
                "31", "0.0", "40", "0.5", "41", "0.0", "42", "6.283185307179586",
                "0", "SPLINE", "5", "41", "8", "0", "70", "8", "71", "3", "72", "8", "73", "4", "74", "0",
                "40", "0.0", "40", "0.0", "40", "0.0", "40", "0.0", "40", "1.0", "40", "1.0", "40", "1.0", "40", "1.0",
                "10", "0.0", "20", "0.0", "30", "0.0", "10", "1.0", "20", "2.0", "30", "0.0",
                "10", "3.0", "20", "2.0", "30", "0.0", "10", "4.0", "20", "0.0", "30", "0.0");
        // the ellipse's axes are 2 and 1; the cubic's highest point is 1.5 at its middle
        assertEquals("[3.0,4.0,0.0] [7.0,6.0,0.0]", bounds(object(document, "40", AcadEntity.class)));
        // At t = 0.5 the cubic gives y = 3·0.25·0.5·2 + 3·0.5·0.25·2 = 1.5 and x = 2.0. The top of
        // the box is 1.5 rather than the control polygon's 2, so the bounds follow the curve
        // itself.
        assertEquals("[0.0,0.0,0.0] [4.0,1.5,0.0]", bounds(object(document, "41", AcadEntity.class)));
    }

    @Test
    void aLinearSplineOfA2013FileKeepsItsLinearFlag() throws Exception {
        // 70 = 8 (planar) + 16 (linear), chord parametrization
        final Document document = readEntities("AC1027",
                "0", "SPLINE", "5", "41", "8", "0", "70", "24", "71", "1", "72", "4", "73", "2", "74", "0",
                "40", "0.0", "40", "0.0", "40", "1.0", "40", "1.0",
                "10", "0.0", "20", "0.0", "30", "0.0", "10", "4.0", "20", "0.0", "30", "0.0");
        // Degree 1 with four knots and two control points; only the linear bit of the flags is
        // checked.
        assertTrue(object(document, "41", Spline.class).getFlags().contains(SplineFlag.Linear));
    }

    @Test
    void anUpperCaseXMakesAnMTextWidthFactorRelativeAsALowerCaseOneDoes() throws Exception {
        // Both MTEXT entities are identical except for the case of the X after the width factor 2
        // in the inline \W code.
        final Document document = readEntities("AC1015",
                "0", "MTEXT", "5", "42", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "40", "1.0",
                "1", "A\\W2X;B",
                "0", "MTEXT", "5", "43", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "40", "1.0",
                "1", "A\\W2x;B");
        // Equal bounds mean B was given the same relative width in both entities.
        assertEquals(bounds(object(document, "43", AcadEntity.class)), bounds(object(document, "42", AcadEntity.class)));
    }

    @Test
    void aClosedHatchBoundaryEndsWithTheArcOfItsLastVertex() throws Exception {
        // The four vertices are the corners of a 10 by 10 square. Only the last vertex has a
        // non-zero bulge, on the closing side from (0,10) back to (0,0).
        final Document document = readEntities("AC1015",
                "0", "HATCH", "5", "42", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "2", "SOLID", "70", "1",
                "71", "0", "91", "1", "92", "3", "72", "1", "73", "1", "93", "4",
                "10", "0.0", "20", "0.0", "42", "0.0", "10", "10.0", "20", "0.0", "42", "0.0",
                "10", "10.0", "20", "10.0", "42", "0.0", "10", "0.0", "20", "10.0", "42", "1.0",
                "97", "0", "75", "0", "76", "1", "98", "0");
        // the bulge of 1 on the last vertex makes the closing side a half circle left of x = 0
        final Rectangle2D filled = object(document, "42", Hatch.class).getHatchShape().getBounds2D();
        // That closing chord is 10 long, so a bulge of 1 makes a half circle of radius 5 centred
        // at (0,5), which reaches x = -5.
        assertEquals(-5.0, filled.getMinX(), 1e-9);
        assertEquals(10.0, filled.getMaxX(), 1e-9);
    }

    @Test
    void aPointModeWithAnEnclosureGivesItsPredefinedStyle() throws Exception {
        // 35 = 3 (a cross) + 32 (a circle around it)
        final Document document = read("AC1015", section("HEADER", "9", "$PDMODE", "70", "35"));
        assertSame(PointDisplayStyle.crossCircle, document.getHeader().getPointDisplayMode());
    }

    @Test
    void aMeshInABlockHasItsBoundsWhereTheInsertPlacesIt() throws Exception {
        // Block M holds a mesh with vertices (0,0), (40,0) and (0,40) and a base point of (0,0).
        // The insert places it at (100,0).
        final Document document = read("AC1024",
                section("BLOCKS", "0", "BLOCK", "5", "20", "8", "0", "2", "M", "70", "0",
                        "10", "0.0", "20", "0.0", "30", "0.0", "3", "M",
                        "0", "MESH", "5", "21", "8", "0", "100", "AcDbEntity", "100", "AcDbSubDMesh", "71", "2", "72", "0",
                        "91", "0", "92", "3", "10", "0.0", "20", "0.0", "30", "0.0", "10", "40.0", "20", "0.0", "30", "0.0",
                        "10", "0.0", "20", "40.0", "30", "0.0", "93", "4", "90", "3", "90", "0", "90", "1", "90", "2",
                        "94", "0", "95", "0", "90", "0", "0", "ENDBLK", "5", "22", "8", "0"),
                section("ENTITIES", "0", "INSERT", "5", "30", "8", "0", "2", "M", "10", "100.0", "20", "0.0", "30", "0.0"));
        // The mesh corners are moved by the insertion point: X runs from 0..40 to 100..140, and Y
        // stays at 0..40.
        assertEquals("[100.0,0.0,0.0] [140.0,40.0,0.0]", bounds(object(document, "30", AcadEntity.class)));
    }

    @Test
    void aPolyfaceMeshInABlockHasItsBoundsWhereTheInsertPlacesIt() throws Exception {
        // The block holds a polyface whose corner vertices span (0,0) to (40,40); the last VERTEX
        // lists the corners 1, 2 and 3 as a face.
        final Document document = read("AC1015",
                section("BLOCKS", "0", "BLOCK", "5", "20", "8", "0", "2", "P", "70", "0",
                        "10", "0.0", "20", "0.0", "30", "0.0", "3", "P",
                        "0", "POLYLINE", "5", "21", "8", "0", "66", "1", "10", "0.0", "20", "0.0", "30", "0.0",
                        "70", "64", "71", "3", "72", "1",
                        "0", "VERTEX", "5", "22", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "192",
                        "0", "VERTEX", "5", "23", "8", "0", "10", "40.0", "20", "0.0", "30", "0.0", "70", "192",
                        "0", "VERTEX", "5", "24", "8", "0", "10", "0.0", "20", "40.0", "30", "0.0", "70", "192",
                        "0", "VERTEX", "5", "25", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "128",
                        "71", "1", "72", "2", "73", "3",
                        "0", "SEQEND", "5", "26", "8", "0", "0", "ENDBLK", "5", "27", "8", "0"),
                section("ENTITIES", "0", "INSERT", "5", "30", "8", "0", "2", "P", "10", "100.0", "20", "0.0", "30", "0.0"));
        // Same trace as the mesh test: the insert at (100,0) moves the corner span to 100..140 in
        // X.
        assertEquals("[100.0,0.0,0.0] [140.0,40.0,0.0]", bounds(object(document, "30", AcadEntity.class)));
    }

    @Test
    void aDimensionStylesFirstExtensionLineTypeIsStoredUnderItsOwnCode() throws Exception {
        final Document document = readEntities("AC1021");
        // An empty AC1021 file is enough; the writer adds the variable to the document header as
        // it sets it.
        new DimStyleWriter(document.getHeader(), document, false).setLineTypeExt1(document.getContinuousLinetype());
        // The variable is looked up by its name DIMLTEX1, and its group code must be 346.
        assertEquals(346, document.getHeader().getStyleByName("DIMLTEX1").getGroupCode());
    }

    @Test
    void columnDataThatRepeatsItsMTextGivesNoWarning() throws Exception {
        final List<String> warnings = new ArrayList<>();
        final Thread self = Thread.currentThread();
        // Messages are counted only when they come from this test's thread, so diverting warnings
        // from other threads are not counted.
        Debug.addMessageHandler((message, position) -> {
            if (Thread.currentThread() == self && message.contains("Diverting")) warnings.add(message);
        });
        // the embedded column data repeats insertion point (10) and X direction (11) as the
        // MTEXT writes them
        readEntities("AC1024", "0", "MTEXT", "5", "33", "8", "0", "10", "5.0", "20", "30.0", "30", "0.0",
                "40", "2.0", "41", "30.0", "1", "Columns", "11", "1.0", "21", "0.0", "31", "0.0",
                "101", "Embedded Object", "70", "1", "10", "5.0", "20", "30.0", "30", "0.0",
                "11", "1.0", "21", "0.0", "31", "0.0", "71", "0", "72", "0", "44", "0.0", "45", "0.0");
        // An empty list means the column data's repeated 10 and 11 groups were accepted without
        // any warning.
        assertEquals(List.of(), warnings);
    }

    private static String bounds(AcadEntity<?> entity) {
        final BoundingBoxImpl bounds = new BoundingBoxImpl();
        // Drawing with an identity transform and no extra argument lets the bounding box collect
        // every point the entity emits, in world coordinates.
        entity.drawWithMode(bounds, new AffineTransform3D(), null);
        return point(bounds.getMin()) + " " + point(bounds.getMax());
    }

    private static String point(Point3 point) {
        // Rounding to two decimals absorbs floating-point noise. For example, 22.5099 prints as
        // 22.51, and -0.001 becomes Math.round(-0.1) = 0, so it prints as 0.0 instead of -0.0.
        return "[" + Math.round(point.getX() * 100) / 100.0 + "," + Math.round(point.getY() * 100) / 100.0 + ","
                + Math.round(point.getZ() * 100) / 100.0 + "]";
    }

    @Test
    void handlesStayUniqueAndMissingStylesAreCopiedFromStandard() throws Exception {
        // The style table holds only Standard. Both lines use handle 30, and the TEXT names a
        // style LABELS that no table defines.
        final Document document = read("AC1015",
                section("TABLES", "0", "TABLE", "2", "STYLE", "70", "1", "0", "STYLE", "2", "Standard", "70", "0",
                        "40", "0.0", "41", "0.7", "50", "0.0", "71", "0", "42", "2.5", "3", "romans", "4", "",
                        "0", "ENDTAB"),
                section("ENTITIES",
                        "0", "LINE", "5", "30", "8", "0", "10", "1.0", "20", "0.0", "11", "2.0", "21", "0.0",
                        "0", "LINE", "5", "30", "8", "0", "10", "3.0", "20", "0.0", "11", "4.0", "21", "0.0",
                        "0", "TEXT", "5", "31", "8", "0", "10", "0.0", "20", "0.0", "40", "1.0", "1", "x", "7", "LABELS"));
        // the value read last keeps the handle, the other object gets a new one
        final List<Line> lines = new ArrayList<>();
        for (AcadEntity<?> entity : document.getEntities().getAllEntities().getItems())
            if (entity instanceof Line)
                lines.add((Line) entity);
        assertEquals(2, lines.size());
        // The handle 30 now finds the second line, the one starting at x = 3.
        assertEquals(3.0, object(document, "30", Line.class).getStartPoint().getX());
        // The entity list is in read order, so its first line is the one whose handle was
        // replaced.
        final Handle moved = lines.get(0).getHandle();
        assertNotEquals(0x30, moved.getValue());
        // The replacement handle must also be registered, so looking it up returns the same
        // object.
        assertSame(moved, document.getObject(moved.getValue()));

        // an unknown style is made as a copy of Standard under its own name and handle
        final TextStyle standard = document.findTextStyle("Standard");
        final TextStyle labels = object(document, "31", TextEntity.class).getStyle();
        assertEquals("LABELS", labels.getEntryName());
        assertEquals("Standard", standard.getEntryName());
        // LABELS inherits the Standard font and width factor 0.7, while its name and handle are
        // its own.
        assertEquals("romans", labels.getFontName());
        assertEquals(0.7, labels.getAspectRatio());
        assertNotEquals(standard.getHandle().getValue(), labels.getHandle().getValue());
        assertSame(labels, document.findTextStyle("LABELS"));
    }

    @Test
    void damagedValuesStopTheReadingAndUnknownRecordsAndVersionsDoNot() throws Exception {
        // A complete LINE without a handle, reused for each version check below.
        final String[] line = { "0", "LINE", "8", "0", "10", "1.0", "20", "0.0", "11", "2.0", "21", "0.0" };
        // "one" stands on line 20 of the file
        final AppException wrong = assertThrows(AppException.class, () -> readEntities("AC1015",
                "0", "LINE", "8", "0", "10", "one", "20", "0.0"));
        // The leading space keeps a line number such as 120 from matching.
        assertTrue(wrong.getMessage().contains(" 20"), wrong.getMessage());

        // an entity of an unknown type is kept, and reading goes on after it
        final Document unknown = readEntities("AC1015", "0", "FOOBAR", "8", "0", "10", "1.0",
                "0", "LINE", "8", "0", "10", "1.0", "20", "0.0", "11", "2.0", "21", "0.0");
        // Type names are listed in read order: the unknown FOOBAR is kept, and the LINE after it
        // is still read.
        assertEquals("[FOOBAR, LINE]", names(unknown));

        // AC1009 is R12 (R11 shares the code); a version newer than any known one is read as it is;
        // a version that is no version at all falls back to R12
        assertEquals(DrawingVersion.R12, readEntities("AC1009", line).getVersion());
        final Document future = readEntities("AC1099", line);
        assertTrue(future.getVersion().isFuture());
        assertEquals("[LINE]", names(future));
        // XYZ fits no version pattern, so the version falls back to R12.
        assertEquals(DrawingVersion.R12, readEntities("XYZ", line).getVersion());
    }

    private static String names(Document document) {
        final List<String> names = new ArrayList<>();
        for (AcadEntity<?> entity : document.getEntities().getAllEntities().getItems())
            names.add(entity.getTypeName());
        // The type names are returned as List.toString, so the expected values are written as "[A,
        // B]".
        return names.toString();
    }

    @Test
    void aThreePointAngularDimensionIsHandedToTheVisitorAsItself() throws Exception {
        // A bare document read from an empty AC1015 file is enough to construct the dimension.
        final AngularThreePointDimension dimension = new AngularThreePointDimension(readEntities("AC1015"));
        final List<Object> visited = new ArrayList<>();
        // the DWG loader files each entity into its block through this call
        dimension.render((EntityVisitor) Proxy.newProxyInstance(EntityVisitor.class.getClassLoader(),
                new Class<?>[] { EntityVisitor.class }, (proxy, method, args) -> visited.add(args[0]) ? null : null));
        // Exactly one call is expected, with the dimension itself and not a converted entity or a
        // copy.
        assertEquals(List.of(dimension), visited);
    }

    @Test
    void aLayoutWithoutAViewportIsSeenOverItsPlotArea() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/test-documents/testDWG-AC1027.dwg")) {
            final List<Layout> seen = new ArrayList<>();
            // A layout that is its own effective viewport is one without a viewport of its own.
            for (Layout layout : read(in).getLayouts())
                if (layout.getEffectiveViewport() == layout)
                    seen.add(layout);
            // its paper is A1 landscape
            assertEquals(1, seen.size());
            // Width and height are in millimetres: 841 by 594.
            assertEquals(841.0, seen.get(0).getWidth(), 1e-9);
            assertEquals(594.0, seen.get(0).getHeight(), 1e-9);
        }
    }

    @Test
    void theHeaderOfADwgKeepsBothCornersOfTheExtents() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/test-documents/testDWG2000.dwg")) {
            // Both corners are checked through the X coordinates and the maximum Y, so a header
            // that kept only one corner fails.
            final Clip extents = read(in).getHeader().getExtents();
            // the corners the library's reader gives for the same file
            assertEquals(-113.873523, extents.getMin().getX(), 1e-6);
            assertEquals(1795.314786, extents.getMax().getX(), 1e-6);
            assertEquals(1194.786594, extents.getMax().getY(), 1e-6);
        }
    }
}
