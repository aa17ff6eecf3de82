/*
 * Creates a CircleEntity bound to the reader's document and leaves all field reading to the shared
 * circle reader.
 */
package unnamed;

/**
 * Circle entity reader.
 */
class CircleReader extends AbstractCircleReader<de.torrino.ac.database.CircleEntity>
{
    @Override
    protected de.torrino.ac.database.CircleEntity create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return new de.torrino.ac.database.CircleEntity(reader.getDocument());
    }

    @Override
    public String getDxfName()
    {
        return "CIRCLE";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbCircle";
    }
}
