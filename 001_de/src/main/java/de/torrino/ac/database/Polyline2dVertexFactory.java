/*
 * Builds the child entities a 2D polyline reads: VERTEX and SEQEND, and throws for any other type.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;

// our entity lookup
class Polyline2dVertexFactory implements ObjectLookup
{
	/**
	 * Set by the Polyline2d constructor; it must be set before any VERTEX is created.
	 */
	Polyline2d owner;

	@Override
	public AcadEntity<?> createEntity(Document doc, String ty)
	{
		switch (ty) {
			case "VERTEX": {
				final Vertex2d v = new Vertex2d(doc);
				// New vertices start with the polyline's current default widths.
				v.setStartWidth(owner.getStartWidth());
				v.setEndWidth(owner.getEndWidth());
				return v;
			}
			case "SEQEND":
				return new SeqEnd(doc);
			default:
				throw new AcRuntimeException("err!UnexpectedEntity4Polyline", ty);
		}
	}

	@Override
	public boolean isSupported(String ty)
	{
		switch (ty) {
			case "VERTEX":
			case "SEQEND":
				return true;
		}
		return false;
	}
}
