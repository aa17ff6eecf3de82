/*
 * Reads and writes a closed lofting spline sub-surface record after the superclass data. The
 * fields are: an optional flag, a curve on a surface, a count-prefixed list of curves with knots,
 * two flags, three further values for newer file formats, a type selector that picks either a
 * vector or a spline, and a closing interval. The write path emits exactly the read order, so the
 * two methods must change together.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurveOnSurface;
import de.torrino.acis.entities.primitives.curves.AcisSpline3DCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * {@code cl_loft_spl_sur}
 *
 */
public class AcisClosedLoftingSubSurfacePrimitive extends AcisSubSurfacePrimitive {
	/** The tag name. */
	public static final String TAG_NAME = "cl_loft_spl_sur";

	/**
	 * Read and written only when this object's data version is at least INTCURVE_EXTRA_VERSION;
	 * otherwise it keeps its default false.
	 */
	private boolean flag1;
	private AcisCurveOnSurface curve;
	private List<AcisLoftingSubSurfacePrimitive.CurveWithKnot> curvesWithKnots;
	private boolean flag2;
	private boolean flag3;
	private int unknown2;
	private boolean flag4;
	private boolean flag5;
	/**
	 * Selects the payload: 0 fills vector and 1 fills spline, leaving the other null.
	 */
	private int moreDataType;
	private IVector3D vector;
	private AcisSpline3DCurvePrimitive spline;
	private BasicAcisInterval interval;

	@NotNull
	@Override
	public String getTag(final int representation) {
		return TAG_NAME;
	}

	@Override
	public int getDefaultDataVersion(@NotNull final AcisReader reader) {
		// Shares its default data version with the open lofting surface.
		return AcisLoftingSubSurfacePrimitive.LOFT_SURFACE_DEFAULT_DATA_VERSION;
	}

	@Override
	protected boolean hasExtraFlag() {
		return true;
	}

	@Override
	protected void readSubSurfaceDataFrom(@NotNull final AcisReader reader) throws AcisException {
		// Superclass data precedes every field here, in the same place as in
		// writeSubSurfaceDataTo.
		super.readSubSurfaceDataFrom(reader);
		// Gated by the object's data version, whereas the block at 706 is gated by the reader's
		// file format version.
		if (this.version >= INTCURVE_EXTRA_VERSION) {
			this.flag1 = reader.readBool(AcisBooleanEnum.BOOL);
		}
		this.curve = new AcisCurveOnSurface();
		this.curve.readDataFrom(reader);
		final int count = reader.readInt();
		// A negative count aborts reading before the list is built; a count of 0 gives an empty
		// list.
		if (count < 0) {
			throw new AcisException("Invalid number of curves with knots: " + count);
		}
		this.curvesWithKnots = new ArrayList<>();
		for (int i = 0; i < count; ++i) {
			this.curvesWithKnots.add(new AcisLoftingSubSurfacePrimitive.CurveWithKnot(reader));
		}
		this.flag2 = reader.readBool(AcisBooleanEnum.BOOL);
		this.flag3 = reader.readBool(AcisBooleanEnum.BOOL);
		if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
			this.unknown2 = reader.readInt();
			this.flag4 = reader.readBool(AcisBooleanEnum.BOOL);
			this.flag5 = reader.readBool(AcisBooleanEnum.BOOL);
		}
		// For example, a value of 1 creates a spline and reads only its basic data, leaving vector
		// null; any value other than 0 or 1 throws, so the trailing interval is never read.
		this.moreDataType = reader.readInt();
		switch (this.moreDataType) {
			case 0:
				this.vector = reader.readVector();
				break;
			case 1:
				this.spline = new AcisSpline3DCurvePrimitive();
				this.spline.readBasicDataFrom(reader);
				break;
			default:
				throw new AcisException("Unknown 'more data' type: " + this.moreDataType);
		}
		this.interval = new BasicAcisInterval(reader);
	}

	@Override
	protected void writeSubSurfaceDataTo(@NotNull final AcisWriter writer) throws AcisException {
		super.writeSubSurfaceDataTo(writer);
		if (this.version >= INTCURVE_EXTRA_VERSION) {
			writer.writeBool(AcisBooleanEnum.BOOL, this.flag1);
		}
		this.curve.writeDataTo(writer);
		// The size goes first so that the count loop in readSubSurfaceDataFrom reads back the same
		// number of elements.
		writer.writeInt(this.curvesWithKnots.size());
		for (final AcisLoftingSubSurfacePrimitive.CurveWithKnot curveWithKnot : this.curvesWithKnots) {
			curveWithKnot.writeDataTo(writer);
		}
		writer.writeBool(AcisBooleanEnum.BOOL, this.flag2);
		writer.writeBool(AcisBooleanEnum.BOOL, this.flag3);
		if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
			writer.writeInt(this.unknown2);
			writer.writeBool(AcisBooleanEnum.BOOL, this.flag4);
			writer.writeBool(AcisBooleanEnum.BOOL, this.flag5);
		}
		writer.writeInt(this.moreDataType);
		// Must use the same selector values as reading; an unknown value throws before the
		// interval is written.
		switch (this.moreDataType) {
			case 0:
				writer.writeVector(this.vector);
				break;
			case 1:
				this.spline.writeBasicDataTo(writer);
				break;
			default:
				throw new AcisException("Unknown 'more data' type: " + this.moreDataType);
		}
		writer.writeInterval(this.interval);
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
		final Collection<NamedReference<AcisPrimitive>> primitives = new LinkedList<>();
		// spline is only set when moreDataType was 1, so for type 0 this returns an empty
		// collection.
		if (this.spline != null) {
			primitives.add(NamedReference.make("Spline", this.spline));
		}
		return primitives;
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		final Collection<NamedReference<AcisSubObject>> subObjects = super.getOwnedSubObjects();
		subObjects.add(NamedReference.make("Curve", this.curve));
		int i = 0;
		for (final AcisLoftingSubSurfacePrimitive.CurveWithKnot curveWithKnot : this.curvesWithKnots) {
			// The pre-increment numbers the entries from 1, e.g. "Curve with Knot 1".
			subObjects.add(NamedReference.make(String.format("Curve with Knot %d", ++i), curveWithKnot));
		}
		return subObjects;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int recursionDepth) {
		// The vector is listed only for selector 0; the spline is exposed through
		// getOwnedPrimitives instead.
		return super.dumpProperties(recursionDepth)
				.addIf(this.version >= INTCURVE_EXTRA_VERSION, "Flag 1", this.flag1)
				.add("Flag 2", this.flag2)
				.add("Flag 3", this.flag3)
				.addIf(recursionDepth >= INTCURVE_EXTRA_VERSION,
						"Unknown 2", this.unknown2,
						"Flag 4", this.flag4,
						"Flag 5", this.flag5
				)
				.addIf(this.moreDataType == 0, "Vector", this.vector)
				.add("Interval", this.interval);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AcisClosedLoftingSubSurfacePrimitive)) return false;
		if (!super.equals(o)) return false;
		final AcisClosedLoftingSubSurfacePrimitive that = (AcisClosedLoftingSubSurfacePrimitive) o;
		// The nullable fields vector, spline and the list are compared with Objects.equals, so two
		// objects that both lack a payload still compare equal.
		return this.flag1 == that.flag1 && this.flag2 == that.flag2 && this.flag3 == that.flag3 && this.unknown2 == that.unknown2 && this.flag4 == that.flag4 && this.flag5 == that.flag5 && this.moreDataType == that.moreDataType
				&& Objects.equals(this.curve, that.curve) && Objects.equals(this.curvesWithKnots, that.curvesWithKnots)
				&& Objects.equals(this.vector, that.vector) && Objects.equals(this.spline, that.spline)
				&& Objects.equals(this.interval, that.interval);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), this.flag1, this.curve, this.curvesWithKnots, this.flag2, this.flag3,
				this.unknown2, this.flag4, this.flag5, this.moreDataType, this.vector, this.spline, this.interval);
	}

}
