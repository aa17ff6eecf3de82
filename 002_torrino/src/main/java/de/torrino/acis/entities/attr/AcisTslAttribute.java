package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Special attribute storing TSL (?) data.
 *
 */
public abstract class AcisTslAttribute extends AcisAttribute {
    /**
     * Abstract base for the tsl attribute tags. Subclasses extend this tag through combineClass
     * and override getTag.
     */
    public final static String TAG_NAME = combineClass("tsl", "attrib");

    /**
     * Creates a new {@link AcisTslAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    protected AcisTslAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }
}
