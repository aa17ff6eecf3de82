/*
 * Resolution callback that attaches the IdBuffer behind a resolved handle to a NamedIndexEntry.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.ObjectResolver;

class IdBufferLoader implements ObjectResolver {

    final NamedIndexEntry entry;

    final LayerIndex table;

    IdBufferLoader(LayerIndex table, NamedIndexEntry entry) {
        this.table = table;
        this.entry = entry;
    }

    @Override
    public void resolve(Handle c) {
        IdBuffer g = c.getObject(IdBuffer.class);
        // A handle to some other object type leaves the entry's buffer unchanged and only logs the
        // handle's description.
        if (g == null) {
            Debug.d("Not an IDBUFFER: %0", c.describe());
        } else {
            entry.setIdBuffer(g);
        }
    }
}
