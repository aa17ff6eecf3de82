package unnamed;

import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.BackgroundFill;
import de.torrino.ac.database.BackgroundFillFlag;
import de.torrino.ac.database.ColumnType;
import de.torrino.ac.database.DrawingDirection;
import de.torrino.ac.database.FieldWorkaround;
import de.torrino.ac.database.LineSpacingStyle;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.io.dwg.DwgReader2;

import java.io.IOException;

/**
 * Implements object type <i>MTEXT</i>.
 */
class MTextCodec extends AbstractObjectCodec<MTextEntity>
{
	@Override
	public String getObjectName()
	{
		return "MTEXT";
	}

	@Override
	public String getClassName()
	{
		return "AcDbMText";
	}

	@Override
	protected MTextEntity readObjectHeader(DwgReader2 reader)
	{
		return new MTextEntity(reader.getDrawing());
	}

	@Override
	protected void readBody(DwgReader2 reader, ChunkRecord record, MTextEntity entry) throws IOException
	{
		readMTextBody(reader, entry.getHandle().getValue(), entry);
	}

	/**
	 * Shared MTEXT body reader; the handle is passed separately so that handle references can be
	 * resolved against it.
	 */
	protected void readMTextBody(DwgReader2 reader, long entityHandle, MTextEntity entry) throws IOException
	{
		entry.setInsertionPoint(reader.readPoint());
		entry.setExtrusion(reader.readVector());
		entry.setXAxisDirection(reader.readVector());
		entry.setRectWidth(reader.readBitDouble());
		// The rectangle height exists only from R2007 on.
		boolean hasSecondDirection = reader.isR2007OrLater();
		if (hasSecondDirection) {
			entry.setRectHeight(reader.readBitDouble());
		}
		entry.setTextHeight(reader.readBitDouble());
		entry.setAttachmentPoint(AttachmentPoint.fromCode(reader.readBitShort(), AttachmentPoint.TopLeft));
		entry.setDrawingDirection(DrawingDirection.fromCode(reader.readBitShort(), DrawingDirection.ByStyle));
		entry.setExtentsHeight(reader.readBitDouble());
		entry.setExtentsWidth(reader.readBitDouble());
		entry.setText(reader.readText());
		DimStyleLinkReader.read(reader, entityHandle, entry);
		// Line spacing fields exist only from R2000 on.
		boolean hasLineSpacingFlags = reader.isR2000OrLater();
		if (hasLineSpacingFlags) {
			entry.setLineSpacingStyle(LineSpacingStyle.fromCode(reader.readBitShort(), LineSpacingStyle.AtLeast));
			entry.setLineSpacingFactor(reader.readBitDouble());
			// This bit is read only to keep the stream in step; its value is dropped.
			reader.readBit();
			if (reader.isR2004OrLater()) {
				BackgroundFill backgroundFill = entry.getBackgroundFill();
				EnumFlags<BackgroundFillFlag> bgFillFlags = BackgroundFillFlag.fromFlags(reader.readBitLong());
				backgroundFill.setFlags(bgFillFlags);
				// Scale and colour are present only when the fill uses a colour.
				if (bgFillFlags.contains(BackgroundFillFlag.UsesColor)) {
					backgroundFill.setScaleFactor(reader.readBitDouble());
					// The transparency long immediately follows the colour.
					backgroundFill.setFillColor(reader.readColor().withTransparency(reader.readBitLong()));
				}
				if (reader.isR2018OrLater()) {
					// The column block exists only from R2018 on and only when this flag is set.
					boolean defaultLineFlag = reader.readBit();
					if (defaultLineFlag) {
						// these values are read but not used
						reader.readBitShort();
						reader.readBit();
						reader.readHandle(entityHandle, new AppIdLogger(this));
						reader.readBitLong();
						reader.readVector();
						reader.readPoint();
						reader.readBitDouble();
						reader.readBitDouble();
						reader.readBitDouble();
						reader.readBitDouble();
						final ColumnType columnType = ColumnType.fromCode(reader.readBitShort(), ColumnType.NoColumns);
						// With no columns, none of the column fields follow.
						if (columnType != ColumnType.NoColumns) {
							FieldWorkaround fieldWorkaround = entry.getColumns();
							fieldWorkaround.setColumnType(columnType);
							fieldWorkaround.setColumnCount(reader.readBitShort());
							fieldWorkaround.setColumnWidth(reader.readBitDouble());
							fieldWorkaround.setGutter(reader.readBitDouble());
							fieldWorkaround.setAutoHeight(reader.readBit());
							fieldWorkaround.setFlowReversed(reader.readBit());
							// Separate heights are stored only for dynamic columns without auto
							// height, one per column.
							if (!fieldWorkaround.isAutoHeight() && columnType == ColumnType.DynamicColumns) {
								double[] myColumnHeights = new double[fieldWorkaround.getColumnCount()];
								for (int i = 0; i < myColumnHeights.length; i++) {
									double clientHeight = reader.readBitDouble();
									myColumnHeights[i] = clientHeight;
								}
								fieldWorkaround.setColumnHeights(myColumnHeights);
							}
						}
					}
				}
			}
		}
	}
}
