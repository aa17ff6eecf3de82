/*
 * Stores the second handle given to copyTo as the multileader's block content; the first handle is
 * ignored.
 */
package de.torrino.ac.database;

class LeaderBlockContentCopier implements ObjectCopier {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    LeaderBlockContentCopier(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void copyTo(Handle c1, Handle c2) {
        owner.blockContent = c2;
    }
}
