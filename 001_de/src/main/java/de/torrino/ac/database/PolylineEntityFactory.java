/*
 * Creates a polyface mesh's children while reading. VERTEX yields a ProtoVertex whose final kind
 * is settled later, SEQEND yields a SeqEnd, and any other name throws. isSupported accepts only
 * those two names.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;

final class PolylineEntityFactory implements ObjectLookup
{
  @Override
  public AcadEntity<?> createEntity(Document document, String objectType)
  {
    switch (objectType)
    {
      case "VERTEX":
        return new ProtoVertex(document);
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
