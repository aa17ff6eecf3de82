/*
 * Resolves a handle to a Dictionary and installs it as the owner entity's extension dictionary.
 * When the handle holds no Dictionary, it passes the handle and the expected type name to the
 * reader's warnOnce and leaves the owner unchanged.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Sets the {@link #owner}'s x-dictionary when the handle provided is resolved.
 */
final class DictionaryEntryHandler implements ObjectResolver
{
    final DwgFormatReader reader;
    final AcadEntity owner;

    DictionaryEntryHandler(DwgFormatReader reader, AcadEntity owner)
    {
        this.reader = reader;
        this.owner = owner;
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
        owner.setXDictionary(dictionary);
    }
}
