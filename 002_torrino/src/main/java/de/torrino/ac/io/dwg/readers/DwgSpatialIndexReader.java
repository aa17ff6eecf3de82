/*
 * Registers a reader for SPATIAL_INDEX objects that builds nothing of its own: it extends the
 * skipping reader and reports no database class and no DWG type code.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * SpatialIndex reader - for now, that is just a placeholder
 *
 */
class DwgSpatialIndexReader extends DwgSkippingReader {

	protected DwgSpatialIndexReader() {
		super(false);
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SPATIAL_INDEX";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return null;
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbSpatialIndex";
	}

	@Nullable
	@Override
	public Class<?> getDecaffClass() {
		return null;
	}
}
