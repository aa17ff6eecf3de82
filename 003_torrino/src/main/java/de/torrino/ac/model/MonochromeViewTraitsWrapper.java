package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Color;

/**
 * Allows a monochrome appearance of the drawing: the
 * {@link #getColor(AcColor, AcLayer) getColor} call returns one fixed color for everything,
 * and the background color may be overridden.
 *
 */
public class MonochromeViewTraitsWrapper extends BasicViewTraitsWrapper
{
    /** The effective monochrome color. */
    @NotNull
    protected final Color color;

    /** The redefined background color. */
    @NotNull
    private final Color backgroundColor;

    /**
     * Creates a MonochromeViewTraits wrapper around the original view traits.
     *
     * @param originalTraits                The ViewTraits to wrap.
     * @param weight                        The monochrome color.
     * @param backgroundColorOverride       If <code>null</code>, the background
     *                                      color of <code>originalTraits</code> is used.
     */
    public MonochromeViewTraitsWrapper(
        @NotNull final ViewTraits originalTraits,
        @NotNull final Color weight,
        @Nullable final Color backgroundColorOverride
    )
    {
        // The wrapped traits are handed to the superclass, which covers every call not overridden
        // here.
        super(originalTraits);
        // Despite its name, the weight parameter is the single color returned for all entities.
        this.color = weight;
        // The background is fixed at construction. Later changes in the wrapped traits' background
        // are not followed.
        backgroundColor = backgroundColorOverride == null ? originalTraits.getBackgroundColor() : backgroundColorOverride;
    }


    /**
     * Creates a MonochromeViewTraits wrapper around the original view traits, keeping their background color.
     *
     * @param traits        The ViewTraits to wrap.
     * @param weight        The monochrome color.
     * @see #MonochromeViewTraitsWrapper(ViewTraits, Color, Color)
     */
    public MonochromeViewTraitsWrapper(
        @NotNull final ViewTraits traits,
        @NotNull final Color weight
    )
    {
        // A null override keeps the wrapped traits' background color.
        this(traits, weight, null);
    }


    /**
     * Return a fixed color for all layers and all objects: {@link #color}.
     *
     * @param aColor        AciColor, ignored
     * @param aLayer        Base layer of Entity, ignored
     * @return The monochrome color, never null
     */
    @NotNull
    @Override
    public Color getColor(
        @NotNull final AcColor aColor,
        @NotNull final AcLayer aLayer
    )
    {
        // Both arguments are ignored, so every entity gets the same color whatever its AcColor or
        // layer.
        return color;
    }


    /**
     * Return user defined color, {@link #getColor(AcColor, AcLayer)} will return this color
     * for any {@link AcColor} and {@link AcLayer}.
     *
     * @return Predefined {@link #getColor(AcColor, AcLayer)} color.
     */
    @NotNull
    public Color getColor()
    {
        return color;
    }


    /**
     * Return user defined background color, may be different from the background
     * color of the wrapped {@link ViewTraits}.
     *
     * @return The background color for this rendering context, never <code>null</code>.
     */
    @Override
    @NotNull
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }


    /**
     * Overrides property access.
     * <p>
     * "Draw.Monochrome" returns the color as set in the constructor, all other keys
     * are delegated to the wrapped view traits.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The monochrome color or the wrapped traits' property value.
     * @see ViewTraits#PROPERTY_MONOCHROME
     */
    @Override
    @Nullable
    public Object getProperty(
            @NotNull final String key,
            @Nullable final Object defaultValue)
    {
        // PROPERTY_MONOCHROME is always answered from this wrapper. Both defaultValue and any
        // value held by the wrapped traits are ignored for this key.
        if (PROPERTY_MONOCHROME.equals(key))
        {
            return color;
        }
        // All other keys go straight to the wrapped traits with the caller's default.
        return getWrappedViewTraits().getProperty(key, defaultValue);
    }

}
