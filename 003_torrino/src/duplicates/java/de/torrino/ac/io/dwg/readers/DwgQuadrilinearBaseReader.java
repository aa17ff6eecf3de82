/*
 * Shared base reader for four-cornered planar entities. It reads thickness, elevation and four raw
 * 2D corners, then stores as few corners as the repeated trailing corners allow, followed by the
 * extrusion direction.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcQuadrilinearBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;

import java.io.IOException;

abstract class DwgQuadrilinearBaseReader<T extends AcQuadrilinearBase<T>> extends DwgEntityReader<T> {

    @SuppressWarnings("AutoBoxing")
    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final T entity) throws IOException {
        entity.setThickness(reader.readBitThickness());
        entity.setElevation(reader.readBitDouble());
        final IPoint2D corner1 = reader.readRawPoint2D();
        final IPoint2D corner2 = reader.readRawPoint2D();
        final IPoint2D corner3 = reader.readRawPoint2D();
        final IPoint2D corner4 = reader.readRawPoint2D();

        // Only trailing repeats are collapsed. For example, A,B,C,C gives three corners, A,B,B,B
        // gives two, and four equal points give one. A,A,B,C keeps all four because corner 4
        // differs from corner 3.
        if (corner4.equals(corner3)) {
            if (corner3.equals(corner2)) {
                if (corner2.equals(corner1)) {
                    entity.setCorners(corner1);
                } else {
                    entity.setCorners(corner1, corner2);
                }
            } else {
                entity.setCorners(corner1, corner2, corner3);
            }
        } else {
            entity.setCorners(corner1, corner2, corner3, corner4);
        }
        // The extrusion comes after the corners in the stream, so it is read last.
        entity.setUpward(reader.readBitExtrusion());
    }
}
