/*
 * Represents a sub curve on an offset surface. It is built from the base surface's u and v ranges,
 * an owned base curve with its own range, an offset distance, and a parametrization shift and
 * scale. readDataFrom reads the superclass data and then these values in the order the fields are
 * declared. writeDataTo writes them in exactly that order, so a change to one method must be made
 * to the other. The base curve is appended to the inherited owned primitives; there are no owned
 * sub objects, and NURBS conversion is left to the superclass.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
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
 * Offset surface sub curve, defined by a base curve, ranges, an offset distance
 * and a parametrization shift and scale.
 */
public class AcisOffsetSurfaceSubCurvePrimitive extends AcisSubCurvePrimitive {
	@SuppressWarnings("WeakerAccess")
	public static final String TAG_NAME = "off_surf_int_cur";
	@SuppressWarnings("WeakerAccess")
	public static final String OLD_TAG_NAME = "offsurfintcur";

	/**
	 * The three intervals are read by BasicAcisInterval's constructor taking the reader and
	 * written back with output.writeInterval.
	 */
	private BasicAcisInterval baseSurfaceURange;
	private BasicAcisInterval baseSurfaceVRange;
	private AcisCurvePrimitive baseCurve;
	private BasicAcisInterval baseCurveRange;
	private double offsetDistance;
	/**
	 * Shift and scale are plain doubles that this class only reads, writes and dumps; nothing here
	 * applies them to the geometry.
	 */
	private double parametrizationShift;
	private double parametrizationScale;

	@Override
	@NotNull
	public String getTag(int fileFormatVersion) {
		return TAG_NAME;
	}

	@Override
	public void readDataFrom(@NotNull AcisReader input) throws AcisException {
		super.readDataFrom(input);
		baseSurfaceURange = new BasicAcisInterval(input);
		baseSurfaceVRange = new BasicAcisInterval(input);
		// The base curve sits between the surface ranges and its own range in the stream, so it
		// must be read at exactly this point.
		baseCurve = AcisCurvePrimitive.read(input);
		baseCurveRange = new BasicAcisInterval(input);
		offsetDistance = input.readDouble();
		parametrizationShift = input.readDouble();
		parametrizationScale = input.readDouble();
	}

	@Override
	public void writeDataTo(@NotNull AcisWriter output) throws AcisException {
		super.writeDataTo(output);
		output.writeInterval(baseSurfaceURange);
		output.writeInterval(baseSurfaceVRange);
		AcisCurvePrimitive.write(output, baseCurve);
		output.writeInterval(baseCurveRange);
		output.writeDouble(offsetDistance);
		output.writeDouble(parametrizationShift);
		output.writeDouble(parametrizationScale);
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge sub, @NotNull Interval interval, boolean reversed) {
		return super.toNurbsCurve(sub, interval, reversed);
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
		Collection<NamedReference<AcisPrimitive>> ret = super.getOwnedPrimitives();
		ret.add(NamedReference.make("Base Curve", baseCurve));
		return ret;
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		return NO_OWNED_SUB_OBJECTS;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int fileFormatVersion) {
		// Each add returns the list, which lets all six values be chained in stream order onto the
		// superclass properties.
		return super.dumpProperties(fileFormatVersion).add("Base Surface U Range", baseSurfaceURange).add("Base Surface V Range", baseSurfaceVRange)
				.add("Base Curve Range", baseCurveRange).add("Offset Distance", offsetDistance).add("Parametrization Shift", parametrizationShift)
				.add("Parametrization Scale", parametrizationScale);
	}
}
