/*
 * Represents the ACIS "spline" surface, which stores an optional v-reversal flag and delegates the
 * actual surface to a sub-surface primitive. Reading and writing handle the flag, then the
 * sub-surface, then the common surface data through the superclass, in the same order. Conversion
 * to NURBS clips the requested parameter intervals to this surface's own intervals and passes them
 * to the sub-surface.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;

import java.util.Collection;
import java.util.Collections;

/**
 * The "spline" surface primitive
 */
public class AcisSplineSurfacePrimitive extends AcisSurfacePrimitive {
	/**
	 * The spline tag name.
	 */
	public static final String TAG_NAME = "spline";

	/**
	 * If true, the direction of v is reversed.
	 */
	private boolean reverseV;
	/**
	 * The real spline
	 */
	private AcisSubSurfacePrimitive subSurface;


	// ------------------------------------------------------------------------
	// AcisEntity
	//

	@Override
	@NotNull
	public String getTag(final int version) {
		return TAG_NAME;
	}

	@Override
	public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
		// The flag exists only from SPLINE_VERSION on; for older files reverseV keeps its previous
		// value, false on a fresh object.
		if (reader.getFileFormatVersion() >= SPLINE_VERSION) {
			reverseV = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
		}
		// The sub-surface precedes the common surface data, matching the order in writeDataTo.
		subSurface = AcisSubSurfacePrimitive.read(reader);
		super.readDataFrom(reader);
	}

	@Override
	public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
		if (writer.getFileFormatVersion() >= SPLINE_VERSION) {
			writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reverseV);
		}
		AcisSubSurfacePrimitive.write(writer, subSurface);
		super.writeDataTo(writer);
	}

	/**
	 * Returns the sub surface primitive holding the actual spline.
	 * @return the sub surface primitive
	 */
	public AcisSubSurfacePrimitive getSubSurfacePrimitive() {
		return subSurface;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int version) {
		final NamedPropertyList list = super.dumpProperties(version);
		// The flag is dumped only for versions whose stream carries it; the sub-surface is exposed
		// through getReferencedSubPrimitives instead.
		if (version >= SPLINE_VERSION) {
			list.add("V Direction Reversed?", reverseV);
		}
		return list;
	}

	// ----------------------------------------------------- tree structure ---

	@Override
	@NotNull
	public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
		return NO_CONTAINED_PRIMITIVES;
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
		return Collections.singleton(NamedReference.make("Sub Surface", subSurface));
	}

	// ------------------------------------------------------ surface-data ----

	@Override
	@Nullable
	public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull final Interval intervalU, @NotNull final Interval intervalV) {
		// subSurface must have been read before this call; the result is whatever the sub-surface
		// returns for the intersected intervals, including null.
		return subSurface.toNurbsSurface(intervalU.intersect(getIntervalU()), intervalV.intersect(getIntervalV()));
	}
}
