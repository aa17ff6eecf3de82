/*
 * Extends a vertex record with a tolerance held as a three-component vector. Formats from
 * INTCURVE_EXTRA_VERSION on store three doubles. Older formats store one, which is copied into all
 * three components on read and taken from the x component on write.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;

public class AcisTolerantVertex extends AcisVertex
{
	public static final String TAG_NAME = combineClass("tvertex", "vertex");

	@NotNull
	private IVector3D toleranceValue = IVector3D.ZERO;

	public AcisTolerantVertex(final @NotNull AcisFile file)
	{
		super(file);
	}

	@Override
	public @NotNull String getTag(final int fileVersion)
	{
		return TAG_NAME;
	}

	@Override
	protected void readOwnDataFrom(final @NotNull AcisReader reader) throws AcisException
	{
		super.readOwnDataFrom(reader);
		if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION)
		{
			toleranceValue = new ImmutableVector3D(
				reader.readDouble(),
				reader.readDouble(),
				reader.readDouble()
			);
		}
		else
		{
			// A single stored value u becomes (u, u, u), so writing back at an older version
			// returns u through getX.
			final double u = reader.readDouble();
			toleranceValue = new ImmutableVector3D(
				u, u, u
			);
		}
	}

	@Override
	protected void writeOwnDataTo(final @NotNull AcisWriter writer) throws AcisException
	{
		super.writeOwnDataTo(writer);
		writer.writeDouble(toleranceValue.getX());
		// Y and Z are written only for newer formats, after X, which matches the three-double read
		// order.
		if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION)
		{
			writer.writeDouble(toleranceValue.getY());
			writer.writeDouble(toleranceValue.getZ());
		}
	}

	@Override
	public void accept(final @NotNull AcisEntityVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public @NotNull NamedPropertyList dumpProperties(final int fileVersion)
	{
		return super.dumpProperties(fileVersion)
					.add("Tolerance", fileVersion >= INTCURVE_EXTRA_VERSION
							? toleranceValue
							: toleranceValue.getX());
	}

}
