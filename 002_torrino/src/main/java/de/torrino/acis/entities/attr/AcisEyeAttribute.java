package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * ACIS attribute base class for "eye" attributes.
 */
public abstract class AcisEyeAttribute extends AcisAttribute {
    /**
     * The tag name for the newer "eye" attributes.
     */
    public final static String TAG_NAME =
            combineClass("eye", "attrib");

    /**
     * The tag name for the older "eye" attributes.
     */
    public final static String OLD_TAG_NAME =
            combineClass("lwd", "attrib");


    /**
     * Creates an own instance.
     *
     * @param ownerFile the owner file
     */
    protected AcisEyeAttribute(final @NotNull AcisFile ownerFile) {
        super(ownerFile);
    }

    @Override
    public @NotNull String getTag(final int acisVersion) {
        // Versions at or above THREEDEYE_REF_VERSION get the eye tag; older ones get the lwd tag.
        // Subclasses use this as their suffix.
        return acisVersion >= THREEDEYE_REF_VERSION ? TAG_NAME : OLD_TAG_NAME;
    }
}
