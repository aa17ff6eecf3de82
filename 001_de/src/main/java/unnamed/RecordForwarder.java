/*
 * Hands any resolved handle straight to the field content with setContent, without checking what
 * object it names.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class RecordForwarder implements ObjectResolver {

    final FieldContent delegate;

    RecordForwarder(FieldContent delegate) {
        this.delegate = delegate;
    }

    @Override
    public void resolve(Handle handle) {
        delegate.setContent(handle);
    }
}
