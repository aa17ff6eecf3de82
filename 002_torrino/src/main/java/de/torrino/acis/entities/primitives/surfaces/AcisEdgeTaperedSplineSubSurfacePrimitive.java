package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

import java.util.Objects;

/**
 * Abstract base class for edge-tapered spline subsurfaces.
 * <p>
 * This class uses the extra flag and adds a taper draft vector
 * for newer file format versions.
 */
public abstract class AcisEdgeTaperedSplineSubSurfacePrimitive extends AcisTaperedSplineSubSurfacePrimitive {

  /**
   * This field is read only for TAPER_VERSION and later, so it stays null for older files.
   */
  private IVector3D taperDraftAngle;

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  /**
   * Override this method in subclasses if data after the regular spline subsurface fields should be handled.
   *
   * @param reader the reader to read data from.
   * @throws AcisException by the reader
   */
  @Override
  protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readSubSurfaceDataFrom(reader);

    // Taper data only exists since TAPER_VERSION
    if (reader.getFileFormatVersion() >= TAPER_VERSION) {
      this.taperDraftAngle = reader.readVector();
    }
  }

  /**
   * Override this method in subclasses if data after the regular spline subsurface fields should be handled.
   *
   * @param writer the writer to write data to.
   * @throws AcisException by the writer
   */
  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeSubSurfaceDataTo(writer);

    // Taper data only exists since TAPER_VERSION
    if (writer.getFileFormatVersion() >= TAPER_VERSION) {
      // For files read at an older version this writes a null vector, because nothing was read
      // into it.
      writer.writeVector(taperDraftAngle);
    }
  }

  @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (!(o instanceof AcisEdgeTaperedSplineSubSurfacePrimitive)) return false;

    if (!super.equals(o)) return false;

    AcisEdgeTaperedSplineSubSurfacePrimitive that = (AcisEdgeTaperedSplineSubSurfacePrimitive) o;
    return Objects.equals(taperDraftAngle, that.taperDraftAngle);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), taperDraftAngle);
  }
}
