/*
 * Decodes a multiline style: name, description, flags remapped by mapFlags, fill color, and start
 * and end angles, followed by a byte-counted list of line elements, each with an offset, a color
 * and a line type. R2018 and newer files hold each element's line type as a handle read by
 * ReadHelper. Older files hold a number that a late-running task turns into a line type once the
 * drawing's line types are known.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLineStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgMLineStyleReader extends DwgObjectReader<AcMLineStyle> {
	public static final int DWG_OBJECT_TYPE = 0x49;

	/** {@inheritDoc} */
	@NotNull
	@Override
	protected AcMLineStyle create(@NotNull final DwgReader reader) {
		return new AcMLineStyle(reader.getDrawing());
	}

	@Override
	protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcMLineStyle dwgMLineStyle) throws IOException {
		final long handle = dwgMLineStyle.getHandle().getValue();
		dwgMLineStyle.setName(reader.readVariableText());
		dwgMLineStyle.setDescription(reader.readVariableText());
		dwgMLineStyle.setFlags(mapFlags(reader.readBitShort()));
		dwgMLineStyle.setFillColor(reader.readCmColor());
		dwgMLineStyle.setStartAngle(Angle.radians(reader.readBitDouble()));
		dwgMLineStyle.setEndAngle(Angle.radians(reader.readBitDouble()));
		char elements = reader.readRawChar();
		for (int i = 0; i < elements; i++) {
			// The offset is read as part of constructing the element, so it comes before the color
			// in the stream.
			final AcMLineStyle.Element element = new AcMLineStyle.Element(reader.getDrawing(), reader.readBitDouble());
			dwgMLineStyle.addElement(element);
			element.setColor(reader.readCmColor());
			if (reader.isR2018AndNewer()) {
				ReadHelper.readLineType(reader, handle, element);
			} else {
				// older versions store an index into the line types, resolved once all line types are read
				final int lineType = Primitives.unsigned(reader.readBitShort());
				reader.addLateRunner(() -> {
					switch (lineType) {
						// The two reserved indexes pick the drawing's ByLayer or ByBlock line type
						// directly, without counting.
						case LTYPE_INDEX_BYLAYER:
							element.setLineType(reader.getDrawing().getByLayerLineType());
							break;
						case LTYPE_INDEX_BYBLOCK:
							element.setLineType(reader.getDrawing().getByBlockLineType());
							break;
						default:
							// TODO: just find the n-th named LineType. How to know whether a LTYPE is referenced by the MLINESTYLE?
							int valid = 0;
							for (AcLineType type : reader.getDrawing().getLineTypes()) {
								if (type.isByBlock() || type.isByLayer()) continue;
								if (valid == lineType) {
									element.setLineType(type);
									return;
								}
								valid++;
							}
							Debug.warn("Did not find LTYPE with index %0!", lineType);
					}
				});
			}
		}
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "MLINESTYLE";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbMlineStyle";
	}

	@NotNull
	private static EnumBitMask<AcMLineStyle.StyleFlags> mapFlags(int flags) {
		// Swaps the bit pairs 0/1, 5/6 and 9/10, keeps bits 4 and 8 in place and drops all other
		// bits; for example 0x001 becomes 0x002, 0x040 becomes 0x020, and 0x010 stays 0x010.
		final int internal = flags & 0x110 | flags << 1 & 0x442 | (flags >>> 1) & 0x221;
		return AcMLineStyle.StyleFlags.fromInternal(internal);
	}

	public static final int LTYPE_INDEX_BYLAYER = 0x7fff;
	public static final int LTYPE_INDEX_BYBLOCK = 0x7ffe;
}
