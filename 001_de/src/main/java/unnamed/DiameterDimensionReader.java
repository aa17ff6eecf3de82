package unnamed;

import java.io.IOException;

/**
 * Diametric dimension reader.
 */
class DiameterDimensionReader extends DimensionReader<de.torrino.ac.database.DiameterDimension>
{
    @Override
    protected de.torrino.ac.database.DimensionType getDimensionType()
    {
        return de.torrino.ac.database.DimensionType.Diameter;
    }

    @Override
    protected de.torrino.ac.database.DiameterDimension createObject(de.torrino.ac.io.dwg.DwgReader reader)
    {
        return new de.torrino.ac.database.DiameterDimension(reader.getDatabase());
    }

    @Override
    protected void readEntityData(de.torrino.ac.io.dwg.DwgReader reader, ChunkRecord chunk, de.torrino.ac.database.DiameterDimension diameter) throws IOException
    {
        super.readEntityData(reader, chunk, diameter);
        diameter.setChordPoint(reader.readPoint3D());
        diameter.setFarChordPoint(reader.readPoint3D());
        ((de.torrino.ac.database.Dimension) diameter).setElevation(reader.readBitDouble());
    }
}
