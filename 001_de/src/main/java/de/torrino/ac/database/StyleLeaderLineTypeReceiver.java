/*
 * Receives a resolved linetype record and stores it as the multileader style's leader line type.
 */
package de.torrino.ac.database;

class StyleLeaderLineTypeReceiver implements ObjectReceiver<LinetypeTableRecord> {
    final MLeaderStyle owner;

    StyleLeaderLineTypeReceiver(MLeaderStyle value) {
        owner = value;
    }

    @Override
    public void receive(LinetypeTableRecord entityTransform) {
        owner.leaderLineType = entityTransform;
    }
}
