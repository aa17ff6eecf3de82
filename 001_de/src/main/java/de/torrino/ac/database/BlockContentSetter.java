/*
 * Copy callback that stores the copy's target handle as the multileader style's block content.
 */
package de.torrino.ac.database;

class BlockContentSetter implements ObjectCopier {
    final MLeaderStyle owner;

    BlockContentSetter(MLeaderStyle value) {
        owner = value;
    }

    @Override
    public void copyTo(Handle src, Handle tgt) {
        owner.blockContent = tgt;
    }
}
