/*
 * Each call creates a new SubDMesh for the given document.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class SubDMeshFactory implements EntityFactory<AcadEntity<?>>
{
	@Override
	public AcadEntity<?> create(final Document document)
	{
		return new SubDMesh(document);
	}
}
