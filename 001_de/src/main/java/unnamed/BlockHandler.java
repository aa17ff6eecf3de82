/*
 * Resolves a handle to a Block and hands it to the consumer given at construction. A handle whose
 * object is not a Block raises an AcRuntimeException carrying the handle's description instead of
 * calling the consumer.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.Handle;

final class BlockHandler implements ObjectResolver
{
    final ElementConsumer<Block> delegate;

    BlockHandler(ElementConsumer<Block> delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void resolve(final Handle h)
    {
        final Block block = h.getObject(Block.class);
        if (block == null)
        {
            throw new AcRuntimeException("warn!Handle", "BLOCK", h.describe());
        }
        delegate.accept(block);
    }
}
