package unnamed;

import de.torrino.ac.database.PointCloud;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Codec for TRACE entities
 */
class TraceReader extends AbstractPointsReader<PointCloud>
{
    /**
     * TRACE entities are read as point clouds; all geometry reading is inherited.
     */
    @Override
    public String getDxfName()
    {
        return "TRACE";
    }

    @Override
    protected PointCloud create(final DwgFormatReader r)
    {
        return new PointCloud(r.getDocument());
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTrace";
    }
}
