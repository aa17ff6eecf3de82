/*
 * Reads an attribute definition. The shared attribute fields come from DwgAttBaseReader, then the
 * question text follows, and in R2010 and newer files one more byte is read and skipped. The
 * entity is created through reader.createAttDef, and the reader reports type code 0x03.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * The DWG object reader for an attribute definition.
 */

class DwgAttDefReader extends DwgAttBaseReader<AcAttributeDefinition> {
    public static final int DWG_OBJECT_TYPE = 0x03;


    //
    // Implementation of the abstract methods in DwgEntityReader
    //

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "ATTDEF";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbAttributeDefinition";
    }

    @NotNull
    @Override
    public AcAttributeDefinition create(@NotNull DwgReader reader) {
        return reader.createAttDef();
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcAttributeDefinition attDef) throws IOException {
        super.readEntityData(reader, info, attDef);
        // The question text comes after all fields read by the base classes.
        attDef.setQuestionText(reader.readVariableText());
        if (reader.isR2010AndNewer()) {
            // The byte is consumed only to keep the following reads aligned.
            reader.readRawChar(); // skipped
        }
    }

    @NotNull
    @Override
    public Class<AcAttributeDefinition> getDecaffClass() {
        return AcAttributeDefinition.class;
    }
}
