package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Defers the whole resolution to the reader, linking the owner to the handle.
 */
final class ReferenceHandler implements ObjectResolver
{
    final DwgReader2 reader;
    final AcadEntity owner;

    ReferenceHandler(DwgReader2 reader, AcadEntity owner)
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
