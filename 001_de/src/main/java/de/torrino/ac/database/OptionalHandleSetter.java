package de.torrino.ac.database;

import unnamed.ObjectResolver;

class OptionalHandleSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    OptionalHandleSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void resolve(Handle c) {
        // A handle that does not resolve to a LinetypeTableRecord keeps the current transform object.
        LinetypeTableRecord h = c.getObject(LinetypeTableRecord.class);
        if (h != null) {
            owner.leaderLineType = h;
        }
    }
}
