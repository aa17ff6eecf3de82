/*
 * Reads 3DFACE entities (DWG object type 28, class AcDbFace) into Ac3dFace objects, choosing one
 * of two layouts by file version. R13/R14 files store four full 3D points and an edge-flag short.
 * R2000 and later files store a compact form: the first corner may omit Z, each later corner is
 * read with the previous corner as its default, and the edge flags appear only when a leading flag
 * bit is false.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac3dFace;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;

import java.io.IOException;

class Dwg3dFaceReader extends DwgEntityReader<Ac3dFace> {

  /**
   * The DWG object type supported by instances of this class (0x1C: 28).
   */
  public static final int DWG_OBJECT_TYPE = 0x1c;


  @Override
  @NotNull
  public Ac3dFace create(@NotNull DwgReader reader) {
    return new Ac3dFace(reader.getDrawing());
  }

  @Override
  public void readEntityData(@NotNull DwgReader reader,
                             @NotNull ObjectReadInfo objectReadInfo,
                             @NotNull Ac3dFace entity) throws IOException {
    // The branches are exclusive: R13/R14 data returns early, so the R2000+ layout is never
    // applied to it.
    if (reader.isR13R14()) {
      readInternalDataR13R14(reader, entity);
      return;
    }

    readInternalDataR2000Plus(reader, entity);
  }

  private void readInternalDataR2000Plus(@NotNull DwgReader reader, @NotNull Ac3dFace entity) throws IOException {
    // When this first bit is true the edge flags are absent from the stream and setInvisibleLines
    // is not called, so the entity keeps the value it already has.
    boolean flagExists = reader.readBool();                                   // Flag
    boolean secondHasZero = reader.readBool();                                // Z0 is zero
    double x0 = reader.readRawDouble();                                       // X0 with data
    double y0 = reader.readRawDouble();                                       // Y0 with data
    // When the Z-is-zero bit is set, no raw double is read for Z and z0 is 0.
    double z0 = secondHasZero ? 0 : reader.readRawDouble();                   // Z0 with optional data
    IPoint3D p0 = new ImmutablePoint3D(x0, y0, z0);
    // Each corner takes the one before it as its default, so the chain p0, p1, p2, p3 must be read
    // in exactly this order.
    IPoint3D p1 = reader.readPoint3DWithDefault(p0);                          // Corner 2
    IPoint3D p2 = reader.readPoint3DWithDefault(p1);                          // Corner 3
    IPoint3D p3 = reader.readPoint3DWithDefault(p2);                          // Corner 4
    entity.setCorners(p0, p1, p2, p3);
    if (!flagExists) {
      short invisibleEdges = reader.readBitShort();                           // Edge flags
      entity.setInvisibleLines(invisibleEdges);
    }
  }

  private void readInternalDataR13R14(@NotNull DwgReader reader, @NotNull Ac3dFace entity) throws IOException {
    entity.setCorners(reader.readBitPoint3D(),  // c1
                      reader.readBitPoint3D(),  // c2
                      reader.readBitPoint3D(),  // c3
                      reader.readBitPoint3D()); // c4
    entity.setInvisibleLines(reader.readBitShort());
  }


  @NotNull
  @Override
  public String getDxfObjectType() {
    return "3DFACE";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return DWG_OBJECT_TYPE;
  }

  @NotNull
  @Override
  public String getAcClass() {
    return "AcDbFace";
  }

  @NotNull
  @Override
  public Class<Ac3dFace> getDecaffClass() {
      return Ac3dFace.class;
  }
}
