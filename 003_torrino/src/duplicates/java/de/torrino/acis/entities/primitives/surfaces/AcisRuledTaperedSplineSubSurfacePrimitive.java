/*
 * Extends the edge-tapered spline sub-surface record with a taper angle and an integer U rule,
 * each read and written only from its own file version on. Reading and writing follow the same
 * order after the parent's data, and the property dump lists the fields under the same version
 * conditions.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

public class AcisRuledTaperedSplineSubSurfacePrimitive extends AcisEdgeTaperedSplineSubSurfacePrimitive {
  public final static String TAG_NAME = "ruled_tpr_spl_sur";
  public final static String OLD_TAG_NAME = "ruledtapersur";

  private int uRule;

  @NotNull
  @Override
  public String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  @Override
  protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readSubSurfaceDataFrom(reader);

    // Below TAPER_VERSION neither the angle nor uRule is in the record, so both keep whatever
    // values they already had.
    if (reader.getFileFormatVersion()>=TAPER_VERSION) {
      // The angle is stored as its sine followed by its cosine. atan2 recovers it with the correct
      // quadrant, for example sin 1 and cos 0 give π/2.
      double sinA = reader.readDouble();
      double cosA = reader.readDouble();
      angle = Angle.atan2(sinA, cosA);
      if (reader.getFileFormatVersion()>=TAPER_U_RULED_VERSION)
        uRule = reader.readInt();
    }
  }

  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeSubSurfaceDataTo(writer);

    if (writer.getFileFormatVersion()>=TAPER_VERSION) {
      // Written back as sine then cosine, the same order in which readSubSurfaceDataFrom reads
      // them.
      writer.writeDouble(angle.sin());
      writer.writeDouble(angle.cos());
      if (writer.getFileFormatVersion()>=TAPER_U_RULED_VERSION)
        writer.writeInt(uRule);
    }
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version) {
    return
      super.dumpProperties(version).addIf(version>=TAPER_VERSION, "Angle", angle)
      .addIf(version>=TAPER_U_RULED_VERSION, "U Rule", uRule);
  }

}
