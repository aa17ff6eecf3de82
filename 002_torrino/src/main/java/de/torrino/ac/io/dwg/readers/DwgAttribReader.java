/*
 * Reads an attribute entity that has no fields beyond those read by DwgAttBaseReader, so its
 * readEntityData override only delegates. The entity is created by reader.createAttrib, and the
 * reader reports type code 0x02 and the DXF name ATTRIB.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * The DWG object reader for an attribute.
 */

class DwgAttribReader extends DwgAttBaseReader<AcAttribute> {
    public static final int DWG_OBJECT_TYPE = 0x02;


    //
    // Implementation of the abstract methods in DwgEntityReader
    //

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "ATTRIB";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbAttribute";
    }

    @NotNull
    @Override
    public AcAttribute create(@NotNull DwgReader reader) {
        // Creation goes through the reader, unlike the readers that construct their entity with
        // the drawing.
        return reader.createAttrib();
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcAttribute attrib) throws IOException {
        super.readEntityData(reader, info, attrib);
    }

    @NotNull
    @Override
    public Class<AcAttribute> getDecaffClass() {
        return AcAttribute.class;
    }
}
