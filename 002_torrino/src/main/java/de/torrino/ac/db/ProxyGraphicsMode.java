package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * The proxy graphics image and save mode of a drawing.
 */
public enum ProxyGraphicsMode {

    /**
     * {@code 0} -- Do not save the proxy graphics image.
     */
    Discard,

    /**
     * {@code 1} -- Save the proxy graphics image to the drawing.
     */
    Save;


    /**
     * Internal, performance-saving cache of all values.
     */
    private static final ProxyGraphicsMode[] VALUES = values();

    //------------------------------------------------------------
    // INTERNAL API

    /**
     * Returns the proxy graphics mode associated with the given internal (AutoCAD) value.
     *
     * @param mode the internal representation
     * @return the proxy graphics mode, or {@code null}
     */
    @Nullable
    public static ProxyGraphicsMode fromInternal(short mode) {
        // The short value is used as the ordinal: 0 is Discard and 1 is Save. Any other value
        // gives null.
        return Enums.getEnumFromOrdinal(VALUES, mode);
    }

    /**
     * Returns the proxy graphics mode associated with the given internal (AutoCAD) value.
     *
     * @param mode     the internal representation
     * @param fallback the value to return if {@code mode} is not found
     * @return the proxy graphics mode, never {@code null}
     */
    @NotNull
    public static ProxyGraphicsMode fromInternal(short mode, @NotNull ProxyGraphicsMode fallback) {
        // Values other than 0 or 1 return the fallback, so the result is never null.
        return Enums.getEnumFromOrdinal(VALUES, mode, fallback);
    }


}
