/*
 * Resolution callback for the FlaggedReference read constructor; it stores the resolved handle
 * itself, not the object behind it.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class FlaggedReferenceLoader implements ObjectResolver {

    final FlaggedReference owner;

    FlaggedReferenceLoader(FlaggedReference owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle c) {
        owner.reference = c;
    }
}
