/*
 * Copy callback that points a copied DelegatingEntity's source at the AttributeDefinition behind
 * the replacement handle.
 */
package de.torrino.ac.database;

class DelegateSourceSetter implements ObjectCopier {

    final DelegatingEntity owner;

    DelegateSourceSetter(DelegatingEntity owner) {
        this.owner = owner;
    }

    @Override
    public void copyTo(Handle old, Handle replacement) {
        owner.source = replacement.getObject(AttributeDefinition.class);
    }
}
