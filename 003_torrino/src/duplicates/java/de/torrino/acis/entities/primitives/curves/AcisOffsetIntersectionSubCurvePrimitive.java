/*
 * Represents an intersection sub curve that adds two offset distances, one per surface. Both
 * doubles follow the superclass data in the stream, first surface before second, and writeDataTo
 * emits them in the same order so a read and write round trip keeps the layout. The sub curve owns
 * no sub objects, and NURBS conversion is left to the superclass.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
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
 * Offset intersection sub curve, with offsets for both surfaces.
 */
public class AcisOffsetIntersectionSubCurvePrimitive extends AcisSubCurvePrimitive {
	@SuppressWarnings("WeakerAccess")
	public static final String TAG_NAME = "off_int_cur";
	@SuppressWarnings("WeakerAccess")
	public static final String OLD_TAG_NAME = "offintcur";

	/**
	 * Offset for the first surface, read as the first double after the superclass data.
	 */
	private double firstSurfaceOffset;
	/**
	 * Offset for the second surface, read immediately after the first.
	 */
	private double secondSurfaceOffset;

	@Override
	@NotNull
	public String getTag(int fileFormatVersion) {
		return TAG_NAME;
	}

	@Override
	public void readDataFrom(@NotNull AcisReader input) throws AcisException {
		super.readDataFrom(input);
		firstSurfaceOffset = input.readDouble();
		secondSurfaceOffset = input.readDouble();
	}

	@Override
	public void writeDataTo(@NotNull AcisWriter output) throws AcisException {
		super.writeDataTo(output);
		output.writeDouble(firstSurfaceOffset);
		output.writeDouble(secondSurfaceOffset);
	}

	@Override
	@Nullable
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge sub, @NotNull Interval interval, boolean reversed) {
		return super.toNurbsCurve(sub, interval, reversed);
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		return NO_OWNED_SUB_OBJECTS;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int fileFormatVersion) {
		// add returns the list, so both offsets can be chained onto the superclass properties in
		// stream order.
		return super.dumpProperties(fileFormatVersion).add("1st Surface Offset", firstSurfaceOffset).add("2nd Surface Offset", secondSurfaceOffset);
	}
}
