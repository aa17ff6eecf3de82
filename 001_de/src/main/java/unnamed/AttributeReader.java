/*
 * Reads an ATTRIB entity that the format reader creates; it has no fields beyond those read by
 * AttributeBaseReader.
 */
package unnamed;

import de.torrino.ac.database.Attribute;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Reader for ATTRIB entities.
 */
class AttributeReader extends AttributeBaseReader<Attribute> {

    @Override
    public String getDxfName() {
        return "ATTRIB";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbAttribute";
    }

    @Override
    protected Attribute create(DwgFormatReader input) {
        return input.createAttribute();
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              Attribute face) throws IOException {
        // All fields come from the base reader; this override adds nothing to the stream order.
        super.readFields(input, record, face);
    }

}
