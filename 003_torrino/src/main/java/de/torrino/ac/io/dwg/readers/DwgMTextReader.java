/*
 * Decodes an MTEXT entity in stream order: insertion point, axes, reference box, heights,
 * attachment, flow direction, text and style. Line spacing, background fill and annotation scale
 * context data follow only as far as the file version allows. readEntityData passes the entity's
 * own handle value into readInternalData, which uses it to resolve the text style reference. The
 * R2018 context data is handed to the shared MText context data reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.BackgroundFillFlags;
import de.torrino.ac.db.MultiLine;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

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
	public AcMText create(@NotNull DwgReader reader) {
		return new AcMText(reader.getDrawing());
	}

	/** {@inheritDoc} */
	@Override
	public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectInfo, @NotNull AcMText entity) throws IOException {
		readInternalData(reader, objectInfo, entity.getHandle().getValue(), entity);
	}

    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, long handleValue, @NotNull AcMText mText) throws IOException {
        mText.setInsertionPoint(reader.readBitPoint3D());
        mText.setUpward(reader.readBitVector3D());
        mText.setXAxisDirection(reader.readBitVector3D());
        // AC->DXF: 41
        mText.setReferenceRectangleWidth(reader.readBitDouble());
        // The reference rectangle height exists only from R2007; reading it for older files would
        // misalign every later field.
        if (reader.isR2007AndNewer()) {
            // DXF: 46
            mText.setReferenceRectangleHeight(reader.readBitDouble());
        }
        // DXF: 40
        mText.setNominalHeight(reader.readBitDouble());
        // DXF: 71
        mText.setAttachmentPosition(AcMText.Attachment.fromInternal(reader.readBitShort(), AcMText.Attachment.TopLeft));
        // DXF: 72
        mText.setFlowDirection(AcMText.FlowDirection.fromInternal(reader.readBitShort(), AcMText.FlowDirection.ByStyle));
        // not in DXF
        mText.setVerticalTextSize(reader.readBitDouble());
        // not in DXF
        mText.setHorizontalTextSize(reader.readBitDouble());
        // DXF: 1
        mText.setText(reader.readVariableText());
        // DXF: 7
        ReadHelper.readTextStyle(reader, handleValue, mText);
        // The version blocks are nested, so R2004 background fields and R2018 context data are
        // only read after the R2000 line spacing fields and the unused boolean that follows them.
        if (reader.isR2000AndNewer()) {
            // DXF: 73
            mText.setLineSpacing(MultiLine.LineSpacing.fromInternal(reader.readBitShort(), MultiLine.LineSpacing.AtLeast));
            // DXF: 44
            mText.setLineSpacingFactor(reader.readBitDouble());
            // AC->DXF: 90, but not in DXF?!
            reader.readBool();
            if (reader.isR2004AndNewer()) {
                // Background settings are created for every R2004 or newer text, even when the
                // fill flags turn out empty.
                AcMText.BackgroundSettings backgroundSettings = mText.requireBackgroundSettings();
                // AC->DXF: 90
                EnumBitMask<BackgroundFillFlags> fillFlags = BackgroundFillFlags.fromInternal(reader.readBitLong());
                backgroundSettings.setFillFlags(fillFlags);
                // Scale and color are in the stream only when UsesColor is set; otherwise the next
                // field follows the flags directly.
                if (fillFlags.isSet(BackgroundFillFlags.UsesColor)) {
                    // AC-DXF: 45
                    backgroundSettings.setFillBoxScale(reader.readBitDouble());
                    // Java evaluates the receiver before the argument, so the color is read before
                    // its transparency long, matching the stream order.
                    backgroundSettings.setFillColor(reader.readCmColor().withTransparency(reader.readBitLong()));
                }
                if (reader.isR2018AndNewer()) {
                    // A flag tells whether context data follows; only when it is true is the full
                    // context data object created and filled by the context reader.
                    boolean hasContextData = reader.readBool();
                    if (hasContextData) {
                        AnnotationScaleContextData acds = mText.requireFullContextData();
                        DwgMTextContextDataReader.READER_INSTANCE.readContextData(reader, objectReadInfo, mText, acds);
                    }
                }
            }
        }
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull Class<AcMText> getDecaffClass() {
        return AcMText.class;
    }
}
