/*
 * Resolves a handle to a Dictionary and makes it the sink's extension dictionary. Any other object
 * is reported through the reader's warnOnce with the expected type name, and the sink is not
 * touched.
 */
package unnamed;

import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

final class DictionaryHandler implements ObjectResolver
{
    final DwgFormatReader reader;
    final ValueSink delegate;

    DictionaryHandler(DwgFormatReader reader, ValueSink delegate)
    {
        this.reader = reader;
        this.delegate = delegate;
    }

    @Override
    public void resolve(Handle h)
    {
        final Dictionary dictionary = h.getObject(Dictionary.class);
        if (dictionary == null)
        {
            reader.warnOnce(h, "DICTIONARY");
            return;
        }
        delegate.setXDictionary(dictionary);
    }
}
