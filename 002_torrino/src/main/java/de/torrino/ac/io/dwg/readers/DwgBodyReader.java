/*
 * Builds an AcBody bound to the reader's drawing and fills it through the shared ACIS-based entity
 * reading in the superclass. After that reading, it reports the body's entity type to the drawing
 * as a warning if the body is flagged as unknown. The remaining methods supply the DXF name BODY,
 * the class name AcDbModelerGeometry, the fixed DWG type code and the Java class, which tie this
 * reader to its object kind.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBody;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading simple BODY objects.
 */
class DwgBodyReader extends DwgAcisBasedEntityReader<AcBody> {

    public static final int DWG_OBJECT_TYPE = 0x27;

    @Override
    public @NotNull AcBody create(@NotNull DwgReader reader) {
        return new AcBody(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcBody acBody) throws IOException {
        // The superclass must fill the body first, because the unknown-entity check below reads
        // state of acBody only after the ACIS data has been read.
        super.readEntityData(reader, objectReadInfo, acBody);

        if (acBody.isUnknownEntity()) {
            reader.getDrawing().warnUnknownEntity(acBody.getEntityType());
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "BODY";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbModelerGeometry";
    }

    @Override
    public @NotNull Class<AcBody> getDecaffClass() {
        return AcBody.class;
    }
}
