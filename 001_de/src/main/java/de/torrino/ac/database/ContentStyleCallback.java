package de.torrino.ac.database;

/**
 * Receives the copied content style and stores it on the owning style.
 */
class ContentStyleCallback implements ObjectReceiver<LinetypeTableRecord> {
    final MLeaderStyle owner;

    ContentStyleCallback(MLeaderStyle value) {
        owner = value;
    }

    @Override
    public void receive(LinetypeTableRecord entityTransform) {
        owner.leaderLineType = entityTransform;
    }
}
