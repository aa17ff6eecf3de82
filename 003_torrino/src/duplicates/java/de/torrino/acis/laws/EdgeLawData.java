/*
 * Law data item tagged EDGE that stores a curve together with a start and an end parameter. The
 * fields are read and written in the order curve, start, end. The curve is reported as the single
 * owned primitive, so traversal reaches it there rather than through the property dump.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;

public class EdgeLawData extends AcisLawData {
  public static final String TAG_NAME = "EDGE";

  private AcisCurvePrimitive edge;
  private double startParameter;
  private double endParameter;

  @NotNull
  @Override
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader r) throws AcisException {
    // The stream carries no field names, so this order must stay identical to the one in
    // writeDataTo.
    edge = AcisCurvePrimitive.read(r);
    startParameter = r.readDouble();
    endParameter = r.readDouble();
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter w) throws AcisException {
    AcisCurvePrimitive.write(w, edge);
    w.writeDouble(startParameter);
    w.writeDouble(endParameter);
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    return Collections.singleton(NamedReference.<AcisPrimitive>make("Edge", edge));
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int detailLevel) {
    // Only the two parameters are listed; the curve itself is reached through getOwnedPrimitives.
    return new NamedPropertyList(getClass(), "<edge-law-data>")
        .add("Start Parameter", startParameter)
        .add("End Parameter", endParameter);
  }
}
