/*
 * Keeps an entity whose type is known only by name, holding every group code value that the
 * inherited handlers do not consume, in arrival order, so the values can be written back
 * unchanged. Each on* handler first offers the value to the superclass and stores it here only
 * when that returns false. Writing emits the type name as group 0 and then the stored values in
 * the same order.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.LinkedList;
import java.util.List;

import unnamed.ByteArrayElement;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.Int64Value;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * Raw entity that just stores all entries as they come in.
 */
public class RawEntity extends NamedEntity {

  private final String typeName;
  /**
   * LinkedList keeps insertion order, which visitTable relies on to write the groups in the
   * sequence they were read.
   */
  private final List<GroupValue> entries;

  /**
   * Constructor.
   */
  public RawEntity(Document document, String typeName) {
    super(document);
    this.typeName = typeName;
    this.entries = new LinkedList<>();
  }

  @Override
  public String getTypeName() {
    return typeName;
  }

  @Override
  public void visitTable(CountingWriter v) {
    v.endBlock(this);
    v.addString(0, getTypeName());
    for (GroupValue h : entries) {
      v.writeTo(h);
    }
  }

  @Override
  public boolean onDouble(short pGpCode, double pValue, ReadContext s) {
    if (!super.onDouble(pGpCode, pValue, s)) {
      entries.add(new FloatElement(pGpCode, pValue));
    }
    // Returns true in both branches, so every double is reported as handled whether the superclass
    // took it or it was stored here; the other on* handlers follow the same pattern.
    return true;
  }

  @Override
  public boolean onShort(short pGpCode, short pValue, ReadContext s) {
    if (!super.onShort(pGpCode, pValue, s)) {
      entries.add(GroupValue.create(pGpCode, pValue));
    }
    return true;
  }

  @Override
  public boolean onInt(short pGpCode, int pValue, ReadContext s) {
    if (!super.onInt(pGpCode, pValue, s)) {
      entries.add(new Int32Value(pGpCode, pValue));
    }
    return true;
  }

  @Override
  public boolean onLong(short pGpCode, long pValue, ReadContext s) {
    if (!super.onLong(pGpCode, pValue, s)) {
      entries.add(new Int64Value(pGpCode, pValue));
    }
    return true;
  }

  @Override
  public boolean onString(short pGpCode, String pValue, ReadContext s) {
    if (!super.onString(pGpCode, pValue, s)) {
      entries.add(new StringGroupValue(pGpCode, pValue));
    }
    return true;
  }

  @Override
  public boolean onBytes(short pGpCode, byte[] pValue, ReadContext s) {
    if (!super.onBytes(pGpCode, pValue, s)) {
      entries.add(new ByteArrayElement(pGpCode, pValue));
    }
    return true;
  }

  @Override
  public void resetState() {
    // Registers this entity with the document's class table under its version each time state is
    // reset; the assert is checked only when assertions are enabled.
    DxfClassTable objectRegistry = getDocument().getOrCreateClasses();
    assert objectRegistry != null;
    objectRegistry.registerObject(this, getVersion());
  }

  @Override
  public Severity getPersistence() {
    return Severity.Venial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return PrivacyLeakFlags.ALL_VALUES;
  }

}
