/*
 * Stores the second handle given to copyTo as the multileader's arrow head, ignoring the first.
 */
package de.torrino.ac.database;

class PairSetter implements ObjectCopier
{

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    PairSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void copyTo(Handle c1, Handle c2) {
        owner.arrowHead = c2;
    }
}
