/*
 * Represents a sub curve defined by one basic law and a counted list of additional laws, plus a
 * parameter range for older file format versions. Reading and writing handle the superclass data
 * first. Next comes the range, but only when the version is below APPROX_SUMMARY_VERSION, then the
 * basic law, the count and each additional law. Both methods must keep the same order and the same
 * version test. The laws are exposed as owned sub objects with numbered names.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Law sub curve, defined by a basic law and additional laws.
 */
public class AcisLawSubCurvePrimitive extends AcisSubCurvePrimitive {
	@SuppressWarnings("WeakerAccess")
	public static final String TAG_NAME = "law_int_cur";
	@SuppressWarnings("WeakerAccess")
	public static final String OLD_TAG_NAME = "lawintcur";

	/**
	 * Assigned only when reading a version below APPROX_SUMMARY_VERSION; otherwise it stays null.
	 */
	private Interval range;               // only stored for versions before APPROX_SUMMARY_VERSION
	private AcisLaw law;
	private List<AcisLaw> otherLaws;

	@Override
	@NotNull
	public String getTag(int fileFormatVersion) {
		return TAG_NAME;
	}

	@Override
	public void readDataFrom(@NotNull AcisReader input) throws AcisException {
		super.readDataFrom(input);
		if (input.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
			range = new BasicInterval(input.readDouble(), input.readDouble());
		}
		law = new AcisLaw(input);
		// The count is read as an int before the additional laws. A count of 0 gives an empty
		// list, and no further laws are read.
		int laws = input.readInt();
		otherLaws = new ArrayList<>(laws);
		for (int i = 0; i < laws; ++i) {
			otherLaws.add(new AcisLaw(input));
		}
	}

	@Override
	public void writeDataTo(@NotNull AcisWriter output) throws AcisException {
		super.writeDataTo(output);
		if (output.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
			output.writeDouble(range.getStart());
			output.writeDouble(range.getEnd());
		}
		law.writeDataTo(output);
		output.writeInt(otherLaws.size());
		for (final AcisLaw law : otherLaws) {
			law.writeDataTo(output);
		}
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge sub, @NotNull Interval interval, boolean reversed) {
		return super.toNurbsCurve(sub, interval, reversed);
	}

	@NotNull
	@Override
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		Collection<NamedReference<AcisSubObject>> ret = new LinkedList<>();
		ret.add(NamedReference.make("Basic Law", law));
		// Numbering starts at 1. With two additional laws, the entries after "Basic Law" are
		// "Additional Law 1" and "Additional Law 2".
		int number = 1;
		for (AcisLaw additionalLaw : otherLaws) {
			ret.add(NamedReference.make(String.format("Additional Law %d", number++), additionalLaw));
		}
		return ret;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int fileFormatVersion) {
		NamedPropertyList result = super.dumpProperties(fileFormatVersion);
		// Uses the same version test as reading, so the range is only shown for versions that
		// store it.
		if (fileFormatVersion < APPROX_SUMMARY_VERSION) {
			result.add("Range", range);
		}
		return result;
	}
}
