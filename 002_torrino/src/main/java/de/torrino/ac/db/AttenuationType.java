/*
 * Names the three attenuation limits of a point light, each with its own translation tag, and maps
 * stored ids to them by ordinal through a shared indexable view.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;

/**
 * Attenuation limit type for a point light.
 */
public enum AttenuationType implements SimpleI18nTagProvider {
    /**
     * Each tag is a literal string made of the prefix AttenuationType: and the constant's name, so
     * renaming a constant does not change its tag.
     */
    None {
        @NotNull
        @Override
        public String getI18nTag() {
            return "AttenuationType:None";
        }
    },
    InverseLinear {
        @NotNull
        @Override
        public String getI18nTag() {
            return "AttenuationType:InverseLinear";
        }
    },
    InverseSquare {
        @NotNull
        @Override
        public String getI18nTag() {
            return "AttenuationType:InverseSquare";
        }
    };

    /**
     * Public indexable view over values() that both fromInternal overloads read; for example, id 1
     * gives InverseLinear.
     */
    @NotNull
    public static final Indexable<AttenuationType> VALUES = Indexable.viewArray(values());

    @Nullable
    public static AttenuationType fromInternal(final int id) {
        return Enums.getEnumFromOrdinal(VALUES, id);
    }

    @NotNull
    public static AttenuationType fromInternal(final int id, @NotNull final AttenuationType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, id, defaultValue);
    }
}
