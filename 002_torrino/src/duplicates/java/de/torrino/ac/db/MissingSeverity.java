/*
 * Severity levels, each with a localization tag, decoded from stored numbers by their ordinal
 * position.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.i18n.I18n;

public enum MissingSeverity {
	Unknown("MissingSeverity.Unknown"),

	Venial("MissingSeverity.Venial"),

	Substantial("MissingSeverity.Substantial"),

	Fatal("MissingSeverity.Fatal"),

	;

	@NotNull
	private final String i18nTag;

	MissingSeverity(@NotNull String i18nTag) {
		this.i18nTag = i18nTag;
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
	public static MissingSeverity fromInternal(int severityNo) {
		// The number is a position in VALUES, not the tag, and this nullable form leaves the
		// handling of unmatched numbers to the caller.
		return Enums.getEnumFromOrdinal(VALUES, severityNo);
	}

	@NotNull
	public static MissingSeverity fromInternal(int severityNo, @NotNull MissingSeverity onError) {
		return Enums.getEnumFromOrdinal(VALUES, severityNo, onError);
	}

	/**
	 * Set in a static block after the constants exist, and its order fixes the numbering, so 0 is
	 * Unknown and 3 is Fatal.
	 */
	private static final MissingSeverity[] VALUES;
	static {
		VALUES = MissingSeverity.values();
	}
}
