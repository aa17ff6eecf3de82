package unnamed;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Resolves a handle by linking it through DimStyleLinkReader into the block listener.
 */
final class SubEntityHandler implements ObjectResolver
{
    final DwgReader2 reader;
    final ElementConsumer<Block> listener;

    SubEntityHandler(DwgReader2 reader, ElementConsumer<Block> listener)
    {
        this.reader = reader;
        this.listener = listener;
    }

    @Override
    public void resolve(final Handle h)
    {
        DimStyleLinkReader.resolveBlockHandle(reader, h, listener);
    }
}
