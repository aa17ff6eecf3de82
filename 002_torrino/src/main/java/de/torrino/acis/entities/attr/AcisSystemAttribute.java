package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Base class for ACIS System Attributes.
 *
 */
public abstract class AcisSystemAttribute extends AcisAttribute {
    /**
     * Abstract base for the system attribute tags. Subclasses combine their own name with this tag
     * and override getTag.
     */
    public final static String TAG_NAME = combineClass("sys", "attrib");

    /**
     * Creates a new {@link AcisSystemAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    protected AcisSystemAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }
}
