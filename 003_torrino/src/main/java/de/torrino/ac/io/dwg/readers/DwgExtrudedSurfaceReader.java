/*
 * Reads an extruded surface entity. The swept surface base reader reads the shared data first.
 * This reader then reads the sweep vector, a transform matrix and a reference into the object
 * returned by getExtrudedSurface, in that stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcExtrudedSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Specialized reader for extruded surface objects
 */
class DwgExtrudedSurfaceReader extends DwgBasicSweptSurfaceReader<AcExtrudedSurface> {
    @NotNull
    static final String AC_CLASS = "AcDbExtrudedSurface";

    @Override
    public void readEntityData(
        @NotNull DwgReader dwgReader,
        @NotNull ObjectReadInfo objectInfo,
        @NotNull AcExtrudedSurface entity
    ) throws IOException {
        // The base data comes first in the stream, so every later read depends on it having been
        // consumed.
        super.readEntityData(dwgReader, objectInfo, entity);

        // Sweep vector
        entity.setSweepVector(dwgReader.readBitVector3D());

        // Extruded entity transform
        entity.setExtrudedEntityTransform(readMatrix(dwgReader));

        // Extruded surface object reference
        readAcisEntityReference(dwgReader, entity.getExtrudedSurface(), objectInfo);
    }

    @Override
    @NotNull
    public AcExtrudedSurface create(@NotNull DwgReader dwgReader) {
        return new AcExtrudedSurface(dwgReader.getDrawing());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "EXTRUDEDSURFACE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }

  @Override
  public @Nullable Integer getDwgObjectType() {
    // Null means this reader declares no fixed numeric DWG object type, unlike the hatch reader,
    // which returns its constant.
    return null;
  }

  @Override
  public @NotNull Class<AcExtrudedSurface> getDecaffClass() {
    return AcExtrudedSurface.class;
  }
}
