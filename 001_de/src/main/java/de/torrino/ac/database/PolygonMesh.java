package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Predicate;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.ByteUtils;

/**
 * A POLYGONMESH is a {@link SmoothablePolyline} with a two-dimensional grid of
 * {@link MeshVertex}.
 */
public class PolygonMesh extends SmoothablePolyline<PolygonMesh, MeshVertex, Point2>
{
  /** Vertex filter accepting closed vertices */
  public static final Predicate<MeshVertex> closedFilter = new ClosedVertexFilter();
  /** Vertex filter accepting spline vertices */
  public static final Predicate<MeshVertex> splineFilter = new SplineVertexFilter();
  /** The spline related VERTEX types */
  static final EnumFlags<VertexType> SPLINE_TYPES = EnumFlags.ofElements(VertexType.SplineControl, VertexType.SplineFit);
  /** Vertex filter accepting vertices which are not spline vertices */
  public static final Predicate<MeshVertex> nonSplineFilter = new NonSplineVertexFilter();

  /**
   * The factory for the sub-sequence entities.
   */
  private static final ObjectLookup FACTORY = new PolygonMeshEntityFactory();

  /**
   * Number of vertices in a row.
   */
  private int rowCount;

  /**
   * Number of vertices in a column.
   */
  private int columnCount;

  /**
   * Number of approximation vertices in a row.
   */
  private int approxRowCount;

  /**
   * Number of approximation vertices in a column.
   */
  private int approxColumnCount;

  /**
   * Creates a new POLYLINE entity.
   *
   * @param document the database document
   */
  public PolygonMesh(Document document)
  {
    super(document, PolylineTypeFlags.MESH_ONLY, FACTORY);
  }

  /**
   * Creates a PolygonMesh from file.
   *
   * @param loader loader from file
   * @param context the reading context
   */
  PolygonMesh(PolylineProto loader, ReadContext context)
  {
    this(loader.getDocument());
    loader.copyTo(this, context);
  }

  @Override
  protected void copyFrom(DbObject<?> other, CopyContext context)
  {
    super.copyFrom(other, context);
    PolygonMesh source = (PolygonMesh)other;
    this.rowCount = source.rowCount;
    this.columnCount = source.columnCount;
    this.approxRowCount = source.approxRowCount;
    this.approxColumnCount = source.approxColumnCount;
  }

  @Override
  protected PolygonMesh newCopy(Document document)
  {
    return new PolygonMesh(document);
  }

  public void setRowCount(int rowCount)
  {
    this.rowCount = rowCount;
  }

  public void setColumnCount(int columnCount)
  {
    this.columnCount = columnCount;
  }

  public void setApproxRowCount(int approxRowCount)
  {
    this.approxRowCount = approxRowCount;
  }

  public void setApproxColumnCount(int approxColumnCount)
  {
    this.approxColumnCount = approxColumnCount;
  }

  /**
   * Checks if this polygon is closed.
   *
   * @return <code>true</code> if this polygon is closed
   */
  public boolean isClosed()
  {
    return this.getFlags().contains(PolylineTypeFlags.Closed);
  }

  /**
   * Checks if the mesh closed flag is set.
   *
   * @return <code>true</code> if this mesh is "closed"
   */
  public boolean isMeshClosed()
  {
    return this.getFlags().contains(PolylineTypeFlags.MeshClosed);
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context)
  {
    switch (code)
    {
      case 71:
        // The counts are read as unsigned, so a stored -1 turns into 65535 rather than a negative
        // number.
        this.rowCount = ByteUtils.toUnsignedInt(value);
        return true;
      case 72:
        this.columnCount = ByteUtils.toUnsignedInt(value);
        return true;
      case 73:
        this.approxRowCount = ByteUtils.toUnsignedInt(value);
        return true;
      case 74:
        this.approxColumnCount = ByteUtils.toUnsignedInt(value);
        return true;
      default:
        return super.onShort(code, value, context);
    }
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    writeHeader(writer);
    writer.writeEnumBitmask(70, getFlags());
    writer.addShort(71, this.rowCount);
    writer.addShort(72, this.columnCount);
    writer.addShort(73, this.approxRowCount);
    writer.addShort(74, this.approxColumnCount);
    writeSpline(writer);
    writeExtras(writer);
    appendVertex(writer);
    appendSeqendEntity(writer);
  }

  public VertexGrid getControlPoints()
  {
    // The number of non-spline vertices must equal rowCount*columnCount, otherwise an AcRuntimeException
    // is thrown.
    List<MeshVertex> points = new ArrayList<>(this.rowCount * this.columnCount);
    collectVertices(points, nonSplineFilter);
    if (points.size() != this.rowCount * this.columnCount)
      throw new AcRuntimeException(String.format("Insane POLY MESH %s! Mismatch between control vertex size and actual points: %d != %dx%d",
        this, points.size(), this.rowCount, this.columnCount));
    else
      return new VertexGrid(this.rowCount, this.columnCount, points);
  }

  /**
   * Gives a grid of approximated points.
   *
   * @return a grid of approximated points
   */
  public VertexGrid getApproxPoints()
  {
    // Approximation points are the spline vertices, and their number must equal
    // approxRowCount*approxColumnCount.
    final List<MeshVertex> points = new ArrayList<>(this.approxRowCount * this.approxColumnCount);
    collectVertices(points, splineFilter);
    if (points.size() != this.approxRowCount * this.approxColumnCount)
      throw new AcRuntimeException(String.format("Insane POLY MESH %s! Mismatch between approx. vertex size and actual points: %d != %dx%d",
        this, points.size(), this.approxRowCount, this.approxColumnCount));
    else
      return new VertexGrid(this.approxRowCount, this.approxColumnCount, points);
  }

  /**
   * Collects vertices following a certain filter.
   * @param collector output collection
   * @param filter accepted vertex criterion
   */
  public void collectVertices(Collection<MeshVertex> collector, Predicate<MeshVertex> filter)
  {
    // Matching vertices keep their order from vertexList.
    for (MeshVertex element : this.vertexList)
    {
      if (filter.test(element))
      {
        collector.add(element);
      }
    }
  }

  /**
   * Casts an AcadEntity into a MeshVertex.
   *
   * @param entity the AcadEntity to cast
   * @return a polygon (mesh) vertex or <code>null</code> if the element
   * has a wrong type
   */
  protected MeshVertex vertexOf(AcadEntity<?> entity)
  {
    return entity.asType(MeshVertex.class);
  }

  @Override
  protected MeshVertex createVertex(AcadEntity<?> entity)
  {
    return vertexOf(entity);
  }

  @Override
  public void render(EntityVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public void drawWithMode(BoundingBox box, Transform3D drawTransform, ReferenceLoadMode mode)
  {
    // Only control points ever!
    for (MeshVertex p : getControlPoints())
    {
      box.add(drawTransform.transform((Point2) p));
    }
  }

  @Override
  public String getObjectName()
  {
    return "AcDbPolygonMesh";
  }

  @Override
  public <S> void accept(EntityTypes<S> visitor, S obj)
  {
    visitor.visit(this, obj);
  }

  @Override
  public EnumFlags<PolylineTypeFlags> getDefaultFlags()
  {
    return PolylineTypeFlags.MESH_FLAGS;
  }
}
