package unnamed;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Resolves a handle by linking it through DwgObjectDispatcher into the block listener.
 */
final class SubEntityHandler implements ObjectResolver
{
    final DwgFormatReader reader;
    final ElementConsumer<Block> listener;

    SubEntityHandler(DwgFormatReader reader, ElementConsumer<Block> listener)
    {
        this.reader = reader;
        this.listener = listener;
    }

    @Override
    public void resolve(final Handle h)
    {
        DwgObjectDispatcher.resolveBlockHandle(reader, h, listener);
    }
}
