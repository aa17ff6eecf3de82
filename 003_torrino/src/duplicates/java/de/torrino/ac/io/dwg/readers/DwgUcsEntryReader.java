/*
 * Reads UCS table records (type code 63), reusing a drawing UCS of the same name or creating one,
 * then reading its origin and axes. R2000 and newer files add an elevation, two skipped view
 * values and two UCS handles. Each handle is linked through a resolver callback.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcUCS;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reads a DWG {@code UCS} entity.
 */
class DwgUcsEntryReader extends DwgTableEntryReader<AcUCS> {

    public final static int DWG_OBJECT_TYPE = 63;

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "UCS";
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns {@code AcDbUCSTableRecord}
     */
    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbUCSTableRecord";
    }


    @NotNull
    @Override
    protected AcUCS create(@NotNull DwgReader reader, long dwgHandle, @NotNull String name) {
        // A name already in the drawing is filled in place instead of being duplicated; only an
        // unknown name creates a new UCS.
        AcUCS ucs = reader.getDrawing().getUserCoordinateSystem(name);
        if (ucs == null) {
            ucs = reader.getDrawing().createUserCoordinateSystem(name);
        }
        return ucs;
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcUCS entry) throws IOException {
        entry.setOrigin(reader.readBitPoint3D());
        entry.setXAxis(reader.readBitVector3D());
        entry.setYAxis(reader.readBitVector3D());

        if (reader.isR2000AndNewer()) {
            entry.setElevation(reader.readBitDouble());
            // Both orthographic shorts are read only to advance the stream; their values are
            // dropped.
            reader.readBitShort(); // orthographic view
            reader.readBitShort(); // orthographic type
            long ownerDwgHandle = entry.getHandle().getValue();
            // The first handle is the base UCS; a target that is not a UCS only logs a warning and
            // leaves the base unset.
            reader.readHandleAndAddResolver(ownerDwgHandle, handle ->{
                AcUCS baseUcs = handle.getObjectAs(AcUCS.class);
                if (baseUcs == null) {
                    Debug.warn("Not an UCS: %0!", handle.getObject());
                } else {
                    entry.setBaseUCS(baseUcs);
                }
            });
            // The second handle follows in stream order and sets the named UCS under the same
            // rule.
            reader.readHandleAndAddResolver(ownerDwgHandle, handle ->{
                AcUCS namedUcs = handle.getObjectAs(AcUCS.class);
                if (namedUcs == null) {
                    Debug.warn("Not an UCS: %0!", handle.getObject());
                } else {
                    entry.setNamedUCS(namedUcs);
                }
            });
        }
    }
}
