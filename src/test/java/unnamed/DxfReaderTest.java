package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Described;
import de.torrino.ac.database.DrawingException;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.TextEntity;
import de.torrino.ac.database.Line;
import de.torrino.autocad.AppException;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;

/**
 * The DXF group reader under a drawing: text and binary files, one- and two-byte group codes,
 * 8 bit code pages and UTF-8.
 */
class DxfReaderTest {

    private static Document load(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new Document(stream, -1, null, null, DefaultOptions.defaultOptions);
        }
    }

    @Test
    void textAndBinaryFilesGiveTheSameDrawing() throws Exception {
        // name: version, layer (also the text's layer), text
        final String[][] files = {
                { "cp1251.dxf", "AC1015", "Слой", "Привет ☺" }, // text, CR LF, ANSI_1251, \U+ escape
                { "utf8.dxf", "AC1021", "Слой", "Привет ☺" }, // text, LF, UTF-8 from R2007 on
                { "binary2000.dxf", "AC1015", "Слой", "Привет ☺" }, // binary, two-byte group codes
                { "binary12.dxf", "AC1009", "Ebene-é", "Grüße" }, // binary, one-byte group codes, ANSI_1252
        };
        for (String[] file : files) {
            final Document document = load(getClass().getResourceAsStream("/unnamed/dxf/" + file[0]));
            assertEquals(file[1], document.getVersion().toString(), file[0]);
            final List<? extends AcadEntity<?>> entities = document.getEntities().getAllEntities().getItems();
            assertEquals(2, entities.size(), file[0]);

            final Line line = (Line) entities.get(0);
            final LayerRecord layer = line.getLayer();
            assertEquals(file[2], layer.getName(), file[0]);
            assertEquals(3, layer.getColorIndex(), file[0]);
            assertEquals(new Point3(1.5, -2, 0), new Point3(line.getStartPoint()), file[0]);
            assertEquals(new Point3(100, 4.25, 0), new Point3(line.getEndPoint()), file[0]);

            final TextEntity<?> text = (TextEntity<?>) entities.get(1);
            assertEquals(layer, text.getLayer(), file[0]);
            assertEquals(2.5, text.getHeight(), file[0]);
            assertEquals(file[3], text.getDisplayText(), file[0]);
        }
    }

    @Test
    void damagedInputIsReported() throws Exception {
        final byte[] dxf;
        try (InputStream in = getClass().getResourceAsStream("/unnamed/dxf/cp1251.dxf")) {
            dxf = in.readAllBytes();
        }
        // not DXF at all: told apart from a damaged drawing
        assertThrows(DrawingException.class,
                () -> load(new ByteArrayInputStream("Hello world,\nthis is no drawing.\n".getBytes(StandardCharsets.US_ASCII))));
        // cut off inside the tables
        assertThrows(AppException.class, () -> load(new ByteArrayInputStream(dxf, 0, 250)));
    }

    @Test
    void aByteOrderMarkIsSkippedWhole() throws Exception {
        // the UTF-32LE mark starts with the UTF-16LE one
        final InputStream in = new ByteArrayInputStream(new byte[] { (byte) 0xff, (byte) 0xfe, 0, 0, '0' });
        assertEquals(BomWarning.Utf32LE, BomWarning.detect(in));
        assertEquals('0', in.read());
    }

    @Test
    void theDataSectionShowsTheGroupsItRead() throws Exception {
        // ACDSDATA: a schema with an integer (95) and a string (1) property id; a record with the
        // handle of the LINE (UInt64, 320), bytes and an unsigned 16 bit value (UInt16, 71)
        final Document document = load(getClass().getResourceAsStream("/unnamed/dxf/acdsdata.dxf"));
        final AcDsDataSection data = document.getAcdsData();
        assertEquals("90=0 1=AcDb3DSolid_ASM_Data 2=AcDbDs::ID 280=10 91=8 2=ASM_Data 280=15 91=0 95=0 1=AcDbDs::ID",
                groups(data.findSchema("AcDb3DSolid_ASM_Data")));
        assertEquals("90=0 2=AcDbDs::ID 320=2A 2=ASM_Data 94=4 310=01020304 2=Revision 71=65535",
                groups(data.getRecord(document.getObject(0x2A))));
    }

    /** The DXF groups the views show for an object, as "code=value". */
    private static String groups(Described object) {
        final StringBuilder groups = new StringBuilder();
        for (GroupValue value : object.getDxfGroups())
            groups.append(groups.length() == 0 ? "" : " ").append(value.getGroupCode()).append('=').append(value.valueString());
        return groups.toString();
    }
}
