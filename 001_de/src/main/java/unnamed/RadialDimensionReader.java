/*
 * Reads a radius dimension. The fields shared with other dimensions come from DimensionCodec,
 * followed by a definition point, an extrusion vector and an elevation.
 */
package unnamed;

import de.torrino.ac.database.DimensionType;
import de.torrino.ac.database.RadialDimension;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class RadialDimensionReader extends DimensionCodec<RadialDimension> {
    @Override
    protected DimensionType getDimensionObject() {
        return DimensionType.Radius;
    }

    @Override
    protected RadialDimension create(DwgFormatReader reader) {
        return new RadialDimension(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, RadialDimension radialDimension) throws IOException {
        // The shared dimension fields come first in the stream, so this call must run before the
        // three reads below.
        super.readFields(reader, bitStream, radialDimension);
        radialDimension.setDefinitionPoint(reader.readPoint3d());
        // The extrusion is read with readPoint3d, the same call used for the definition point.
        radialDimension.setExtrusion(reader.readPoint3d());
        radialDimension.setElevation(reader.readDouble());
    }
}
