package unnamed;

import de.torrino.ac.database.ContentExtentMode;
import de.torrino.ac.database.ContentLeaderOrder;
import de.torrino.ac.database.HeadTailOrder;
import de.torrino.ac.database.HorizontalAlignment;
import de.torrino.ac.database.LeaderContentType;
import de.torrino.ac.database.LeaderLineStyle;
import de.torrino.ac.database.LeaderTextDirection;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.Orientation;
import de.torrino.ac.database.UnderlinePosition;
import de.torrino.ac.io.dwg.DwgReader2;

import java.io.IOException;

/**
 * Decodes MLEADERSTYLE entries; field order mirrors the stream exactly, and each handle is
 * resolved later through its own resolver.
 */
class MLeaderStyleCodec extends AbstractEntryCodec<MLeaderStyle>
{
	static String TYPE_NAME = "AcDbMLeaderStyle";

	@Override
	protected MLeaderStyle create(DwgReader2 reader)
	{
		return reader.getMultiLeaderGroup();
	}

	@Override
	protected void readFields(DwgReader2 reader, MLeaderStyle entry) throws IOException
	{
		final long objectHandle = entry.getHandle().getValue();

		// The version short is present only in R2010 and later files.
		if (reader.hasFlagK())  {
			entry.setVersion((int) reader.readShort());
		}
		// Unknown codes keep the value already on the entry.
		entry.setContentType(LeaderContentType.fromCode(reader.readShort(), entry.getContentType()));
		entry.setContentLeaderOrder(ContentLeaderOrder.ofIndex(reader.readShort(), entry.getContentLeaderOrder()));
		entry.setHeadTailOrder(HeadTailOrder.ofIndex(reader.readShort(), entry.getHeadTailOrder()));

		entry.setMaxPoints(reader.readSignedInt());
		entry.setFirstSegmentAngle(Angle.fromRadians(reader.readDouble()));
		entry.setSecondSegmentAngle(Angle.fromRadians(reader.readDouble()));
		entry.setLeaderLineStyle(LeaderLineStyle.fromCode(reader.readShort(), entry.getLeaderLineStyle()));
		entry.setLeaderLineColor(reader.readColorValue());

		// Line type, arrow head, text style and block handles each sit at a fixed position between
		// plain fields and must be read there.
		reader.resolveReference(objectHandle, new MLeaderStyleLineTypeResolver(this, reader, entry));
		entry.setLineWeight((short) reader.readSignedInt());
		entry.setLandingEnabled(reader.readBit());
		entry.setLandingGap(reader.readDouble());
		entry.setDoglegEnabled(reader.readBit());
		entry.setDoglegLength(reader.readDouble());
		// Unlike the multileader object, the style carries a description and default text.
		entry.setDescription(reader.readStringValue());
		reader.resolveReference(objectHandle, new MLeaderStyleApplier(this, entry));
		entry.setArrowSize(reader.readDouble());
		entry.setDefaultText(reader.readStringValue());
		reader.resolveReference(objectHandle, new MLeaderStyleStyleResolver(this, reader, entry));
		entry.setTextLeftAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextLeftAttachment()));
		entry.setTextRightAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextRightAttachment()));
		entry.setTextDirection(LeaderTextDirection.fromCode(reader.readShort(), entry.getTextDirection()));
		entry.setHorizontalAlignment(HorizontalAlignment.fromCode(reader.readShort(), entry.getHorizontalAlignment()));
		entry.setTextColor(reader.readColorValue());

		entry.setTextHeight(reader.readDouble());
		entry.setTextFrameEnabled(reader.readBit());
		entry.setTextAlignAlwaysLeft(reader.readBit());
		entry.setAlignSpace(reader.readDouble());
		reader.resolveReference(objectHandle, new MLeaderStyleRefresher(this, entry));
		entry.setBlockColor(reader.readColorValue());

		entry.setBlockScale(reader.readCoordinate());
		entry.setBlockScaleEnabled(reader.readBit());
		entry.setBlockRotation(Angle.fromRadians(reader.readDouble()));
		entry.setBlockRotationEnabled(reader.readBit());
		entry.setContentExtentMode(ContentExtentMode.fromCode(reader.readShort(), entry.getContentExtentMode()));
		entry.setScaleFactor(reader.readDouble());
		entry.setChanged(reader.readBit());
		entry.setAnnotative(reader.readBit());
		entry.setBreakSize(reader.readDouble());

		// Pre-R2010 files end after the break size.
		if (! reader.hasFlagK()) {
			return;
		}
		entry.setOrientation(Orientation.fromIndex(reader.readShort(), entry.getOrientation()));
		entry.setTextBottomAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextBottomAttachment()));
		entry.setTextTopAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextTopAttachment()));

		// The extended text flag exists only from R2013 on.
		if (reader.hasFlagL()) {
			entry.setTextExtended(reader.readBit());
		}
	}

	@Override
	public String getDxfName()
	{
		return "MLEADERSTYLE";
	}

	@Override
	public String getSubclassMarker()
	{
		return TYPE_NAME;
	}
}
