package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.util.List;

/**
 * The flags used for repairing a drawing (and their encapsulation in an Enum)
 */
@SuppressWarnings("unused")
public enum RepairFlags implements BitFlag, Repairer {
    /**
     * Bit position 0 of the mask; a new constant needs its own unused bit position.
     */
    NestedBlocks(0) {
        @Override
        @NotNull
        public RepairResult repair(@NotNull Drawing drawing, @NotNull AcReporter reporter, @NotNull Predicate1<String> fixIt) {
            return new RepairerForNestedBlocks().repair(drawing, reporter, fixIt);
        }
    };

    /**
     * Cached once, so the public constants below don't each copy the values array.
     */
    private static final RepairFlags[] VALUES = values();
    static final List<RepairFlags> ALL_FLAGS = Types.asList(VALUES);
    @NotNull
    public static final EnumBitMask<RepairFlags> NONE = EnumBitMask.NONE16.cast(RepairFlags.class);
    @NotNull
    public static final EnumBitMask<RepairFlags> ALL = EnumBitMask.combine(VALUES);

    @NotNull
    private final BitFlag flag;

    /**
     * The value is a bit position handed to SimpleBitFlag, not a mask value.
     */
    RepairFlags(final int value) {
        this.flag = SimpleBitFlag.get(value);
    }

    /**
     * Repairs a drawing. This will of course <strong>modify the drawing</strong>! Don't forget to retrieve the modified
     * drawing. If nothing needed to be changed, the result will <code>RepairResult.NULL</code>.
     *
     * @param drawing a drawing
     * @return a result object with the repairs done
     */
    @NotNull
    public RepairResult repair(@NotNull Drawing drawing) {
        return repair(drawing, new AcReporter.NullAcReporter());
    }

    /**
     * Repairs a drawing. This will of course <strong>modify the drawing</strong>! Don't forget to retrieve the modified
     * drawing. If nothing needed to be changed, the result will <code>RepairResult.NULL</code>.
     *
     * @param drawing  a drawing
     * @param reporter an {@link AcReporter} to inform the caller about various states and problems during the repair
     * @return a result object with the repairs done
     */
    @NotNull
    public RepairResult repair(@NotNull Drawing drawing, @NotNull AcReporter reporter) {
        // Repairs every issue found without asking, since ANSWER_YES accepts every question.
        return repair(drawing, reporter, ANSWER_YES);
    }

    @Override
    public boolean isSetIn(@NotNull BitMask other) {
        return flag.isSetIn(other);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask other) {
        return flag.setIn(other);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask other) {
        return flag.clearIn(other);
    }

    /**
     * Creates an enum bit mask from an integer.
     *
     * @param permissibleActions the actions to be covered by this mask
     * @return a new mask
     */
    @NotNull
    public static EnumBitMask<RepairFlags> fromInternal(int permissibleActions) {
        // Bits of the integer that belong to no constant are handled only as the 16-bit mask
        // allows.
        return EnumBitMask.get16(permissibleActions, RepairFlags.class);
    }
}
