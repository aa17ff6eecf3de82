/*
 * Chooses between two tags by file version. Versions at or above THREEDEYE_REF_VERSION get
 * TAG_NAME and earlier ones get OLD_TAG_NAME; subclasses prefix either tag with their own part.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * {lwd-attrib}
 * {eye-attrib}
 */
public abstract class AcisEyeAttribute extends AcisAttribute {
    static public final String TAG_NAME = combineClass("eye", "attrib");
    static public final String OLD_TAG_NAME = combineClass("lwd", "attrib");

    @NotNull
    @Override
    public String getTag(int fileVersion) {
        return fileVersion >= THREEDEYE_REF_VERSION ? TAG_NAME : OLD_TAG_NAME;
    }

}
