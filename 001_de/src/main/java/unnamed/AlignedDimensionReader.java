/*
 * Reads an aligned dimension. DimensionCodec first reads the common dimension fields, and then the
 * start, end and definition points and the extension-line angle are added; the angle is stored in
 * radians and wrapped as an Angle.
 */
package unnamed;

import de.torrino.ac.database.AlignedDimension;
import de.torrino.ac.database.DimensionType;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Reader for {@link AlignedDimension}.
 */
class AlignedDimensionReader extends DimensionCodec<AlignedDimension> {
    @Override
    protected DimensionType getDimensionObject() {
        return DimensionType.Aligned;
    }

    @Override
    protected AlignedDimension create(DwgFormatReader input) {
        return new AlignedDimension(input.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              AlignedDimension entity) throws IOException {

        // The shared dimension fields come first in the stream, so the base read must run before
        // these four values.
        super.readFields(input, record, entity);
        entity.setStartPoint( input.readPoint3d() );
        entity.setEndPoint( input.readPoint3d() );
        entity.setDefinitionPoint( input.readPoint3d() );
        entity.setExtLineAngle( Angle.fromRadians(input.readDouble()) );
    }
}
