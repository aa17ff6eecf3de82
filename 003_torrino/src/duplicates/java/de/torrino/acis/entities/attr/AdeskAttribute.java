package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Base class for ADESK attributes.
 */
public abstract class AdeskAttribute extends AcisAttribute {

    /**
     * The tag name of all ADESK attributes.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = AcisAttribute.combineClass("adesk", "attrib");

    /**
     * This is the shared base tag; the concrete ADESK attributes return their own combined tag.
     */
    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }
}
