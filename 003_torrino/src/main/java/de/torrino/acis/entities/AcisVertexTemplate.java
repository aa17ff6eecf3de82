/*
 * Reads and writes a vertex_template entity whose own data, after the base entity data, is a count
 * followed by that many ints. readOwnDataFrom must run before writeOwnDataTo or dumpProperties,
 * because values is only allocated there.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

/**
 * Model representation of an ACIS {@code vertex_template} entity, which holds a list of integer values.
 */
public class AcisVertexTemplate extends AcisEntity {

  public static final String TAG_NAME = "vertex_template";

  private int[] values;

  @NotNull
  public AcisVertexTemplate(@NotNull AcisFile file) {
    super(file);
  }

  @Override
  public String getTag(int versionNumber) {
    return TAG_NAME;
  }

  @Override
  protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
    super.readOwnDataFrom(in);
    // The count comes first; a count of 0 gives an empty array and reads nothing more, while a
    // negative count makes the allocation throw NegativeArraySizeException.
    final int length = in.readInt();
    values = new int[length];
    for (int i = 0; i < length; ++i) {
      values[i] = in.readInt();
    }
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
    super.writeOwnDataTo(out);
    // Writes the same layout that is read above, so a read followed by a write keeps the values
    // and their order.
    out.writeInt(values.length);
    for (final int v: values) {
      out.writeInt(v);
    }
  }

  @Override
  public void accept(@NotNull AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int fileVersion) {
    final NamedPropertyList result = super.dumpProperties(fileVersion);
    for (int i = 0; i < values.length; ++i) {
      // Each value becomes a property labelled by its index, for example "Value #0" and "Value
      // #1".
      result.add("Value #" + i, values[i]);
    }
    return result;
  }
}
