package de.torrino.ac.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.generics.ActiveList;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.ElementFactory;
import unnamed.EnumFlags;
import unnamed.GroupHandler;
import unnamed.NamedItem;
import unnamed.ReadContext;
import unnamed.UInt64Item;

/**
 * One record of the ACDSDATA section: the schema it follows and its named items, for instance
 * the handle of the owning solid ("AcDbDs::ID") and its ASM data ("ASM_Data").
 */
public class AcdsRecord extends NamedEntity {
  /**
   * Key of the read context attribute holding the reader of the item being read.
   */
  private static final String READ_DATA = "RECORD_READ_DATA";

  /**
   * Stays null in a record made by the reader until group 90 arrives; onEnd rejects the record if
   * it is still null.
   */
  private AcdsSchema schema;

  /**
   * The items in read order; the reader appends to it through EntityAdder.
   */
  final ActiveList<NamedItem> objectList = ActiveList.wrap(new LinkedList<NamedItem>());

  /**
   * The items by name, kept in step with objectList by an ObjectMapListener.
   */
  final Map<String, NamedItem> objectMap = new HashMap<String, NamedItem>();

  /**
   * Creates an empty record for the DXF reader; group 90 sets its schema.
   *
   * @param document the document
   */
  public AcdsRecord(Document document) {
    super(document);
    // The listener is added before any item, so objectMap sees every item that is added to
    // objectList.
    objectList.addActiveListListener(new ObjectMapListener(this));
  }

  public AcdsRecord(AcdsSchema schema, NamedItem... items) {
    super(schema.getDocument());
    this.schema = schema;
    objectList.addActiveListListener(new ObjectMapListener(this));
    // Added after the listener is registered, so each given item also lands in objectMap.
    objectList.addAll(Arrays.asList(items));
  }

  /**
   * Copies a record for the copy of its owner. Every UInt64 item that is a handle of the source
   * document is mapped to the handle of the copy: at once if the copy context knows it, else when
   * the copy is made. The other items are shared, since they are not changed in place: putItem
   * replaces them.
   */
  public AcdsRecord(AcdsRecord original, CopyContext context) {
    super(context.getDocument());
    this.schema = original.schema;
    objectList.addActiveListListener(new ObjectMapListener(this));
    for (NamedItem item : original.objectList) {
      if (item.getItem() instanceof UInt64Item) {
        // Only a value that is a handle of the source document is remapped; any other UInt64 value
        // is copied unchanged.
        final Handle handle = original.schema.getDocument().getObject(((UInt64Item) item.getItem()).getValue());
        if (handle != null) {
          final Handle copy = context.getObject(handle);
          if (copy != null) {
            item = new NamedItem(item.getName(), new UInt64Item(copy.getValue()));
          } else {
            // objectList.size() is the index the item gets once it is added below, so the setter
            // can replace it later. Until then the item keeps the source handle value.
            context.copyObject(handle, CreateMode.DontCreate, new IndexedObjectSetter(this, objectList.size(), item.getName()));
          }
        }
      }
      // Items keep their source order, which the index given to the setter depends on.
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
    // Uses set rather than remove and add, so a replaced item keeps its position and its place in
    // the written order. Only the first item with the name is replaced.
    for (int i = 0; i < objectList.size(); i++) {
      if (objectList.get(i).getName().equals(item.getName())) {
        objectList.set(i, item);
        return;
      }
    }
    objectList.add(item);
  }

  @Override
  public String getTypeName() {
    return "ACDSRECORD";
  }

  @Override
  public void visitEntity(ChangeListener clb) {
    super.visitEntity(clb);
    for (NamedItem item : objectList) {
      item.visitEntity(clb);
    }
  }

  @Override
  public void visitTable(CountingWriter writer) {
    // The schema is written by its code, then every item (name in group 2, then its value).
    writer.addInt(90, schema.getCode());
    for (NamedItem item : objectList) {
      item.visitTable(writer);
    }
  }

  @Override
  public boolean onDouble(short groupcode, double value, ReadContext ctxt) {
    // While an item is being read, every group goes to its reader.
    GroupHandler sub = (GroupHandler) ctxt.getAttribute(READ_DATA);
    if (null != sub) return sub.onDouble(groupcode, value, ctxt);
    // With no item reader active, a double group cannot belong to the record itself.
    throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
  }

  @Override
  public boolean onShort(short groupcode, short value, ReadContext ctxt) {
    GroupHandler sub = (GroupHandler) ctxt.getAttribute(READ_DATA);
    if (null != sub) return sub.onShort(groupcode, value, ctxt);
    throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
  }

  @Override
  public boolean onInt(short groupcode, int value, ReadContext ctxt) {
    GroupHandler sub = (GroupHandler) ctxt.getAttribute(READ_DATA);
    if (null != sub) return sub.onInt(groupcode, value, ctxt);
    // Group 90 reaches here only while no item is being read; otherwise the item reader takes it
    // first.
    if (groupcode == 90) {
      AcDsDataSection section = ctxt.getDocument().getAcdsData();
      assert (null != section);
      // The schema must already be read: an unknown code throws.
      this.schema = section.getSchema(value);
      return true;
    }
    throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
  }

  @Override
  public boolean onLong(short groupcode, long value, ReadContext ctxt) {
    GroupHandler sub = (GroupHandler) ctxt.getAttribute(READ_DATA);
    if (null != sub) return sub.onLong(groupcode, value, ctxt);
    throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
  }

  @Override
  public boolean onString(short groupcode, String value, ReadContext ctxt) {
    GroupHandler sub = (GroupHandler) ctxt.getAttribute(READ_DATA);
    // A group the item reader declines may start the next item.
    if (null != sub && sub.onString(groupcode, value, ctxt)) return true;
    if (groupcode == 2) {
      // Group 2 names a new item; its value groups go to a reader of its own.
      ctxt.putAttribute(READ_DATA, ElementFactory.createGroup(value, new EntityAdder(this)));
      return true;
    }
    throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
  }

  @Override
  public boolean onBytes(short groupcode, byte[] value, ReadContext ctxt) {
    GroupHandler sub = (GroupHandler) ctxt.getAttribute(READ_DATA);
    if (null != sub) return sub.onBytes(groupcode, value, ctxt);
    throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
  }

  @Override
  public boolean onEnd(ReadContext ctxt) {
    // The last item has no following group 2, so its reader is ended here.
    GroupHandler sub = (GroupHandler) ctxt.getAttribute(READ_DATA);
    if (null != sub) {
      sub.onEnd(ctxt);
    }
    // A record without a schema is invalid.
    if (schema == null) {
      // The last item is still ended above before the record is rejected.
      return false;
    }
    return super.onEnd(ctxt);
  }

  @Override
  public void resetState() {
    AcDsDataSection section = getDocument().getAcdsData();
    assert (null != section);
    // Registers the record with the document's ACDSDATA section, so it can be found there after
    // reading.
    section.addRecord(this);
  }

  @Override
  public Severity getPersistence() {
    return Severity.Substantial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return PrivacyLeakFlags.ALL_VALUES;
  }
}
