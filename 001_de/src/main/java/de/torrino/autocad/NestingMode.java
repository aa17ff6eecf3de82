package de.torrino.autocad;

import java.util.List;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.Collections2;
import unnamed.EnumFlags;
import unnamed.Predicate;

/**
 * Enumerates nesting modes that also act as bit flags. Each constant forwards its bit operations
 * to a codec chosen from its bit offset, and its check to a NestingChecker. NestedBlocks, at
 * offset 0, is the only constant and uses a NestingChecking instance.
 */
public enum NestingMode implements BitSetOperations {
    NestedBlocks(0, new NestingChecking())
    ;

    /**
     * Cached because each values() call returns a new array.
     */
    private static final NestingMode[] VALUES = values();

    static final List<NestingMode> VALUE_LIST = Collections2.asList(VALUES);

    public static final EnumFlags<NestingMode> classSet = EnumFlags.EMPTY_16.cast(NestingMode.class);

    public static final EnumFlags<NestingMode> valueSet = EnumFlags.ofElements(VALUES);

    private final BitSetOperations flagsStrategy;

    private final NestingChecker nestingStrategy;

    NestingMode(int offset, NestingChecker nestingStrategy) {
        // The offset selects which bit this constant handles in isSubsetOf, and, or.
        this.flagsStrategy = CodecRegistry.of(offset);
        this.nestingStrategy = nestingStrategy;
    }

    /**
     * Runs this mode's checker on the document and returns its error and fixed counts.
     */
    public AuditResult open(Document document, Messages scope, Predicate<String> classNames) {
        return nestingStrategy.check(document, scope, classNames);
    }

    @Override
    public boolean isSubsetOf(BitField bits) {
        return flagsStrategy.isSubsetOf(bits);
    }

    @Override
    public BitField and(BitField bits) {
        return flagsStrategy.and(bits);
    }

    @Override
    public BitField or(BitField bits) {
        return flagsStrategy.or(bits);
    }
}
