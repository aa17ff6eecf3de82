/*
 * Extends a curve on surface with a knot value that comes before the inherited data in the stream.
 * Reading and writing handle the knot first and then defer to the superclass, and the value is
 * appended to the property dump.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Net curve, a curve on surface with an additional knot value.
 */
public class AcisNetCurve extends AcisCurveOnSurface {
	private double knotValue;

	@Override
	public void readDataFrom(@NotNull AcisReader input) throws AcisException {
		knotValue = input.readDouble();
		super.readDataFrom(input);
	}

	@Override
	public void writeDataTo(@NotNull AcisWriter output) throws AcisException {
		output.writeDouble(knotValue);
		super.writeDataTo(output);
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int fileFormatVersion) {
		return super.dumpProperties(fileFormatVersion).add("Knot Value", knotValue);
	}
}
