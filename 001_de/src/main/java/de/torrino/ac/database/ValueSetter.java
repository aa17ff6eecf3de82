/*
 * Stores each resolved handle, unchanged, as the reference of the flagged reference supplied at
 * construction, replacing its previous reference.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ValueSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;
    final FlaggedReference target;

    // -!-!-!- Constructors -!-!-!-

    ValueSetter(final MultiLeader target, final FlaggedReference reference) {
        this.owner = target;
        this.target = reference;
    }

    @Override
    public void resolve(final Handle c) {
        target.reference = c;
    }
}
