/*
 * Resolves a handle to an attribute definition and makes it the target of the wrapped cell content
 * item. A handle that holds no attribute definition is only logged, and the target stays
 * unchanged.
 */
package unnamed;

import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

final class AttdefHandler implements ObjectResolver {

    final CellContentItem delegate;

    AttdefHandler(CellContentItem delegate) {
        this.delegate = delegate;
    }

    @Override
    public void resolve(Handle handle) {
        final AttributeDefinition attdef = handle.getObject(AttributeDefinition.class);
        if (attdef == null) {
            Debug.d("Not an ATTDEF: %0!", handle.describe());
            return;
        }
        delegate.setTarget(attdef);
    }
}
