/*
 * Stands in for a non-entity object of an unrecognized type, keeping its type name and its first
 * subclass marker other than "AcDbSymbolTableRecord". It counts as supported only for R13-or-later
 * sources whose class table lists that type name, and it is written under the proxy name for the
 * target version. Copies made through newCopy carry the type name and the marker over.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;

import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Object with unknown type
 */
public class UnknownObject extends ReadForWriteEntity {

  private String objectType;
  private String subclassName;

  /**
   * Constructor.
   *
   * @param document   the document owning this object
   * @param objectType the type name of the object which we met
   */
  public UnknownObject(Document document, String objectType) {
    super(document);
    this.objectType = objectType;
  }

  @Override
  protected void copyFrom(DbObject e, CopyContext k) {
    super.copyFrom(e, k);
    UnknownObject src = (UnknownObject) e;
    this.objectType = src.objectType;
    this.subclassName = src.subclassName;
  }

  /**
   * Returns null for any document, and newObject passes that null straight back.
   */
  public UnknownObject emptyCopy(Document g) {
    return null;
  }

  /**
   * Create a target specific instance.
   */
  protected UnknownObject newInstance(Document targetDocument) {
    return new UnknownObject(targetDocument, objectType);
  }

  @Override
  protected boolean isSupported(DrawingVersion sourceFormatVersion) {
    // A pre-R13 source returns false without consulting the class table; a null registry or a
    // missing class name also gives false.
    if (sourceFormatVersion.isR13OrLater()) {
      DxfClassTable registry = getDocument().getOrCreateClasses();
      if (registry != null && registry.findByName(objectType) != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onString(short pGpCode, String pValue, ReadContext s) {
    // Keeps only the first qualifying marker; the string still goes on to the superclass.
    if (pGpCode == 100 && !"AcDbSymbolTableRecord".equals(pValue) && subclassName == null) {
      subclassName = pValue;
    }
    return super.onString(pGpCode, pValue, s);
  }

  @Override
  public String getTypeName() {
    return objectType;
  }

  @Override
  public String getSubclassMarker() {
    return subclassName;
  }

  @Override
  public String typeName(DrawingVersion targetVersion) {
    return DxfClassTable.proxyNameFor(targetVersion);
  }

  @Override
  public String getClassName() {
    return objectType;
  }

  @Override
  public String toString() {
    // The line number is appended even when it is 0.
    return "AcUnknownObject(" + objectType + ")@" + getLineNumber();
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
  protected DbObject newCopy(Document targetDocument) {
    return newInstance(targetDocument);
  }

  @Override
  public DbObject newObject(Document targetDocument) {
    return emptyCopy(targetDocument);
  }
}
