/*
 * Object handler that forwards each database callback to the object's own Document. Records are
 * added on begin and removed on end, raster image tables are attached and detached, named sections
 * are stored by type, handle reassignment is delegated, and entities are reported as future
 * entities.
 */
package de.torrino.autocad;

import de.torrino.ac.database.AbstractObjectHandler;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.database.Section;

final class DocumentObjectHandler extends AbstractObjectHandler {
	@Override
	protected void beginRecord(DbObject<?> object) {
		object.getDocument().addObject(object);
	}

	@Override
	protected void endRecord(DbObject<?> object) {
		object.getDocument().removeObject(object);
	}

	@Override
	protected void assignHandle(Document doc, long handle) {
		doc.reassignHandle(handle);
	}

	@Override
	protected void beginTable(RasterImageDef table) {
		table.getDocument().attachTo(table);
	}

	@Override
	protected void endTable(RasterImageDef table) {
		table.getDocument().detachFrom(table);
	}

	@Override
	protected void addNamedObject(Document doc, String type, Section obj) {
		doc.putSection(type, obj);
	}

	@Override
	protected EntitiesSection createStandardObject(Document doc) {
		// Creates nothing; it returns whatever getEntitiesOrNull yields from the document.
		return doc.getEntitiesOrNull();
	}

	@Override
	protected void handleEntity(AcadEntity<?> entity) {
		entity.getDocument().reportFutureEntity(entity);
	}
}
