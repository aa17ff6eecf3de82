/*
 * Supplies the shared ACIS-based entity reader with a new region entity and its names. All data
 * decoding happens in the base reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRegion;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgRegionReader extends DwgAcisBasedEntityReader<AcRegion> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x25;

    @Override
    @NotNull
    protected AcRegion create(@NotNull DwgReader reader) {
        return new AcRegion(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "REGION";
    }

    /**
     * The class name reported here is the generic modeler geometry class rather than a
     * region-specific one.
     */
    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbModelerGeometry";
    }
}
