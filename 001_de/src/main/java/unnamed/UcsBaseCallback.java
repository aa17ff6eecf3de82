/*
 * Resolves a handle to a Ucs and calls setBaseUcs on that resolved object. If the object is not a
 * Ucs, a debug warning naming the handle is logged and nothing else happens.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.util.debug.Debug;

class UcsBaseCallback implements ObjectResolver {

    final UcsTableRecordReader owner;

    UcsBaseCallback(UcsTableRecordReader owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(final Handle handle) {
        final Ucs base_ucs = handle.getObject(Ucs.class);
        if (base_ucs == null) {
            Debug.warn("Not an UCS: %0!", handle.describe());
            return;
        }

        base_ucs.setBaseUcs(base_ucs);

    }
}
