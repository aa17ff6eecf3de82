/*
 * Creates a new PlotSettings bound to the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class PlotSettingsFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new PlotSettings(doc);
	}
}
