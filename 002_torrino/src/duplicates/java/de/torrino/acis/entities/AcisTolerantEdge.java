/*
 * Extends an edge record with a tolerance value and, from INTCURVE_EXTRA_VERSION on, an integer
 * field named version, both stored after the plain edge data. Reading, writing and the property
 * dump apply the same version test, so the field layout stays in step across all three.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

public class AcisTolerantEdge extends AcisEdge
{
	public static final String TAG_NAME = combineClass("tedge", "edge");

	private double toleranceValue;
	@SuppressWarnings({"MismatchedReadAndWriteOfArray", "FieldCanBeLocal"})
	private int version; // only if version >= INTCURVE_EXTRA_VERSION

	public AcisTolerantEdge(final @NotNull AcisFile file)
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
		// This is read right after the base edge fields, and the writer emits it in the same
		// position.
		toleranceValue = reader.readDouble();
		if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION)
		{
			version = reader.readInt();
		}
	}

	@Override
	protected void writeOwnDataTo(final @NotNull AcisWriter writer) throws AcisException
	{
		super.writeOwnDataTo(writer);
		writer.writeDouble(toleranceValue);
		if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION)
		{
			// The integer is only written for formats from INTCURVE_EXTRA_VERSION on, so a value
			// held in memory is left out when the writer uses an older format.
			writer.writeInt(version);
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
		final NamedPropertyList result = super.dumpProperties(fileVersion);
		result.add("Tolerance", toleranceValue);
		if (fileVersion >= INTCURVE_EXTRA_VERSION)
		{
			result.add("Version", version);
		}

		return result;
	}
}
