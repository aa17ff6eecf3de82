package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reads a {@link AcSurface}.
 *
 * <dl>
 * <dt>DWG</dt>
 * <dd><b>Object type:</b> &ndash; </dd>
 * <dd><b>Class:</b> AcDbSurface</dd>
 * <dt>DXF</dt>
 * <dd><b>Object type:</b> <var>SURFACE</var></dd>
 * <dd><b>Class:</b> AcDbSurface</dd>
 * </dl>
 */
class DwgSurfaceReader extends DwgSurfaceBaseReader<AcSurface> {

  /**
   * Returns an empty surface bound to the drawing; the base reader fills it.
   */
  @Override
  @NotNull
  public AcSurface create(@NotNull DwgReader reader) {
    return new AcSurface(reader.getDrawing());
  }

  @Override
  @NotNull
  public String getDxfObjectType() {
    return "SURFACE";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    // SURFACE has no fixed DWG object type number.
    return null;
  }

  @Override
  @NotNull
  public String getAcClass() {
    return "AcDbSurface";
  }

  @NotNull
  @Override
  public Class<AcSurface> getDecaffClass() {
    return AcSurface.class;
  }

}
