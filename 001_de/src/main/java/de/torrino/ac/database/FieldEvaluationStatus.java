package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * The result of the last evaluation of a field (FIELD group 95).
 */
public enum FieldEvaluationStatus implements BitSetOperations {
	NotEvaluated(0),
	Success(1),
	NoEvaluatorFound(2),
	SyntaxError(3),
	InvalidCode(4),
	InvalidContext(5),
	OtherError(6);


	/** A field that was not evaluated yet. */
	public static final EnumFlags<FieldEvaluationStatus> defaultSet = EnumFlags.ofElementsInterned32(NotEvaluated);

	private final BitSetOperations delegate;

	/**
	 * The delegate is created once per constant from its number. The default set holds
	 * NotEvaluated, so it is not empty, and changing that constant's number changes the default.
	 */
	FieldEvaluationStatus(int bit) {
		delegate = CodecRegistry.of(bit);
	}

	@Override
	public boolean isSubsetOf(BitField superset) {
		return delegate.isSubsetOf(superset);
	}

	@Override
	public BitField and(BitField b) {
		return delegate.and(b);
	}

	@Override
	public BitField or(BitField b) {
		return delegate.or(b);
	}

	/**
	 * The flags set in the given group value.
	 */
	public static EnumFlags<FieldEvaluationStatus> fromCode(int flags) {
		return EnumFlags.fromInt(flags, FieldEvaluationStatus.class);
	}
}
