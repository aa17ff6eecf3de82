package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.UnexpectedEntityException;

/**
 * Like the polyline factory, but VERTEX entries become MeshVertex directly.
 */
final class PolygonMeshEntityFactory implements EntityFactory
{
  @Override
  public AcadEntity<?> createEntity(Document document, String objectType)
  {
    switch (objectType)
    {
      case "VERTEX":
        return new MeshVertex(document);
      case "SEQEND":
        return new SequenceEnd(document);
      default:
        throw new UnexpectedEntityException("err!UnexpectedEntity4Polyline", objectType);
    }
  }

  @Override
  public boolean handles(String objectType)
  {
    switch (objectType)
    {
      case "VERTEX":
      case "SEQEND":
        return true;
      default:
        return false;
    }
  }
}
