/*
 * Supplies the shared four-corner reader with a new solid entity and its names. Corner and
 * extrusion decoding happen in the base reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSolid;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgSolidReader extends DwgQuadrilinearBaseReader<AcSolid> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x1f;

    @Override
    @NotNull
    protected AcSolid create(@NotNull final DwgReader reader) {
        return new AcSolid(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SOLID";
    }

    @Override
    @NotNull
    public String getAcClass() {
        // The DWG class name here is AcDbTrace, although the DXF type is SOLID.
        return "AcDbTrace";
    }
}
