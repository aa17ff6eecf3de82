/*
 * Stores a resolved handle itself, not the object it refers to, as the multileader's block
 * content.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class LeaderBlockContentSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    LeaderBlockContentSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void resolve(Handle c) {
        owner.blockContent = c;
    }
}
