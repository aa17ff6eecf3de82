/*
 * Decodes a multiline entity: first scale, justification, start point, upward vector and flags,
 * then a list of segments, each with a point, direction and miter vector and one element record
 * per line element. The element count is read once and reused for every segment, so all segments
 * hold the same number of elements. The style comes last as a handle and is attached through a
 * resolver callback.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMLineStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.Primitives;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DwgMLineReader extends DwgEntityReader<AcMLine> {
	public static final int DWG_OBJECT_TYPE = 0x2f;

	@NotNull
	@Override
	protected AcMLine create(@NotNull final DwgReader reader) {
		return reader.createMultiLine();
	}

	@Override
	protected void readInternalData(@NotNull final DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcMLine dwgMLine) throws IOException {
		dwgMLine.setScaleFactor(reader.readBitDouble());
		// Justification is stored as 8 raw bits rather than a bit short, with Center given to
		// fromInternal as its second argument.
		dwgMLine.setJustification(AcMLine.Justification.fromInternal(reader.readBits(8), AcMLine.Justification.Center));
		dwgMLine.setStartPoint(reader.readBitPoint3D());
		dwgMLine.setUpward(reader.readBitVector3D());
		dwgMLine.setFlags(AcMLine.Flags.fromInternal(reader.readBitShort()));
		// The element count is a single raw byte, while the segment count below is a bit short;
		// this one count sizes the inner loop of every segment.
		final short numberOfElements = (short) reader.readRawChar();
		dwgMLine.setNumberOfElements(numberOfElements);
		final short numberOfSegments = reader.readBitShort();
		final List<AcMLine.Segment> segments = new ArrayList<>(numberOfSegments);
		for (int i = 0; i < numberOfSegments; i++) {
			final IPoint3D point = reader.readBitPoint3D();
			final IVector3D direction = reader.readBitVector3D();
			final IVector3D miter = reader.readBitVector3D();
			final AcMLine.Segment segment = new AcMLine.Segment(point, direction, miter);
			final List<AcMLine.Segment.Element> elements = new ArrayList<>(numberOfElements);
			for (int j = 0; j < numberOfElements; j++) {
				// Each element holds two counted lists of doubles, area-fill parameters first and
				// then element parameters; a count of zero gives an empty list and no further
				// reads for it.
				final int areaFillParams = Primitives.unsigned(reader.readBitShort());
				final List<Double> areaFillParameters = new ArrayList<>(areaFillParams);
				for (int k = 0; k < areaFillParams; k++) {
					areaFillParameters.add(reader.readBitDouble());
				}
				final int params = Primitives.unsigned(reader.readBitShort());
				final List<Double> elementParams = new ArrayList<>(params);
				for (int k = 0; k < params; k++) {
					elementParams.add(reader.readBitDouble());
				}
				final AcMLine.Segment.Element element = new AcMLine.Segment.Element(areaFillParameters, elementParams);
				elements.add(element);
			}
			segment.setElements(elements);
			segments.add(segment);
		}
		dwgMLine.setSegments(segments);
		// If the handle does not resolve to an AcMLineStyle the callback throws
		// AcInternalException instead of just warning, so a wrong reference aborts the read rather
		// than leaving the style unset.
		reader.readHandleAndAddResolver(dwgMLine.getHandle().getValue(), handle -> {
			final AcMLineStyle mLineStyle = handle.getObjectAs(AcMLineStyle.class);
			if (mLineStyle == null) {
				throw new AcInternalException("Not a MLINESTYLE: " + handle.getObject());
			}
			dwgMLine.setMLineStyle(mLineStyle);
		});
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "MLINE";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbMLine";
	}
}
