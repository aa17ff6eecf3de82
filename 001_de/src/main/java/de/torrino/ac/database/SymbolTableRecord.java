package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.EntityType;
import de.torrino.util.debug.Debug;

import java.util.Collection;

import unnamed.Collections2;
import unnamed.Counter;
import unnamed.CountingWriter;
import unnamed.Cursor2;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * An abstract base class for symbol table records.
 */
public abstract class SymbolTableRecord<T extends SymbolTableRecord<T>> extends DbObject<T> implements Clashable, ClashVisitable {
  /**
   * Always stored trimmed. Both constructors, setName and copyFrom keep this, and the default is
   * "".
   */
  private String name;
  private Cursor2 references = new Counter();

  @Override
  public String getSubclassName() {
    return "AcDbSymbolTableRecord";
  }

  protected SymbolTableRecord(Document document) {
    super(document);
    name = "";
  }

  protected SymbolTableRecord(String name, Document document) {
    super(document);
    // Trimmed like in setName, so surrounding blanks never become part of the name.
    this.name = name.trim();
  }

  @Override
  protected void copyFrom(DbObject<?> template, Record idMap) {
    super.copyFrom(template, idMap);
    SymbolTableRecord<?> t = (SymbolTableRecord<?>)template;
    this.name = t.name;
  }

  @Override
  protected boolean isSupported(EntityType type) {
    return false;
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onString(short code, String value, ReadContext context) {
    switch (code) {
      // Group code 2 carries the name, the same code writeCommon and collect use.
      case 2:
        setName(value);
        return true;
    }
    return super.readString(code, value, context);
  }

  /**
   * Returns {@code false}, but may be overridden if needed.
   *
   * @return {@code false}
   */
  @Override
  public boolean isCompound() {
    return false;
  }

  // own API

  /**
   * Returns whether this object is referenced at least once.
   *
   * @return whether this object is referenced
   * @see #getReferenceCount()
   */
  public boolean isReferenced() {
    return references.getCapacity() != 0;
  }

  /**
   * Returns how often this object is referenced.
   *
   * @return the number of references
   */
  public int getReferenceCount() {
    return references.getCapacity();
  }

  void addReference() {
    references.getValue();
  }

  void checkReferenceBalance() {
    // A negative count means more removals than additions. It is logged and reset to 0.
    if (references.getCount() < 0) {
      Debug.d("Unreferenced called more often than referenced for %0 '%1'!", getEntityName(), getName2());
      references.setValue(0);
    }
  }

  @Override
  public String getName2() {
    return name;
  }

  @Override
  public void setName(String value) {
    // Trimming before the comparison means a change only in surrounding blanks fires no event.
    value = value.trim();
    if (!value.equals(name)) {
      String oldName = name;
      name = value;
      // Listeners are told only about an actual change, with the old and new name.
      firePropertyChange("ac.namedObject.name", oldName, name);
    }
  }

  public String getEntityName() {
    return getSimpleTypeName();
  }

  @Override
  protected void writeCommon(CountingWriter out) {
    super.writeCommon(out);

    // The subclass markers are written only for new-format documents; the name is always written.
    if (getDocument().isNewFormat()) {
      writeNonEmpty(out, "AcDbSymbolTableRecord");
      writeNonEmpty(out, getSubclassName());
    }

    out.writeStringForVersion(2, getName2());
  }

  @Override
  public void visitTable(CountingWriter out) {
    throw new RuntimeException("write method is not implemented for AcTable!");
  }

  @Override
  public void collect(Collection<Node> result) {
    super.collect(result);
    result.add(Info.create("infTableName", name, new int[]{2}));
  }

  void syncOwner() {
    setOwner(getDocument().getTables());
  }

  void refreshOwner() {
    init(getDocument().getTables());
  }

  /**
   * Returns the copy of this record registered in the given {@linkplain Record},
   * creating and registering a new copy if there is none yet.<br>
   * {@link #syncOwner()} is called on the copy before it is returned.
   *
   * @param record the {@linkplain Record}
   * @return the copy of this instance
   */
  @Override @SuppressWarnings("unchecked")
  protected T copyInto(Record record, Document target) {
    // An existing copy in the record is reused. Otherwise the new copy is registered under this
    // handle, so later references map to it.
    SymbolTableRecord r = record.getOrCreate(this);
    if (r == null) {
      r = (SymbolTableRecord)createCopyIn(record);
      record.replaceObject(getHandle(), r.getHandle());
    }
    // The owner is synced on reused copies too.
    r.syncOwner();
    return (T)r;
  }

  @Override
  public void setOwnerHandle(Handle objref) {
    super.setOwnerHandle(objref);
    // The owner is always reset to the document's tables; a different objref is only logged.
    syncOwner();
    if (objref != getOwnerHandle()) {
      Debug.c("%0 %1 is owned by %2 instead of %3!",
              getEntityName(), getName2(), getOwnerHandle(), objref);
    }
  }

  @Override
  protected EnumFlags<PrivacyLeakFlags> getDefaultKeys() {
    // The name is added to the default keys.
    return super.getDefaultKeys().with(PrivacyLeakFlags.Name);
  }

  /**
   * Empty unless a subclass overrides it.
   */
  public Iterable<T> getEntries() {
    return Collections2.emptyIterable();
  }

  void init(Document document) {
  }

  @Override
  public String toString() {
    return String.format("%s \"%s\"", super.toString(), name);
  }
}
