package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * A &quot;Pro-ENGINEER&quot; ACIS attribute.
 */
public class AcisSgStiRelAttribute extends AcisSgAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("sti_rel_attr", AcisSgAttribute.TAG_NAME);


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
