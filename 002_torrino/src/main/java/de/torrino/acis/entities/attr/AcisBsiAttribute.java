package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * ACIS attribute base class for BSI attributes.
 */
public abstract class AcisBsiAttribute extends AcisAttribute {
    /**
     * The tag name for all BSI attributes.
     */
    public final static String TAG_NAME =
            combineClass("bsi", "attrib");

    /**
     * Creates own instance.
     *
     * @param ownerFile the owner ACIS file
     */
    protected AcisBsiAttribute(final @NotNull AcisFile ownerFile) {
        // Abstract base for BSI attributes; subclasses prefix their own name to TAG_NAME.
        super(ownerFile);
    }

    @Override
    public @NotNull String getTag(final int acisVersion) {
        // Same tag for all ACIS versions.
        return TAG_NAME;
    }
}
