/*
 * Adapts view traits for drawing a selection in one given color: every line weight is reported as
 * negative infinity, and the property "Draw.Image.OnlyFallback" always answers true.
 */
package de.torrino.ac.view;

import de.torrino.ac.model.MonochromeViewTraitsWrapper;
import de.torrino.ac.model.ViewTraits;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.PhysicalLength;

import java.awt.Color;

public class SelectionViewTraitsWrapper extends MonochromeViewTraitsWrapper {

    public SelectionViewTraitsWrapper(@NotNull ViewTraits viewTraits, @NotNull Color drawingColor) {
        super(viewTraits, drawingColor);
    }

    @Override
    public double getLineWeight(short colorIndex, @Nullable PhysicalLength underlyingLineWeight) {
        // Ignores both the color index and the underlying weight, so every line gets the same
        // value.
        return Double.NEGATIVE_INFINITY;
    }

    @Override
    @Nullable
    public Object getProperty(@NotNull String key, @Nullable Object defaultValue) {
        // For this key the default value is ignored; all other keys go to the superclass.
        if ("Draw.Image.OnlyFallback".equals(key)) {
            return true;
        }
        return super.getProperty(key, defaultValue);
    }

}
