/*
 * Reads the geometry shared by circle-like DWG entities in a fixed stream order: center, radius,
 * thickness and extrusion; subclasses only create the concrete entity.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcCircleBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader base class for circle-like entities in DWG.
 *
 */
abstract class DwgCircleBaseReader<T extends AcCircleBase<T>> extends DwgEntityReader<T> {
  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final ObjectInfo info, @NotNull final T base) throws IOException {
    base.setCenter(reader.readBitPoint3D());
    base.setRadius(reader.readBitDouble());
    base.setThickness(reader.readBitThickness());
    base.setUpward(reader.readBitExtrusion());
  }
}
