/*
 * Block reference entity that keeps its binary payload as a raw byte array and otherwise acts as
 * an insert of a block. While reading, a 160 group announces the payload length and defers filling
 * the data until the 310 groups arrive. When writing, the same two groups come first, then the
 * block name, insert point, scales and rotation. Drawing goes to the referenced block under this
 * entity's transform.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.util.Collection;

import unnamed.BoundingBox;
import unnamed.ByteArrayElement;
import unnamed.MLeaderContextData;
import unnamed.CountingWriter;
import unnamed.GroupValue;
import unnamed.Int64Value;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Collections2;

/**
 * Block reference entity (ACIDBLOCKREFERENCE).
 */
public class IdBlockReference extends BaseEntity<IdBlockReference> {
  /**
   * Raw payload from the 310 groups. copyFrom clones it so a copy never shares this array, and
   * visitTable leaves out the 160 and 310 groups while it is empty.
   */
  byte[] data = unnamed.EmptyArrays.EMPTY_BYTES;
  private Viewport viewport;

  public IdBlockReference(Document database) {
    super(database);
  }

  @Override
  protected void copyFrom(DbObject<?> source, CopyContext context) {
    super.copyFrom(source, context);
    IdBlockReference other = (IdBlockReference) source;
    data = other.data.clone();
  }

  @Override
  protected IdBlockReference newCopy(Document db) {
    return new IdBlockReference(db);
  }

  public Viewport getViewport() {
    return viewport;
  }

  public void setViewport(Viewport viewport) {
    this.viewport = viewport;
  }

  // **********
  // DXF
  // **********

  @Override
  public boolean onLong(short code, long value, ReadContext context) {
    switch (code) {
      case 160:
        // A length that does not fit an int is left unhandled by returning false, since the
        // deferred setter takes an int size. A value of 3000, for example, defers a setter
        // expecting 3000 bytes.
        if (value > Integer.MAX_VALUE)
          return false;
        // the binary data itself follows in 310 groups
        context.defer(this, "BINARY_310", new BinaryDataSetter(this, this, (int) value));
        return true;
      default:
        return false;
    }
  }

  @Override
  public void visitTable(CountingWriter v) {
    // Versions before R13 get nothing written at all, only a debug message.
    if (!getVersion().isR13OrLater()) {
      Debug.d("Cannot write ACIDBLOCKREFERENCE for pre-R13 version!");
      return;
    }

    if (data.length > 0) {
      Int64Value totalLength = new Int64Value((short) 160, data.length);
      ByteArrayElement binaryData = new ByteArrayElement((short) 310, data);
      writeEntityWithHandles(v, "AcIdBlockReference", Collections2.listOf(new GroupValue[]{totalLength, binaryData}));
    } else {
      writeEntityAs(v, "AcIdBlockReference");
    }
    Block b = getBlock();
    // The block name group is skipped when no block is attached.
    if (b != null)
      v.addString(2, b.getEntryName());
    v.writePoint(10, getInsertPoint());
    // Scale groups are written only when they differ from 1.0, and the rotation only when it
    // differs from 0.0.
    v.writeDoubleIfChanged(41, getScaleX(), 1.0);
    v.writeDoubleIfChanged(42, getScaleY(), 1.0);
    v.writeDoubleIfChanged(43, getScaleZ(), 1.0);
    v.writeValueIfChanged(50, getRotation(), 0.0);
    writeUpwardDir(v);
    writeExtras(v);
  }

  @Override
  public String getTypeName() {
    return "ACIDBLOCKREFERENCE";
  }

  @Override
  public EntityType getEntityType() {
    return EntityTypes.BLOCK_REFERENCE;
  }

  @Override
  public void drawWithMode(BoundingBox page, Transform3D intoParent, ReferenceLoadMode mode) {
    Block block = getBlock();
    // Without a block nothing is drawn. Otherwise the block is drawn under the parent transform
    // combined with this reference's own.
    if (block != null) {
      block.drawWithMode(page, applyTransform(intoParent), mode);
    }
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion after) {
    return after.isR13OrLater();
  }

  @Override
  public String getSubclassMarker() {
    return "AcIdBlockReference";
  }

  @Override
  public <S> void accept(EntityTypes<S> visitor, S arg) {
    visitor.visit(this, arg);
  }

  @Override
  public void render(EntityVisitor entityVisitor) {
    entityVisitor.visit(this);
  }

  @Override
  public Severity getPersistence() {
    return Severity.Substantial;
  }

  @Override
  public void collect(Collection<Node> collection) {
    super.collect(collection);
    collection.add(ValueEntry.create("infViewport", viewport, viewport));
  }
}
