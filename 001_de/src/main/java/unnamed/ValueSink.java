/*
 * Receives the basic values read for an object: a long value, the owner handle, a reference, an
 * extension dictionary and a style.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Dictionary;

interface ValueSink {
    void setLongValue(long value);
    long getLongValue();
    void setOwnerHandle(Handle value);
    Handle getOwnerHandle(Document doc);
    void setReference(Handle value);
    void setXDictionary(Dictionary flags);
    void setStyle(NamedGroup style);
}
