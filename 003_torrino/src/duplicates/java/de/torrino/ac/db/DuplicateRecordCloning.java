/*
 * Names the ways a duplicate record can be handled when a drawing is cloned. Each constant carries
 * an i18n key that getLocalizedDescription resolves through I18n, and the two fromInternal
 * overloads map stored integers back to constants through the Enums helper.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.util.Enums;

/**
 * enum that defines the behavior to be used when cloning a drawing.
 */
public enum DuplicateRecordCloning {

    NotApplicable("valDUP_NOT_APPLICABLE"),
    KeepExisting("valDUP_KEEP_EXISTING"),
    UseClone("valDUP_USE_CLONE"),
    MangleXRefName("valXREF_DO_NAME"),
    MangleName("valDUP_DO_NAME"),
    Unmangle("valDUP_UNMANGLE_NAME");

    /**
     * Set once by the constructor; getI18nTag hands it out raw, while getLocalizedDescription
     * passes it to I18n.getString.
     */
    @NotNull
    private final String i18nTag;

    DuplicateRecordCloning(@NotNull String i18nTag) {
        this.i18nTag = i18nTag;
    }

    @NotNull
    public String getI18nTag() {
        return this.i18nTag;
    }

    @NotNull
    public String getLocalizedDescription() {
        return I18n.getString(this.i18nTag);
    }

    private static final DuplicateRecordCloning[] VALUES = DuplicateRecordCloning.values();

    @Nullable
    public static DuplicateRecordCloning fromInternal(int i) {
        return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @NotNull
    public static DuplicateRecordCloning fromInternal(int i, @NotNull DuplicateRecordCloning defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }
}
