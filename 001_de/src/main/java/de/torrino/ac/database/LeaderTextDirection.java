package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * A flag for the direction of a leader's text.
 *
 * <ul>
 <li>{@link LeaderTextDirection#LikeLeader} = same angle as the leader</li>
 <li>{@link LeaderTextDirection#Horizontal} = horizontal</li>
 <li>{@link LeaderTextDirection#LikeLeaderUpright} = same angle as the leader, kept upright</li>
 * </ul>
 * <p/>
 *
 */
public enum LeaderTextDirection {
    /**
     * Ordinals are the codes: LikeLeader 0, Horizontal 1, LikeLeaderUpright 2; order must stay
     * fixed.
     */
    LikeLeader,
    Horizontal,
    LikeLeaderUpright;

    // ==================================================================================================================
    // statics
    private static final LeaderTextDirection[] VALUES = values();

    /**
     * Returns dflt for any code outside 0 to 2.
     */
    public static LeaderTextDirection fromCode(int code, LeaderTextDirection dflt) {
        return EnumUtils.getByOrdinalOr(VALUES, code, dflt);
    }
}
