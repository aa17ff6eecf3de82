/*
 * Creates a polygon mesh's child entities by type name: VERTEX gives a MeshVertex, SEQEND gives a
 * SeqEnd, and any other name throws an AcRuntimeException. isSupported accepts exactly those two
 * names, so callers can check a name before creating.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;

final class PolygonMeshEntityFactory implements ObjectLookup
{
  @Override
  public AcadEntity<?> createEntity(Document document, String objectType)
  {
    switch (objectType)
    {
      case "VERTEX":
        return new MeshVertex(document);
      case "SEQEND":
        return new SeqEnd(document);
      default:
        throw new AcRuntimeException("err!UnexpectedEntity4Polyline", objectType);
    }
  }

  @Override
  public boolean isSupported(String objectType)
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
