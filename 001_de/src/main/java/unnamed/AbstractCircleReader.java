package unnamed;

/**
 * Reader for the common data of circle-like entities:
 * center, radius, thickness and extrusion.
 */
abstract class AbstractCircleReader<T extends de.torrino.ac.database.Circle> extends AbstractObjectCodec<T>
{
    @Override
    protected void readFields(de.torrino.ac.io.dwg.DwgFormatReader reader, ChunkRecord chunk, T object)
    {
        // The reads follow the stream order. Moving one would shift every field read after it.
        object.setCenter(reader.readPoint3d());
        object.setRadius(reader.readDouble());
        object.setThickness(reader.readSpecialDouble());
        object.setUpwardDir(reader.readCoordinateAlt());
    }
}
