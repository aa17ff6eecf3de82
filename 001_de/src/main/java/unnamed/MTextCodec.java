/*
 * Reads an MTEXT entity. Geometry, sizes, attachment, text and the text style handle come first.
 * Version-gated line spacing and background fill follow, and in R2018 files an optional block
 * ending in column settings. readFields only delegates to readMTextBody with the entity's own
 * handle, which the text style read and the AppIdLogger registration use.
 */
package unnamed;

import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.BackgroundFill;
import de.torrino.ac.database.MTextBackground;
import de.torrino.ac.database.ColumnType;
import de.torrino.ac.database.DrawingDirection;
import de.torrino.ac.database.ColumnInfo;
import de.torrino.ac.database.LineSpacingStyle;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Implements object type <i>MTEXT</i>.
 */
class MTextCodec extends AbstractObjectCodec<MTextEntity>
{
	@Override
	public String getDxfName()
	{
		return "MTEXT";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbMText";
	}

	@Override
	protected MTextEntity create(DwgFormatReader reader)
	{
		return new MTextEntity(reader.getDocument());
	}

	@Override
	protected void readFields(DwgFormatReader reader, ChunkRecord record, MTextEntity entry) throws IOException
	{
		readMTextBody(reader, entry.getHandle().getValue(), entry);
	}

	protected void readMTextBody(DwgFormatReader reader, long entityHandle, MTextEntity entry) throws IOException
	{
		entry.setInsertionPoint(reader.readPoint3d());
		entry.setUpwardDir(reader.readCoordinate());
		entry.setXAxisDirection(reader.readCoordinate());
		entry.setReferenceRectangleWidth(reader.readDouble());
		// The reference rectangle height is present only from R2007 on.
		boolean hasSecondDirection = reader.isR2007OrLater();
		if (hasSecondDirection) {
			entry.setReferenceRectangleHeight(reader.readDouble());
		}
		entry.setNominalHeight(reader.readDouble());
		// TopLeft and ByStyle are passed as the fallbacks for the attachment and the drawing
		// direction codes.
		entry.setAttachmentPosition(AttachmentPoint.fromCode(reader.readShort(), AttachmentPoint.TopLeft));
		entry.setDrawingDirection(DrawingDirection.fromCodeOrDefault(reader.readShort(), DrawingDirection.ByStyle));
		entry.setVerticalSize(reader.readDouble());
		entry.setHorizontalSize(reader.readDouble());
		entry.setText(reader.readStringValue());
		// The text style handle is read through DwgObjectDispatcher, between the text and the line
		// spacing fields.
		DwgObjectDispatcher.readTextStyleHandle(reader, entityHandle, entry);
		boolean hasLineSpacingFlags = reader.isR2000OrLater();
		if (hasLineSpacingFlags) {
			entry.setLineSpacing(LineSpacingStyle.fromCodeOrDefault(reader.readShort(), LineSpacingStyle.AtLeast));
			entry.setLineSpacingFactor(reader.readDouble());
			// One bit after the spacing factor is read and discarded so the following fields stay
			// aligned.
			reader.readBit();
			if (reader.isR2004OrLater()) {
				BackgroundFill backgroundFill = entry.getBackgroundFill();
				// From R2004 a flag int selects the background fill. Fill scale and color follow
				// only when UsesColor is set, and the color's extra flags come from the next
				// signed int.
				EnumFlags<MTextBackground> bgFillFlags = MTextBackground.ofCode(reader.readSignedInt());
				backgroundFill.setFillSetting(bgFillFlags);
				if (bgFillFlags.contains(MTextBackground.UsesColor)) {
					backgroundFill.setFillBoxScale(reader.readDouble());
					backgroundFill.setColor(reader.readColorValue().withFlags(reader.readSignedInt()));
				}
				if (reader.isR2018OrLater()) {
					// In R2018 files this bit says whether the extra block follows; when it is
					// clear, the read ends here.
					boolean defaultLineFlag = reader.readBit();
					if (defaultLineFlag) {
						// these values are read but not used
						reader.readShort();
						reader.readBit();
						// An AppIdLogger is registered among these discarded reads, so the
						// referenced RegAppRecord gets traced.
						reader.resolveReference(entityHandle, new AppIdLogger(this));
						reader.readSignedInt();
						reader.readCoordinate();
						reader.readPoint3d();
						reader.readDouble();
						reader.readDouble();
						reader.readDouble();
						reader.readDouble();
						final ColumnType columnType = ColumnType.fromCode(reader.readShort(), ColumnType.NoColumns);
						// Column settings are read only when the type is not NoColumns, which is
						// also the fallback for unknown codes; ensureFieldWorkaround supplies the
						// ColumnInfo.
						if (columnType != ColumnType.NoColumns) {
							ColumnInfo fieldWorkaround = entry.ensureFieldWorkaround();
							fieldWorkaround.setColumnType(columnType);
							fieldWorkaround.setCount(reader.readShort());
							fieldWorkaround.setWidth(reader.readDouble());
							fieldWorkaround.setGutter(reader.readDouble());
							fieldWorkaround.setAutoHeight(reader.readBit());
							fieldWorkaround.setFlowReversed(reader.readBit());
							// Explicit heights follow only for dynamic columns without auto
							// height, one double per column; a count of 3 reads 3 doubles.
							if (!fieldWorkaround.isAutoHeight() && columnType == ColumnType.DynamicColumns) {
								double[] myColumnHeights = new double[fieldWorkaround.getCount()];
								for (int i = 0; i < myColumnHeights.length; i++) {
									double clientHeight = reader.readDouble();
									myColumnHeights[i] = clientHeight;
								}
								fieldWorkaround.setHeights(myColumnHeights);
							}
						}
					}
				}
			}
		}
	}
}
