package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Stores the raw owner handle, without resolving it to an object.
 */
class OwnerSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    Table owner;

    // -!-!-!- Constructors -!-!-!-

    OwnerSetter(final Table target) {
        this.owner = target;
    }

    @Override
    public void resolve(Handle c) {
        owner.ownerRef = c;
    }
}
