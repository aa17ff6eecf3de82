package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Capture info.
 *
 *
 */
public class AcisSystemCaptureInfoAttribute extends AcisSystemAttribute {
    /**
     * Has no data of its own, so reading and writing use only the inherited fields.
     */
    public final static String TAG_NAME = combineClass("cap_info", AcisSystemAttribute.TAG_NAME);

    /**
     * Creates a new {@link AcisSystemCaptureInfoAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AcisSystemCaptureInfoAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }
}
