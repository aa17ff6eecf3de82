package de.torrino.ac.database;

/**
 * Keeps the second handle of the pair as owner reference and ignores the first.
 */
class SecondaryOwnerSetter implements ObjectCopier {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    SecondaryOwnerSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void copyTo(Handle c1, Handle c2) {
        owner.blockContent = c2;
    }
}
