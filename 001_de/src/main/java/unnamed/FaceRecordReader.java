/*
 * Reads one face record of a polyface mesh. The instance comes from the format reader, and four
 * short vertex indices are read and set in a single call.
 */
package unnamed;

import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

class FaceRecordReader extends AbstractObjectCodec<FaceRecord> {
    @Override
    protected FaceRecord create(DwgFormatReader reader) {
        return reader.createFaceRecord();
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, FaceRecord faceRecord) {
        // The four shorts are passed in stream order, with no check or conversion of their values
        // here.
        faceRecord.setIndices(
                reader.readShort(),
                reader.readShort(),
                reader.readShort(),
                reader.readShort());
    }

    @Override
    public String getDxfName() {
        return "VERTEX(PFACE FACE)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbFaceRecord";
    }
}
