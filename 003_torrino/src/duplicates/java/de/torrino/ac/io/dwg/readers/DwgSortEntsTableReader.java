/*
 * Reads a sort-entities table object from the DWG stream. The table is created through the
 * DwgReader, and then the reader reads an owner handle and a counted list of handle pairs. Every
 * object lookup is deferred to resolvers registered on the reader. The owner resolver links the
 * table to a block record, and each pair resolver adds a mapping entry once its handle resolves.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcSortentsTable;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgSortEntsTableReader extends DwgObjectReader<AcSortentsTable> {
    static final String AC_CLASS = "AcDbSortentsTable";

    @Override
    @NotNull
    protected AcSortentsTable create(@NotNull DwgReader dwgReader) {
        return dwgReader.createSortEntsTable();
    }

    @Override
    protected void readInternalData(@NotNull final DwgReader dwgReader, @NotNull final AcSortentsTable sortEntsTable) throws IOException {
        // The table's own handle value is passed as the reference handle for every handle read
        // below, so it is fetched once.
        final long parentHandle = sortEntsTable.getHandle().getValue();
        dwgReader.readHandleAndAddResolver(parentHandle, ownerHandle -> {
            // The owner is known only after resolution, so an owner that is not a block record is
            // logged and the read continues.
            AcBlockRecord owner = ownerHandle.getObjectAs(AcBlockRecord.class);
            if (owner == null) {
                Debug.error("Not a BLOCK_RECORD: %0", ownerHandle.getObject());
            } else {
                dwgReader.setSortEntsOwner(sortEntsTable, owner);
            }
        });
        // A zero or negative count reads no entries.
        int nrOfObjectIds = dwgReader.readBitLong();
        for (int i = 0; i < nrOfObjectIds; i++) {
            // The first handle of each pair is read directly and becomes the mapping value. The
            // second goes through a resolver and becomes the key, so the entry appears only when
            // that resolver fires.
            final DwgHandle ansNextId = dwgReader.getDataStreamReader().readHandle(parentHandle);
            dwgReader.readHandleAndAddResolver(parentHandle, key -> {
                sortEntsTable.getMapping().put(key, ansNextId.getValue());
            });
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SORTENTSTABLE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
