package de.torrino.ac.database;

/**
 * Rebinds the delegate source to the remapped attribute definition.
 */
class DelegateSourceSetter implements HandleRemapListener {

    final DelegatingEntity owner;

    DelegateSourceSetter(DelegatingEntity owner) {
        this.owner = owner;
    }

    @Override
    public void remap(Handle old, Handle replacement) {
        owner.source = replacement.getObject(AttributeDefinition.class);
    }
}
