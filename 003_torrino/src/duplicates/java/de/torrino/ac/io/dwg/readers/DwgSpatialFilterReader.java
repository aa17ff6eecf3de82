/*
 * Reads a spatial clipping filter and stores each field on a new AcSpatialFilter in stream order.
 * The fields are a counted 2D boundary polygon, the clip plane normal, the local origin, display
 * and front/back clipping switches with optional distances, and two 4x3 transforms. The stream
 * fixes the field order, so these setters must stay in this sequence. readTransform supplies both
 * matrices.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSpatialFilter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.Matrix4X3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DwgSpatialFilterReader extends DwgObjectReader<AcSpatialFilter> {
    static final String AC_CLASS = "AcDbSpatialFilter";

    @Override
    @NotNull
    protected AcSpatialFilter create(@NotNull DwgReader dwgReader) {
        return new AcSpatialFilter(dwgReader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader dwgReader, @NotNull AcSpatialFilter spatialFilter) throws IOException {

        short nrOfPoints = dwgReader.readBitShort();
        // Math.max guards the initial capacity, because a negative count would make ArrayList
        // throw, while the loop simply reads no points.
        List<IPoint2D> clippingPlaneBoundaryPoints = new ArrayList<>(Math.max(0, nrOfPoints));
        for (int i = 0; i < nrOfPoints; i++) {
            clippingPlaneBoundaryPoints.add(dwgReader.readRawPoint2D());
        }
        spatialFilter.setClipBoundary(clippingPlaneBoundaryPoints);
        spatialFilter.setClippingPlaneNormal(dwgReader.readBitVector3D());
        spatialFilter.setLocalOrigin(dwgReader.readBitPoint3D());
        spatialFilter.setBoundaryDisplayEnabled(dwgReader.readBitShort() != 0);
        spatialFilter.setFrontClippingEnabled(dwgReader.readBitShort() != 0);
        // The distance is present only when the flag is nonzero, so reading it unconditionally
        // would shift every later field.
        if (spatialFilter.isFrontClippingEnabled()) {
            spatialFilter.setFrontClippingDistance(dwgReader.readBitDouble());
        }
        spatialFilter.setBackClippingEnabled(dwgReader.readBitShort() != 0);
        // The back clipping distance follows the same rule as the front one: it is read only when
        // its flag is set.
        if (spatialFilter.isBackClippingEnabled()) {
            spatialFilter.setBackClippingDistance(dwgReader.readBitDouble());
        }
        // The inverse insert transform precedes the clipping space transform, and swapping these
        // calls would silently exchange the two matrices.
        spatialFilter.setInverseInsertTransform(readTransform(dwgReader));
        spatialFilter.setClippingSpaceTransform(readTransform(dwgReader));
    }

    @NotNull
    private static Matrix4X3 readTransform(@NotNull DwgReader dwgReader) throws IOException {
        double value0 = dwgReader.readBitDouble();
        double value1 = dwgReader.readBitDouble();
        double value2 = dwgReader.readBitDouble();
        double value3 = dwgReader.readBitDouble();
        double value4 = dwgReader.readBitDouble();
        double value5 = dwgReader.readBitDouble();
        double value6 = dwgReader.readBitDouble();
        double value7 = dwgReader.readBitDouble();
        double value8 = dwgReader.readBitDouble();
        double value9 = dwgReader.readBitDouble();
        double value10 = dwgReader.readBitDouble();
        double value11 = dwgReader.readBitDouble();
        return new Matrix4X3(value0, value1, value2, value3, value4, value5, value6, value7, value8 ,value9, value10 ,value11);
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SPATIAL_FILTER";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
