package unnamed;

import java.io.IOException;

/**
 * Body entity reader.
 */
class ModelerBodyReader extends ModelerGeometryReader<de.torrino.ac.database.Body>
{
    @Override
    protected de.torrino.ac.database.Body createObject(de.torrino.ac.io.dwg.DwgReader2 reader)
    {
        return new de.torrino.ac.database.Body(reader.getDatabase());
    }

    @Override
    protected void readEntityData(de.torrino.ac.io.dwg.DwgReader2 reader, ChunkRecord chunk, de.torrino.ac.database.Body body) throws IOException
    {
        super.readEntityData(reader, chunk, body);
        reader.getDatabase().addModelerGeometry(body.getModelerGeometry());
    }

    @Override
    public String getTypeName()
    {
        return "BODY";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbModelerGeometry";
    }
}
