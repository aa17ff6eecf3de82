/*
 * Resolves a handle as an attribute definition and stores the result, even null, as the delegating
 * entity's source.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ProxySetter implements ObjectResolver {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader  owner;
    /**
     * Entity that receives the resolved attribute definition.
     */
    final DelegatingEntity target;

    // -!-!-!- Constructors -!-!-!-

    ProxySetter(final MultiLeader target1, final DelegatingEntity target2) {
        this.owner = target1;
        this.target = target2;
    }

    @Override
    public void resolve(Handle c) {
        target.source = c.getObject(AttributeDefinition.class);
    }
}
