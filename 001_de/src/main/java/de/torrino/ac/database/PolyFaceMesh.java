/*
 * Models a polyface mesh as a polyline whose inherited vertex list holds the positions and whose
 * own face group holds FaceRecords that refer to them by one-based index. Adding an entity sends
 * face records to the face group and everything else to the base class. A listener on the group
 * sets each face's owner so it can resolve its indices through getVertex. Reading the header only
 * reserves capacity from the counts. Writing emits the header, the positions, the faces and a
 * closing SEQEND, in that order.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.EnumFlags;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.ByteUtils;

/**
 * A POLYFACE mesh.
 */
public class PolyFaceMesh extends PolylineBase<PolyFaceMesh, PolygonMeshVertex, Point2> implements EntityHost
{
  /**
   * While reading, the factory hands out ProtoVertex objects, because a VERTEX's kind is known
   * only after its flags or subclass marker have been read.
   */
  private static final ObjectLookup FACTORY = new PolylineEntityFactory();

  /** The vertex sub-entities */
  private final DefaultEntityGroup<FaceRecord> vertices;

  /**
   * Creates an empty POLYFACE.
   *
   * @param document owning document
   */
  public PolyFaceMesh(Document document)
  {
    super(document, PolylineTypeFlags.POLYFACE_ONLY, FACTORY);
    vertices = new DefaultEntityGroup<>(document, "SEQEND");
    // vertexListener is declared at the end of the class, but instance field initializers run
    // right after the super call, so it is already set here.
    vertices.addListener(vertexListener);
  }

  PolyFaceMesh(PolylineProto entityLoader, ReadContext context)
  {
    this(entityLoader.getDocument());
    entityLoader.copyTo(this, context);
  }

  @Override
  protected PolyFaceMesh newCopy(Document document)
  {
    return new PolyFaceMesh(document);
  }

  public void setCapacity(int vertexCount)
  {
    vertices.ensureCapacity(vertexCount);
  }

  public Point2 getVertex(int index)
  {
    // One based index
    int one_based = Math.abs(index);
    // Example: getVertex(2) and getVertex(-2) both return the position at vertexList index 1,
    // while 0 throws.
    if (one_based == 0) throw new IndexOutOfBoundsException("0 index not allowed here!");
    return vertexList.get(one_based - 1).getPosition();
  }

  public EntityGroup<FaceRecord> getVertices()
  {
    return vertices;
  }

  @Override
  public boolean add(AcadEntity<?> entity)
  {
    // asType yields null for entities that are not face records, and those go to the base class.
    final FaceRecord face = entity.asType(FaceRecord.class);
    if (face != null)
    {
      vertices.add(face);
      return true;
    }
    else
    {
      return super.add(entity);
    }
  }

  @Override
  protected PolygonMeshVertex createVertex(AcadEntity<?> entity)
  {
    return entity.asType(PolygonMeshVertex.class);
  }

  @Override
  public void render(EntityVisitor visitor)
  {
    visitor.visit(this);
  }

  /**
   * Only vertices that are referenced by faces enlarge the box.
   */
  @Override
  public void drawWithMode(BoundingBox box, Transform3D drawTransform, ReferenceLoadMode mode)
  {
    // Positions that no face refers to leave the box unchanged, and a position shared by several
    // faces is added once per face.
    for (FaceRecord face : vertices)
    {
      for (IndexedVertex vertex : face.getVertices())
      {
        box.add(drawTransform.transform(vertex.getVertex()));
      }
    }
  }

  @Override
  public String getObjectName()
  {
    return "AcDbPolyFace";
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context)
  {
    switch (code)
    {
      case 71: // vertex count
        {
          // The counts only reserve space, because the positions and faces arrive later as
          // separate entities.
          if (ByteUtils.toUnsignedInt(value) > 0)
          {
            vertexList.ensureCapacity(value);
          }
          return true;
        }
      case 72: // face count
        {
          if (ByteUtils.toUnsignedInt(value) > 0)
          {
            vertices.ensureCapacity(value);
          }
          return true;
        }
      default:
        return super.onShort(code, value, context);
    }
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    writeHeader(writer);
    // Code 66 set to true marks that vertex entities follow the header.
    writer.addBoolean(66, true);
    // Always 0,0,0
    writer.writePoint(10, Point2.ORIGIN);
    writer.addShort(70, getFlags().getBits().toInt());
    // The counts come from the current list sizes, not from the values read under 71 and 72.
    writer.addShort(71, vertexList.size());
    writer.addShort(72, vertices.size());
    writeExtras(writer);
    // Positions must be written before the faces that refer to them, and SEQEND closes the
    // sequence.
    appendVertex(writer);
    vertices.visitTable(writer);
    appendSeqendEntity(writer);
  }

  @Override
  public <S> void accept(EntityTypes<S> visitor, S obj)
  {
    visitor.visit(this, obj);
  }

  @Override
  public Collection<AcadEntity<?>> getChildren()
  {
    // The extra slot holds the SEQEND entity.
    List<AcadEntity<?>> children = new ArrayList<>(vertexList.size() + vertices.size() + 1);
    children.addAll(vertexList.getReadOnlyItems());
    children.addAll(vertices.getReadOnlyItems());
    children.add(getOrCreateSeqend());
    return children;
  }

  @Override
  public EnumFlags<PolylineTypeFlags> getDefaultFlags()
  {
    return PolylineTypeFlags.POLYFACE_ALIAS;
  }

  private final ObjectSetListener<FaceRecord> vertexListener = new PolyFaceListener(this);

}
