/*
 * Writes a minimal 2004 DXF text with one FIELD object to a temporary file, loads it and checks
 * the field's value map. The field's own value has neither type nor data, so its reading must end
 * at its group 91. The single data entry that follows, a checksum of 89514.0, must then become the
 * map's only entry.
 */
package de.torrino.ac.db;

import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcFieldDxfTest {

  @Test
  void valueOfUnknownTypeEndsWithItsGroup91(@TempDir Path dir) throws Exception {
    // a FIELD of 2004, whose own value has no type (90 0, 91 0) and is followed by one data entry
    final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1018", "0", "ENDSEC",
        "0", "SECTION", "2", "OBJECTS", "0", "DICTIONARY", "5", "C", "100", "AcDbDictionary", "3", "F", "350", "1D1",
        "0", "FIELD", "5", "1D1", "330", "C", "100", "AcDbField", "1", "_text",
        "2", "%<\\_FldIdx 0>%", "90", "0", "97", "0", "300", "", "7", "ACFD_FIELD_VALUE", "90", "0", "91", "0",
        "301", "", "93", "1", "6", "ACFD_FIELDTEXT_CHECKSUM", "90", "2", "140", "89514.0",
        "0", "ENDSEC", "0", "EOF", "");
    final Path file = dir.resolve("field.dxf");
    // Every character of the text is ASCII, so US_ASCII writes it unchanged.
    Files.write(file, dxf.getBytes(StandardCharsets.US_ASCII));

    // The FIELD carries handle 1D1 in hex, which getHandle takes as 0x1D1.
    final Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file.toString(), DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    final AcField field = drawing.getHandle(0x1D1).getObjectAs(AcField.class);
    // The key set printed as a string must list exactly the one checksum key, so no entry may come
    // from the untyped value.
    assertEquals("[ACFD_FIELDTEXT_CHECKSUM]", field.getValueMap().keySet().toString());
    assertEquals(89514.0, field.getValueMap().get("ACFD_FIELDTEXT_CHECKSUM").getDoubleData());
  }
}
