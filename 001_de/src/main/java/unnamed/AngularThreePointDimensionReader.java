/*
 * Reads an angular three-point dimension: create makes an empty entity bound to the reader's
 * document, then readFields fills the shared dimension fields through the base class, followed by
 * four 3D points.
 */
package unnamed;

import de.torrino.ac.database.AngularThreePointDimension;
import de.torrino.ac.database.DimensionType;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Reader for {@link AngularThreePointDimension}.
 */
class AngularThreePointDimensionReader extends DimensionCodec<AngularThreePointDimension> {
    @Override
    protected DimensionType getDimensionObject() {
        return DimensionType.Angular3Point;
    }

    @Override
    protected AngularThreePointDimension create(DwgFormatReader input) {
        return new AngularThreePointDimension(input.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              AngularThreePointDimension entity) throws IOException {

        // The base fields must be read first, and the four points follow in stream order, so
        // reordering these reads would shift every later value.
        super.readFields(input, record, entity);
        entity.setDefinitionPoint( new Vector3(input.readPoint3d()) );
        entity.setPoint2( new Vector3(input.readPoint3d()) );
        entity.setPoint3( new Vector3(input.readPoint3d()) );
        entity.setPoint4( new Vector3(input.readPoint3d()) );
    }

}
