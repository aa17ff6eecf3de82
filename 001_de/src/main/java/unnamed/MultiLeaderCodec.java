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
import de.torrino.ac.database.Table;
import de.torrino.ac.database.TextAlignment;
import de.torrino.ac.database.UnderlinePosition;
import de.torrino.ac.io.dwg.Border;
import de.torrino.ac.io.dwg.DwgReader2;

import java.io.IOException;

/**
 * Decodes a MULTILEADER object into a Table entry; every field is read in stream order, so steps
 * cannot be reordered or skipped.
 */
class MultiLeaderCodec extends AbstractObjectCodec<Table>
{
	@Override
	protected Table readObjectHeader(DwgReader2 reader)
	{
		return reader.createTable();
	}

	@Override
	protected void readBody(DwgReader2 reader, ChunkRecord record, Table entry) throws IOException
	{
		long objectHandle = entry.getHandle().getValue();

		// Shared placeholder owner for the flagged references and delegating entities created
		// below.
		Border noOwner = reader.createBorder(objectHandle);
		// The version short exists only in R2010 and later streams; older files start directly
		// with the style handle.
		if (reader.isR2010OrLater()) {
			entry.setVersion(reader.readBitShort());
		}
		Constants constants = new Constants(entry, noOwner);
		entry.setConstants(constants);
		// Handles are resolved through callbacks, so the style may be set after this method
		// returns.
		reader.readHandle(objectHandle, new MLeaderStyleResolver(this, reader, entry));
		entry.setLeaderVariable(LeaderVariable.fromCode(reader.readBitLong()));
		entry.setLeaderLineStyle(LeaderLineStyle.fromCode(reader.readBitShort(), LeaderLineStyle.Straight));

		entry.setLeaderLineColor(reader.readColor());
		reader.readHandle(objectHandle, new LineTypeResolver(this, reader, entry));
		entry.setLineWeight((short) reader.readBitLong());
		entry.setLandingEnabled(reader.readBit());

		entry.setDoglegEnabled(reader.readBit());
		entry.setLandingDistance(reader.readBitDouble());
		reader.readHandle(objectHandle, new ContextApplier(this, entry));

		entry.setArrowSize(reader.readBitDouble());
		// An unknown code falls back to None rather than failing.
		entry.setContentType(LeaderContentType.fromCode(reader.readBitShort(), LeaderContentType.None));
		reader.readHandle(objectHandle, new StyleResolver(this, reader, entry));
		// Each unknown code keeps the value already on the entry instead of overwriting it.
		entry.setTextLeftAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextLeftAttachment()));
		entry.setTextRightAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextRightAttachment()));
		entry.setTextDirection(LeaderTextDirection.fromCode(reader.readBitShort(), entry.getTextDirection()));
		entry.setHorizontalAlignment(HorizontalAlignment.fromCode(reader.readBitShort(), entry.getHorizontalAlignment()));
		entry.setTextColor(reader.readColor());
		entry.setTextFrameEnabled(reader.readBit());
		reader.readHandle(objectHandle, new ContextRefresher(this, entry));

		entry.setBlockColor(reader.readColor());
		entry.setBlockScale(reader.readVector());
		entry.setBlockRotation(Angle.fromRadians(reader.readBitDouble()));
		entry.setContentExtentMode(ContentExtentMode.fromCode(reader.readBitShort(), entry.getContentExtentMode()));
		entry.setAnnotative(reader.readBit());

		// the flagged references are only stored in older formats
		if (! reader.isR2010OrLater()) {
			// A count of zero or less adds nothing; each entry gets only the placeholder owner,
			// with no further data read.
			int leaderCount = reader.readBitLong();
			for (int i = 0; i < leaderCount; i++) {
				FlaggedReference leader = new FlaggedReference(noOwner);
				entry.getFlaggedReferences().add(leader);
			}
		}
		int blockIndicator = reader.readBitLong();
		for (int i = 0; i < blockIndicator; i++) {
			final DelegatingEntity blockIndicatorObject = new DelegatingEntity(noOwner);
			entry.getDelegatingEntities().add(blockIndicatorObject);
		}
		entry.setTextDirectionNegative(reader.readBit());
		entry.setTextAlignmentIndex(reader.readBitShort());

		entry.setTextAlignment(TextAlignment.fromCodeOrDefault(reader.readBitShort(), entry.getTextAlignment()));
		entry.setScaleFactor(reader.readBitDouble());

		// Files older than R2010 end here; the orientation and top and bottom attachments are
		// absent.
		if (!reader.isR2010OrLater()) {
			return;
		}
		entry.setOrientation(Orientation.fromIndex(reader.readBitShort(), entry.getOrientation()));
		entry.setTextBottomAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextBottomAttachment()));
		entry.setTextTopAttachment(UnderlinePosition.fromCode(reader.readBitShort(), entry.getTextTopAttachment()));

		// The extended text flag is present only from R2013 on.
		if (reader.isR2013OrLater()) {
			entry.setTextExtended(reader.readBit());
		}
	}

	@Override
	public String getObjectName()
	{
		return "MULTILEADER";
	}

	@Override
	public String getClassName()
	{
		return "AcDbMLeader";
	}
}
