/*
 * Reads a symbol table control object. read creates the collection through the subclass, attaches
 * it to the ObjectInfo, reads the common object data via a wrapper accessor and then calls
 * readInternally. readInternally reads a bit-short count of entry handles and then asks the reader
 * to resolve the collection's own handle. The reader reports the highest read priority.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTableEntry;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

abstract class DwgTableControlReader<E extends AcTableEntry<?>, T extends AcTables.TableCollection<E>>
        implements DwgFileObjectReader {
    @NotNull
    protected abstract T create(@NotNull Drawing drawing);

    @Override
    public void read(@NotNull DwgReader dwgReader, @NotNull ObjectInfo objectInfo) throws IOException {
        T tableCollection = create(dwgReader.getDrawing());
        // The collection is attached before the common data is read, so the ObjectInfo already
        // holds it when ReadHelper runs.
        objectInfo.setObject(tableCollection);

        // read common data
        ReadHelper.readCommonObjectData(dwgReader, new ObjectWrapperAccessor(dwgReader, tableCollection), objectInfo);

        // read the collection data
        readInternally(dwgReader, tableCollection);
    }

    protected void readInternally(@NotNull DwgReader dwgReader, @NotNull T tableCollection) throws IOException {
        // read the object's handle list
        int size = dwgReader.readBitShort();
        long ownerHandleValue = tableCollection.getHandle().getValue();
        for (int i = 0; i < size; i++) {
            // Each entry handle is read against the collection's handle to advance the stream, and
            // its value is not kept here.
            dwgReader.readHandle(ownerHandleValue);
        }
        // resolving this handle should trigger all others to get resolved as well
        dwgReader.resolveHandle(tableCollection.getHandle());
    }

    @NotNull
    @Override
    public ObjectReadPriority getPriority() {
        return ObjectReadPriority.Highest;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbSymbolTable";
    }
}
