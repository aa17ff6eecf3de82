/*
 * Reads TEXT entities: it names the type and marker and creates a Text for the document, leaving
 * all field reading to AbstractTextReader.
 */
package unnamed;

import de.torrino.ac.database.Text;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Codec for TEXT entities
 */
class TextReader extends AbstractTextReader<Text>
{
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
    protected Text create(final DwgFormatReader r)
    {
        return new Text(r.getDocument());
    }
}
