package unnamed;

import de.torrino.util.measure.Measure;
import java.awt.Color;

/**
 * Special drawing options which only draw fallback images and use no line widths.
 */
public class FallbackImageOptions extends ColorOverrideStyle {

    /**
     * Creates a new instance using a default color.
     * @param source the view
     * @param color the default color to use
     */
    public FallbackImageOptions(NodeKey source, Color color) {
        super(source, color);
    }

    /**
     * Every thickness maps to negative infinity, the same value the line weight listeners set when
     * line weights are off.
     */
    @Override
    public double lineWidthFor(short modelLineThickness, Measure unit) {
        return Double.NEGATIVE_INFINITY;
    }

    /**
     * Returns {@code true} for {@code "Draw.Image.OnlyFallback"}.
     * {@inheritDoc}
     */
    @Override
    public Object getProperty(String key, Object defaultValue) {
        // Answers true for this key whatever default the caller passes. Other keys go to the
        // superclass.
        if ("Draw.Image.OnlyFallback".equals(key)) {
            return true;
        }
        return super.getProperty(key, defaultValue);
    }

}
