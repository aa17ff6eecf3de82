/*
 * Reads an MLINE object: scale, justification, start point, up direction and flags come first. A
 * per-vertex list of segments follows, each holding one pair of double lists per style element.
 * Last, MLineStyleResolver is registered to attach the style.
 */
package unnamed;

import de.torrino.ac.database.MlineSegmentElement;
import de.torrino.ac.database.MlineSegment;
import de.torrino.ac.database.MLineFlags;
import de.torrino.ac.database.MLineJustification;
import de.torrino.ac.database.Mline;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements object type <i>MLINE</i>.
 */
class MLineCodec extends AbstractObjectCodec<Mline>
{
	@Override
	protected Mline create(DwgFormatReader reader)
	{
		return reader.createMline();
	}

	@Override
	protected void readFields(DwgFormatReader reader, ChunkRecord record, Mline entry) throws IOException
	{
		entry.setScaleFactor(reader.readDouble());
		// Justification is read as an 8-bit value, with Center passed as the fallback.
		entry.setJustification(MLineJustification.fromCode(reader.readBits(8), MLineJustification.Center));
		entry.setStartPoint(reader.readPoint3d());
		entry.setUpwardDir(reader.readCoordinate());
		entry.setFlags(MLineFlags.fromBits(reader.readShort()));
		// The per-vertex element count is a single char and also becomes the entry's element
		// count; every vertex reads exactly this many list pairs.
		short valsPerVertex = (short) reader.readChar();
		entry.setNumElements(valsPerVertex);
		int countVertexes = reader.readShort();
		List<MlineSegment> leaderPoints = new ArrayList<>(countVertexes);
		for (int i = 0; i < countVertexes; i++) {
			// Each vertex stores a position, a direction and a third vector kept as scale, in that
			// stream order.
			Point2 pos = reader.readPoint3d();
			Vec3 dir = reader.readCoordinate();
			Vec3 scale = reader.readCoordinate();
			MlineSegment lp = new MlineSegment(pos, dir, scale);
			List<MlineSegmentElement> valueListPairs = new ArrayList<>(valsPerVertex);
			for (int vertexNo = 0; vertexNo < valsPerVertex; vertexNo++) {
				// Each element holds two counted lists of doubles; for example, counts of 2 and
				// then 0 consume two doubles and leave the second list empty.
				int numDoubles1 = ByteUtils.toUnsignedInt(reader.readShort());
				List<Double> doubles1 = new ArrayList<>(numDoubles1);
				for (int doublesNo = 0; doublesNo < numDoubles1; doublesNo++) {
					doubles1.add(reader.readDouble());
				}
				int numDoubles2 = ByteUtils.toUnsignedInt(reader.readShort());
				List<Double> doubles2 = new ArrayList<>(numDoubles2);
				for (int doublesNo = 0; doublesNo < numDoubles2; doublesNo++) {
					doubles2.add(reader.readDouble());
				}
				valueListPairs.add(new MlineSegmentElement(doubles1, doubles2));
			}
			lp.setElements(valueListPairs);
			leaderPoints.add(lp);
		}
		entry.setSegments(leaderPoints);
		// The style reference is registered only after all segments are read.
		reader.resolveReference(entry.getHandle().getValue(), new MLineStyleResolver(this, entry));
	}

	@Override
	public String getDxfName()
	{
		return "MLINE";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbMLine";
	}
}
