/*
 * Decodes a multileader style object from a DWG bit stream into an AcMLeaderStyle that the reader
 * creates. readInternalData reads each field in a fixed stream order and skips some fields
 * depending on the file version. Scalar values are stored straight away. Handle fields are passed,
 * with this style's own handle value, to readHandleAndAddResolver, whose callbacks set the line
 * type, text style, arrowhead block and content block. The two string getters identify the object
 * by its DXF name and class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

class DwgMLeaderStyleReader extends DwgObjectReader<AcMLeaderStyle> {
	static String AC_CLASS = "AcDbMLeaderStyle";

	/** {@inheritDoc} */
	@NotNull
	@Override
	protected AcMLeaderStyle create(@NotNull DwgReader reader) {
		return reader.createMultiLeaderStyle();
	}

	@Override
	protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcMLeaderStyle dwgMLeaderStyle) throws IOException {
		// Read once up front because every handle resolver below is registered under this style's
		// own handle value.
		final long handleValue = dwgMLeaderStyle.getHandle().getValue();
		// The format version is present only in R2010 and newer files; older streams start
		// directly with the content type, so reading it unconditionally would shift every later
		// field.
		if (reader.isR2010AndNewer()) {
			dwgMLeaderStyle.setFormatVersion(reader.readBitShort());
		}
		// Every read advances the bit stream, so these calls must follow the stored field order
		// exactly; moving one line garbles all fields after it.
		dwgMLeaderStyle.setContentType(AcMLeader.ContentType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getContentType()));
		dwgMLeaderStyle.setGlobalDrawingOrder(AcMLeaderStyle.GlobalDrawingOrder.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getGlobalDrawingOrder()));
		dwgMLeaderStyle.setLeaderDrawingOrder(AcMLeaderStyle.LeaderDrawingOrder.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getLeaderDrawingOrder()));
		dwgMLeaderStyle.setMaxLeaderSegmentPoints(reader.readBitLong());
		dwgMLeaderStyle.setFirstSegmentAngle(Angle.radians(reader.readBitDouble()));
		dwgMLeaderStyle.setSecondSegmentAngle(Angle.radians(reader.readBitDouble()));
		dwgMLeaderStyle.setLeaderType(AcMLeader.LeaderType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getLeaderType()));
		dwgMLeaderStyle.setLeaderColor(reader.readCmColor());
		// The line type arrives as a handle; the callback stores it only if it names an
		// AcLineType, otherwise it reports a warning tagged LTYPE and leaves the leader line type
		// as it was.
		reader.readHandleAndAddResolver(handleValue, handle -> {
			final AcLineType lineType = handle.getObjectAs(AcLineType.class);
			if (lineType != null) {
				dwgMLeaderStyle.setLeaderLineType(lineType);
			} else {
				reader.showHandleReferenceWarning(handle, "LTYPE");
			}
		});
		// Read as a bit long but narrowed to short, so only the low 16 bits survive: -3 stays -3,
		// while 65536 would become 0.
		dwgMLeaderStyle.setLeaderLineWeight((short) reader.readBitLong());
		dwgMLeaderStyle.setWithLanding(reader.readBool());
		dwgMLeaderStyle.setLandingGap(reader.readBitDouble());
		dwgMLeaderStyle.setWithDogLeg(reader.readBool());
		dwgMLeaderStyle.setDogLegLength(reader.readBitDouble());
		dwgMLeaderStyle.setDescription(reader.readVariableText());
		// Unlike the line type and text style, the arrowhead block and content block references
		// are stored as handles with no type check.
		reader.readHandleAndAddResolver(handleValue, dwgMLeaderStyle::setLeaderArrowHeadBlockHandle);
		dwgMLeaderStyle.setLeaderArrowHeadSize(reader.readBitDouble());
		dwgMLeaderStyle.setDefaultText(reader.readVariableText());
		// Same pattern as the line type, with the warning tagged STYLE when the handle does not
		// name an AcTextStyle.
		reader.readHandleAndAddResolver(handleValue, handle -> {
			final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
			if (textStyle != null) {
				dwgMLeaderStyle.setTextStyle(textStyle);
			} else {
				reader.showHandleReferenceWarning(handle, "STYLE");
			}
		});
		dwgMLeaderStyle.setLeftAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getLeftAttachment()));
		dwgMLeaderStyle.setRightAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getRightAttachment()));
		dwgMLeaderStyle.setTextAngleType(AcMLeader.TextAngleType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getTextAngleType()));
		dwgMLeaderStyle.setTextAdjustmentType(AcMLeader.TextAdjustmentType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getTextAdjustmentType()));
		dwgMLeaderStyle.setTextColor(reader.readCmColor());
		dwgMLeaderStyle.setTextHeight(reader.readBitDouble());
		dwgMLeaderStyle.setWithTextFrame(reader.readBool());
		dwgMLeaderStyle.setAlwaysAlignTextLeft(reader.readBool());
		dwgMLeaderStyle.setAlignSpace(reader.readBitDouble());
		reader.readHandleAndAddResolver(handleValue, dwgMLeaderStyle::setBlockHandle);
		dwgMLeaderStyle.setBlockColor(reader.readCmColor());
		dwgMLeaderStyle.setBlockScale(reader.readBitVector3D());
		dwgMLeaderStyle.setBlockScaleEnabled(reader.readBool());
		dwgMLeaderStyle.setBlockRotation(Angle.radians(reader.readBitDouble()));
		dwgMLeaderStyle.setBlockRotationEnabled(reader.readBool());
		dwgMLeaderStyle.setBlockAttachmentType(AcMLeader.ContentAttachmentType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getBlockAttachmentType()));
		dwgMLeaderStyle.setScaleFactor(reader.readBitDouble());
		dwgMLeaderStyle.setAnnotative(reader.readBool());
		dwgMLeaderStyle.setPropertyChanged(reader.readBool());
		dwgMLeaderStyle.setBreakGapSize(reader.readBitDouble());
		// Attachment direction and top and bottom attachments exist only from R2010; the
		// extend-leader-to-text flag is nested inside because it is read only from R2013 on.
		if (reader.isR2010AndNewer()) {
			dwgMLeaderStyle.setAttachmentDirection(AcMLeader.AttachmentDirection.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getAttachmentDirection()));
			dwgMLeaderStyle.setTopAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getTopAttachment()));
			dwgMLeaderStyle.setBottomAttachment(AcMLeader.TextAttachmentType.fromInternal(reader.readBitShort(), dwgMLeaderStyle.getBottomAttachment()));
			if (reader.isR2013AndNewer()) {
				dwgMLeaderStyle.setExtendingLeaderToText(reader.readBool());
			}
		}
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "MLEADERSTYLE";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return AC_CLASS;
	}

}
