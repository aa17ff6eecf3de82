/*
 * An entity that wraps a TableContentObject holding its content records. Each read callback offers
 * the group to that object first and hands it to EntityBase only if the object declines, so the
 * content wins for any code both could handle. Writing emits the entity's own groups through
 * write(out, false) and then the content; visiting with a listener uses the same order. Only
 * targets at TABLE_CONTENT_VERSION or later are supported.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;
import unnamed.TableContentObject;

public class TableContent extends EntityBase {
  private TableContentObject content = new TableContentObject(this);

  TableContent(Document document) {
    super(document);
  }

  @Override
  protected void copyFrom(DbObject template, CopyContext idMap) {
    super.copyFrom(template, idMap);
    TableContent e = (TableContent)template;
    // A new content object is built from the template's content through idMap instead of sharing
    // the template's instance.
    this.content = new TableContentObject(this, e.content, idMap); // copy the content records
  }

  public TableContent createCopy(Document document) {
    return null;
  }

  protected TableContent newInstance(Document target) {
    return new TableContent(target);
  }

  @Override
  protected boolean isSupported(DrawingVersion type) {
    return type.isAtLeast(DrawingVersion.TABLE_CONTENT_VERSION);
  }

  @Override
  public boolean onString(short code, String value, ReadContext context) {
    return content.onString(code, value, context) || super.onString(code, value, context);
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context) {
    return content.onDouble(code, value, context) || super.onDouble(code, value, context);
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context) {
    return content.onShort(code, value, context) || super.onShort(code, value, context);
  }

  @Override
  public boolean onInt(short code, int value, ReadContext context) {
    return content.onInt(code, value, context) || super.onInt(code, value, context);
  }

  @Override
  public boolean onLong(short code, long value, ReadContext context) {
    return content.onLong(code, value, context) || super.onLong(code, value, context);
  }

  @Override
  public boolean onBytes(short code, byte[] value, ReadContext context) {
    return content.onBytes(code, value, context) || super.onBytes(code, value, context);
  }

  @Override
  public void visitEntity(ChangeListener listener) {
    super.visitEntity(listener);
    content.visitEntity(listener);
  }

  @Override
  public void visitTable(CountingWriter out) {
    write(out, false);
    content.visitTable(out);
  }

  @Override
  public String getTypeName() {
    return "TABLECONTENT";
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbTableContent";
  }

  @Override
  public Severity getPersistence() {
    return Severity.Venial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return getDefaultKeys().with(PrivacyLeakFlags.Text);
  }

  @Override
  protected DbObject newCopy(Document target) {
    // Copies are created through newInstance, so a subclass overriding it decides the type of the
    // copy.
    return newInstance(target);
  }

  @Override
  public DbObject newObject(Document document) {
    return createCopy(document);
  }
}
