package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * An {@link AcObject} that allows specification of a custom color.
 */
public interface ColoredObject
{
    /**
     * The version to look for extended colors and transparencies.
     */
    AcVersion EXTENDED_COLOR_VERSION = AcColor.EXTENDED_COLOR_VERSION;

    // old color indices
    short getColorIndex();
    /**
     * Index, true color, name and AcColor are separate accessors for the color. Transparency is
     * kept apart from them.
     */
    void setColorIndex(short colorIndex);

    // direct true color value
    int getTrueColor(); // 62 (62, 420), 85 (420), 440
    void setTrueColor(int trueColor);

    // old color index or a color book name
    @Nullable
    String getColorName(); // 430
    void setColorName(@Nullable String name);

    @NotNull
    AcColor getAcColor();
    void setAcColor(@NotNull AcColor color);

    /**
     * Defines the transparency of a color, or -1 when there is no transparency defined.
     * @return the transparency, -1 if none is defined
     */
    int getTransparency(); // 70
    /**
     * Set the transparency of a color, or -1 when there is no transparency defined.
     */
    void setTransparency(int transparency);
}
