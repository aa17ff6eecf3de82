/*
 * Resolves a handle to a text style and assigns it to the multileader.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class OptionalTextStyleSetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    OptionalTextStyleSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void resolve(Handle c) {
        TextStyle h = c.getObject(TextStyle.class);
        // A null lookup result keeps the existing text style unchanged.
        if (h != null) {
            owner.textStyle = h;
        }
    }
}
