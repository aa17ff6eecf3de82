/*
 * Extends a coedge record with a start and an end parameter and, from VERSION_20800 on, trailing
 * data. From VERSION_21200 that data includes a curve reference, from VERSION_21800 an extra
 * integer, and then a list of curve primitives that runs to the end of the record. The writer
 * mirrors the reader's nested version tests, so the same fields appear in the same order. The
 * referenced curve is reported as a sub-entity.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AcisTolerantCoedge extends AcisCoedge
{
	public static final String TAG_NAME = combineClass("tcoedge", "coedge");

	// Versions
	private static final int VERSION_20800 = AcisTool.PORTMANTEAU(208, 0);
	private static final int VERSION_21800 = AcisTool.PORTMANTEAU(218, 0);

	// Parameters
	private double startParameter;
	private double endParameter;

	// hidden parameters - if version >= 20800
	private AcisCurve<?> curve;
	/**
	 * Only readOwnDataFrom adds to this list, and it never clears it, so reading twice into one
	 * instance appends to the earlier contents.
	 */
	private final List<AcisCurvePrimitive> curvePrimitives = new ArrayList<>();
	@SuppressWarnings({"MismatchedReadAndWriteOfArray", "FieldCanBeLocal", "unused"})
	private int unknownInt;

	public AcisTolerantCoedge(final @NotNull AcisFile file)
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
		startParameter = reader.readDouble();
		endParameter = reader.readDouble();
		if (reader.getFileFormatVersion() >= VERSION_20800)
		{
			// The version tests are nested: the extra integer needs both VERSION_21200 and
			// VERSION_21800, and the primitive list follows them whenever VERSION_20800 holds.
			if (reader.getFileFormatVersion() >= VERSION_21200)
			{
				reader.readIndexAndBind(AcisCurve.class, crv -> curve = crv);

				if(reader.getFileFormatVersion() >= VERSION_21800)
				{
					unknownInt = reader.readInt();
				}
			}
			// The number of primitives is not stored. Primitives are read until the reader reports
			// end of record, so they must be the last data in the record.
			while (!reader.isAtEOR())
			{
				curvePrimitives.add(AcisCurvePrimitive.read(reader));
			}
		}
	}

	@Override
	protected void writeOwnDataTo(final @NotNull AcisWriter writer) throws AcisException
	{
		super.writeOwnDataTo(writer);
		writer.writeDouble(startParameter);
		writer.writeDouble(endParameter);
		if (writer.getFileFormatVersion() >= VERSION_20800)
		{
			if (writer.getFileFormatVersion() >= VERSION_21200)
			{
				writer.writeIndex(curve);
				if(writer.getFileFormatVersion() >= VERSION_21800)
				{
					writer.writeInt(unknownInt);
				}
			}
			// The primitives are written without a count or terminator, which matches the reader's
			// end-of-record loop.
			for (final AcisCurvePrimitive curvePrimitive : curvePrimitives)
			{
				AcisCurvePrimitive.write(writer, curvePrimitive);
			}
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
		result.add("Tol. Start Parameter", startParameter);
		result.add("Tol. End Parameter", endParameter);

		if (fileVersion >= VERSION_21800)
		{
			result.addLink("Linked Curve Containing Primitive", curve, NamedProperty.LinkType.Down);
			result.add("Unknown int", unknownInt);
		}

		if (fileVersion >= VERSION_20800)
		{
			// Numbering starts at 1, so the labels read Other Curve Primitive 1, Other Curve
			// Primitive 2 and so on.
			int primitiveCount = 1;
			for (final AcisCurvePrimitive curvePrimitive : curvePrimitives)
			{
				result.add("Other Curve Primitive " + (primitiveCount++), curvePrimitive);
			}
		}

		return result;
	}

	@Override
	public @NotNull Collection<AcisEntity> getSubEntities()
	{
		final Collection<AcisEntity> result = super.getSubEntities();
		// A null curve, as happens for formats before VERSION_21200, adds nothing.
		if (curve != null)
		{
			result.add(curve);
		}
		return result;
	}
}
