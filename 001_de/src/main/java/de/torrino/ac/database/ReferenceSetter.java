/*
 * Stores a resolved handle itself, not the object it points to, as the multileader's arrow head,
 * replacing any previous one.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ReferenceSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    ReferenceSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void resolve(Handle c) {
        owner.arrowHead = c;
    }
}
