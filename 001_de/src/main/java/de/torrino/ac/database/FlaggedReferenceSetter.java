package de.torrino.ac.database;

/**
 * Stores the remapped handle as the new reference.
 */
class FlaggedReferenceSetter implements HandleRemapListener {

    final FlaggedReference owner;

    FlaggedReferenceSetter(FlaggedReference owner) {
        this.owner = owner;
    }

    @Override
    public void remap(Handle old, Handle replacement) {
        owner.reference = replacement;
    }
}
