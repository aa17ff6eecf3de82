/*
 * Represents an intersection sub curve with no data of its own beyond what its superclass reads
 * and writes. getTag reports only the current tag, although an older tag name is kept as a
 * constant. NURBS conversion reuses the superclass result and, when reversed is requested, also
 * inverts it; reversed is still passed to the superclass as well.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * Intersection sub curve.
 */
public class AcisIntersectionSubCurvePrimitive extends AcisSubCurvePrimitive {
	@SuppressWarnings("WeakerAccess")
	public static final String TAG_NAME = "int_int_cur";
	@SuppressWarnings("WeakerAccess")
	public static final String OLD_TAG_NAME = "surfintcur";

	@Override
	@NotNull
	public String getTag(int fileFormatVersion) {
		return TAG_NAME;
	}

	@Override
	@Nullable
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge sub, @NotNull Interval interval, boolean reversed) {
		NurbsCurve<?, ?, ?, IPoint3D, IVector3D> ret = super.toNurbsCurve(sub, interval, reversed);
		if (ret != null) {
			ret = reversed ? ret.toBasicCurve().inverse() : ret;
		}
		return ret;
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		return NO_OWNED_SUB_OBJECTS;
	}
}
