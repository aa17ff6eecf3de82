/*
 * Reads and writes the record of a pipe spline sub-surface. The parent's tube data comes first,
 * then a curve and a parameter interval, then a tail that depends on the file version. The read
 * and write methods handle the fields in the same order, so a record written at a given version
 * can be read back at that version.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.primitives.AcisDiscontinuity;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.annotation.NotNull;

public class AcisPipeSplineSubSurfacePrimitive extends AcisTubeSplineSubSurfacePrimitive {
  public final static String TAG_NAME = "pipe_spl_sur";
  public final static String OLD_TAG_NAME = "pipesur";

  private AcisCurvePrimitive curveAtU0;
  private BasicAcisInterval u0ParameterRange;

  @Override
  public int getDefaultDataVersion(@NotNull AcisReader reader) {
    return DEFAULT_DATA_VERSION;
  }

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

    // The curve and its interval follow directly after the parent's data, so they must stay in
    // this position relative to the super call.
    curveAtU0 = AcisCurvePrimitive.read(reader);

    u0ParameterRange = new BasicAcisInterval(reader);

    // From APPROX_SUMMARY_VERSION on, the shared basic sub-surface block takes the place of the
    // two discontinuity records. Between DISCONTINUITY_VERSION and that version, only the U and V
    // discontinuities are stored. Older files carry neither.
    if (reader.getFileFormatVersion()>=APPROX_SUMMARY_VERSION)
      readBasicSubSurfaceData(reader);
    else if (reader.getFileFormatVersion()>=DISCONTINUITY_VERSION) {
      discontinuityU = new AcisDiscontinuity(reader);
      discontinuityV = new AcisDiscontinuity(reader);
    }
  }

  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeSubSurfaceDataTo(writer);

    AcisCurvePrimitive.write(writer, curveAtU0);
    writer.writeInterval(u0ParameterRange);

    // This must make the same version choice as readSubSurfaceDataFrom, or the written fields
    // would be read back in the wrong order.
    if (writer.getFileFormatVersion()>=APPROX_SUMMARY_VERSION)
      writeBasicSubSurfaceData(writer);
    else if (writer.getFileFormatVersion()>=DISCONTINUITY_VERSION) {
      discontinuityU.writeDataTo(writer);
      discontinuityV.writeDataTo(writer);
    }
  }

}
