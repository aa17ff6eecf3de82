package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * A standard ACIS attribute.
 */
public abstract class AcisStandardAttribute extends AcisAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("st", "attrib");


    /**
     * Returns the ACIS entity class tag name for this entity type.
     *
     * @param version The version for which the actual tag name is requested
     * @return The tag name
     */
    @Override
    @NotNull
    public String getTag(int version) {
        // Each subclass shown overrides this with its own combined tag, so this value only applies
        // to a subclass that does not.
        return TAG_NAME;
    }

}
