/*
 * Represents a spatial index object that has no fields of its own. It supplies its type name,
 * subclass marker, persistence level and default property keys, and it is accepted only from
 * DrawingVersion.INDEX on.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.EnumFlags;

public class SpatialIndex extends ReadForWriteEntity<SpatialIndex> {
	public SpatialIndex(Document parentDoc) {
		super(parentDoc);
	}

	public SpatialIndex emptyCopy(Document newDoc) {
		return new SpatialIndex(newDoc);
	}

	protected SpatialIndex newInstance(Document parentDoc) {
		return null;
	}

	@Override
	protected boolean isSupported(DrawingVersion t) {
		return t.isAtLeast(DrawingVersion.INDEX);
	}

	@Override
	public String getTypeName() {
		return "SPATIAL_INDEX";
	}

	@Override
	public String getSubclassMarker() {
		return "AcDbSpatialIndex";
	}

	@Override
	public Severity getPersistence() {
		return Severity.Venial;
	}

	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
		return getDefaultKeys();
	}

	@Override
	public SpatialIndex newObject(Document newDoc) {
		return newInstance(newDoc);
	}

	@Override
	protected SpatialIndex newCopy(Document newDoc) {
		return emptyCopy(newDoc);
	}
}
