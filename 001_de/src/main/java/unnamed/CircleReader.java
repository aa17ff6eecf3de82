package unnamed;

/**
 * Circle entity reader.
 */
class CircleReader extends AbstractObjectReader<de.torrino.ac.database.Circle>
{
    @Override
    protected de.torrino.ac.database.Circle createObject(de.torrino.ac.io.dwg.DwgReader reader)
    {
        return new de.torrino.ac.database.Circle(reader.getDatabase());
    }

    @Override
    public String getTypeName()
    {
        return "CIRCLE";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbCircle";
    }
}
