/*
 * Passes the handle on, unresolved, to the sink's setPlotStyle, leaving any lookup of the object
 * to the sink.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class ForwardingHandler implements ObjectResolver
{
    final EntitySink delegate;

    ForwardingHandler(EntitySink delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void resolve(Handle h)
    {
        delegate.setPlotStyle(h);
    }
}
