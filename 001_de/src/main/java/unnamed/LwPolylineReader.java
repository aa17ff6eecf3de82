/*
 * Reads a lightweight polyline by creating it on the reader's document and passing the field
 * parsing to the library's LwPolylineReader through a StreamReaderAdapter.
 */
package unnamed;

import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.StreamReaderAdapter;

class LwPolylineReader extends AbstractObjectCodec<LwPolyline> {
    @Override
    protected LwPolyline create(DwgFormatReader reader) {
        return new LwPolyline(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, LwPolyline poly) {
        // The fully qualified name is needed because this class has the same simple name; the
        // adapter also receives the polyline's handle value.
        de.torrino.ac.io.dwg.LwPolylineReader.readPolyline(new StreamReaderAdapter(reader, poly.getHandle().getValue()), poly);
    }

    @Override
    public String getDxfName() {
        return "LWPOLYLINE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPolyline";
    }
}
