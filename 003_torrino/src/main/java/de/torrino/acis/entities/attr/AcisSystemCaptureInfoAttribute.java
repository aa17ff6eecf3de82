package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * A standard system &quot;cap_info&quot; attribute.
 */
public class AcisSystemCaptureInfoAttribute extends AcisSystemAttribute {
    public AcisSystemCaptureInfoAttribute(@NotNull AcisFile file) {
        super(file);
    }

    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("cap_info", AcisSystemAttribute.TAG_NAME);


    /**
     * Returns the ACIS entity class tag name for this entity type.
     *
     * @param version The version for which the actual tag name is requested
     * @return The tag name
     */
    @Override
    @NotNull
    public String getTag(int version) {
        // The version argument is ignored, since this type uses the same tag for every file
        // version.
        return TAG_NAME;
    }


    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        // Passing this selects the visitor overload for this exact class.
        visitor.visit(this);
    }

}
