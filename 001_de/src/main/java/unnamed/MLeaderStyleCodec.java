/*
 * Reads an MLEADERSTYLE entry field by field from the DWG stream into an MLeaderStyle. It
 * registers four reference resolvers that later fill in the line type, block content, text style
 * and block record. The reads and the resolveReference calls form one fixed sequence. R2010 adds a
 * leading version short and three trailing shorts, and R2013 adds one final bit.
 */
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
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

class MLeaderStyleCodec extends AbstractEntryCodec<MLeaderStyle>
{
	static String TYPE_NAME = "AcDbMLeaderStyle";

	@Override
	protected MLeaderStyle create(DwgFormatReader reader)
	{
		return reader.createMLeaderStyle();
	}

	@Override
	protected void readFields(DwgFormatReader reader, MLeaderStyle entry) throws IOException
	{
		// Passed unchanged to every resolveReference call below; the calls differ only in their
		// resolver, so keep their places among the field reads as they are.
		final long objectHandle = entry.getHandle().getValue();
		// The style's setters carry other names than the values they hold; each value goes to the
		// setter of the field written under its DXF group code.

		if (reader.isR2010OrLater())  {
			entry.setVersion((int) reader.readShort());
		}
		// Each enum decoder gets the entry's current value as its second argument, which serves as
		// the fallback.
		entry.setContentType(LeaderContentType.fromCode(reader.readShort(), entry.getContentType()));
		entry.setLeaderOrder(ContentLeaderOrder.ofIndex(reader.readShort(), entry.getLeaderOrder()));
		entry.setDrawOrder(HeadTailOrder.ofIndex(reader.readShort(), entry.getDrawOrder()));

		entry.setMaxLeaderSegments(reader.readSignedInt());
		entry.setArrowheadSize(Angle.fromRadians(reader.readDouble()));
		entry.setLandingGap(Angle.fromRadians(reader.readDouble()));
		entry.setLeaderType(LeaderLineStyle.fromCode(reader.readShort(), entry.getLeaderType()));
		entry.setLeaderLineColor(reader.readColorValue());

		reader.resolveReference(objectHandle, new MLeaderStyleLineTypeResolver(this, reader, entry));
		// The line weight is read as a signed int and narrowed to short, so only its low 16 bits
		// are kept.
		entry.setLeaderLineWeight((short) reader.readSignedInt());
		entry.setLandingEnabled(reader.readBit());
		entry.setScale(reader.readDouble());
		entry.setDoglegEnabled(reader.readBit());
		entry.setDoglegLength(reader.readDouble());
		entry.setName(reader.readStringValue());
		reader.resolveReference(objectHandle, new MLeaderStyleApplier(this, entry));
		entry.setTextHeight(reader.readDouble());
		entry.setDefaultText(reader.readStringValue());
		reader.resolveReference(objectHandle, new MLeaderStyleStyleResolver(this, reader, entry));
		entry.setTextAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextAttachment()));
		entry.setTextAttachmentBottom(UnderlinePosition.fromCode(reader.readShort(), entry.getTextAttachmentBottom()));
		entry.setTextAngleType(LeaderTextDirection.fromCode(reader.readShort(), entry.getTextAngleType()));
		entry.setTextAlignment(HorizontalAlignment.fromCode(reader.readShort(), entry.getTextAlignment()));
		entry.setTextColor(reader.readColorValue());

		entry.setLandingDistance(reader.readDouble());
		entry.setTextFrameEnabled(reader.readBit());
		entry.setAnnotativeEnabled(reader.readBit());
		entry.setDoglegSpacing(reader.readDouble());
		reader.resolveReference(objectHandle, new MLeaderStyleRefresher(this, entry));
		entry.setBlockColor(reader.readColorValue());

		entry.setBlockTransform(reader.readCoordinate());
		entry.setBlockScaleEnabled(reader.readBit());
		entry.setBlockScale(Angle.fromRadians(reader.readDouble()));
		entry.setBlockRotationEnabled(reader.readBit());
		entry.setTextExtents(ContentExtentMode.fromCode(reader.readShort(), entry.getTextExtents()));
		entry.setBlockRotation(reader.readDouble());
		entry.setOverwriteProperties(reader.readBit());
		entry.setBlockMirrorEnabled(reader.readBit());
		entry.setBreakGapSize(reader.readDouble());

		// Files before R2010 end after the break gap size; the three direction and attachment
		// shorts below are absent there.
		if (! reader.isR2010OrLater()) {
			return;
		}
		entry.setTextDirection(Orientation.fromIndex(reader.readShort(), entry.getTextDirection()));
		entry.setTextAttachmentDirection(UnderlinePosition.fromCode(reader.readShort(), entry.getTextAttachmentDirection()));
		entry.setTextAttachmentBottom2070(UnderlinePosition.fromCode(reader.readShort(), entry.getTextAttachmentBottom2070()));

		// The text direction bit exists only from R2013 on, as the last field.
		if (reader.isR2013OrLater()) {
			entry.setTextDirectionEnabled(reader.readBit());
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
