/*
 * Reads block representation data, which carries a format version and a link to a block record. It
 * has no binary object type code of its own. The record link is a handle that is resolved later
 * through a callback.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcBlockRepresentationData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;

import java.io.IOException;

/**
 * Reader for the {@link AcBlockRepresentationData}.
 */
class DwgBlockRepresentationDataReader extends DwgObjectReader<AcBlockRepresentationData> {

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "ACDB_BLOCKREPRESENTATION_DATA";
    }

    @Override
     @NotNull
    public String getAcClass() {
        return "AcDbBlockRepresentationData";
    }

    /**
     * Null marks an object with no fixed binary type code.
     */
    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return null;  /* a "virtual" object */
    }

    @Override
    @NotNull
    protected AcBlockRepresentationData create(@NotNull final DwgReader reader) {
        return new AcBlockRepresentationData(reader.getDrawing());
    }

    /**
     * Reads the version as an unsigned short, then one handle relative to this object's handle.
     * The block record is set only when the resolved target is an AcBlockRecord. Otherwise a
     * warning with this reader's DXF type is shown and nothing is set.
     */
    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcBlockRepresentationData object) throws IOException {
        // Format version
        object.setFormatVersion(Primitives.unsigned(reader.readBitShort()));

        // Representation block record
        reader.readHandleAndAddResolver(object.getHandle().getValue(), handle -> {
            final AcBlockRecord blockRecord = handle.getObjectAs(AcBlockRecord.class);
            if (blockRecord == null) {
                reader.showHandleReferenceWarning(handle, getDxfObjectType());
            } else {
                object.setRepresentationBlockRecord(blockRecord);
            }
        });
    }

    /**
     * Gives the object class this reader produces.
     */
    @Override
    @NotNull
    public Class<AcBlockRepresentationData> getDecaffClass() {
        return AcBlockRepresentationData.class;
    }
}
