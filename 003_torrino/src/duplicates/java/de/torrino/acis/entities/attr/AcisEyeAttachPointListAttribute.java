/*
 * An eye attribute identified by the "ptlist" part. Its tag follows the parent's version-dependent
 * choice, and accept calls the visitor overload chosen for this class.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * {lwd-attrib-eye-ptlist}
 */
public class AcisEyeAttachPointListAttribute extends AcisEyeAttribute {
    private static final String TAG = "ptlist";

    static public final String TAG_NAME = combineClass(TAG, AcisEyeAttribute.TAG_NAME);
    static public final String OLD_TAG_NAME = combineClass(TAG, AcisEyeAttribute.OLD_TAG_NAME);

    @NotNull
    @Override
    public String getTag(int fileVersion) {
        // Uses the same parts as TAG_NAME for versions at or above THREEDEYE_REF_VERSION, and as
        // OLD_TAG_NAME below it.
        return combineClass(TAG, super.getTag(fileVersion));
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }
}
