package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Each call creates a new, empty Mline for the given document.
 */
final class MlineFactory implements EntityFactory<AcadEntity<?>>
{
	@Override
	public AcadEntity<?> create(final Document document)
	{
		// No caching: every call returns a separate Mline instance.
		return new Mline(document);
	}
}
