/*
 * Temporary entity used while reading. Each typed group value it receives is stored, in arrival
 * order, as a GroupValue, and copyTo later replays them onto the real entity. The drawing, bounds,
 * persistence, privacy and writing methods all throw, because a proto must never be handed out as
 * a finished entity. Subclasses can intercept codes in the on* handlers before falling back to the
 * storing versions here.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.ByteArrayElement;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int16Value;
import unnamed.Int32Value;
import unnamed.Int64Value;
import unnamed.ReadContext;
import unnamed.StringGroupValue;
import unnamed.Transform3D;

/**
 * Proto entity which collects group values until they are copied to the real entity.
 * Note: This entity must NEVER be used as a real entity.
 *
 * @param <T> type of entity
 */
abstract class ProtoEntity<T extends ProtoEntity<T>> extends AcadEntity<T> {
  /**
   * Keeps arrival order so copyTo replays codes in file order; repeated codes are all kept.
   */
  private final List<GroupValue> entries = new LinkedList<>();

  public ProtoEntity(Document doc) {
    super(doc);
  }

  @Override
  public void render(EntityVisitor visitor) {
    // This override and the following ones throw, so any use of a proto as a real entity fails at
    // once instead of producing output.
    throw new AcRuntimeException("Called accept() on proto entity!");
  }

  @Override
  public void drawWithMode(BoundingBox bbox, Transform3D t, ReferenceLoadMode bindMode) {
    throw new AcRuntimeException("Called addBounds() on proto entity!");
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion classReg) {
    throw new AcRuntimeException("Called needsClassRegister() on proto entity!");
  }

  @Override
  public Severity getPersistence() {
    throw new AcRuntimeException("Called getMissingSeverity() on proto entity!");
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    throw new AcRuntimeException("Called getPrivacyLeakFlagsDwg() on proto entity!");
  }

  @Override
  public String getSubclassMarker() {
    throw new AcRuntimeException("Called getMainAutocadClassName() on proto entity!");
  }

  @Override
  public void visitTable(CountingWriter wr) {
    throw new AcRuntimeException("Called write() on proto entity!");
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext ctx) {
    // Each handler stores the value and returns true, so every code is accepted and none is
    // interpreted at this level.
    this.entries.add(new FloatElement(code, value));
    return true;
  }

  @Override
  public boolean onShort(short code, short value, ReadContext ctx) {
    this.entries.add(new Int16Value(code, value));
    return true;
  }

  @Override
  public boolean onString(short code, String str, ReadContext ctx) {
    this.entries.add(new StringGroupValue(code, str));
    return true;
  }

  @Override
  public boolean onInt(short code, int value, ReadContext ctx) {
    this.entries.add(new Int32Value(code, value));
    return true;
  }

  @Override
  public boolean onLong(short code, long value, ReadContext ctx) {
    this.entries.add(new Int64Value(code, value));
    return true;
  }

  @Override
  public boolean onBytes(short code, byte[] bytes, ReadContext ctx) {
    this.entries.add(new ByteArrayElement(code, bytes));
    return true;
  }

  @Override
  public boolean onEnd(ReadContext ctx) {
    // The end of the record enters a section on the context and reports success; the stored values
    // stay in place until copyTo runs.
    ctx.enterSection();
    return true;
  }

  /**
   * Sets the colour index first, then hands each stored value, in order, to its accept method
   * together with the target entity, so a code that appears twice is applied twice.
   */
  void copyTo(AcadEntity<?> other, ReadContext rctx) {
    other.setColorIndex(getColorIndex());
    for (GroupValue e : this.entries) {
      e.accept(rctx, other);
    }
  }
}
