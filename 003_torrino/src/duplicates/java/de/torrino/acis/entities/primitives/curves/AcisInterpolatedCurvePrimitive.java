/*
 * Models an interpolated curve that stores a direction flag and hands all geometry to a sub curve.
 * Reading and writing put the flag first, then the sub curve, then the data handled by the
 * superclass, and both directions must keep this order. Approximation, translation and NURBS
 * conversion are all forwarded to the sub curve. When the flag is set, the conversion methods ask
 * the sub curve for the negated interval and invert what comes back. The sub curve is reported as
 * a referenced sub object, not as a contained primitive.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.Collections;

/**
 * Interpolated curve, consisting of a direction flag and a sub curve.
 */
public class AcisInterpolatedCurvePrimitive extends AcisCurvePrimitive {
	@SuppressWarnings("WeakerAccess")
	public static final String TAG_NAME = "intcurve";

	/**
	 * Set by readBasicDataFrom. When true, the sub curve's parametrization runs against this
	 * curve's, which the three-argument toNurbsCurve3D offsets by negating the requested interval
	 * and inverting the result.
	 */
	private boolean reversed;
	/**
	 * Read and written through the static AcisSubCurvePrimitive helpers. Every geometric operation
	 * below dereferences it, so it must be set by reading before use.
	 */
	private AcisSubCurvePrimitive subCurvePrimitive;

	public boolean isReversed() {
		return reversed;
	}

	public AcisSubCurvePrimitive getSubCurvePrimitive() {
		return subCurvePrimitive;
	}

	@Override
	public void readBasicDataFrom(@NotNull AcisReader input) throws AcisException {
		// The flag precedes the sub curve in the stream, so it has to be read first;
		// writeBasicDataTo writes in the same order.
		reversed = input.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
		subCurvePrimitive = AcisSubCurvePrimitive.read(input);

		super.readBasicDataFrom(input);
	}

	@Override
	public void writeBasicDataTo(@NotNull AcisWriter output) throws AcisException {
		output.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);
		AcisSubCurvePrimitive.write(output, subCurvePrimitive);

		super.writeBasicDataTo(output);
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int fileFormatVersion) {
		NamedPropertyList result = super.dumpProperties(fileFormatVersion);
		// Only the flag is added here; the sub curve is exposed through getReferencedSubPrimitives
		// instead.
		result.add("Direction Reversed", reversed);
		return result;
	}

	@Override
	@NotNull
	public String getTag(int fileFormatVersion) {
		return TAG_NAME;
	}

	@Override
	public void addToApproximation(@NotNull AcisCurve<?> curvePrimitive, @Nullable AcisCoedge coedge,
	                               @NotNull ApproximatedCurve approximation, @NotNull Accuracy accuracy) {
		// the approximation is done by the sub curve, which needs a coedge
		if (coedge != null) {
			subCurvePrimitive.addToApproximation(curvePrimitive, coedge, approximation, accuracy);
		}
	}

	@Override
	public void translateDirect(double x, double y, double z) {
		subCurvePrimitive.translateDirect(x, y, z);
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
		return NO_CONTAINED_PRIMITIVES;
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
		// A single named reference, so callers walking referenced sub objects reach the sub curve.
		return Collections.singleton(NamedReference.make("Sub Curve", subCurvePrimitive));
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@Nullable AcisEdge referencingEdge, boolean reversed) {
		NurbsCurve<?, ?, ?, IPoint3D, IVector3D> basic;
		// Without an edge, the unbounded parameter range is converted in forward direction. With
		// one, the edge's prepared interval and its own direction flag are used.
		if (referencingEdge == null) {
			basic = toNurbsCurve3D(null, Interval.UNBOUND, false);
		} else {
			basic = toNurbsCurve3D(referencingEdge, referencingEdge.getPreparedInterval(), referencingEdge.isReversed());
		}
		if (basic == null) return null;
		// The caller's reversed flag is applied last, on top of any edge direction, by inverting
		// the basic curve.
		return reversed ? basic.toBasicCurve().inverse() : basic;
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull Interval interval, boolean reversed) {
		// Passes no edge, so the sub curve converts without edge context.
		return toNurbsCurve3D(null, interval, reversed);
	}

	@Nullable
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@Nullable AcisEdge referencingEdge, @NotNull Interval interval, boolean reversed) {
		NurbsCurve<?, ?, ?, IPoint3D, IVector3D> basic;
		if (this.reversed) {
			// sub curve runs in the opposite direction: request the negated interval and invert the result
			basic = subCurvePrimitive.toNurbsCurve(referencingEdge, interval.negated(), false);
			if (basic != null) {
				basic = basic.toBasicCurve().inverse();
				// In the reversed case the caller's flag is not passed to the sub curve but
				// applied here, after the inversion, through reversed(). In the forward case it is
				// passed straight through.
				if (reversed) basic = basic.toBasicCurve().reversed();
			}
		} else {
			basic = subCurvePrimitive.toNurbsCurve(referencingEdge, interval, reversed);
		}
		return basic;
	}
}
