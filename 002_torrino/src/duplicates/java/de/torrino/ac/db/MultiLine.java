/*
 * Describes multi-line text settings: the owning drawing, a nominal height, and a line spacing
 * mode with its factor. LineSpacing converts between the mode and its stored short code.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.i18n.I18n;

/**
 * MultiLine definition.
 *
 */
public interface MultiLine {
	@NotNull
	Drawing getDrawing();

	double getNominalHeight();

	@NotNull
	LineSpacing getLineSpacing();

	/**
	 * Returns the line spacing factor.
	 *
	 * @return The line spacing factor.
	 */
	double getLineSpacingFactor();

	enum LineSpacing {
		/**
		 * Stored codes start at 1, not 0: AtLeast is 1 and Exact is 2.
		 */
		AtLeast(1, "valSPACING_LEAST"), Exact(2, "valSPACING_EXACT");

		private final short value;
		@NotNull private final String i18nTag;

		@NotNull
		public static final Indexable<LineSpacing> VALUES = Indexable.viewArray(LineSpacing.values()).frozen();

		LineSpacing(int internalType, @NotNull String i18nTag) {
			this.value = (short) internalType;
			this.i18nTag = i18nTag;
		}

		public short getInternalValue() {
			return value;
		}

		@NotNull
		public String getI18nTag() {
			return i18nTag;
		}

		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(i18nTag);
		}

		@Nullable
		public static LineSpacing fromInternal(int internalValue) {
			// Subtracts 1 to turn the stored code into an ordinal, so 2 maps to index 1, Exact,
			// and a code of 0 gives index -1.
			return Enums.getEnumFromOrdinal(VALUES, internalValue - 1);
		}

		@NotNull
		public static LineSpacing fromInternal(int internalValue, @NotNull LineSpacing onError) {
			return Enums.getEnumFromOrdinal(VALUES, internalValue - 1, onError);
		}
	}
}
