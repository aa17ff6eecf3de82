/*
 * Stands in for an entity whose type is not recognized, keeping its type name and its first
 * specific subclass marker while the inherited extended-data handling reads the rest. It declares
 * every source version unsupported, reports the proxy name for the target version as its written
 * type, draws nothing, and writes nothing when the document was read from DWG.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import unnamed.Transform3D;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Entity with unknown type
 */
public class UnknownEntity extends ExtDataEntity<UnknownEntity> {

  private String entityType;
  /**
   * Set from the first group 100 string other than "AcDbEntity"; null until such a string arrives.
   */
  private String subclassName;

  /**
   * Constructor.
   *
   * @param document   the document owning this object
   * @param entityType the type name of the entity which we met
   */
  public UnknownEntity(Document document, String entityType) {
    super(document);
    this.entityType = entityType;
  }

  @Override
  protected void copyFrom(DbObject<?> e, CopyContext k) {
    super.copyFrom(e, k);
    UnknownEntity src = (UnknownEntity) e;
    this.entityType = src.entityType;
    this.subclassName = src.subclassName;
  }

  @Override
  protected UnknownEntity newCopy(Document targetDocument) {
    return new UnknownEntity(targetDocument, entityType);
  }

  @Override
  protected boolean isSupported(DrawingVersion sourceFormatVersion) {
    return false;
  }

  @Override
  public String typeName(DrawingVersion targetVersion) {
    return DxfClassTable.proxyNameFor(targetVersion);
  }

  @Override
  public boolean onString(short pGpCode, String pValue, ReadContext s) {
    // Only the first marker after AcDbEntity is kept: for markers "AcDbEntity", "A", "B" the field
    // becomes "A". The string is passed on to the superclass either way.
    if (pGpCode == 100 && !"AcDbEntity".equals(pValue) && subclassName == null) {
      subclassName = pValue;
    }
    return super.onString(pGpCode, pValue, s);
  }

  @Override
  public String getTypeName() {
    return entityType;
  }

  @Override
  public String getSubclassMarker() {
    return subclassName;
  }

  @Override
  public void drawWithMode(BoundingBox clippingBox, Transform3D contextTransformation, ReferenceLoadMode mode) {
    // no drawing
  }

  @Override
  public boolean isExtrusionFlipped() {
    return true;
  }

  @Override
  public String toString() {
    int index = getLineNumber();
    // Line number 0 drops the "@line" part, so the text shows only the type and the handle.
    if (index == 0) {
      return String.format("AcUnknownEntity(%s)#%s", entityType, getHandle());
    }
    return String.format("AcUnknownEntity(%s)@%d#%s", entityType, index, getHandle());
  }

  @Override
  public void render(EntityVisitor ch) {
    ch.visit(this);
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
  public void visitTable(CountingWriter v) {
    // For a DWG-sourced document an error is logged and nothing is written for this entity.
    if (getDocument().getFormat() == FileFormat.Dwg) {
      Debug.error("Cannot write unknown entity %0 read from DWG!", entityType);
      return;
    }
    super.visitTable(v);
  }
}
