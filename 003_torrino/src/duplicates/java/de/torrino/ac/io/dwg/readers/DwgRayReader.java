/*
 * Supplies the shared infinite-line reader with a new ray entity and its DXF and class names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRay;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgRayReader extends DwgInfiniteLineBaseReader<AcRay> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x28;

    /**
     * Field decoding is left entirely to the base reader.
     */
    @Override
    @NotNull
    protected AcRay create(@NotNull final DwgReader reader) {
        return new AcRay(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "RAY";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbRay";
    }
}
