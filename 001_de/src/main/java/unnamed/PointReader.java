/*
 * Reads a point entity in stream order: its 3D position, its thickness, its upward direction, and
 * then an angle stored in radians.
 */
package unnamed;

import de.torrino.ac.database.PointEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

class PointReader extends AbstractObjectCodec<PointEntity> {

    @Override
    protected PointEntity create(DwgFormatReader reader) {
        return new PointEntity(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, PointEntity point) {
        // These four reads follow the stream layout, so swapping any two of them would misread
        // every value that follows.
        point.setPosition(reader.readPoint3d());
        // Thickness uses readSpecialDouble while the direction angle uses plain readDouble; each
        // call must match how that value is encoded.
        point.setThickness(reader.readSpecialDouble());
        point.setUpwardDir(reader.readCoordinateAlt());
        point.setDirection(Angle.fromRadians(reader.readDouble()));
    }

    @Override
    public String getDxfName() {
        return "POINT";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPoint";
    }
}
