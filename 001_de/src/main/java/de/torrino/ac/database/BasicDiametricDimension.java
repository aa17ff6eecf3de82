/*
 * Adds an extrusion point and an elevation to a dimension entity. copyFrom copies both, onDouble
 * fills them from group codes 15/25/35 and 40 while reading, and visitTable writes them back after
 * the parent's data and a subclass marker.
 */
package de.torrino.ac.database;

import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.ReadContext;

/**
 * Class for thickness entities.
 */
public abstract class BasicDiametricDimension<T extends BasicDiametricDimension<T>> extends Dimension<T>
{
  /**
   * Starts at Point2.ORIGIN. The setter and copyFrom store the result of getCopy(), not the
   * caller's object.
   */
  private Point2 extrusion = Point2.ORIGIN;

  /** Elevation of the entity. */
  private double elevation;

  public BasicDiametricDimension(de.torrino.autocad.Document doc)
  {
    super(doc);
  }

  @Override
  protected void copyFrom(DbObject<?> e, CopyContext context)
  {
    super.copyFrom(e, context);
    // The cast assumes copyFrom is only given another BasicDiametricDimension; any other type throws
    // ClassCastException.
    final BasicDiametricDimension<?> source = (BasicDiametricDimension<?>) e;
    this.extrusion = source.extrusion.getCopy();
    this.elevation = source.elevation;
  }

  /**
   * Read constructor: it builds an empty entity for the proto's document, then lets the proto
   * transfer its collected values into it.
   */
  protected BasicDiametricDimension(DimensionProto proto, ReadContext context)
  {
    this(proto.getDocument());
    proto.copyTo(this, context);
  }

  /**
   * Set extrusion.
   *
   * @param extrusion New extrusion.
   */
  public void setExtrusion(Point2 extrusion)
  {
    this.extrusion = extrusion.getCopy();
  }

  public void setElevation(double elevation)
  {
    this.elevation = elevation;
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context)
  {
    switch (code)
    {
      case 15:
      case 25:
      case 35:
        // Each of codes 15, 25 and 35 sets one coordinate of the extrusion, and the point returned
        // by Coords.withPoint3DCoordinate replaces the field.
        this.extrusion = Coords.withPoint3DCoordinate(this.extrusion, code, value);
        return true;
      case 40:
        this.elevation = value;
        return true;
      default:
        // Any other code is left to the parent, and its result tells the reader whether the code
        // was consumed.
        return super.onDouble(code, value, context);
    }
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    super.visitTable(writer);
    // Writing order is parent data, then this subclass's marker, then codes 15 and 40, the same
    // codes onDouble reads.
    writeSubclassMarker(writer, getClassMarker());
    writer.writePoint3d(15, this.extrusion);
    writer.addDouble(40, this.elevation);
  }

}
