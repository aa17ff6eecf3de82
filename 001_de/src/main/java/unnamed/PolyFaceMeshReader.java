/*
 * Reads a polyface mesh header, which holds two unsigned counts and then the handles the mesh
 * owns. Reading ends by registering a PolyFaceSeqendListener under the mesh's handle, so that a
 * resolved SEQEND is later added to this mesh.
 */
package unnamed;

import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class PolyFaceMeshReader extends AbstractObjectCodec<PolyFaceMesh> {
    @Override
    protected PolyFaceMesh create(DwgFormatReader reader) {
        return new PolyFaceMesh(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, PolyFaceMesh polyFaceMesh) throws IOException {
        // The vertex index is read before the capacity, and each short is passed through
        // ByteUtils.toUnsignedInt.
        polyFaceMesh.setVertexIndex(ByteUtils.toUnsignedInt(reader.readShort()));
        polyFaceMesh.setCapacity(ByteUtils.toUnsignedInt(reader.readShort()));
        // The mesh's own handle value is the key passed to both handle helpers and to
        // resolveReference.
        final long curHandle = polyFaceMesh.getHandle().getValue();
        // With isR2004OrLater a count and that many handles follow; otherwise a fixed pair of handles is
        // read.
        if (reader.isR2004OrLater()) {
            // This signed count decides how many handles readHandleList consumes from the stream.
            final int count = reader.readSignedInt();
            DwgObjectDispatcher.readHandleList(curHandle, reader, count);
        } else {
            DwgObjectDispatcher.readHandlePair(curHandle, reader);
        }
        // Adding the SEQEND is deferred: the listener's resolve runs when the reader resolves a
        // handle for this registration, not during this method.
        reader.resolveReference(curHandle, new PolyFaceSeqendListener(this, polyFaceMesh));
    }

    @Override
    public String getDxfName() {
        return "POLYLINE(PFACE)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPolyFace";
    }
}
