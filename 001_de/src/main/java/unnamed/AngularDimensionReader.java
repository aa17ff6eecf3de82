package unnamed;

import de.torrino.ac.database.AngularDimension;
import de.torrino.ac.database.DimensionType;
import de.torrino.ac.io.dwg.DwgReader2;

import java.io.IOException;

/**
 * Reader for {@link AngularDimension}.
 */
class AngularDimensionReader extends DimensionCodec<AngularDimension> {
    @Override
    protected DimensionType getDimensionObject() {
        return DimensionType.Angular3Point;
    }

    @Override
    protected AngularDimension create(DwgReader2 input) {
        return new AngularDimension(input.getDocument());
    }

    @Override
    protected void readFields(DwgReader2 input,
                              ChunkRecord record,
                              AngularDimension entity) throws IOException {

        // Base dimension fields come first, followed by four points in fixed stream order.
        super.readFields(input, record, entity);
        entity.setPoint1( input.readPoint3d() );
        entity.setPoint2( input.readPoint3d() );
        entity.setPoint3( input.readPoint3d() );
        entity.setPoint4( input.readPoint3d() );
    }

}
