/*
 * Maps entity names met inside a 3D polyline to new objects: VERTEX gives a Vertex3d and SEQEND
 * gives a SeqEnd.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;

/**
 * Creates vertices and SEQENDs for 3D polylines.
 */
final class Polyline3dEntityFactory implements ObjectLookup
{
    @Override
    public AcadEntity<?> createEntity(Document document, String entityName)
    {
        switch (entityName)
        {
            case "VERTEX":
                return new Vertex3d(document);
            case "SEQEND":
                return new SeqEnd(document);
            default:
                // Any other name throws; isSupported accepts exactly the same two names, so
                // callers can check first.
                throw new AcRuntimeException("err!UnexpectedEntity4Polyline", entityName);
        }
    }

    @Override
    public boolean isSupported(String entityName)
    {
        switch (entityName)
        {
            case "VERTEX":
            case "SEQEND":
                return true;
            default:
                return false;
        }
    }
}
