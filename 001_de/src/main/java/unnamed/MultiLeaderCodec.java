/*
 * Reads a MULTILEADER entity into a MultiLeader, attaching MLeaderContextData and registering five
 * resolvers for style, line type, arrow head, text style and block content. An ObjectDataReader
 * view on the object's own handle is shared by the context data and by each FlaggedReference and
 * DelegatingEntity created from the counted lists. R2010 adds a leading version and three trailing
 * shorts, and R2013 one final bit.
 */
package unnamed;

import de.torrino.ac.database.ContentExtentMode;
import de.torrino.ac.database.DelegatingEntity;
import de.torrino.ac.database.FlaggedReference;
import de.torrino.ac.database.HorizontalAlignment;
import de.torrino.ac.database.LeaderContentType;
import de.torrino.ac.database.LeaderLineStyle;
import de.torrino.ac.database.LeaderTextDirection;
import de.torrino.ac.database.LeaderVariable;
import de.torrino.ac.database.Orientation;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TextAlignment;
import de.torrino.ac.database.UnderlinePosition;
import de.torrino.ac.io.dwg.ObjectDataReader;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Decodes a MULTILEADER object into a MultiLeader entry; every field is read in stream order, so steps
 * cannot be reordered or skipped.
 */
class MultiLeaderCodec extends AbstractObjectCodec<MultiLeader>
{
	@Override
	protected MultiLeader create(DwgFormatReader reader)
	{
		return reader.createMultiLeader();
	}

	@Override
	protected void readFields(DwgFormatReader reader, ChunkRecord record, MultiLeader entry) throws IOException
	{
		long objectHandle = entry.getHandle().getValue();

		// The view is created once, and every sub-object built below receives this same instance.
		ObjectDataReader noOwner = reader.createObjectView(objectHandle);
		if (reader.isR2010OrLater()) {
			entry.setVersion(reader.readShort());
		}
		// The context data is attached before any resolver is registered and before any field
		// after the version is read.
		MLeaderContextData constants = new MLeaderContextData(entry, noOwner);
		entry.setContextData(constants);
		// All five resolvers receive the same owner handle; only their place in this sequence
		// distinguishes them.
		reader.resolveReference(objectHandle, new MLeaderStyleResolver(this, reader, entry));
		entry.setLeaderVariable(LeaderVariable.flagsOf(reader.readSignedInt()));
		entry.setLeaderLineStyle(LeaderLineStyle.fromCode(reader.readShort(), LeaderLineStyle.Straight));

		entry.setLeaderLineColor(reader.readColorValue());
		reader.resolveReference(objectHandle, new LineTypeResolver(this, reader, entry));
		// The line weight is read as a signed int and narrowed to short, which keeps its low 16
		// bits.
		entry.setLeaderLineWeight((short) reader.readSignedInt());
		entry.setLandingEnabled(reader.readBit());

		entry.setDoglegEnabled(reader.readBit());
		entry.setLandingDistance(reader.readDouble());
		reader.resolveReference(objectHandle, new ContextApplier(this, entry));

		entry.setArrowSize(reader.readDouble());
		// The content type falls back to None, whereas most enums here fall back to the entry's
		// current value.
		entry.setContentType(LeaderContentType.fromCode(reader.readShort(), LeaderContentType.None));
		reader.resolveReference(objectHandle, new StyleResolver(this, reader, entry));
		entry.setTextLeftAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextLeftAttachment()));
		entry.setTextRightAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextRightAttachment()));
		entry.setTextDirection(LeaderTextDirection.fromCode(reader.readShort(), entry.getTextDirection()));
		entry.setHorizontalAlignment(HorizontalAlignment.fromCode(reader.readShort(), entry.getHorizontalAlignment()));
		entry.setTextColor(reader.readColorValue());
		entry.setTextFrameEnabled(reader.readBit());
		reader.resolveReference(objectHandle, new ContextRefresher(this, entry));

		entry.setBlockColor(reader.readColorValue());
		entry.setBlockScale(new Vector3(reader.readCoordinate()));
		entry.setBlockRotation(Angle.fromRadians(reader.readDouble()));
		entry.setContentExtentMode(ContentExtentMode.fromCode(reader.readShort(), entry.getContentExtentMode()));
		entry.setAnnotative(reader.readBit());

		// the flagged references are only stored in older formats
		if (! reader.isR2010OrLater()) {
			// Only files before R2010 carry this count; each counted leader adds an empty
			// FlaggedReference on the shared view and reads no further data here, so a count of 2
			// adds two.
			int leaderCount = reader.readSignedInt();
			for (int i = 0; i < leaderCount; i++) {
				FlaggedReference leader = new FlaggedReference(noOwner);
				entry.getFlaggedReferences().add(leader);
			}
		}
		// The block indicator count is read in every version; each one adds a DelegatingEntity on
		// the shared view, and a count of zero or less adds none.
		int blockIndicator = reader.readSignedInt();
		for (int i = 0; i < blockIndicator; i++) {
			final DelegatingEntity blockIndicatorObject = new DelegatingEntity(noOwner);
			entry.getDelegatingEntities().add(blockIndicatorObject);
		}
		entry.setTextDirectionNegative(reader.readBit());
		entry.setTextAlignmentIndex(reader.readShort());

		entry.setTextAlignment(TextAlignment.fromCodeOrDefault(reader.readShort(), entry.getTextAlignment()));
		entry.setScaleFactor(reader.readDouble());

		// Files before R2010 end after the scale factor.
		if (!reader.isR2010OrLater()) {
			return;
		}
		entry.setOrientation(Orientation.fromIndex(reader.readShort(), entry.getOrientation()));
		entry.setTextBottomAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextBottomAttachment()));
		entry.setTextTopAttachment(UnderlinePosition.fromCode(reader.readShort(), entry.getTextTopAttachment()));

		// The extended-text bit exists only from R2013 on.
		if (reader.isR2013OrLater()) {
			entry.setTextExtended(reader.readBit());
		}
	}

	@Override
	public String getDxfName()
	{
		return "MULTILEADER";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbMLeader";
	}
}
