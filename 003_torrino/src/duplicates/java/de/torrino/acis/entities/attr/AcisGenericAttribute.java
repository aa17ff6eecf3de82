/*
 * Abstract base for attributes whose tag, combined from "gen" and "attrib", stays the same for
 * every file version.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * gen-attrib
 */
public abstract class AcisGenericAttribute extends AcisAttribute {
    static public final String TAG_NAME = combineClass("gen", "attrib");

    @NotNull
    @Override
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

}
