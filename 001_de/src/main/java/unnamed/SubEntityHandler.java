package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Resolves a handle by linking it through DimStyleLinkReader into the block listener.
 */
final class SubEntityHandler implements ObjectResolver
{
    final DwgReader reader;
    final BlockConsumer listener;

    SubEntityHandler(DwgReader reader, BlockConsumer listener)
    {
        this.reader = reader;
        this.listener = listener;
    }

    @Override
    public void visit(final Handle h)
    {
        DimStyleLinkReader.link(reader, h, listener);
    }
}
