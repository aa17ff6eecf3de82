/*
 * Binds the shared spline reading to AcSpline, registered under DWG object type 36, DXF name
 * SPLINE and class AcDbSpline.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSpline;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for {@link AcSpline} objects.
 */
class DwgSplineReader extends DwgSplineBaseReader<AcSpline> {
  /**
   * The AutoCAD object type constant of a {@link AcSpline} object.
   */
  public static final int DWG_OBJECT_TYPE = 36;

  @Override
  @NotNull
  public AcSpline create(@NotNull DwgReader reader) {
    // Creates an empty spline tied to the reader's drawing, which the inherited readEntityData
    // then fills.
    return new AcSpline(reader.getDrawing());
  }

  @Override
  @NotNull
  public String getDxfObjectType() {
    return "SPLINE";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return DWG_OBJECT_TYPE;
  }

  @Override
  @NotNull
  public String getAcClass() {
    return "AcDbSpline";
  }

  @NotNull
  @Override
  public Class<AcSpline> getDecaffClass() {
    return AcSpline.class;
  }
}
