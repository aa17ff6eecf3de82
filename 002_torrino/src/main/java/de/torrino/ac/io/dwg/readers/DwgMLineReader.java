/*
 * Reads a multiline entity from DWG: fixed header fields, then a grid of segments by elements,
 * then the handle of its multiline style. Each segment holds a vertex, two direction vectors and,
 * for each element, two lists of doubles. The element count is read once in the header and reused
 * for every segment. The style handle is resolved through a callback that fails hard when the
 * target is not a multiline style.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMLineStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A reader for multiline entities.
 */
class DwgMLineReader extends DwgEntityReader<AcMLine>
{
	public static final int DWG_OBJECT_TYPE = 0x2F;

	@Override
	public @NotNull AcMLine create(@NotNull final DwgReader reader)
	{
		return reader.createMultiLine();
	}

	@Override
	public void readEntityData(@NotNull final DwgReader reader,
							   @NotNull final ObjectReadInfo info,
							   @NotNull final AcMLine mLine) throws IOException
	{
		mLine.setScaleFactor(reader.readBitDouble());
		// Justification is stored in 8 raw bits rather than as a bit short.
		mLine.setJustification(AcMLine.Justification.fromInternal(reader.readBits(8), AcMLine.Justification.Center));
		mLine.setStartPoint(reader.readBitPoint3D());
		mLine.setUpward(reader.readBitVector3D());
		mLine.setFlags(AcMLine.Flags.fromInternal(reader.readBitShort()));
		// The element count is read before the segments because it sizes the inner loop of every
		// one of them; with 3 elements and 2 segments, 6 element records follow.
		final short numberOfElements = (short)reader.readRawChar();
		mLine.setNumberOfElements(numberOfElements);

		final short numberOfSegments = reader.readBitShort();
		// Math.max keeps a negative count from reaching the ArrayList constructor, which throws
		// for a negative capacity; the loop itself then simply runs zero times.
		final List<AcMLine.Segment> segments = new ArrayList<>(Math.max(0, numberOfSegments));
		for (int i=0; i< numberOfSegments; ++i)
		{
			final IPoint3D vertex = reader.readBitPoint3D();
			final IVector3D direction1 = reader.readBitVector3D();
			final IVector3D direction2 = reader.readBitVector3D();

			final AcMLine.Segment segment = new AcMLine.Segment(vertex, direction1, direction2);
			final List<AcMLine.Segment.Element> elements = new ArrayList<>(Math.max(0, numberOfElements));

			for (int j=0; j<numberOfElements; ++j)
			{
				// Each element carries its own parameter count and area-fill count, so element
				// records differ in length and must be read in full to stay aligned with the
				// stream.
				final int numberOfParameters = Primitives.unsigned(reader.readBitShort());
				final List<Double> parameters = new ArrayList<>(numberOfParameters);
				for (int k=0; k<numberOfParameters; ++k)
					parameters.add(reader.readBitDouble());
				final int numberOfAreaFillParameters = Primitives.unsigned(reader.readBitShort());
				final List<Double> areaFillParameters = new ArrayList<>(numberOfAreaFillParameters);
				for (int k=0; k<numberOfAreaFillParameters; ++k)
					areaFillParameters.add(reader.readBitDouble());
				elements.add(new AcMLine.Segment.Element(parameters, areaFillParameters));
			}
			segment.setElements(elements);
			segments.add(segment);
		}
		mLine.setSegments(segments);

		// multiline style
		reader.readHandleAndAddResolver(mLine.getHandle().getValue(), handle -> {
			final AcMLineStyle multiLineStyle = handle.getObjectAs(AcMLineStyle.class);
			if (multiLineStyle == null)
				throw new AcInternalException("Not a MLINESTYLE: " + handle.getObject());
			mLine.setMLineStyle(multiLineStyle);
		});
	}

	@Override
	public @NotNull String getDxfObjectType()
	{
		return "MLINE";
	}

	@Override
	public @Nullable Integer getDwgObjectType()
	{
		return DWG_OBJECT_TYPE;
	}

	@Override
	public @NotNull String getAcClass()
	{
		return "AcDbMLine";
	}

	@Override
	public @NotNull Class<AcMLine> getDecaffClass()
	{
		return AcMLine.class;
	}
}
