/*
 * A position vertex in a polyface mesh, fixed to the polygon-mesh vertex type and written under
 * the AcDbPolygonMeshVertex subclass marker. The reading constructor sets the type first, and then
 * the prototype copies in the values it has already read.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Vertex in a polygon mesh.
 */
public class PolygonMeshVertex extends VertexElement<PolygonMeshVertex>
{
  PolygonMeshVertex(Document document)
  {
    super(document, VertexType.POLYGON_MESH_VERTEX);
  }

  PolygonMeshVertex(ProtoVertex protoVertex, ReadContext context)
  {
    super(protoVertex.getDocument(), VertexType.POLYGON_MESH_VERTEX);
    protoVertex.copyTo(this, context);
  }

  @Override
  protected PolygonMeshVertex newCopy(Document document)
  {
    return new PolygonMeshVertex(document);
  }

  @Override
  public String getVertexSubclassMarker()
  {
    return "AcDbPolygonMeshVertex";
  }

  @Override
  public void render(EntityVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public EnumFlags<VertexType> getTypeSet()
  {
    return VertexType.POLYGON_MESH_VERTEX;
  }
}
