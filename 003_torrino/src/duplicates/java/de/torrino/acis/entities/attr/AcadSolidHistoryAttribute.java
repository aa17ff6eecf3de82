/*
 * Abstract base whose getTag returns one fixed tag for every file version; the per-sub-entity
 * subclass prefixes this TAG_NAME with its own part.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * ACAD_SOLID_HISTORY_ATTRIB
 */
public abstract class AcadSolidHistoryAttribute extends AcisAttribute {
    public static final String TAG_NAME = combineClass("acadSolidHistory", "attrib");

    @Override
    @NotNull
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

}
