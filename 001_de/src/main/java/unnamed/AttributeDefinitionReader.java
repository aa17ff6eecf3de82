/*
 * Reads an ATTDEF entity that the format reader creates: the shared attribute fields come first,
 * then the prompt text, plus one extra byte from R2010.
 */
package unnamed;

import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Reader for {@link AttributeDefinition}.
 */
class AttributeDefinitionReader extends AttributeBaseReader<AttributeDefinition> {

    @Override
    public String getDxfName() {
        return "ATTDEF";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbAttributeDefinition";
    }

    @Override
    protected AttributeDefinition create(DwgFormatReader input) {
        return input.createAttributeDefinition();
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              AttributeDefinition def) throws IOException {

        super.readFields(input, record, def);

        def.setQuestionText( input.readStringValue() );
        // From R2010 one more byte follows the prompt; it is read and discarded.
        if (input.isR2010OrLater()) {
            input.readChar(); // Unknown
        }
    }
}
