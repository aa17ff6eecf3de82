/*
 * Abstract base of the render attributes, with a fixed tag built from "rbase" and "attrib". Each
 * subclass returns its own tag, chained onto this one by combineClass.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * A render base ACIS attribute.
 *
 */
public abstract class AcisRenderBaseAttribute extends AcisAttribute {

    public static final String TAG_NAME = combineClass("rbase", "attrib");

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }
}
