package unnamed;

import de.torrino.ac.database.SimpleEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Base reader for {@link SimpleEntity}.
 */
abstract class HandleRecordReader<T extends SimpleEntity<T>> extends AbstractObjectCodec<T> {

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              T value) {
        // A 3D position is followed by the 3D direction vector, in that order.
        value.setPosition( input.readPoint3d() );
        value.setExtent( input.readCoordinate() );
    }

}
