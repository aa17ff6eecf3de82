/*
 * Reads a polygon mesh header. It holds the polyline type flags, a spline type, four unsigned row
 * and column counts, and then the handles the mesh owns. Reading ends by registering a
 * PolygonMeshSeqendListener so that a resolved SEQEND is added to the mesh.
 */
package unnamed;

import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.PolylineTypeFlags;
import de.torrino.ac.database.SplineType;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class PolygonMeshReader extends AbstractObjectCodec<PolygonMesh> {
    @Override
    protected PolygonMesh create(DwgFormatReader reader) {
        return new PolygonMesh(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, PolygonMesh polygonMesh) throws IOException {
        // The flag short is decoded by PolylineTypeFlags.fromFlags and then applied to the mesh by
        // the format reader, not stored as a raw number.
        reader.applyPolylineFlags(polygonMesh, PolylineTypeFlags.fromFlags(reader.readShort()));
        polygonMesh.setSplineType(SplineType.fromCode(reader.readShort()));
        // The row, column, approximate-row and approximate-column counts follow in this fixed
        // order, and each short goes through ByteUtils.toUnsignedInt.
        polygonMesh.setRowCount(ByteUtils.toUnsignedInt(reader.readShort()));
        polygonMesh.setColumnCount(ByteUtils.toUnsignedInt(reader.readShort()));
        polygonMesh.setApproxRowCount(ByteUtils.toUnsignedInt(reader.readShort()));
        polygonMesh.setApproxColumnCount(ByteUtils.toUnsignedInt(reader.readShort()));
        // The mesh's handle value is used as the key for both handle helpers and for the listener
        // registration.
        final long curHandle = polygonMesh.getHandle().getValue();
        // With isR2004OrLater a count and that many handles follow; otherwise a fixed pair of handles is
        // read.
        if (reader.isR2004OrLater()) {
            // The count read here decides how many handles readHandleList consumes, so everything
            // read afterwards depends on it.
            final int count = reader.readSignedInt();
            DwgObjectDispatcher.readHandleList(curHandle, reader, count);
        } else {
            DwgObjectDispatcher.readHandlePair(curHandle, reader);
        }
        // Attaching the SEQEND is left to PolygonMeshSeqendListener.resolve, which runs when the
        // reader resolves a handle for this registration.
        reader.resolveReference(curHandle, new PolygonMeshSeqendListener(this, polygonMesh));
    }

    @Override
    public String getDxfName() {
        return "POLYLINE(MESH)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPolygonMesh";
    }
}
