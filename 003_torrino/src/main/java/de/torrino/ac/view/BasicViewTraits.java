/*
 * Holds view settings: a free-form property map read back through typed getters that fall back to
 * a supplied default, plus skip thresholds and line-weight settings. The line-weight mapping
 * factor starts at negative infinity, which the line-weight methods treat as unset.
 */
package de.torrino.ac.view;

import de.torrino.ac.db.LayerVisibilityInitiate;
import de.torrino.ac.db.LineWeight;
import de.torrino.ac.model.MutableViewTraits;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.PhysicalLength;

import java.util.HashMap;

/**
 * A basic implementation of a {@link ViewTraits} object.
 * Offers storage of generic properties, and initializes some of the settings with
 * default values.
 */
public abstract class BasicViewTraits implements MutableViewTraits {
    /**
     * A key mapped to null reads the same as an absent key, because every getter falls back to its
     * default on null.
     */
    protected final HashMap<String, Object> properties = new HashMap<String, Object>();
    private double skipDrawSize = 0.0d;
    private double skipTextHeight = 0.0d;
    private double lineWeightMappingFactor = Double.NEGATIVE_INFINITY;
    private short defaultLineWeightEnum = 0;

    @Override
    public void setProperty(@NotNull String name, @Nullable Object value) {
        properties.put(name, value);
    }

    @Nullable
    @Override
    public Object clearProperty(@NotNull String name) {
        return properties.remove(name);
    }

    @Nullable
    protected Object getProperty(@NotNull String name) {
        return properties.get(name);
    }

    @Override
    public Object getProperty(@NotNull String name, @Nullable Object defaultValue) {
        final Object property = getProperty(name);
        if (property != null) {
            return property;
        }
        return defaultValue;
    }

    @Override
    public boolean getBooleanProperty(@NotNull String name, boolean defaultValue) {
        // The stored value must be a Boolean; any other type makes the cast throw
        // ClassCastException instead of yielding the default.
        final Boolean property = (Boolean) getProperty(name);
        if (property != null) {
            return property;
        }
        return defaultValue;
    }

    @Override
    public int getIntProperty(@NotNull String name, int defaultValue) {
        final Number property = (Number) getProperty(name);
        if (property != null) {
            // Fractions are truncated toward zero, so a stored 2.9 gives 2.
            return property.intValue();
        }
        return defaultValue;
    }

    @Override
    public double getDoubleProperty(@NotNull String name, double defaultValue) {
        final Number property = (Number) getProperty(name);
        if (property != null) {
            return property.doubleValue();
        }
        return defaultValue;
    }

    public double getSkipDrawSize() {
        return skipDrawSize;
    }

    public void setSkipDrawSize(double skipDrawSize) {
        this.skipDrawSize = skipDrawSize;
    }

    @Override
    public double getSkipTextHeight() {
        return skipTextHeight;
    }

    public void setSkipTextHeight(double skipTextHeight) {
        this.skipTextHeight = skipTextHeight;
    }

    @Override
    public double getLineWeight(short lineWeightEnum, @Nullable PhysicalLength scalingUnit) {
        // While the factor is unset, the result is negative infinity itself, which callers can
        // detect instead of receiving a computed width.
        return lineWeightMappingFactor != Double.NEGATIVE_INFINITY ?
                LineWeight.getStrokeWidth(lineWeightEnum, lineWeightMappingFactor, scalingUnit) : Double.NEGATIVE_INFINITY;
    }

    public double getLineWeightMappingFactor() {
        return lineWeightMappingFactor;
    }

    public void setLineWeightMappingFactor(double lineWeightMappingFactor) {
        this.lineWeightMappingFactor = lineWeightMappingFactor;
    }

    public void setDefaultLineWeightEnum(short defaultLineWeightEnum) {
        this.defaultLineWeightEnum = defaultLineWeightEnum;
    }

    @Override
    public short getDefaultLineWeightEnum() {
        // Any negative factor, including the unset value, forces 0 regardless of what
        // setDefaultLineWeightEnum stored.
        return lineWeightMappingFactor < 0 ? 0 : defaultLineWeightEnum;
    }

    @NotNull
    public LayerVisibilityInitiate getOriginalLayerVisibilityInitiate() {
        // This object itself serves as the original layer visibility initiate, through the
        // interfaces it implements.
        return this;
    }
}
