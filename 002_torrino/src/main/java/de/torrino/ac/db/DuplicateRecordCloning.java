/*
 * Maps the integer DUPLICATERECORDCLONING codes 0 to 5 onto enum constants by ordinal. Each
 * constant carries an i18n tag, which is used to look up a localized description.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.i18n.I18n;

/**
 * All acceptable values of {@code DUPLICATERECORDCLONING}.
 */
public enum DuplicateRecordCloning {
    /** 0: Not applicable */
    NotApplicable("valDUP_NOT_APPLICABLE"),
    /** 1: Keep existing */
    KeepExisting("valDUP_KEEP_EXISTING"),
    /** 2: Use clone */
    UseClone("valDUP_USE_CLONE"),
    /** 3: Mangle xref name of clone */
    MangleXRefName("valXREF_DO_NAME"),
    /** 4: Mangle name of clone */
    MangleName("valDUP_DO_NAME"),
    /** 5: Un-mangle name of clone */
    Unmangle("valDUP_UNMANGLE_NAME"),
    /**
     * Declaration order is the code mapping, since fromInternal works by ordinal. Reordering or
     * inserting constants changes which code maps to which constant.
     */
    ;

    @NotNull
    private final String i18nTag;

    DuplicateRecordCloning(@NotNull String i18nTag) {
        this.i18nTag = i18nTag;
    }

    @NotNull
    public String getI18nTag() {
        return i18nTag;
    }

    @NotNull
    public String getLocalizedDescription() {
        // The description is looked up from the tag through I18n on every call instead of being
        // stored in the constant.
        return I18n.getString(i18nTag);
    }

    /**
     * Cached once, because values() builds a new array on each call.
     */
    private static final DuplicateRecordCloning[] VALUES = values();

    @Nullable
    public static DuplicateRecordCloning fromInternal(int internal) {
        return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    /**
     * Unlike the one-argument form, which is marked nullable, this form takes a fallback constant
     * and is marked not-null.
     */
    @NotNull
    public static DuplicateRecordCloning fromInternal(int internal, @NotNull DuplicateRecordCloning dflt) {
        return Enums.getEnumFromOrdinal(VALUES, internal, dflt);
    }
}
