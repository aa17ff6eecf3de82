/*
 * On resolution, registers the handle with the reader as an object owned by the entity given at
 * construction, without checking what the handle's object is.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

final class ReferenceHandler implements ObjectResolver
{
    final DwgFormatReader reader;
    final AcadEntity owner;

    ReferenceHandler(DwgFormatReader reader, AcadEntity owner)
    {
        this.reader = reader;
        this.owner = owner;
    }

    @Override
    public void resolve(Handle h)
    {
        reader.registerOwnedObject(owner, h);
    }
}
