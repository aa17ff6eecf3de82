/*
 * Copy callback that replaces a copied FlaggedReference's reference with the replacement handle
 * from the copy context.
 */
package de.torrino.ac.database;

class FlaggedReferenceSetter implements ObjectCopier {

    final FlaggedReference owner;

    FlaggedReferenceSetter(FlaggedReference owner) {
        this.owner = owner;
    }

    @Override
    public void copyTo(Handle old, Handle replacement) {
        owner.reference = replacement;
    }
}
