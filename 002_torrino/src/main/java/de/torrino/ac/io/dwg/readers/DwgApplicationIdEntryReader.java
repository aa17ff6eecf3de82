/*
 * Reads an application ID table entry. The common table-entry logic supplies the name and handle.
 * create obtains the entry from the drawing through requireApplicationID, and the entry body holds
 * a single byte that is read and discarded.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAppId;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * The DWG object reader for an application id entry.
 */

class DwgApplicationIdEntryReader extends DwgTableEntryReader<AcAppId> {

    public static final int DWG_OBJECT_TYPE = 0x43;

    @Override
    @NotNull
    protected AcAppId create(@NotNull DwgReader reader, long handleValue, @NotNull String name) {
        // The entry is obtained from the drawing by name and handle value rather than constructed
        // here.
        return reader.getDrawing().requireApplicationID(name, handleValue);
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcAppId object) throws IOException {
        // The byte must still be consumed so that reading stays aligned with the stream.
        reader.readRawChar(); // dummy
    }

    //
    // Implementation of the abstract methods in DwgObjectReader
    //

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "APPID";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbRegAppTableRecord";
    }

    @NotNull
    @Override
    public Class<AcAppId> getDecaffClass() {
        return AcAppId.class;
    }
}
