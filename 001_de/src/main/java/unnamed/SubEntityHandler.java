package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Resolves a handle by linking it through DimStyleLinkReader into the block listener.
 */
final class SubEntityHandler implements ObjectResolver
{
    final DwgReader2 reader;
    final BlockConsumer listener;

    SubEntityHandler(DwgReader2 reader, BlockConsumer listener)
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
