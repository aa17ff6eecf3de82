/*
 * Provides a shared curve with no data. The private constructor means NULL_CURVE is the only
 * instance this class creates. readDataFrom and writeDataTo are empty because the entity stores
 * nothing, and it reports no contained or referenced primitives. Converting it to a NURBS curve
 * always yields null, so callers of toNurbsCurve3D must handle a null result.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * Null curve without any data.
 */
public class AcisNullCurvePrimitive extends AcisCurvePrimitive {
	@SuppressWarnings("WeakerAccess")
	public static final String TAG_NAME = "null_curve";

	@NotNull
	public static final AcisCurvePrimitive NULL_CURVE = new AcisNullCurvePrimitive();

	private AcisNullCurvePrimitive() {
		// preventing instantiation
	}

	@Override
	@NotNull
	public String getTag(int fileFormatVersion) {
		return TAG_NAME;
	}

	@Override
	public void readDataFrom(@NotNull AcisReader input) throws AcisException {
	}

	@Override
	public void writeDataTo(@NotNull AcisWriter output) {
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
		return NO_CONTAINED_PRIMITIVES;
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
		return NO_REFERENCED_SUB_PRIMITIVES;
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull Interval interval, boolean reversed) {
		return null;
	}
}
