/*
 * Reads ARC entities: the circle base reader handles the shared circle fields, then the start and
 * end angles follow, stored in radians. getDxfObjectType and getAcClass report the record as an
 * arc.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcArc;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reads a DWG file's ARC objects.
 */
class DwgArcReader extends DwgCircleBaseReader<AcArc> {

  /**
   * The DWG object type of the read object.
   */
  public static final int DWG_OBJECT_TYPE = 0x11;

  @NotNull
  @Override
  protected AcArc create(@NotNull DwgReader reader) {
    return new AcArc(reader.getDrawing());
  }

  @NotNull
  @Override
  public String getDxfObjectType() {
    return "ARC";
  }

  @Override
  protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcArc object) throws IOException {
    // The circle fields come before the angles in the stream, so the base read must run first.
    super.readInternalData(reader, objectInfo, object);

    object.setStartAngle(Angle.radians(reader.readBitDouble()));
    object.setEndAngle(Angle.radians((reader.readBitDouble())));
  }

  @NotNull
  @Override
  public String getAcClass() {
    return "AcDbArc";
  }

}
