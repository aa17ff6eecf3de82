/*
 * Reads TRACE entities by supplying the type name, marker and a new Trace for the document, while
 * the point reading comes from AbstractPointsReader.
 */
package unnamed;

import de.torrino.ac.database.Trace;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Codec for TRACE entities
 */
class TraceReader extends AbstractPointsReader<Trace>
{
    @Override
    public String getDxfName()
    {
        return "TRACE";
    }

    @Override
    protected Trace create(final DwgFormatReader r)
    {
        return new Trace(r.getDocument());
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTrace";
    }
}
