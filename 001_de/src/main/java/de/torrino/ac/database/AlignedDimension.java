/*
 * Concrete aligned dimension entity. It is built either empty for a document or from a
 * DimensionProto whose collected group values are copied onto it, and it passes itself to the
 * visitor's matching visit overload.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.ReadContext;

/**
 * The self type given to BasicAlignedDimension makes newInstance return this concrete class.
 */
public class AlignedDimension extends BasicAlignedDimension<AlignedDimension>{

  public AlignedDimension(Document doc) {
    super(doc);
  }

  AlignedDimension(DimensionProto other, ReadContext ctx) {
    // The document must be set by the plain constructor before copyTo replays the proto's values
    // onto this object.
    this(other.getDocument());
    other.copyTo(this, ctx);
  }

  @Override
  protected AlignedDimension newCopy(Document doc) {
    return new AlignedDimension(doc);
  }

  @Override
  public DimensionType getDimensionType() {
    return DimensionType.Aligned;
  }

  @Override
  public void render(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public String getClassMarker() {
    return "AcDbAlignedDimension";
  }
}
