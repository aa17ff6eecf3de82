package de.torrino.ac.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import de.torrino.generics.ActiveList;
import unnamed.NamedItem;
import unnamed.UInt64Item;

/**
 * One record of the ACDSDATA section: the schema it follows and its named items, for instance
 * the handle of the owning solid ("AcDbDs::ID") and its ASM data ("ASM_Data").
 */
public class AcdsRecord {
  private final AcdsSchema schema;

  /**
   * The items in read order; the reader appends to it through EntityAdder.
   */
  final ActiveList<NamedItem> objectList = ActiveList.wrap(new LinkedList<NamedItem>());

  /**
   * The items by name, kept in step with objectList by an ObjectMapListener.
   */
  final Map<String, NamedItem> objectMap = new HashMap<String, NamedItem>();

  public AcdsRecord(AcdsSchema schema, NamedItem... items) {
    this.schema = schema;
    objectList.addActiveListListener(new ObjectMapListener(this));
    objectList.addAll(Arrays.asList(items));
  }

  /**
   * Copies a record for the copy of its owner. Every UInt64 item that is a handle of the source
   * document is mapped to the handle of the copy: at once if the copy context knows it, else when
   * the copy is made. The other items are shared, since they are not changed in place: putItem
   * replaces them.
   */
  public AcdsRecord(AcdsRecord original, CopyContext context) {
    this.schema = original.schema;
    objectList.addActiveListListener(new ObjectMapListener(this));
    for (NamedItem item : original.objectList) {
      if (item.getItem() instanceof UInt64Item) {
        final Handle handle = original.schema.getDocument().getObject(((UInt64Item) item.getItem()).getValue());
        if (handle != null) {
          final Handle copy = context.getObject(handle);
          if (copy != null) {
            item = new NamedItem(item.getName(), new UInt64Item(copy.getValue()));
          } else {
            context.copyObject(handle, CreateMode.DontCreate, new IndexedObjectSetter(this, objectList.size(), item.getName()));
          }
        }
      }
      objectList.add(item);
    }
  }

  public AcdsSchema getSchema() {
    return schema;
  }

  /**
   * @return the item of the given name, or null
   */
  public NamedItem getItem(String name) {
    return objectMap.get(name);
  }

  /**
   * Replaces the item of the same name, or appends the item if there is none.
   */
  public void putItem(NamedItem item) {
    for (int i = 0; i < objectList.size(); i++) {
      if (objectList.get(i).getName().equals(item.getName())) {
        objectList.set(i, item);
        return;
      }
    }
    objectList.add(item);
  }
}
