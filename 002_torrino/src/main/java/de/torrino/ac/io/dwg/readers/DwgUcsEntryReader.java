/*
 * Reads UCS table records, with DWG type code 63. create reuses a UCS that the drawing already has
 * under the same name, or creates one. readInternalData reads the origin and both axes in every
 * version, and R2000 and newer files add an elevation, two skipped shorts and two handles, for the
 * base UCS and the named UCS.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcUCS;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgUcsEntryReader extends DwgTableEntryReader<AcUCS> {

    public static final int DWG_OBJECT_TYPE = 63;

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "UCS";
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbUCSTableRecord";
    }

    @NotNull
    @Override
    protected AcUCS create(@NotNull DwgReader reader, long handle, @NotNull String name) {
        AcUCS ucs = reader.getDrawing().getUserCoordinateSystem(name);
        if (ucs == null) {
            ucs = reader.getDrawing().createUserCoordinateSystem(name);
        }
        return ucs;
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcUCS ucs) throws IOException {
        ucs.setOrigin(reader.readBitPoint3D());
        ucs.setXAxis(reader.readBitVector3D());
        ucs.setYAxis(reader.readBitVector3D());
        if (reader.isR2000AndNewer()) {
            ucs.setElevation(reader.readBitDouble());
            // skipped values
            reader.readBitShort();
            reader.readBitShort();
            long handle = ucs.getHandle().getValue();

            // The first handle is the base UCS and the second is the named UCS, so the order of
            // these two reads must stay as it is. If the target is not an AcUCS, a debug warning
            // is logged and the base UCS stays unset.
            reader.readHandleAndAddResolver(handle, h -> {
                final AcUCS baseUcs = h.getObjectAs(AcUCS.class);
                if (baseUcs == null) {
                    Debug.warn("Not an UCS: %0!", h.getObject());
                } else {
                    ucs.setBaseUCS(baseUcs);
                }
            });

            // The named UCS follows the same rule: a wrong target type only logs a warning.
            reader.readHandleAndAddResolver(handle, h -> {
                final AcUCS namedUcs = h.getObjectAs(AcUCS.class);
                if (namedUcs == null) {
                    Debug.warn("Not an UCS: %0!", h.getObject());
                } else {
                    ucs.setNamedUCS(namedUcs);
                }
            });
        }
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public Class<AcUCS> getDecaffClass() {
        return AcUCS.class;
    }
}
