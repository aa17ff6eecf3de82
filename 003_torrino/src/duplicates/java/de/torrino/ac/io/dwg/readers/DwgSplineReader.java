/*
 * Binds the SPLINE entity, DWG object type 36, to the shared spline decoder. This class only
 * creates an AcSpline in the reader's drawing and names its DXF type and class.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSpline;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgSplineReader extends DwgSplineBaseReader<AcSpline> {
    public static final int DWG_OBJECT_TYPE = 36;

    @Override
    @NotNull
    protected AcSpline create(@NotNull DwgReader dwgReader) {
        return new AcSpline(dwgReader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SPLINE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbSpline";
    }
}
