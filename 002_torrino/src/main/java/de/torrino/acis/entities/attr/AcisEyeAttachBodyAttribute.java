/*
 * Eye attribute variant with the f_body tag prefix, dispatched to attribute visitors under its own
 * type.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * <tt>f_body</tt> ACIS attribute.
 */
public class AcisEyeAttachBodyAttribute extends AcisEyeAttribute {
    private static final String TAG = "f_body";

    /**
     * Both constants put f_body before the parent's new and old base tags.
     */
    public static final String TAG_NAME = combineClass(TAG, AcisEyeAttribute.TAG_NAME);
    public static final String OLD_TAG_NAME = combineClass(TAG, AcisEyeAttribute.OLD_TAG_NAME);

    /**
     * Creates an own instance.
     *
     * @param ownerFile the owner file
     */
    public AcisEyeAttachBodyAttribute(final @NotNull AcisFile ownerFile) {
        super(ownerFile);
    }

    @Override
    public @NotNull String getTag(final int acisVersion) {
        // Prefixes the base tag the parent picks: the TAG_NAME string at or above
        // THREEDEYE_REF_VERSION, the OLD_TAG_NAME string below it.
        return combineClass(TAG, super.getTag(acisVersion));
    }

    @Override
    public void accept(final @NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }
}
