package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;

/**
 * ACIS law parameter space sub curve primitive.
 *
 */
public class AcisLawParameterSpaceSubCurvePrimitive extends AcisExplicitParameterSpaceSubCurvePrimitive {
  public static final String TAG_NAME = "law_par_cur";
  public static final String OLD_TAG_NAME = "lawpc";

  /**
   * The law and the bounds are set only by readDataFrom. The inherited toNurbsCurve does not use
   * them.
   */
  private AcisLaw law;
  private double lowerBound;
  private double upperBound;

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  /**
   * Read in the data of this {@link de.torrino.acis.AcisTaggedObject},
   * and try to resolve pointers etc. using the given {@link de.torrino.acis.AcisReader}.
   *
   * @param reader reader object
   * @throws de.torrino.acis.AcisException in case of (logical) I/O issues
   */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Base data (spline, tolerance, surface) comes first, then the law and the lower and upper
    // bound. writeDataTo mirrors this order.
    super.readDataFrom(reader);
    law = new AcisLaw(reader);
    lowerBound = reader.readDouble();
    upperBound = reader.readDouble();
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);
    // Needs law to have been set by readDataFrom; an instance that was never read has no law to
    // write.
    law.writeDataTo(writer);
    writer.writeDouble(lowerBound);
    writer.writeDouble(upperBound);
  }
}
