/*
 * Fills a multileader style object from its DWG data in a single pass over the stream.
 * readObjectData reads every property in the order the format lays them out, so the calls cannot
 * be reordered. The leader line type and text style handles go to resolver callbacks that warn
 * when the target has the wrong type. The arrowhead and content block handles are stored as plain
 * handles. A leading format version and the trailing attachment direction, top and bottom
 * attachments are read only for R2010 and newer, the leader-extension flag only for R2013 and
 * newer.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * A reader for multi leader styles.
 */
class DwgMLeaderStyleReader extends DwgObjectReader<AcMLeaderStyle>
{
    @Override
    protected @NotNull AcMLeaderStyle create(@NotNull final DwgReader reader)
    {
        return reader.createMultiLeaderStyle();
    }

    @Override
    protected void readObjectData(@NotNull final DwgReader reader,
                                  @NotNull final ObjectReadInfo info,
                                  @NotNull final AcMLeaderStyle mLeaderStyle) throws IOException
    {
        // All handles in this style are read against this object's own handle value.
        final long handleOfThisObject = mLeaderStyle.getHandle().getValue();

        if (reader.isR2010AndNewer())
            mLeaderStyle.setFormatVersion(reader.readBitShort());
        // Each enum read passes the style's current value as the second argument to fromInternal.
        mLeaderStyle.setContentType(AcMLeader.ContentType.fromInternal(reader.readBitShort(), mLeaderStyle.getContentType()));
        mLeaderStyle.setGlobalDrawingOrder(AcMLeaderStyle.GlobalDrawingOrder.fromInternal(reader.readBitShort(), mLeaderStyle.getGlobalDrawingOrder()));
        mLeaderStyle.setLeaderDrawingOrder(AcMLeaderStyle.LeaderDrawingOrder.fromInternal(reader.readBitShort(), mLeaderStyle.getLeaderDrawingOrder()));
        mLeaderStyle.setMaxLeaderSegmentPoints(reader.readBitLong());
        mLeaderStyle.setFirstSegmentAngle(Angle.radians(reader.readBitDouble()));
        mLeaderStyle.setSecondSegmentAngle(Angle.radians(reader.readBitDouble()));
        mLeaderStyle.setLeaderType(AcMLeader.LeaderType.fromInternal(reader.readBitShort(), mLeaderStyle.getLeaderType()));
        mLeaderStyle.setLeaderColor(reader.readCmColor());
        // The line type is looked up when the resolver runs; a handle that does not lead to a line
        // type leaves the leader line type unset and shows an LTYPE warning.
        reader.readHandleAndAddResolver(handleOfThisObject, handle -> {
            final AcLineType lineType = handle.getObjectAs(AcLineType.class);
            if (lineType == null)
                reader.showHandleReferenceWarning(handle, "LTYPE");
            else
                mLeaderStyle.setLeaderLineType(lineType);
        });
        // Narrowing cast: values outside the short range wrap, so 32768 becomes -32768.
        mLeaderStyle.setLeaderLineWeight((short)reader.readBitLong());
        mLeaderStyle.setWithLanding(reader.readBool());
        mLeaderStyle.setLandingGap(reader.readBitDouble());
        mLeaderStyle.setWithDogLeg(reader.readBool());
        mLeaderStyle.setDogLegLength(reader.readBitDouble());
        // The style name sits in the middle of the record, after the dogleg length, not at its
        // start.
        mLeaderStyle.setName(reader.readVariableText());
        reader.readHandleAndAddResolver(handleOfThisObject, mLeaderStyle::setLeaderArrowHeadBlockHandle);
        mLeaderStyle.setLeaderArrowHeadSize(reader.readBitDouble());
        // The default text is a second variable-text field, placed between the arrowhead size and
        // the text style handle.
        mLeaderStyle.setDefaultText(reader.readVariableText());
        // As with the line type, a wrong target only yields a STYLE warning and leaves the text
        // style unset.
        reader.readHandleAndAddResolver(handleOfThisObject, handle -> {
            final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
            if (textStyle == null)
                reader.showHandleReferenceWarning(handle, "STYLE");
            else
                mLeaderStyle.setTextStyle(textStyle);
        });
        mLeaderStyle.setLeftAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeaderStyle.getLeftAttachment()));
        mLeaderStyle.setRightAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeaderStyle.getRightAttachment()));
        mLeaderStyle.setTextAngleType(AcMLeader.TextAngleType.fromInternal(reader.readBitShort(), mLeaderStyle.getTextAngleType()));
        mLeaderStyle.setTextAdjustmentType(AcMLeader.TextAdjustmentType.fromInternal(reader.readBitShort(), mLeaderStyle.getTextAdjustmentType()));
        mLeaderStyle.setTextColor(reader.readCmColor());
        mLeaderStyle.setTextHeight(reader.readBitDouble());
        mLeaderStyle.setWithTextFrame(reader.readBool());
        mLeaderStyle.setAlwaysAlignTextLeft(reader.readBool());
        mLeaderStyle.setAlignSpace(reader.readBitDouble());
        // The content block is kept as a handle, without checking what it points to.
        reader.readHandleAndAddResolver(handleOfThisObject, mLeaderStyle::setBlockHandle);
        mLeaderStyle.setBlockColor(reader.readCmColor());
        // Scale and rotation are each followed by a flag that says whether that value is enabled.
        mLeaderStyle.setBlockScale(reader.readBitVector3D());
        mLeaderStyle.setBlockScaleEnabled(reader.readBool());
        mLeaderStyle.setBlockRotation(Angle.radians(reader.readBitDouble()));
        mLeaderStyle.setBlockRotationEnabled(reader.readBool());
        mLeaderStyle.setBlockAttachmentType(AcMLeader.ContentAttachmentType.fromInternal(reader.readBitShort(), mLeaderStyle.getBlockAttachmentType()));
        mLeaderStyle.setScaleFactor(reader.readBitDouble());
        mLeaderStyle.setAnnotative(reader.readBool());
        mLeaderStyle.setPropertyChanged(reader.readBool());
        mLeaderStyle.setBreakGapSize(reader.readBitDouble());
        // Without this check, older files would have three extra shorts, and possibly a flag,
        // taken from whatever data follows.
        if (reader.isR2010AndNewer())
        {
            mLeaderStyle.setAttachmentDirection(AcMLeader.AttachmentDirection.fromInternal(reader.readBitShort(), mLeaderStyle.getAttachmentDirection()));
            mLeaderStyle.setTopAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeaderStyle.getTopAttachment()));
            mLeaderStyle.setBottomAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeaderStyle.getBottomAttachment()));
            if (reader.isR2013AndNewer())
                mLeaderStyle.setExtendingLeaderToText(reader.readBool());
        }
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "MLEADERSTYLE";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        // No fixed DWG type number is given; the DXF and class names identify this reader.
        return null;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbMLeaderStyle";
    }

    @Override
    public @NotNull Class<AcMLeaderStyle> getDecaffClass()
    {
        return AcMLeaderStyle.class;
    }
}
