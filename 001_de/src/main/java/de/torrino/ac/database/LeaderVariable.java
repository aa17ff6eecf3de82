/*
 * Names the leader variables, each tied to a fixed bit position from 0 to 30 in declaration order.
 * Each constant gets its own BitSetOperations object from CodecRegistry.of for its bit. The
 * interface methods delegate to that object, so a constant can be used directly in bit tests.
 * FLAGS and flagsOf provide flag sets typed to this enum.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * A helper enum for the available leader variables and flags.
 */
public enum LeaderVariable implements BitSetOperations {
    LeaderType(0),
    LeaderColor(1),
    LeaderLineType(2),
    LeaderLineWeight(3),
    Landing(4),
    LandingGap(5),
    DogLeg(6),
    DogLegLength(7),
    ArrowHeadSymbol(8),
    ArrowHeadSize(9),
    ContentType(10),
    TextStyle(11),
    TextLeftAttachment(12),
    TextAngleType(13),
    TextAdjustment(14),
    TextColor(15),
    TextHeight(16),
    TextFrame(17),
    DefaultText(18),
    ContentBlock(19),
    ContentBlockColor(20),
    ContentBlockScale(21),
    ContentBlockRotation(22),
    ContentBlockAttachment(23),
    Scale(24),
    TextRightAttachment(25),
    TextJustification(26),
    TextAttachmentDirection(27),
    TextTopAttachment(28),
    TextBottomAttachment(29),
    ExtendLeaderToText(30);

    /**
     * This object is fixed per constant in the constructor; the three overrides forward to it
     * unchanged.
     */
    private final BitSetOperations operations;


    LeaderVariable(int bit) {
        // The bit is stated explicitly, not taken from the ordinal, so adding or moving a constant
        // needs its own unused bit.
        operations = CodecRegistry.of(bit);
    }

    @Override
    public boolean isSubsetOf(BitField other) {
        return operations.isSubsetOf(other);
    }

    @Override
    public BitField and(BitField other) {
        return operations.and(other);
    }

    @Override
    public BitField or(BitField other) {
        return operations.or(other);
    }

    // ==================================================================================================================
    // statics

    public final static EnumFlags<LeaderVariable> FLAGS = EnumFlags.EMPTY_32.cast(LeaderVariable.class);
    /**
     * Boxes the raw int and builds a typed flag set for this enum from it.
     */
    public static EnumFlags<LeaderVariable> flagsOf(int flags) {
        return EnumFlags.fromInt(Integer.valueOf(flags), LeaderVariable.class);
    }


}
