/*
 * Forwards every ViewTraits query to one wrapped instance so that subclasses override only what
 * they change. The typed property getters read through this object's own getProperty, so a
 * subclass that overrides getProperty also changes what they return.
 */
package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.Layer;
import de.torrino.ac.db.LayerVisibilityInitiate;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.PhysicalLength;

import java.awt.Color;

/**
 * A ViewTraits class with only one wrapped ViewTraits object.
 */
public abstract class BasicViewTraitsWrapper implements ViewTraits
{
    protected final @NotNull ViewTraits wrappedViewTraits;

    /**
     * CTOR
     *
     * @param wrapped the wrapped ViewTraits
     */
    protected BasicViewTraitsWrapper(final @NotNull ViewTraits wrapped)
    {
        this.wrappedViewTraits = wrapped;
    }

    public @NotNull ViewTraits getWrappedViewTraits()
    {
        return wrappedViewTraits;
    }

    public @NotNull Color getColor(final @NotNull AcColor color, final @NotNull AcLayer layer)
    {
        return wrappedViewTraits.getColor(color, layer);
    }

    public @NotNull Color getBackgroundColor()
    {
        return wrappedViewTraits.getBackgroundColor();
    }

    public @NotNull DrawAbleSelector getSelector()
    {
        return wrappedViewTraits.getSelector();
    }

    public double getLineWeight(final short lineWeight, final @Nullable PhysicalLength lengthMeasurement)
    {
        return wrappedViewTraits.getLineWeight(lineWeight, lengthMeasurement);
    }

    public short getDefaultLineWeightEnum()
    {
        return wrappedViewTraits.getDefaultLineWeightEnum();
    }

    public double getSkipDrawSize()
    {
        return wrappedViewTraits.getSkipDrawSize();
    }

    public double getSkipTextHeight()
    {
        return wrappedViewTraits.getSkipTextHeight();
    }

    public @Nullable Object getProperty(final @NotNull String name, final @Nullable Object defaultValue)
    {
        return wrappedViewTraits.getProperty(name, defaultValue);
    }

    public boolean getBooleanProperty(final @NotNull String name, final boolean defaultValue)
    {
        // A stored value that is not a Boolean makes the cast throw ClassCastException; a missing
        // value comes back as null, because null is passed as the default, and yields
        // defaultValue.
        Boolean value = (Boolean) getProperty(name, null);
        return value != null ? value : defaultValue;
    }

    public int getIntProperty(final @NotNull String name, final int defaultValue)
    {
        // Any Number is accepted and narrowed: a stored Double 2.7 gives 2, and a stored Long
        // beyond int range keeps only its low 32 bits, as intValue does.
        Number value = (Number) getProperty(name, null);
        return value != null ? value.intValue() : defaultValue;
    }

    public double getDoubleProperty(final @NotNull String name, final double defaultValue)
    {
        Number value = (Number) getProperty(name, null);
        // Same lookup as getIntProperty, without narrowing.
        return value != null ? value.doubleValue() : defaultValue;
    }

    public @NotNull Layer.Visibility getLayerVisibility(final @NotNull Layer layer)
    {
        return wrappedViewTraits.getLayerVisibility(layer);
    }

    /**
     * Obtain the original layer visibility initiate.
     *
     * @return the wrapped view traits
     */
    public @NotNull LayerVisibilityInitiate getOriginalLayerVisibilityInitiate()
    {
        // ViewTraits is a LayerVisibilityInitiate, so the wrapped object itself is returned, and
        // any getLayerVisibility override in a subclass plays no part in it.
        return wrappedViewTraits;
    }
}
