/*
 * Adds an underlying surface to a V-direction net curve. Reading and writing handle the inherited
 * net curve data first and then apply the same two version tests. Outside the range those tests
 * allow, the surface is neither read nor written and stays null after reading.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;

/**
 * Net curve in V direction.
 */
public class AcisNetCurveInVDirection extends AcisNetCurve {
	/**
	 * Lower version bound for storing the surface, built with AcisTool.PORTMANTEAU.
	 */
	private static final int STORE_SURFACE_START = AcisTool.PORTMANTEAU(208, 0);
	private AcisSurfacePrimitive underlyingSurface;

	@Override
	public void readDataFrom(@NotNull final AcisReader input) throws AcisException {
		super.readDataFrom(input);
		// underlying surface is only stored for versions in [STORE_SURFACE_START, VERSION_21200)
		if (input.getFileFormatVersion() >= STORE_SURFACE_START) {
			if (input.getFileFormatVersion() < VERSION_21200) {
				underlyingSurface = AcisSurfacePrimitive.read(input);
			}
		}
	}

	@Override
	public void writeDataTo(@NotNull final AcisWriter output) throws AcisException {
		super.writeDataTo(output);
		// Uses the same nested bounds as readDataFrom, so what is written matches what a later
		// read of the same version expects.
		if (output.getFileFormatVersion() >= STORE_SURFACE_START) {
			if (output.getFileFormatVersion() < VERSION_21200) {
				AcisSurfacePrimitive.write(output, underlyingSurface);
			}
		}
	}
}
