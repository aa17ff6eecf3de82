package unnamed;

/**
 * Circle entity reader.
 */
class CircleReader extends AbstractCircleReader<de.torrino.ac.database.Arc>
{
    @Override
    protected de.torrino.ac.database.Arc create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return new de.torrino.ac.database.Arc(reader.getDocument());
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
