/*
 * Reads a diameter dimension: the shared dimension fields come first through DimensionCodec, then
 * two 3D points and a double, in this stream order.
 */
package unnamed;

import de.torrino.ac.database.DiameterDimension;
import de.torrino.ac.database.DimensionType;
import de.torrino.ac.database.BasicDiametricDimension;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class DiameterDimensionReader extends DimensionCodec<DiameterDimension>
{
    @Override
    protected DimensionType getDimensionObject()
    {
        return DimensionType.Diameter;
    }

    @Override
    protected DiameterDimension create(DwgFormatReader reader)
    {
        return new DiameterDimension(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord chunk, DiameterDimension diameter) throws IOException
    {
        super.readFields(reader, chunk, diameter);
        // These reads must stay after super.readFields because the base fields precede them in the
        // stream.
        diameter.setExtrusion(reader.readPoint3d());
        diameter.setDefinitionPoint(reader.readPoint3d());
        ((BasicDiametricDimension) diameter).setElevation(reader.readDouble());
    }
}
