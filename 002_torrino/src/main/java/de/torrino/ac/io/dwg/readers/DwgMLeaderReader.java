/*
 * Fills a multileader entity from its DWG data in one fixed pass. readEntityData pulls each field
 * in stream order from the DwgReader and hands the embedded context data, arrowheads and attribute
 * infos to a BitStreamReader view for this object's handle. For the style, line type, text style,
 * arrowhead block and content block handles it registers resolver callbacks instead of looking
 * them up on the spot. Version checks decide which fields exist: a class version and the last
 * attachment fields for R2010 and newer, a leader-extension flag for R2013 and newer, and an
 * arrowhead list only before R2010.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.LookupFlags;
import de.torrino.ac.db.context.MLeaderContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * A reader for mleader entities.
 */
class DwgMLeaderReader extends DwgEntityReader<AcMLeader>
{
    @Override
    public @NotNull AcMLeader create(@NotNull final DwgReader reader)
    {
        return reader.createMultiLeader();
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader,
                               @NotNull final ObjectReadInfo info,
                               @NotNull final AcMLeader mLeader) throws IOException
    {
        // Every handle below is read against this value, and one bit-stream view is created for it
        // and shared by the context data, arrowheads and attribute infos.
        final long handleOfThisObject = mLeader.getHandle().getValue();
        final BitStreamReader bitStreamReader = reader.asBitStreamReader(handleOfThisObject);

        // The class version precedes the context data only in R2010 and newer files; reading it
        // for older files would shift every field after it.
        if (reader.isR2010AndNewer())
            mLeader.setClassVersion(reader.readBitShort());

        // The context data is parsed here, before the style handle, because that is its place in
        // the stream.
        mLeader.setContextData(new MLeaderContextData(reader.getDrawing(), bitStreamReader));

        // The lookup happens in the callback, not here; if the handle does not lead to a
        // multileader style, the entity keeps no style and only an MLEADERSTYLE warning is shown.
        reader.readHandleAndAddResolver(handleOfThisObject, handle -> {
            final AcMLeaderStyle multiLeaderStyle = handle.getObjectAs(AcMLeaderStyle.class, info.isForProxy() ? LookupFlags.LOOK_BEHIND : LookupFlags.NONE);
            if (multiLeaderStyle == null)
                reader.showHandleReferenceWarning(handle, "MLEADERSTYLE");
            else
                mLeader.setMultiLeaderStyle(multiLeaderStyle);
        });
        mLeader.setPropertyOverrideFlags(AcMLeader.PropertyOverrideFlags.fromInternal(reader.readBitLong()));
        // Straight is passed as the fixed second argument here, while the later enum reads pass
        // the entity's current value instead.
        mLeader.setLeaderType(AcMLeader.LeaderType.fromInternal(reader.readBitShort(), AcMLeader.LeaderType.Straight));
        mLeader.setLeaderColor(reader.readCmColor());
        // As with the style, a handle that does not lead to a line type leaves the line type unset
        // and only shows an LTYPE warning.
        reader.readHandleAndAddResolver(handleOfThisObject, handle -> {
            final AcLineType lineType = handle.getObjectAs(AcLineType.class);
            if (lineType == null)
                reader.showHandleReferenceWarning(handle, "LTYPE");
            else
                mLeader.setLineType(lineType);
        });
        // The 32-bit value is narrowed to short, so a value outside the short range wraps, e.g.
        // 40000 becomes -25536.
        mLeader.setLeaderLineWeight((short)reader.readBitLong());
        mLeader.setWithLanding(reader.readBool());
        mLeader.setWithDogLeg(reader.readBool());
        mLeader.setDogLegLength(reader.readBitDouble());
        // The arrowhead and content block handles are stored through method references, with no
        // type check or warning as for the styles.
        reader.readHandleAndAddResolver(handleOfThisObject, mLeader::setLeaderArrowHeadBlockHandle);
        mLeader.setLeaderArrowHeadSize(reader.readBitDouble());
        mLeader.setContentType(AcMLeader.ContentType.fromInternal(reader.readBitShort(), AcMLeader.ContentType.None));
        // A target that is not a text style leaves the text style unset and shows a STYLE warning.
        reader.readHandleAndAddResolver(handleOfThisObject, handle -> {
            final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
            if (textStyle == null)
                reader.showHandleReferenceWarning(handle, "STYLE");
            else
                mLeader.setTextStyle(textStyle);
        });
        mLeader.setLeftAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeader.getLeftAttachment()));
        mLeader.setRightAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeader.getRightAttachment()));
        mLeader.setTextAngleType(AcMLeader.TextAngleType.fromInternal(reader.readBitShort(), mLeader.getTextAngleType()));
        mLeader.setTextAdjustmentType(AcMLeader.TextAdjustmentType.fromInternal(reader.readBitShort(), mLeader.getTextAdjustmentType()));
        mLeader.setTextColor(reader.readCmColor());
        mLeader.setWithTextFrame(reader.readBool());
        reader.readHandleAndAddResolver(handleOfThisObject, mLeader::setBlockHandle);
        mLeader.setBlockColor(reader.readCmColor());
        mLeader.setBlockScale(reader.readBitVector3D());
        mLeader.setBlockRotation(Angle.radians(reader.readBitDouble()));
        mLeader.setBlockAttachmentType(AcMLeader.ContentAttachmentType.fromInternal(reader.readBitShort(), mLeader.getBlockAttachmentType()));
        mLeader.setAnnotative(reader.readBool());
        // Before R2010 a counted list of arrowheads follows, each parsing itself from the
        // bit-stream view; a count of zero or below adds nothing.
        if (!reader.isR2010AndNewer())
        {
            final int arrowHeadCount = reader.readBitLong();
            for (int i=0; i<arrowHeadCount; ++i)
            {
                mLeader.getArrowHeads().add(new AcMLeader.ArrowHead(bitStreamReader));
            }
        }
        // Attribute infos exist in all versions; the entity's own readAttributeInfo parses each
        // one and they are appended to its list in stream order.
        final int attributeInfoCount = reader.readBitLong();
        for (int i=0; i<attributeInfoCount; ++i)
        {
            mLeader.getAttributeInfos().add(mLeader.readAttributeInfo(bitStreamReader));
        }
        mLeader.setTextDirectionInversed(reader.readBool());
        mLeader.setIpeAlign(reader.readBitShort());
        mLeader.setTextJustification(AcMLeader.TextJustification.fromInternal(reader.readBitShort(), mLeader.getTextJustification()));
        mLeader.setScaleFactor(reader.readBitDouble());
        // These fields only exist from R2010 on, and the leader-to-text flag only from R2013 on;
        // in older files the entity data ends with the scale factor.
        if (reader.isR2010AndNewer())
        {
            mLeader.setAttachmentDirection(AcMLeader.AttachmentDirection.fromInternal(reader.readBitShort(), mLeader.getAttachmentDirection()));
            mLeader.setTopAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeader.getTopAttachment()));
            mLeader.setBottomAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), mLeader.getBottomAttachment()));
            if (reader.isR2013AndNewer())
                mLeader.setLeaderExtendedToText(reader.readBool());
        }
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "MULTILEADER";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbMLeader";
    }

    @Override
    public @NotNull Class<AcMLeader> getDecaffClass()
    {
        return AcMLeader.class;
    }
}
