package unnamed;

import de.torrino.ac.database.DimensionType;
import de.torrino.ac.database.RotatedDimension;
import de.torrino.ac.io.dwg.DwgReader2;
import java.io.IOException;

class DimensionStyleReader extends DimensionCodec<RotatedDimension> {
    @Override
    protected DimensionType getDimensionObject() {
        return DimensionType.Standard;
    }

    @Override
    protected RotatedDimension create(DwgReader2 reader) {
        return new RotatedDimension(reader.getDocument());
    }

    @Override
    protected void readBody(DwgReader2 reader, ChunkRecord bits, RotatedDimension dim) throws IOException {
        // The common dimension fields come first, so the base class must read before the points.
        super.readBody(reader, bits, dim);
        dim.setFirstPoint(reader.readPoint3d());
        dim.setSecondPoint(reader.readPoint3d());
        dim.setTextPoint(reader.readPoint3d());
        // Both angles are stored in radians; the extension line angle comes before the rotation.
        dim.setExtLineAngle(Angle.fromRadians(reader.readDouble()));
        dim.setRotation(Angle.fromRadians(reader.readDouble()));
    }
}
