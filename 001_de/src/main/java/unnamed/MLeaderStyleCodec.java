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
	protected MLeaderStyle readObjectHeader(DwgReader2 reader)
	{
		return reader.createMLeaderStyle();
	}

	@Override
	protected void readBody(DwgReader2 reader, MLeaderStyle entry) throws IOException
	{
		final long objectHandle = entry.getHandle().getValue();

		// The version short is present only in R2010 and later files.
		if (reader.isR2010OrLater())  {
			entry.setVersion((int) reader.readBitShort());
		}
		// Unknown codes keep the value already on the entry.
		entry.setContentType(LeaderContentType.fromCode(reader.readBitShort(), entry.getContentType()));
		entry.setContentLeaderOrder(ContentLeaderOrder.ofIndex(reader.readBitShort(), entry.getContentLeaderOrder()));
		entry.setHeadTailOrder(HeadTailOrder.ofIndex(reader.readBitShort(), entry.getHeadTailOrder()));

		entry.setMaxPoints(reader.readBitLong());
		entry.setFirstSegmentAngle(Angle.fromRadians(reader.readBitDouble()));
		entry.setSecondSegmentAngle(Angle.fromRadians(reader.readBitDouble()));
		entry.setLeaderLineStyle(LeaderLineStyle.fromCode(reader.readBitShort(), entry.getLeaderLineStyle()));
		entry.setLeaderLineColor(reader.readColor());

		// Line type, arrow head, text style and block handles each sit at a fixed position between
		// plain fields and must be read there.
		reader.readHandle(objectHandle, new MLeaderStyleLineTypeResolver(this, reader, entry));
		entry.setLineWeight((short) reader.readBitLong());
		entry.setLandingEnabled(reader.readBit());
		entry.setLandingGap(reader.readBitDouble());
		entry.setDoglegEnabled(reader.readBit());
		entry.setDoglegLength(reader.readBitDouble());
		// Unlike the multileader object, the style carries a description and default text.
		entry.setDescription(reader.readText());
		reader.readHandle(objectHandle, new MLeaderStyleApplier(this, entry));
		entry.setArrowSize(reader.readBitDouble());
		entry.setDefaultText(reader.readText());
		reader.readHandle(objectHandle, new MLeaderStyleStyleResolver(this, reader, entry));
		entry.setTextLeftAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextLeftAttachment()));
		entry.setTextRightAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextRightAttachment()));
		entry.setTextDirection(LeaderTextDirection.fromCode(reader.readBitShort(), entry.getTextDirection()));
		entry.setHorizontalAlignment(HorizontalAlignment.fromCode(reader.readBitShort(), entry.getHorizontalAlignment()));
		entry.setTextColor(reader.readColor());

		entry.setTextHeight(reader.readBitDouble());
		entry.setTextFrameEnabled(reader.readBit());
		entry.setTextAlignAlwaysLeft(reader.readBit());
		entry.setAlignSpace(reader.readBitDouble());
		reader.readHandle(objectHandle, new MLeaderStyleRefresher(this, entry));
		entry.setBlockColor(reader.readColor());

		entry.setBlockScale(reader.readVector());
		entry.setBlockScaleEnabled(reader.readBit());
		entry.setBlockRotation(Angle.fromRadians(reader.readBitDouble()));
		entry.setBlockRotationEnabled(reader.readBit());
		entry.setContentExtentMode(ContentExtentMode.fromCode(reader.readBitShort(), entry.getContentExtentMode()));
		entry.setScaleFactor(reader.readBitDouble());
		entry.setChanged(reader.readBit());
		entry.setAnnotative(reader.readBit());
		entry.setBreakSize(reader.readBitDouble());

		// Pre-R2010 files end after the break size.
		if (! reader.isR2010OrLater()) {
			return;
		}
		entry.setOrientation(Orientation.fromIndex(reader.readBitShort(), entry.getOrientation()));
		entry.setTextBottomAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextBottomAttachment()));
		entry.setTextTopAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextTopAttachment()));

		// The extended text flag exists only from R2013 on.
		if (reader.isR2013OrLater()) {
			entry.setTextExtended(reader.readBit());
		}
	}

	@Override
	public String getObjectName()
	{
		return "MLEADERSTYLE";
	}

	@Override
	public String getClassName()
	{
		return TYPE_NAME;
	}
}
