package unnamed;

import de.torrino.ac.database.TextEntity2;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Codec for TEXT entities
 */
class TextReader extends AbstractTextReader<TextEntity2>
{
    /**
     * Identifies TEXT entities; all field reading is inherited from AbstractTextReader.
     */
    @Override
    public String getDxfName()
    {
        return "TEXT";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbText";
    }

    @Override
    protected TextEntity2 create(final DwgReader2 r)
    {
        return new TextEntity2(r.getDocument());
    }
}
