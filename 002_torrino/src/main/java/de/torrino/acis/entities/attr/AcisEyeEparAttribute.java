/*
 * Eye attribute variant with the epar tag prefix, dispatched to attribute visitors under its own
 * type.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * <tt>epar</tt> ACIS attribute.
 */
public class AcisEyeEparAttribute extends AcisEyeAttribute {
    private static final String TAG = "epar";

    /**
     * Both constants put epar before the parent's new and old base tags.
     */
    public static final String TAG_NAME = combineClass(TAG, AcisEyeAttribute.TAG_NAME);
    public static final String OLD_TAG_NAME = combineClass(TAG, AcisEyeAttribute.OLD_TAG_NAME);

    /**
     * Creates an own instance.
     *
     * @param ownerFile the owner file
     */
    public AcisEyeEparAttribute(final @NotNull AcisFile ownerFile) {
        super(ownerFile);
    }

    @Override
    public @NotNull String getTag(final int acisVersion) {
        // Prefixes the base tag the parent picks, giving TAG_NAME at or above
        // THREEDEYE_REF_VERSION and OLD_TAG_NAME below it.
        return combineClass(TAG, super.getTag(acisVersion));
    }

    @Override
    public void accept(final @NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }
}
