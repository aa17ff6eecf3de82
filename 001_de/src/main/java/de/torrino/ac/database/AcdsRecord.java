package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.NamedItem;
import unnamed.UInt64Item;

/**
 * One record of the ACDSDATA section: the schema it follows and its named items, for instance
 * the handle of the owning solid ("AcDbDs::ID") and its ASM data ("ASM_Data").
 */
public class AcdsRecord {
  /** The name of the item holding the handle of the record's owner. */
  private static final String ID_ITEM = "AcDbDs::ID";

  private final AcdsSchema schema;

  /**
   * The items in read order; the reader appends to it through EntityAdder.
   */
  final List<NamedItem> items;

  public AcdsRecord(AcdsSchema schema, NamedItem... items) {
    this.schema = schema;
    this.items = new ArrayList<NamedItem>(Arrays.asList(items));
  }

  /**
   * Copies a record for the copy of its owner: the owner's id ("AcDbDs::ID") is mapped to the
   * copy's handle where the copy context knows it. The other items are shared, since they are not
   * changed in place: putItem replaces them.
   */
  public AcdsRecord(AcdsRecord original, CopyContext context) {
    this.schema = original.schema;
    this.items = new ArrayList<NamedItem>(original.items.size());
    for (NamedItem item : original.items) {
      if (ID_ITEM.equals(item.getName()) && item.getItem().getValue() instanceof Long) {
        final Handle owner = original.schema.getDocument().getObject((Long) item.getItem().getValue());
        final Handle copy = owner != null ? context.getObject(owner) : null;
        if (copy != null) {
          items.add(new NamedItem(ID_ITEM, new UInt64Item(copy.getValue())));
          continue;
        }
      }
      items.add(item);
    }
  }

  public AcdsSchema getSchema() {
    return schema;
  }

  /**
   * @return the first item of the given name, or null
   */
  public NamedItem getItem(String name) {
    for (NamedItem item : items)
      if (item.getName().equals(name))
        return item;
    return null;
  }

  /**
   * Replaces the item of the same name, or appends the item if there is none.
   */
  public void putItem(NamedItem item) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getName().equals(item.getName())) {
        items.set(i, item);
        return;
      }
    }
    items.add(item);
  }
}
