package unnamed;

import de.torrino.ac.database.VertexElement;
import de.torrino.ac.database.VertexType;
import de.torrino.ac.io.dwg.DwgFormatReader;

abstract class ObjectCodec<T extends VertexElement<T>>
    extends AbstractObjectCodec<T> {

    /**
    * Reads the vertex type and the point.
    * @param reader The object reader
    */
    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord record, T object) {
        // The vertex type comes first, as one char of bits, then the 3D point; this matches the
        // stream order.
        reader.applyVertexTypes(object, VertexType.forBits(reader.readChar()));
        object.setPosition(reader.readPoint3d());
    }
}
