/*
 * Reads a BODY entity as a Region, leaving all field reading to AcisBodyReader.
 */
package unnamed;

import java.io.IOException;

/**
 * Body entity reader.
 */
class ModelerBodyReader extends AcisBodyReader<de.torrino.ac.database.Region>
{
    @Override
    protected de.torrino.ac.database.Region create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return new de.torrino.ac.database.Region(reader.getDocument());
    }

    @Override
    protected void readFields(de.torrino.ac.io.dwg.DwgFormatReader reader, ChunkRecord chunk, de.torrino.ac.database.Region body) throws IOException
    {
        // The report follows super.readFields, so if reading throws, nothing is reported.
        super.readFields(reader, chunk, body);
        // Reported for every BODY, as for 3DSOLID.
        reader.getDocument().reportUnknownEntity(body.getTypeName());
    }

    @Override
    public String getDxfName()
    {
        return "BODY";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbModelerGeometry";
    }
}
