package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Stores whatever getObject returns, null included, overwriting the multileader's style object.
 */
class ObjectSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    ObjectSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void resolve(Handle c) {
        owner.styleObject = c.getObject(MLeaderStyle.class);
    }
}
