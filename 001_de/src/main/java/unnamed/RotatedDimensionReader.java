/*
 * Reads a rotated linear dimension. The shared fields come from DimensionCodec, followed by three
 * 3D points and two angles stored in radians.
 */
package unnamed;

import de.torrino.ac.database.DimensionType;
import de.torrino.ac.database.RotatedDimension;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class RotatedDimensionReader extends DimensionCodec<RotatedDimension> {
    @Override
    protected DimensionType getDimensionObject() {
        return DimensionType.Standard;
    }

    @Override
    protected RotatedDimension create(DwgFormatReader reader) {
        return new RotatedDimension(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bits, RotatedDimension dim) throws IOException {
        // The shared dimension fields come first in the stream, so the point and angle reads
        // depend on this call running first.
        super.readFields(reader, bits, dim);
        dim.setStartPoint(reader.readPoint3d());
        dim.setEndPoint(reader.readPoint3d());
        dim.setDefinitionPoint(reader.readPoint3d());
        // The extension line angle is read before the rotation, and both raw doubles are taken as
        // radians.
        dim.setExtLineAngle(Angle.fromRadians(reader.readDouble()));
        dim.setRotation(Angle.fromRadians(reader.readDouble()));
    }
}
