/*
 * Reads a named symbol table entry. The common data goes through an ObjectAccessorProxy because
 * the entry can be created only after its name is read; the proxy is then pointed at the new
 * entry. Flags follow in a version-dependent layout, the subclass reads its own data, and the
 * entry's handle is resolved last.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcFlaggedTable;
import de.torrino.ac.db.TableFlags;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

abstract class DwgTableEntryReader<T extends AcFlaggedTable<T>> implements DwgFileObjectReader {
    /**
     * Bit 0x100 of the R2007 and newer flags word marks an entry as xref-dependent.
     */
    private static final int XREF_FLAG_2007 = 0x100;

    @NotNull
    protected abstract T create(@NotNull DwgReader dwgReader, long handleValue, @NotNull String name);

    protected abstract void readInternalData(@NotNull DwgReader dwgReader, @NotNull T table) throws IOException;

    @Override
    public void read(@NotNull DwgReader dwgReader, @NotNull ObjectInfo objectInfo) throws IOException {
        ObjectAccessorProxy accessor = new ObjectAccessorProxy(dwgReader);

        // read common data
        ReadHelper.readCommonObjectData(dwgReader, accessor, objectInfo);

        // read name and flags of the table entry
        String name = dwgReader.readVariableText();
        T table = create(dwgReader, accessor.getHandleValue(), name);
        objectInfo.setObject(table);
        // The proxy is retargeted right after creation, so later accesses reach the real entry
        // instead of the placeholder.
        accessor.setRealObject(table);
        if (dwgReader.isR2007AndNewer()) {
            int flags = dwgReader.readBitShort();
            if ((flags & XREF_FLAG_2007) != 0) {
                table.setFlag(TableFlags.XRefDependent);
            }
        } else {
            boolean referenced = dwgReader.readBool();
            if (referenced) {
                table.setFlag(TableFlags.Referenced);
            }
            int xrefInfo = dwgReader.readBitShort();
            // Any xref value of 1 or more marks the entry XRefResolved, and 0 or a negative value
            // leaves that flag unset.
            if (xrefInfo - 1 >= 0) {
                table.setFlag(TableFlags.XRefResolved);
            }
            boolean xRefDependency = dwgReader.readBool();
            if (xRefDependency) {
                table.setFlag(TableFlags.XRefDependent);
            }
        }

        readInternalData(dwgReader, table);

        // resolving this handle should trigger all others to get resolved as well
        dwgReader.resolveHandle(table.getHandle());
    }

    @NotNull
    @Override
    public ObjectReadPriority getPriority() {
        return ObjectReadPriority.Highest;
    }
}
