/*
 * Holds a law as a rule string plus an optional list of law data items, and moves it to and from
 * an ACIS stream. The rule is written first. Unless it equals NULL_LAW, it is followed by an item
 * count and then each item, handled by AcisLawData.read and AcisLawData.write. The items are also
 * exposed as numbered sub-objects, so generic traversal can reach them.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class AcisLaw implements AcisObject, AcisSubObject {
  /**
   * Rule value after which the stream holds no count and no items.
   */
  public static final String NULL_LAW = "null_law";

  @NotNull
  private String rule = "";
  /**
   * Stays null when the reader constructor meets NULL_LAW or a count of zero; writeDataTo then
   * writes a count of 0 and getOwnedSubObjects returns the shared empty collection.
   */
  private List<AcisLawData> dataItems;

  public AcisLaw() {
    this(NULL_LAW);
  }

  public AcisLaw(@NotNull String rule, AcisLawData...stuff) {
    this.rule = rule;
    // With no items an empty LinkedList is used; otherwise the items go into a new ArrayList, so
    // the law's list is separate from the varargs array.
    this.dataItems = stuff.length == 0 ? new LinkedList<>() : new ArrayList<>(Types.asList(stuff));
  }

  public AcisLaw(@NotNull AcisReader r) throws AcisException {
    readDataFrom(r);
  }

  @Override
  public void readDataFrom(@NotNull AcisReader r) throws AcisException {
    rule = r.readString();
    // A null law stops here because no count follows its rule string, matching the early return in
    // writeDataTo.
    if (NULL_LAW.equals(rule)) return;
    int itemCount = r.readInt();
    // A count of zero or below reads no items and leaves dataItems as it was.
    if (itemCount > 0) {
      this.dataItems = new ArrayList<>(itemCount);
      for (int i = 0; i < itemCount; i++) {
        this.dataItems.add(AcisLawData.read(r));
      }
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter w) throws AcisException {
    w.writeString(rule);
    if (NULL_LAW.equals(rule)) return;
    if (dataItems == null) {
      w.writeInt(0);
    } else {
      w.writeInt(dataItems.size());
      for (AcisLawData item : dataItems) {
        AcisLawData.write(w, item);
      }
    }
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    return NO_OWNED_PRIMITIVES;
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    if (dataItems == null) return NO_OWNED_SUB_OBJECTS;
    Collection<NamedReference<AcisSubObject>> result = new ArrayList<>(dataItems.size());
    int idx = 0;
    for (AcisLawData item : dataItems) {
      // Names count from zero in list order, e.g. three items give "Data Item 0", "Data Item 1"
      // and "Data Item 2".
      result.add(NamedReference.make(String.format("Data Item %d", idx++), item));
    }
    return result;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int detailLevel) {
    return new NamedPropertyList(getClass(), "<acis-law>")
        .add("Rule", rule);
  }
}
