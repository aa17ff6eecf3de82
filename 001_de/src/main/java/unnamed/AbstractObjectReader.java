package unnamed;

/**
 * Reader for the common data of circle-like entities:
 * center, radius, thickness and extrusion.
 */
abstract class AbstractObjectReader<T extends de.torrino.ac.database.CircleBase<T>> extends EntityReader<T>
{
    @Override
    protected void readEntityData(de.torrino.ac.io.dwg.DwgReader reader, ChunkRecord chunk, T object)
    {
        object.setCenter(reader.readPoint3D());
        object.setRadius(reader.readBitDouble());
        object.setThickness(reader.readThickness());
        object.setExtrusion(reader.readExtrusion());
    }
}
