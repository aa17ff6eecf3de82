/*
 * Stands in for a record of a symbol table whose kind is not recognized, remembering the table
 * name and the first subclass marker other than "AcDbSymbolTableRecord". Name clash checks look up
 * the document's unknown table with the same name, compared case-insensitively, and forbid a
 * record whose entry name is already present there. Copying into another document adds a clone to
 * that document's tables and then takes the copy from the copy context; newObject yields null
 * because emptyCopy returns null.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;

import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Table with unknown type
 */
public class UnknownTable extends SymbolTableRecord<UnknownTable> {

  private String tableName;
  private String subclassName;

  /**
   * Constructor.
   *
   * @param tableName the type name of the table which we met
   * @param document  the document owning this table
   */
  public UnknownTable(String tableName, Document document) {
    super(document);
    this.tableName = tableName;
  }

  @Override
  protected void copyFrom(DbObject e, CopyContext k) {
    super.copyFrom(e, k);
    UnknownTable src = (UnknownTable) e;
    this.tableName = src.tableName;
    this.subclassName = src.subclassName;
  }

  public UnknownTable emptyCopy(Document g) {
    return null;
  }

  /**
   * Create a target specific instance.
   */
  protected UnknownTable newInstance(Document targetDocument) {
    return new UnknownTable(tableName, targetDocument);
  }

  @Override
  public boolean onString(short pGpCode, String pValue, ReadContext s) {
    if (pGpCode == 100 && !"AcDbSymbolTableRecord".equals(pValue) && subclassName == null) {
      this.subclassName = pValue;
    }
    return super.onString(pGpCode, pValue, s);
  }

  @Override
  public boolean onEnd(ReadContext s) {
    return super.onEnd(s);
  }

  @Override
  public String getSubclassMarker() {
    return subclassName;
  }

  @Override
  public String getTypeName() {
    return tableName;
  }

  @Override
  public String typeName(DrawingVersion targetVersion) {
    return DxfClassTable.proxyNameFor(targetVersion);
  }

  public String getTableClassName() {
    return tableName;
  }

  @Override
  protected UnknownTable newCopyIn(CopyContext cc, Document td) {
    // The clone is added to the target's tables first; the returned value is then whatever
    // cc.getOrCreate gives for this record.
    td.addTableEntry(cloneFor(cc));
    return cc.getOrCreate(this);
  }

  @Override
  public void accept(TableRecordVisitor e) {
    e.visit(this);
  }

  @Override
  public boolean visit(TableRecordVisitor e) {
    return e.tryVisit(this);
  }

  @Override
  public ClashMode getClashMode() {
    // ForbiddenClash when the entry name is already present in the matching unknown table; NoClash
    // otherwise, including when no such table exists.
    return checkName(getEntryName())
        ? ClashMode.ForbiddenClash
        : ClashMode.NoClash;
  }

  @Override
  public boolean checkName(String name) {
    // Stops at the first table whose name equals tableName ignoring case, so "MYTABLE" matches
    // "MyTable"; if no table matches, the name is treated as free.
    for (SymbolTable<UnknownTable> t : getDocument().getTables().getUnknownTables()) {
      if (tableName.equalsIgnoreCase(t.getTableName())) {
        return t.namesRef().containsKey(name);
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "AcUnknownTable(" + tableName + ")@" + getLineNumber();
  }

  @Override
  public Severity getPersistence() {
    return Severity.Venial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return PrivacyLeakFlags.ALL_VALUES;
  }

  @Override
  protected UnknownTable newCopy(Document targetDocument) {
    return newInstance(targetDocument);
  }

  @Override
  public UnknownTable newObject(Document targetDocument) {
    return emptyCopy(targetDocument);
  }
}
