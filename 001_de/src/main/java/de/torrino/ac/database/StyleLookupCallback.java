/*
 * Assigns the MlineStyle behind a resolved handle straight to its Mline's style field, firing no
 * event.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class StyleLookupCallback implements ObjectResolver {

    final Mline owner;

    StyleLookupCallback(Mline owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle en) {
        owner.style = en.getObject(MlineStyle.class);
    }
}
