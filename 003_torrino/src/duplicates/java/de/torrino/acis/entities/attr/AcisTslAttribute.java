package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Base class for ACIS TSL attributes.
 */
public abstract class AcisTslAttribute extends AcisAttribute {

    /**
     * The tag name of all ACIS TSL attributes.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = AcisAttribute.combineClass("tsl", "attrib");

    /**
     * This is the shared base tag; the concrete TSL attributes return their own combined tag.
     */
    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }
}
