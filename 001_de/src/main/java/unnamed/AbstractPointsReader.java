package unnamed;

import de.torrino.ac.database.PointGroup;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Base reader for entities defined by up to four corner points.
 */
abstract class AbstractPointsReader<T extends PointGroup<T>> extends AbstractObjectCodec<T> {
    /**
     * Reads the entity data for a point group.
     *
     * @param reader        The reader.
     * @param bits          The data.
     * @param pointGroup    The point group.
     */
    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bits, final T pointGroup) {
        pointGroup.setThickness(reader.readSpecialDouble());
        pointGroup.setElevation(reader.readDouble());
        // All four corners are always read so the stream stays aligned, even if some are dropped.
        final ModelEvent corner1 = reader.readRawPoint2d();
        final ModelEvent corner2 = reader.readRawPoint2d();
        final ModelEvent corner3 = reader.readRawPoint2d();
        final ModelEvent corner4 = reader.readRawPoint2d();

        // trailing corners equal to their predecessor are dropped
        if (corner4.equals(corner3)) {
            if (corner3.equals(corner2)) {
                if (corner2.equals(corner1)) {
                    pointGroup.setCorners(corner1);
                } else {
                    pointGroup.setCorners(corner1, corner2);
                }
            } else {
                pointGroup.setCorners(corner1, corner2, corner3);
            }
        } else {
            pointGroup.setCorners(corner1, corner2, corner3, corner4);
        }
        // The upward direction follows the corners in the stream.
        pointGroup.setUpwardDir(reader.readCoordinateAlt());
    }
}
