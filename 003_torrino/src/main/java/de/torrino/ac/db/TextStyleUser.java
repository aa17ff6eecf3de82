package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * An interface for all objects that can have a {@link AcTextStyle}.
 */
public interface TextStyleUser extends HandledObject {

    /**
     * Gets the text style for <i>this</i> object.
     */
    @NotNull
    AcTextStyle getTextStyle();

    /**
     * Sets the text style for the current object in whatever way is appropriate.
     * @param style     the new style.
     */
    void setTextStyle(@NotNull AcTextStyle style);
}
