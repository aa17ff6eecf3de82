package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Resolves the handle as a Reference and stores it in the holder, even when the result is null.
 */
class HandleFieldSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    Holder target;

    // -!-!-!- Constructors -!-!-!-

    HandleFieldSetter(final Holder target) {
        this.target = target;
    }

    @Override
    public void resolve(Handle c) {
        target.ref = c.resolveAs(Reference.class);
    }
}
