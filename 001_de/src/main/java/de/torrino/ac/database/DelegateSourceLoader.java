/*
 * Resolution callback that, once a read handle resolves, stores the AttributeDefinition behind it
 * as the owning DelegatingEntity's source.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class DelegateSourceLoader implements ObjectResolver {

    final DelegatingEntity owner;

    DelegateSourceLoader(DelegatingEntity owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle c) {
        owner.source = c.getObject(AttributeDefinition.class);
    }
}
