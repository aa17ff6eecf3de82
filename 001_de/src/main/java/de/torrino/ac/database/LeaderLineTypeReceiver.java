/*
 * Receives a linetype table record and stores it as the multileader's leader line type, replacing
 * whatever was stored before.
 */
package de.torrino.ac.database;

class LeaderLineTypeReceiver implements ObjectReceiver<LinetypeTableRecord> {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    LeaderLineTypeReceiver(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void receive(LinetypeTableRecord y) {
        owner.leaderLineType = y;
    }
}
