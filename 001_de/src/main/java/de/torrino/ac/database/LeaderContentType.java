package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * A flag for the content that may be related to a leader.
 *
 * <ul>
 *     <li>{@link LeaderContentType#None} – None</li>
 *     <li>{@link LeaderContentType#Block} – Block Reference</li>
 *     <li>{@link LeaderContentType#MText} – MTEXT</li>
 *     <li>{@link LeaderContentType#Tolerance} – TOLERANCE</li>
 * </ul>
 * <p/>
 *
 */
public enum LeaderContentType {
    /**
     * Constant order defines the stored code (None 0, Block 1, MText 2, Tolerance 3); reordering
     * changes decoding.
     */
    None(false, false),
    /**
     * Only Block uses a block, which BlockContent.create checks before looking for one.
     */
    Block(false, true),
    MText(true, false),
    Tolerance(true, false);

    // ==================================================================================================================
    // members
    private final boolean usesText;
    private final boolean usesBlock;

    LeaderContentType(boolean usesText, boolean usesBlock) {
        this.usesText = usesText;
        this.usesBlock = usesBlock;
    }

    // ==================================================================================================================
    // accessing
    public boolean getUsesText() {
        return usesText;
    }

    public boolean getUsesBlock() {
        return usesBlock;
    }

    // ==================================================================================================================
    // statics
    private static final LeaderContentType[] VALUES = values();

    /**
     * Maps a code to the constant by ordinal, falling back to dflt for an unknown code.
     */
    public static LeaderContentType fromCode(int code, LeaderContentType dflt) {
        return EnumUtils.getByOrdinalOr(VALUES, code, dflt);
    }
}
