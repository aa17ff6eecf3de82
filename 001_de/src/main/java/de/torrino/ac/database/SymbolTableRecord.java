package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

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

  /**
   * Separates the reference name from the record name in the names of records that come from an
   * external reference, as in "REF|LAYER".
   */
  static final String XREF_JOINER = "|";
  static final Pattern XREF_SPLITTER = Pattern.compile(Pattern.quote(XREF_JOINER));

  /**
   * The flags every table record may carry.
   */
  public static final Collection<TableFlags> SHARED_FROZEN_PROPERTIES =
      Arrays.asList(TableFlags.XRefDependent, TableFlags.XRefResolved, TableFlags.Referenced);

  /**
   * The record flags, group 70.
   */
  protected EnumFlags<TableFlags> flags;

  /**
   * The record of the referencing document this record of an external reference stands for.
   */
  private SymbolTableRecord<?> parent;
  private final Set<T> xrefEntries = new HashSet<T>();

  @Override
  public String getSubclassMarker() {
    return "AcDbSymbolTableRecord";
  }

  protected SymbolTableRecord(Document document) {
    this(document, TableFlags.fromMask(0));
  }

  protected SymbolTableRecord(Document document, EnumFlags<TableFlags> flags) {
    super(document);
    name = "";
    this.flags = flags;
  }

  protected SymbolTableRecord(String name, Document document) {
    this(name, document, TableFlags.fromMask(0));
  }

  protected SymbolTableRecord(String name, Document document, EnumFlags<TableFlags> flags) {
    super(document);
    // Trimmed like in setName, so surrounding blanks never become part of the name.
    this.name = name.trim();
    this.flags = flags;
  }

  @Override
  protected void copyFrom(DbObject<?> template, CopyContext idMap) {
    super.copyFrom(template, idMap);
    SymbolTableRecord<?> t = (SymbolTableRecord<?>)template;
    this.name = t.name;
    this.flags = t.flags;
  }

  @Override
  protected boolean isSupported(DrawingVersion type) {
    return false;
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context) {
    if (code == 70) {
      setFlags(TableFlags.fromMask(value & 0xffff));
      return true;
    }
    return super.onShort(code, value, context);
  }

  @Override
  public boolean onString(short code, String value, ReadContext context) {
    switch (code) {
      // Group code 2 carries the name, the same code writeCommon and collect use.
      case 2:
        setName(value);
        return true;
    }
    return super.onString(code, value, context);
  }

  /**
   * Returns {@code false}, but may be overridden if needed.
   *
   * @return {@code false}
   */
  @Override
  public boolean isTerminator() {
    return false;
  }

  // own API

  /**
   * Returns whether this object is referenced at least once.
   *
   * @return whether this object is referenced
   * @see #getReferenceCount()
   */
  public boolean isHidden() {
    return references.getCurrentValue() != 0;
  }

  /**
   * Returns how often this object is referenced.
   *
   * @return the number of references
   */
  public int getReferenceCount() {
    return references.getCurrentValue();
  }

  void addReference() {
    references.incrementAndGet();
  }

  void checkReferenceBalance() {
    // A negative count means more removals than additions. It is logged and reset to 0.
    if (references.decrementAndGet() < 0) {
      Debug.d("Unreferenced called more often than referenced for %0 '%1'!", getEntityName(), getEntryName());
      references.setValue(0);
    }
  }

  @Override
  public String getEntryName() {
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
  protected void writeHeader(CountingWriter out) {
    writeHeader(out, true);
  }

  /**
   * Writes the object header, the subclass markers, the name and, if asked, the flags.
   *
   * @param out        the writer
   * @param writeFlags whether the flags (group 70) are written
   */
  protected void writeHeader(CountingWriter out, boolean writeFlags) {
    super.writeHeader(out);

    // The subclass markers are written only for new-format documents; the name is always written.
    if (getDocument().isNewFormat()) {
      writeNonEmpty(out, "AcDbSymbolTableRecord");
      writeNonEmpty(out, getSubclassMarker());
    }

    out.writeStringForVersion(2, getEntryName());
    // Flags unknown before R2007 are left out for older targets.
    if (writeFlags)
      out.addShort(70, (out.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.R2007)
          ? flags : flags.intersect(TableFlags.LOW_BYTE_FLAGS)).getBits().toInt());
  }

  /**
   * Returns the record flags.
   *
   * @return the flags
   */
  public EnumFlags<TableFlags> getFlags() {
    return flags;
  }

  /**
   * Sets the record flags; listeners hear of a real change only.
   *
   * @param flags the new flags
   */
  public void setFlags(EnumFlags<TableFlags> flags) {
    if (!flags.equals(this.flags)) {
      EnumFlags<TableFlags> old = this.flags;
      this.flags = flags;
      firePropertyChange("TABLE.flags", old, flags);
    }
  }

  /**
   * Sets or clears one flag.
   *
   * @param flag the flag
   * @param set  whether it is set afterwards
   */
  public void setFlag(TableFlags flag, boolean set) {
    setFlags(flags.set(flag, set));
  }

  /**
   * The flags records of this kind may carry, listed in the information entries.
   *
   * @return the flags
   */
  public Iterable<TableFlags> getTableFlags() {
    return SHARED_FROZEN_PROPERTIES;
  }

  /**
   * Returns the record of the referencing document this record stands for, if it was bound.
   *
   * @return the record or null
   */
  public SymbolTableRecord<?> getParent() {
    return parent;
  }

  /**
   * Binds this record of an external reference to the record of the referencing document.
   *
   * @param root the record of the referencing document
   */
  protected void attachXRef(SymbolTableRecord<?> root) {
    this.parent = root;
  }

  /**
   * Registers a record of an external reference that was bound to this record.
   *
   * @param other the bound record
   */
  protected void setHost(T other) {
    xrefEntries.add(other);
  }

  @Override
  public void visitTable(CountingWriter out) {
    throw new RuntimeException("write method is not implemented for AcTable!");
  }

  @Override
  public void collect(Collection<Node> result) {
    super.collect(result);
    result.add(ValueEntry.create("infTableName", name, new int[]{2}));
    // The offered choices are the flags this kind of record may carry.
    result.add(ValueEntry.create("infFlaggedTableFlags", flags, new EnumBitMaskPropertyInfoProvider<TableFlags>(getTableFlags(), flags), 70));
  }

  void syncOwner() {
    accept(getDocument().getTables());
  }

  void refreshOwner() {
    visit(getDocument().getTables());
  }

  /**
   * Returns the copy of this record registered in the given {@linkplain CopyContext},
   * creating and registering a new copy if there is none yet.<br>
   * {@link #syncOwner()} is called on the copy before it is returned.
   *
   * @param record the {@linkplain CopyContext}
   * @return the copy of this instance
   */
  @Override @SuppressWarnings("unchecked")
  protected T newCopyIn(CopyContext record, Document target) {
    // An existing copy in the record is reused. Otherwise the new copy is registered under this
    // handle, so later references map to it.
    SymbolTableRecord r = record.getOrCreate(this);
    if (r == null) {
      r = (SymbolTableRecord)cloneFor(record);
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
              getEntityName(), getEntryName(), getOwnerHandle(), objref);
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
    return Collections2.emptyList();
  }

  void init(Document document) {
  }

  @Override
  public String toString() {
    return String.format("%s \"%s\"", super.toString(), name);
  }
}
