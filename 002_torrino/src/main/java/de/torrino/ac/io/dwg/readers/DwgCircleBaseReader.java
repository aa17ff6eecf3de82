/*
 * Reads the fields that all circle-like entities share, in this fixed stream order: center point,
 * radius, thickness and extrusion, with the extrusion stored as the upward vector.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcCircleBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Class for reading shared properties of all kinds of circles.
 */
abstract class DwgCircleBaseReader<T extends AcCircleBase<T>> extends DwgEntityReader<T> {

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull T acCircleBase) throws IOException {
        // The order of these four reads must match the stream; swapping any two would misread
        // every value that follows.
        acCircleBase.setCenter(reader.readBitPoint3D());
        acCircleBase.setRadius(reader.readBitDouble());
        acCircleBase.setThickness(reader.readBitThickness());
        acCircleBase.setUpward(reader.readBitExtrusion());
    }
}
