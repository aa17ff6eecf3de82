package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.BackgroundFillFlags;
import de.torrino.ac.db.MultiLine;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * A reader for the {@code MTEXT} entity.
 */
class DwgMTextReader extends DwgEntityReader<AcMText> {
	public static final int DWG_OBJECT_TYPE = 0x2c;

	/** {@inheritDoc} */
	@NotNull
	@Override
	public String getDxfObjectType() {
		return "MTEXT";
	}

	/** {@inheritDoc} */
	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbMText";
	}

	/** {@inheritDoc} */
	@Override
	@NotNull
	protected AcMText create(@NotNull DwgReader reader) {
		return new AcMText(reader.getDrawing());
	}

	/** {@inheritDoc} */
	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcMText entity) throws IOException {
		// The shared overload takes a plain handle so it can also be used without an ObjectInfo.
		readInternalData(reader, entity.getHandle().getValue(), entity);
	}

	protected void readInternalData(@NotNull final DwgReader reader, final long handle, @NotNull final AcMText dwgMText) throws IOException {
		dwgMText.setInsertionPoint(reader.readBitPoint3D());
		dwgMText.setUpward(reader.readBitVector3D());
		dwgMText.setXAxisDirection(reader.readBitVector3D());
		dwgMText.setReferenceRectangleWidth(reader.readBitDouble());
		// The reference rectangle height is only stored from R2007 on.
		if (reader.isR2007AndNewer()) {
			dwgMText.setReferenceRectangleHeight(reader.readBitDouble());
		}
		dwgMText.setNominalHeight(reader.readBitDouble());

		// Unknown attachment values fall back to TopLeft, unknown flow directions to ByStyle.
		dwgMText.setAttachmentPosition(AcMText.Attachment.fromInternal(reader.readBitShort(), AcMText.Attachment.TopLeft));
		dwgMText.setFlowDirection(AcMText.FlowDirection.fromInternal(reader.readBitShort(), AcMText.FlowDirection.ByStyle));
		dwgMText.setVerticalTextSize(reader.readBitDouble());
		dwgMText.setHorizontalTextSize(reader.readBitDouble());
		dwgMText.setText(reader.readVariableText());
		ReadHelper.readTextStyle(reader, handle, dwgMText);

		if (reader.isR2000AndNewer()) {
			dwgMText.setLineSpacing(MultiLine.LineSpacing.fromInternal(reader.readBitShort(), MultiLine.LineSpacing.AtLeast));
			dwgMText.setLineSpacingFactor(reader.readBitDouble());
			// Must still be read to keep the stream aligned even though the value is dropped.
			reader.readBool(); // todo: unknown bool, ignored
			if (reader.isR2004AndNewer()) {
				// Background settings are created for every R2004+ text, even when no fill flag is
				// set.
				AcMText.BackgroundSettings settings = dwgMText.requireBackgroundSettings();
				final EnumBitMask<BackgroundFillFlags> bitMask = BackgroundFillFlags.fromInternal(reader.readBitLong());
				settings.setFillFlags(bitMask);
				// Scale, color and transparency are present only when the fill uses a color;
				// reading them otherwise would misalign the stream.
				if (bitMask.isSet(BackgroundFillFlags.UsesColor)) {
					settings.setFillBoxScale(reader.readBitDouble());
					settings.setFillColor(reader.readCmColor().withTransparency(reader.readBitLong()));
				}
				// The R2018 block is only present when its leading flag is true; short-circuiting
				// skips the flag read on older files.
				if (reader.isR2018AndNewer() && reader.readBool()) {
					reader.readBitShort(); // unknown
					reader.readBool(); // todo unknown
					// The APPID handle is resolved only for a debug message.
					reader.readHandleAndAddResolver(handle, h -> {
						AcAppId app = h.getObjectAs(AcAppId.class);
						Debug.message("APPID of MTEXT: %0", app);
					});
					// These fields are read only to move past them; their order and types must be
					// kept.
					reader.readBitLong(); // unused
					reader.readBitVector3D(); // unused
					reader.readBitPoint3D(); // unused
					reader.readBitDouble(); // unused
					reader.readBitDouble(); // unused
					reader.readBitDouble(); // unused
					reader.readBitDouble(); // unused

					final AcMText.ColumnType columnType = AcMText.ColumnType.fromInternal(reader.readBitShort(), AcMText.ColumnType.NoColumns);
					// Column data follows the type only when there are columns.
					if (columnType != AcMText.ColumnType.NoColumns) {
						final AcMText.ColumnSettings columnSettings = dwgMText.requireColumnSettings();
						columnSettings.setType(columnType);
						columnSettings.setCount(reader.readBitShort());
						columnSettings.setWidth(reader.readBitDouble());
						columnSettings.setGutter(reader.readBitDouble());
						columnSettings.setAutoHeight(reader.readBool());
						columnSettings.setFlowReversed(reader.readBool());
						// Per-column heights are stored only for dynamic columns without auto
						// height, one per column; a negative count fails the array allocation.
						if (!columnSettings.isAutoHeight() && columnType == AcMText.ColumnType.DynamicColumns) {
							final double[] heights = new double[columnSettings.getCount()];
							for (int i = 0; i < heights.length; i++) {
								heights[i] = reader.readBitDouble();
							}
							columnSettings.setHeights(heights);
						}
					}
				}
			}
		}
	}

}
