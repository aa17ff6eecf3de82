package unnamed;

import de.torrino.ac.database.TextEntity2;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Codec for TEXT entities
 */
class TextReader extends AbstractTextReader<TextEntity2>
{
    /**
     * Identifies TEXT entities; all field reading is inherited from AbstractTextReader.
     */
    @Override
    public String getObjectTypeName()
    {
        return "TEXT";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbText";
    }

    @Override
    protected TextEntity2 createObject(final DwgReader r)
    {
        return new TextEntity2(r.getDocument());
    }
}
