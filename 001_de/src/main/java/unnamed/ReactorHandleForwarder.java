/*
 * Resolver that forwards each resolved reactor handle to the wrapped sink's setReference;
 * readObjectHandles creates one for each reactor.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class ReactorHandleForwarder implements ObjectResolver {
    final ValueSink wrapped;

    ReactorHandleForwarder(ValueSink wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void resolve(Handle or) {
        wrapped.setReference(or);
    }
}
