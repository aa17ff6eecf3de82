/*
 * Passes a resolved handle straight to the sink as its owner handle, with no lookup or type check.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class DelegatingCallback implements ObjectResolver
{
    final ValueSink target;
    
    DelegatingCallback(final ValueSink target)
    {
        this.target = target;
    }

    @Override
    public void resolve(final Handle handle)
    {
        target.setOwnerHandle(handle);
    }
}
