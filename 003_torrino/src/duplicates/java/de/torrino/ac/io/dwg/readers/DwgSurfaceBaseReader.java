/*
 * Holds the common read step for surface entities plus static helpers that subclasses call for
 * their own fields. readInternalData lets the ACIS-based parent read first, then reads the U and V
 * isoline counts and warns the drawing when the entity type is unknown. The helpers read a
 * row-major 4x4 matrix, a draft info block of two radian angles and two distances, and an ACIS
 * entity reference with a bit-sized binary payload.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSurfaceBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;

import java.io.IOException;

abstract class DwgSurfaceBaseReader<T extends AcSurfaceBase<T>> extends DwgAcisBasedEntityReader<T> {

    @Override
    protected void readInternalData(@NotNull DwgReader dwgReader, @NotNull ObjectInfo handles, @NotNull T ac3dSolid) throws IOException {
        // The parent's fields come first in the stream, so this call must precede the isoline
        // counts.
        super.readInternalData(dwgReader, handles, ac3dSolid);

        ac3dSolid.setNrIsoLinesU(dwgReader.readBitShort());
        ac3dSolid.setNrIsoLinesV(dwgReader.readBitShort());
        if (ac3dSolid.isUnknownEntity()) {
            dwgReader.getDrawing().warnUnknownEntity(ac3dSolid.getEntityType());
        }
    }

    @NotNull
    static Matrix4X4 readMatrix(@NotNull DwgReader dwgReader) throws IOException {
        double[] values = new double[16];
        for (int i = 0; i < 16; i++) {
            values[i] = dwgReader.readBitDouble();
        }
        return new Matrix4X4(Transformation3D.Order.RowMajor, values);
    }

    static void readDraftInfo(@NotNull DwgReader dwgReader, @NotNull AcSurfaceBase.DraftInfo draftInfo) throws IOException {
        draftInfo.setAngle(Angle.radians(dwgReader.readBitDouble()));
        draftInfo.setStartDistance(dwgReader.readBitDouble());
        draftInfo.setEndDistance(dwgReader.readBitDouble());
        draftInfo.setTwistAngle(Angle.radians(dwgReader.readBitDouble()));
    }

    static void readAcisEntityReference(@NotNull DwgReader dwgReader, @NotNull AcSurfaceBase.AcisEntityReference entityRef) throws IOException {
        entityRef.setEntityId(dwgReader.readBitLong());  // 70: entity containing 3D ACIS data
        int binarySize = dwgReader.readBitLong();
        if (binarySize < 0) {
            throw new IOException("Invalid ACIS data size: " + binarySize);
        }
        // The size is counted in bits and rounded up to whole bytes. For example, 13 bits need (13
        // + 7) / 8 = 2 bytes. The long arithmetic keeps the addition from overflowing near
        // Integer.MAX_VALUE.
        byte[] binaryData = new byte[(int)((binarySize + 7L) / 8)];
        dwgReader.readBytes(binaryData); // 350 ACIS data in binary form
        entityRef.setBinaryData(binarySize, binaryData); // 350
    }
}
