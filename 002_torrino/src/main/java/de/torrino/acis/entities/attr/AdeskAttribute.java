package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Special attribute storing data of the Autodesk ACIS file version,
 * e.g. colors, materials, etc.
 *
 */
public abstract class AdeskAttribute extends AcisAttribute {
    /**
     * Abstract base for the adesk attribute tags. Subclasses combine their names with this tag, so
     * changing it changes all their tags.
     */
    public final static String TAG_NAME = combineClass("adesk", "attrib");

    /**
     * Creates a new {@link AdeskAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    protected AdeskAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }
}
