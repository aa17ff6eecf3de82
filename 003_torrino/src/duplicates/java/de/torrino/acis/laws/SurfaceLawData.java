/*
 * Law data item tagged SURF that stores a surface with a U and a V parameter interval. It reads
 * and writes them in the order surface, U range, V range, and it reports the surface as its single
 * owned primitive.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;

public class SurfaceLawData extends AcisLawData {
  public static final String TAG_NAME = "SURF";

  private AcisSurfacePrimitive surface;
  private BasicAcisInterval uRange;
  private BasicAcisInterval vRange;

  @NotNull
  @Override
  public String getTag(int fileFormatVersion) {
    // The tag is the same for every file format version.
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader r) throws AcisException {
    surface = AcisSurfacePrimitive.read(r);
    // The intervals are read through the BasicAcisInterval reader constructor but written through
    // writeInterval, so those two must agree on the interval layout.
    uRange = new BasicAcisInterval(r);
    vRange = new BasicAcisInterval(r);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter w) throws AcisException {
    AcisSurfacePrimitive.write(w, surface);
    // The U range is written before the V range, the order readDataFrom expects.
    w.writeInterval(uRange);
    w.writeInterval(vRange);
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    return Collections.singleton(NamedReference.<AcisPrimitive>make("Surface", surface));
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int detailLevel) {
    // The surface is not listed here; it is reached through getOwnedPrimitives.
    return new NamedPropertyList(getClass(), "<surface-law-data>")
        .add("U Range", uRange)
        .add("V Range", vRange);
  }
}
