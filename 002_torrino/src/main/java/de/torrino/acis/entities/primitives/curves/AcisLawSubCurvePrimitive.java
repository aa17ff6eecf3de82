/*
 * Sub curve defined by laws: one basic law plus a counted list of further laws. Older file formats
 * also carry a parameter range. Reading, writing and the property dump all check
 * APPROX_SUMMARY_VERSION, so the range is present only below that version. Laws are exposed as
 * owned sub objects named for display.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class AcisLawSubCurvePrimitive extends AcisSubCurvePrimitive {

  /**
   * The current tag name.
   */
  public static final String TAG_NAME = "law_int_cur";

  /**
   * The old tag name.
   */
  public static final String OLD_TAG_NAME = "lawintcur";

//- data members -------------------------------------------------------------

  private Interval range;
  /**
   * Read directly after the superclass data (and the range, if present); never null after
   * readDataFrom.
   */
  private AcisLaw law;
  /**
   * Sized from the count read from the stream; a count of 0 gives an empty list.
   */
  private List<AcisLaw> otherLaws;

  @Override
  public @NotNull String getTag(final int asatVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    super.readDataFrom(reader);

    // Below APPROX_SUMMARY_VERSION the stream holds the range as start then end; otherwise range
    // stays unset.
    if (reader.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
      range = new BasicInterval(reader.readDouble(), reader.readDouble());
    }
    law = new AcisLaw(reader);
    // The count comes first, then that many laws, which is the order writeDataTo uses.
    final int count = reader.readInt();
    otherLaws = new ArrayList<AcisLaw>(count);
    for (int i = 0; i < count; i++) {
      otherLaws.add(new AcisLaw(reader));
    }
  }

  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);

    // Writing the range for an older format needs range to have been set, which happens only when
    // an older file was read.
    if (writer.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
      writer.writeDouble(range.getStart());
      writer.writeDouble(range.getEnd());
    }
    law.writeDataTo(writer);
    writer.writeInt(otherLaws.size());
    for (final AcisLaw curLaw : otherLaws) {
      curLaw.writeDataTo(writer);
    }
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull final Interval basicInterval, final boolean reversionExternallyIncorporated) {
    return super.toParamCurve(basicInterval, reversionExternallyIncorporated);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    final Collection<NamedReference<AcisSubObject>> result = new LinkedList<NamedReference<AcisSubObject>>();
    result.add(NamedReference.make("Basic Law", law));
    // Additional laws are numbered from 1, so the first extra law is "Additional Law 1" and the
    // basic law keeps its own name.
    int lawIndex = 1;
      for (final AcisLaw curLaw : otherLaws) {
          result.add(NamedReference.make(String.format("Additional Law %d", lawIndex++), curLaw));
      }
    return result;
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int asatVersion) {
    final NamedPropertyList result = super.dumpProperties(asatVersion);
    // The range is shown only when dumping for a version below APPROX_SUMMARY_VERSION, matching
    // when it is read.
    if (asatVersion < APPROX_SUMMARY_VERSION) {
      result.add("Range", range);
    }
    return result;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) return true;
    if (!(other instanceof AcisLawSubCurvePrimitive)) return false;
    if (!super.equals(other)) return false;
    final AcisLawSubCurvePrimitive that = (AcisLawSubCurvePrimitive) other;
    // Objects.equals treats two null ranges as equal, as happens with newer formats.
    return Objects.equals(this.range, that.range) &&
        Objects.equals(this.law, that.law) &&
        Objects.equals(this.otherLaws, that.otherLaws);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), range, law, otherLaws);
  }
}
