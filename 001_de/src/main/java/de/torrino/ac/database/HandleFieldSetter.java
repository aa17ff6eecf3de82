package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Resolves the handle as the attribute definition of an MLEADER attribute entry and stores it there,
 * even when the result is null.
 */
class HandleFieldSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    DelegatingEntity target;

    // -!-!-!- Constructors -!-!-!-

    HandleFieldSetter(final DelegatingEntity target) {
        this.target = target;
    }

    @Override
    public void resolve(Handle c) {
        target.source = c.getObject(AttributeDefinition.class);
    }
}
