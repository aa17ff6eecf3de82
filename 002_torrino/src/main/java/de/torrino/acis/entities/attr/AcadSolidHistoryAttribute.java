package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * ACIS attribute base class for <tt>acadSolidHistory</tt> attributes.
 */
public abstract class AcadSolidHistoryAttribute extends AcisAttribute {
    /**
     * The attribute's type tag.
     */
    public final static String TAG_NAME =
            combineClass("acadSolidHistory", "attrib");

    /**
     * Creates own instance.
     *
     * @param ownerFile the owner ACIS file
     */
    protected AcadSolidHistoryAttribute(final @NotNull AcisFile ownerFile) {
        // Abstract base only; subclasses combine their own tag with TAG_NAME.
        super(ownerFile);
    }

    @Override
    public @NotNull String getTag(final int acisVersion) {
        // The tag is the same for every ACIS version, unlike the eye attributes.
        return TAG_NAME;
    }
}
