/*
 * Reads a multiline style object from DWG. The record holds name, description, remapped flags,
 * fill color, start and end angles, then a raw-counted list of elements, each with a double, a
 * color and a line type. R2018 and newer files give the element line type as a handle read through
 * ReadHelper. Older files give an index, which a late runner resolves by counting the drawing's
 * line types. mapFlags rearranges the stored flag bits into the layout passed to
 * StyleFlags.fromInternal.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLineStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * A reader for multiline styles.
 */
class DwgMLineStyleReader extends DwgObjectReader<AcMLineStyle>
{
	public static final int DWG_OBJECT_TYPE = 0x49;
	/**
	 * These special indexes in the pre-R2018 line type field select the drawing's ByLayer or
	 * ByBlock line type instead of a counted entry.
	 */
	public static final int LTYPE_INDEX_BYLAYER = 32767;
	public static final int LTYPE_INDEX_BYBLOCK = 32766;

	@Override
	protected @NotNull AcMLineStyle create(@NotNull final DwgReader reader)
	{
		return new AcMLineStyle(reader.getDrawing());
	}

	@Override
	protected void readObjectData(@NotNull final DwgReader reader,
								  @NotNull final ObjectReadInfo info,
								  @NotNull final AcMLineStyle mLineStyle) throws IOException
	{
		final long handleValue = mLineStyle.getHandle().getValue();

		mLineStyle.setName(reader.readVariableText());
		mLineStyle.setDescription(reader.readVariableText());
		mLineStyle.setFlags(mapFlags(reader.readBitShort()));
		mLineStyle.setFillColor(reader.readCmColor());
		mLineStyle.setStartAngle(Angle.radians(reader.readBitDouble()));
		mLineStyle.setEndAngle(Angle.radians(reader.readBitDouble()));

		final char numberOfElements = reader.readRawChar();
		for (int i=0; i<numberOfElements; ++i)
		{
			// The element is added to the style before its color and line type are set, so the
			// deferred line type lands on an element that is already part of the style.
			final AcMLineStyle.Element element =
				new AcMLineStyle.Element(reader.getDrawing(), reader.readBitDouble());
			mLineStyle.addElement(element);

			element.setColor(reader.readCmColor());
			if (reader.isR2018AndNewer())
				ReadHelper.readLineType(reader, handleValue, element);
			else
			{
				final int ltypeIndex = Primitives.unsigned(reader.readBitShort());
				// Deferred with addLateRunner, so the drawing's line-type list is walked when the
				// runner executes rather than while this object is read.
				reader.addLateRunner(() -> {
					switch (ltypeIndex) {
						case LTYPE_INDEX_BYLAYER -> element.setLineType(reader.getDrawing().getByLayerLineType());
						case LTYPE_INDEX_BYBLOCK -> element.setLineType(reader.getDrawing().getByBlockLineType());
						default -> {
							// Only line types that are neither ByBlock nor ByLayer are counted,
							// starting at 0. With ByBlock, ByLayer, Continuous and Dashed in that
							// order, index 1 selects Dashed. An index beyond the count leaves the
							// element without a line type and logs a warning.
							int number = 0;
							for (final AcLineType lineType : reader.getDrawing().getLineTypes())
							{
								if (!lineType.isByBlock() && !lineType.isByLayer())
								{
									if (number == ltypeIndex)
									{
										element.setLineType(lineType);
										return;
									}
									++number;
								}
							}
							Debug.warn("Did not find LTYPE with index %0!", ltypeIndex);
						}
					}
				});
			}
		}
	}

	@Override
	public @NotNull String getDxfObjectType()
	{
		return "MLINESTYLE";
	}

	@Override
	public @Nullable Integer getDwgObjectType()
	{
		return DWG_OBJECT_TYPE;
	}

	@Override
	public @NotNull String getAcClass()
	{
		return "AcDbMlineStyle";
	}

	@Override
	public @NotNull Class<AcMLineStyle> getDecaffClass()
	{
		return AcMLineStyle.class;
	}

	/**
	 * Bits other than 0, 1, 4, 5, 6, 8, 9 and 10 are dropped. Example: raw 0x211 (bits 0, 4, 9)
	 * gives 0x010 | 0x402 | 0x000 = 0x412, which is bits 1, 4 and 10.
	 */
	@SuppressWarnings("MagicNumber")
	private static @NotNull EnumBitMask<AcMLineStyle.StyleFlags> mapFlags(final int rawFlags)
	{
		// keeps bits 4 and 8, swaps the bit pairs 0/1, 5/6 and 9/10
		return AcMLineStyle.StyleFlags.fromInternal(
			(rawFlags & 0x110) | (rawFlags << 1 & 0x442) | ((rawFlags >>> 1) & 0x221)
		);
	}
}
