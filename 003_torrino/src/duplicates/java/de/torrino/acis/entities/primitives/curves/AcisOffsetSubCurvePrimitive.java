/*
 * Represents a sub curve offset from an owned original curve, with a stored range and offset plane
 * normal. After the superclass data, reading takes the original curve, the range as two doubles
 * and the normal. It then branches on LAW_VERSION: newer formats store a distance law and a twist
 * law, older ones an offset distance and a draft distance. writeDataTo repeats this order and
 * version test, so the fields filled on read match those written for the same version. The
 * original curve is appended to the inherited owned primitives, and any laws present are the owned
 * sub objects.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Offset sub curve, an offset of an original curve.
 * Older versions store offset and draft distances, newer ones distance and twist laws.
 */
public class AcisOffsetSubCurvePrimitive extends AcisSubCurvePrimitive {
	@SuppressWarnings("WeakerAccess")
	public static final String TAG_NAME = "offset_int_cur";
	@SuppressWarnings("WeakerAccess")
	public static final String OLD_TAG_NAME = "offsetintcur";

	private AcisCurvePrimitive originalCurve;
	/**
	 * Stored as a start double followed by an end double and present for every version, unlike the
	 * range in the law sub curve.
	 */
	private Interval range;

	private IVector3D offsetPlaneNormal;

	// for version < LAW_VERSION:
	private double offsetDistance;
	private double draftDistance;

	// for version >= LAW_VERSION:
	private AcisLaw distanceLaw;
	/**
	 * Both laws stay null when an older version is read, which is why getOwnedSubObjects checks
	 * each one before listing it.
	 */
	private AcisLaw twistLaw;

	@Override
	@NotNull
	public String getTag(int fileFormatVersion) {
		return TAG_NAME;
	}

	@Override
	public void readDataFrom(@NotNull AcisReader input) throws AcisException {
		super.readDataFrom(input);
		originalCurve = AcisCurvePrimitive.read(input);
		range = new BasicInterval(input.readDouble(), input.readDouble());
		// The normal is read for every version and comes before the version-dependent part.
		offsetPlaneNormal = input.readVector();

		if (input.getFileFormatVersion() >= LAW_VERSION) {
			distanceLaw = new AcisLaw(input);
			twistLaw = new AcisLaw(input);
		} else {
			offsetDistance = input.readDouble();
			draftDistance = input.readDouble();
		}
	}

	@Override
	public void writeDataTo(@NotNull AcisWriter output) throws AcisException {
		super.writeDataTo(output);
		AcisCurvePrimitive.write(output, originalCurve);
		output.writeDouble(range.getStart());
		output.writeDouble(range.getEnd());
		output.writeVector(offsetPlaneNormal);

		if (output.getFileFormatVersion() >= LAW_VERSION) {
			distanceLaw.writeDataTo(output);
			twistLaw.writeDataTo(output);
		} else {
			output.writeDouble(offsetDistance);
			output.writeDouble(draftDistance);
		}
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge sub, @NotNull Interval interval, boolean reversed) {
		return super.toNurbsCurve(sub, interval, reversed);
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
		// Appends the original curve to the collection returned by the superclass instead of
		// building a new one.
		Collection<NamedReference<AcisPrimitive>> ret = super.getOwnedPrimitives();
		ret.add(NamedReference.make("Original Curve", originalCurve));
		return ret;
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		Collection<NamedReference<AcisSubObject>> ret = new LinkedList<>();
		if (distanceLaw != null) {
			ret.add(NamedReference.make("Distance Law", distanceLaw));
		}
		if (twistLaw != null) {
			ret.add(NamedReference.make("Twist Law", twistLaw));
		}
		return ret;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int fileFormatVersion) {
		NamedPropertyList result = super.dumpProperties(fileFormatVersion);
		result.add("Range", range);
		result.add("Offset Plane Normal", offsetPlaneNormal);
		// Only older versions carry the two distances; for newer ones the laws appear as owned sub
		// objects instead.
		if (fileFormatVersion < LAW_VERSION) {
			result.add("Offset Distance", offsetDistance);
			result.add("Draft Distance", draftDistance);
		}
		return result;
	}
}
