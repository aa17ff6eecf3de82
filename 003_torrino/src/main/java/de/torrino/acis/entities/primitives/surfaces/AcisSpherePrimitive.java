/*
 * Represents the ACIS "sphere" surface: center and radius, plus, from SURFACE_VERSION on, the u =
 * 0 axis, the pole direction and a v-reversal flag. toNurbsSurface builds the sphere in a local
 * frame by revolving a circular arc about the z-axis and records the poles the u range reaches as
 * singularities. It then maps the surface into world space with a rotation made from the stored
 * axes and a translation to the center, and rescales the knots to the chosen parameter intervals.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;

/**
 * Implementation of "sphere" surfaces
 */
public class AcisSpherePrimitive extends AcisSurfacePrimitive {
	/**
	 * The sphere tag name.
	 */
	public static final String TAG_NAME = "sphere";

	// ------------------------------------------------------------------------
	// Fields
	//

	/**
	 * The center of the sphere
	 */
	private IPoint3D center;
	/**
	 * The radius of the sphere
	 */
	private double radius;
	/**
	 * A vector in the direction of the parameter u = 0 in a regular space
	 */
	private IVector3D uv0Axis = IVector3D.X_AXIS;
	/**
	 * The direction of the "pole" in regular space.
	 */
	private IVector3D poleDirection = IVector3D.Z_AXIS;
	/**
	 * If true, the direction of v is reversed.
	 */
	private boolean reverseV;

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
		center = reader.readPosition();
		radius = reader.readDouble();

		// Older formats carry no axes, so the defaults are set explicitly here rather than left
		// over from an earlier read.
		if (reader.getFileFormatVersion() >= SURFACE_VERSION) {
			uv0Axis = reader.readVector();
			poleDirection = reader.readVector();
			reverseV = reader.readBool(V_DIRECTION_REVERSED_BOOL);
		} else {
			uv0Axis = IVector3D.X_AXIS;
			poleDirection = IVector3D.Z_AXIS;
			reverseV = false;
		}
		super.readDataFrom(reader);
	}

	@Override
	public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
		writer.writePosition(center);
		writer.writeDouble(radius);
		// Below SURFACE_VERSION the axes and flag are not written, so non-default values are not
		// kept in older files.
		if (writer.getFileFormatVersion() >= SURFACE_VERSION) {
			writer.writeVector(uv0Axis);
			writer.writeVector(poleDirection);
			writer.writeBool(V_DIRECTION_REVERSED_BOOL, reverseV);
		}
		super.writeDataTo(writer);
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int version) {
		final NamedPropertyList list = super.dumpProperties(version);
		list.add("Center", center);
		list.add("Radius", radius);
		if (version >= SURFACE_VERSION) {
			list.add("UV X Axis", uv0Axis);
			list.add("Pole Direction", poleDirection);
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
		return NO_REFERENCED_SUB_PRIMITIVES;
	}

	// ------------------------------------------------------ surface-data ----

	@Override
	@Nullable
	public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull final Interval intervalU, @NotNull final Interval intervalV) {
		// Unbound parameter ranges default to the full sphere.
		final Interval finalIntervalU;
		// u is the angle along the profile arc, so an unbound u covers pole to pole, [-π/2, π/2].
		if (intervalU.isUnbound()) {
			finalIntervalU = new BasicInterval(-0.5 * Math.PI, 0.5 * Math.PI);
		} else {
			finalIntervalU = intervalU;
		}
		final Interval finalIntervalV;
		// An unbound v becomes one full turn, [0, 2π].
		if (intervalV.isUnbound()) {
			finalIntervalV = new BasicInterval(0, 2.0 * Math.PI);
		} else {
			finalIntervalV = intervalV;
		}

		// -----------------
		// create the base surface
		//

		final BasicNurbsSurface surface =
			NurbsSurface.createSurfaceOfRevolution(
				NurbsCurve.createCircularArc3D(IPoint3D.ZERO, IVector3D.X_AXIS, IVector3D.Z_AXIS, radius,
					Angle.radians(finalIntervalU.getStart()), Angle.radians(finalIntervalU.getExtent()))
					.withNonPeriodicKnots(),
				IPoint3D.ZERO, IVector3D.MINUS_Z_AXIS,
				Angle.radians(reverseV ? finalIntervalV.getEnd() : finalIntervalV.getStart()),
				Angle.radians(reverseV ? -finalIntervalV.getExtent() : finalIntervalV.getExtent()));

		// A u range reaching -π/2 touches the pole at (0, 0, -radius) in the local frame, recorded
		// as a UPole with 0, while the opposite pole below uses 1.
		if (finalIntervalU.contains(-0.5 * Math.PI)) {
			final Singularity singularity1 =
				new Singularity(Singularity.Type.UPole, new ImmutablePoint3D(0, 0, -radius), 0,
					surface.getParameterIntervalV());
			surface.addSingularity(singularity1);
		}

		if (finalIntervalU.contains(0.5 * Math.PI)) {
			final Singularity singularity2 =
				new Singularity(Singularity.Type.UPole, new ImmutablePoint3D(0, 0, radius), 1,
					surface.getParameterIntervalV());
			surface.addSingularity(singularity2);
		}

		// -----------------
		// create the coordinate system ACIS to regular space
		//

		final IVector3D v0Axis = uv0Axis.getNormalized();
		// Only v0Axis and the cross product are normalized, so the frame is orthonormal when the
		// stored u = 0 axis is perpendicular to the pole.
		final IVector3D normalizedPoleDirection = poleDirection.getNormalized();
		final IVector3D v90Axis = normalizedPoleDirection.cross(v0Axis).getNormalized();

		// Each row lists the x, y or z component of v0Axis, v90Axis and the pole, so these axes
		// form the matrix columns and local x, y and z are mapped onto them, combined with a
		// translation to the center.
		final Transformation3D trafoACISToWorld =
			TrafoUtil.createTranslation3D(center)
				.mult(v0Axis.getX(), v90Axis.getX(), normalizedPoleDirection.getX(),
					v0Axis.getY(), v90Axis.getY(), normalizedPoleDirection.getY(),
					v0Axis.getZ(), v90Axis.getZ(), normalizedPoleDirection.getZ());
		// The normal is flipped when v is reversed, matching the reversed sweep used for the
		// revolution.
		surface.setNormalInversion(reverseV);
		// Rescaling the knots makes surface parameters equal the angles, e.g. u running from -π/2
		// to π/2 instead of the knot range the construction produced.
		return surface.transformed(trafoACISToWorld)
			.withAdaptedKnotRanges(finalIntervalU.getStart(), finalIntervalU.getEnd(),
				finalIntervalV.getStart(), finalIntervalV.getEnd());
	}
}
