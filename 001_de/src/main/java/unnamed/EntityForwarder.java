/*
 * Passes any resolved handle unchanged to the cell data as its reference. No object-type check is
 * made.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class EntityForwarder implements ObjectResolver {

    final CellData delegate;

    EntityForwarder(CellData delegate) {
        this.delegate = delegate;
    }

    @Override
    public void resolve(Handle handle) {
        delegate.setRef(handle);
    }
}
