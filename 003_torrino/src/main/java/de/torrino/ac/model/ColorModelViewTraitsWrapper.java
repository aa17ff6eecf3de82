/*
 * Replaces the wrapped traits' color lookup with a given color model or with one fixed color, and
 * may replace the background color.
 */
package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Utility;

import java.awt.Color;

/**
 * A view traits wrapper that has a specific color model.
 */
public class ColorModelViewTraitsWrapper extends BasicViewTraitsWrapper
{
    private final @NotNull AcColorModel override;
    private final @Nullable Color fixColor;
    private final @NotNull Color backgroundColor;

    public ColorModelViewTraitsWrapper(final @NotNull ViewTraits wrappedViewTraits,
                                       final @NotNull AcColorModel override,
                                       final @Nullable Color fixColor,
                                       final @Nullable Color backgroundColor,
                                       final double minimumBrightnessDiff)
    {
        super(wrappedViewTraits);
        this.override = override;
        // Resolved before the brightness test below, so that test compares against the background
        // actually used.
        this.backgroundColor = backgroundColor != null ? backgroundColor : wrappedViewTraits.getBackgroundColor();

        final Color drawMono = (Color) wrappedViewTraits.getProperty("Draw.Monochrome", null);
        if (drawMono != null)
        {
            double brightnessBg = Utility.getPhysiologicalBrightness(this.backgroundColor);
            double brightnessMono = Utility.getPhysiologicalBrightness(drawMono);
            // The wrapped monochrome color is kept only if it stands out enough from the
            // background; for example, a difference of 0.3 with minimumBrightnessDiff 0.5 falls
            // back to the passed fixColor, which may be null.
            if (Math.abs(brightnessBg - brightnessMono) >= minimumBrightnessDiff)
            {
                this.fixColor = drawMono;
            }
            else
            {
                this.fixColor = fixColor;
            }
        }
        else
        {
            // Without a monochrome property in the wrapped traits, the passed fixColor is ignored
            // and colors come from the color model.
            this.fixColor = null;
        }
    }

    public @NotNull Color getColor(final @NotNull AcColor color, final @NotNull AcLayer layer)
    {
        return fixColor != null ? fixColor : override.getColor(color);
    }

    public @NotNull Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public @Nullable Object getProperty(final @NotNull String name, final @Nullable Object defaultValue)
    {
        if ("Draw.Monochrome".equals(name))
        {
            // Returns the chosen fixed color, null included, instead of defaultValue, so callers
            // see this wrapper's choice rather than the wrapped one.
            return fixColor;
        }
        else
        {
            return super.getProperty(name, defaultValue);
        }
    }

}
