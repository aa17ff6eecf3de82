package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Enum class for marked states
 *
 */
public final class MarkStateEnum
{

    // C L A S S   F I E L D S

    /**
     * The name.
     */
    private final String name;

    /**
     * The mark color.
     */
    private final AcColor markColor;


    /**
     * Create the enum instance.
     *
     * @param name       The name.
     * @param markColor  The mark color, may be null.
     */
    MarkStateEnum(
        @NotNull final String name,
        @Nullable final AcColor markColor
    )
    {
        // The constructor is package-private, so only code in this package can create mark states.
        this.name     = name;
        this.markColor = markColor;
    }


    /**
     * Return the name.
     *
     * @return The name.
     */
    @Override
    public String toString()
    {
        return name;
    }


    /**
     * May return null when the state was created without a mark color.
     */
    public AcColor getMarkColor()
    {
        return markColor;
    }

}
