/*
 * Reads a swept surface. After the parent reader's fields, it reads two 4x4 matrices and two ACIS
 * entity references through the static helpers of the surface base reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSweptSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgSweptSurfaceReader extends DwgBasicSweptSurfaceReader<AcSweptSurface> {
    @NotNull static final String AC_CLASS = "AcDbSweptSurface";

    @Override
    protected void readInternalData(@NotNull DwgReader dwgReader, @NotNull ObjectInfo handles, @NotNull AcSweptSurface ac3dSolid) throws IOException {
        super.readInternalData(dwgReader, handles, ac3dSolid);

        // The swept curve transform precedes the sweep path transform, and both matrices come
        // before both entity references. Reordering these calls would assign stream values to the
        // wrong fields.
        ac3dSolid.setSweptCurveTransform(readMatrix(dwgReader));
        ac3dSolid.setSweepPathTransform(readMatrix(dwgReader));
        readAcisEntityReference(dwgReader, ac3dSolid.getSweptCurve());
        readAcisEntityReference(dwgReader, ac3dSolid.getSweepPath());
    }

    @Override
    @NotNull
    protected AcSweptSurface create(@NotNull DwgReader dwgReader) {
        return new AcSweptSurface(dwgReader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SWEPTSURFACE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
