package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.EnumUtils;

/**
 * Defines what to do if a copied symbol table item has duplicate name.
 */
public enum DuplicatePolicy {
/** No conflict, so no policy. */
    NotApplicable("valDUP_NOT_APPLICABLE"),
/** Use existing item, do not update properties. */
    KeepExisting("valDUP_KEEP_EXISTING"),
/** Use the copy. */
    UseClone("valDUP_USE_CLONE"),
/** Modify the name of the xref item. */
    MangleXRefName("valXREF_DO_NAME"),
/** Modify the name of the source item. */
    MangleName("valDUP_DO_NAME"),
/** Rename an already modified name back to its original. */
    Unmangle("valDUP_UNMANGLE_NAME");

    /**
     * Resource key for the label, looked up at call time so the text follows the current locale.
     */
    private final String labelKey;

    DuplicatePolicy(String labelKey) {
        this.labelKey = labelKey;
    }

    public String getLabel() {
        return I18n.getString(labelKey);
    }

    private static final DuplicatePolicy[] VALUES = values();

    /**
     * Get the type of a specific index.
     * @param index the index of the requested enum constant
     * @param fallback the fallback enum constant
     * @return the enum constant, <var>fallback</var> if the index is invalid.
     */
    public static DuplicatePolicy fromIndex(int index, DuplicatePolicy fallback) {
        // Index is the ordinal; any value outside 0..5 returns the fallback.
        return EnumUtils.getByOrdinalOr(VALUES, index, fallback);
    }
}
