/*
 * Rejects VERTEX at top level: create never returns an entity and always throws
 * CadRuntimeException.
 */
package de.torrino.ac.database;

final class VertexFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		throw new de.torrino.autocad.CadRuntimeException("VERTEX is not allowed as a toplevel entity!");
	}
}
