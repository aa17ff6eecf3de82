package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;
import unnamed.Point2;

/**
 * Values of a FIELD in a DXF file before 2007, which has no end marker: each value ends with its
 * value group.
 */
class DataValueTest {

    @Test
    void valueOfUnknownTypeEndsWithItsGroup91() throws Exception {
        // the field's own value has no type (90 0, 91 0); the data entry that follows is its own
        final FieldEntity field = readField("ACFD_FIELDTEXT_CHECKSUM", "90", "2", "140", "89514.0");
        // Only the data entry is in the map, so the field's own untyped value ended with its 91
        // group and did not swallow the entry that follows.
        assertEquals("[ACFD_FIELDTEXT_CHECKSUM]", field.getFieldValues().keySet().toString());
        assertEquals(89514.0, field.getFieldValues().get("ACFD_FIELDTEXT_CHECKSUM").value);
    }

    @Test
    void pointValueEndsWithItsZ() throws Exception {
        // a 3D point (90 32) takes its X, Y and Z groups before it ends
        final FieldEntity field = readField("POSITION", "90", "32", "11", "1.0", "21", "2.0", "31", "3.0");
        final Point2 position = (Point2) field.getFieldValues().get("POSITION").value;
        // All three coordinates are joined into one string, so a missing Z fails the same
        // assertion as a wrong X or Y.
        assertEquals("1.0 2.0 3.0", position.getX() + " " + position.getY() + " " + position.getZ());
    }

    /** The FIELD of a DXF file from 2004 whose value has no type and is followed by one data entry. */
    private static FieldEntity readField(String... dataEntry) throws Exception {
        // This is a minimal AC1018 file. Dictionary C lists the FIELD 1D1, whose own value is
        // untyped (90 0, 91 0). Group 93 1 announces one data entry; its key follows as group 6,
        // followed by the groups the test passes in.
        final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1018", "0", "ENDSEC",
                "0", "SECTION", "2", "OBJECTS", "0", "DICTIONARY", "5", "C", "100", "AcDbDictionary", "3", "F", "350", "1D1",
                "0", "FIELD", "5", "1D1", "330", "C", "100", "AcDbField", "1", "_text",
                "2", "%<\\_FldIdx 0>%", "90", "0", "97", "0", "300", "", "7", "ACFD_FIELD_VALUE", "90", "0", "91", "0",
                "301", "", "93", "1", "6", String.join("\n", dataEntry),
                "0", "ENDSEC", "0", "EOF", "");
        final Document document = DrawingReader.read(DefaultLoader.loader,
                new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, DefaultOptions.defaultOptions,
                null, null, null);
        // The field is looked up by the handle that the dictionary entry points to.
        return document.getObject(Handle.parse("1D1")).getObject(FieldEntity.class);
    }
}
