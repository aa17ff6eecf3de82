/*
 * Law data item tagged TRANS that wraps an AcisTransform.Data block and passes reading and writing
 * on to it. It owns no primitives or sub-objects, and its dump shows only the transformation.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisTransform;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;

import java.util.Collection;

public class TransformLawData extends AcisLawData {
  public static final String TAG_NAME = "TRANS";

  /**
   * Assigned only in readDataFrom, so writing or dumping needs a prior read.
   */
  private AcisTransform.Data transform;

  @NotNull
  @Override
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader r) throws AcisException {
    // A fresh Data object is made on every read, so values from an earlier read are replaced, not
    // merged.
    transform = new AcisTransform.Data();
    transform.readDataFrom(r);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter w) {
    transform.writeDataTo(w);
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    return NO_OWNED_PRIMITIVES;
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int detailLevel) {
    return new NamedPropertyList(getClass(), "<transform-law-data>")
        .add("Transform", transform.getTransformation());
  }
}
