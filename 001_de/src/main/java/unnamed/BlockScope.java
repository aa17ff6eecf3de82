/*
 * Base style with a fixed colour. Colours go through a ColorCache, line widths scale from a base
 * width and marks come from a MarkPolicy. Properties and flags return their defaults, and each
 * layer's visibility is the flag's own. Constructors chain down to the five-argument one,
 * defaulting to black, a cache built from the colour, DEFAULT_POLICY and no base line width.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;
import de.torrino.ac.database.LineWeights;
import de.torrino.util.measure.Measure;

import java.awt.Color;

public class BlockScope implements NodeKey {
    /**
     * Each *_LEGACY constant is the same instance under an old name. The thawed variants report
     * every layer as on and thawed.
     */
    public static final NodeKey BLACK = new BlockScope(java.awt.Color.black);
    @Deprecated
    public static final NodeKey BLACK_LEGACY = BLACK;
    public static final NodeKey WHITE = new BlockScope(java.awt.Color.white);
    @Deprecated
    public static final NodeKey WHITE_LEGACY = WHITE;
    public static final NodeKey BLACK_THAWED = new ThawedBlackStyle(java.awt.Color.black);
    @Deprecated
    public static final NodeKey BLACK_THAWED_LEGACY = BLACK_THAWED;
    public static final NodeKey WHITE_THAWED = new ThawedWhiteStyle(java.awt.Color.white);
    @Deprecated
    public static final NodeKey WHITE_THAWED_LEGACY = WHITE_THAWED;

    private final Color color;
    private final ColorCache colorMapper;
    private final MarkPolicy marker;
    /**
     * NEGATIVE_INFINITY, set by the shorter constructors, means no base width, and lineWidthFor
     * then returns it unchanged.
     */
    private final double lineWidth;
    private final short lineStyle;

    public BlockScope() {
        this(Color.black);
    }

    public BlockScope(Color color) {
        this(color, ColorCache.fromColor(color));
    }

    public BlockScope(Color color, ColorCache cache) {
        this(color, cache, MarkPolicy.DEFAULT_POLICY);
    }

    public BlockScope(Color color, ColorCache cache, MarkPolicy marker) {
        this(color, cache, marker, Double.NEGATIVE_INFINITY, (short) 0);
    }

    public BlockScope(Color color, ColorCache cache, MarkPolicy marker, double lineWidth, short lineStyle) {
        this.color = color;
        this.colorMapper = cache;
        this.marker = marker;
        this.lineWidth = lineWidth;
        this.lineStyle = lineStyle;
    }

    @Override
    public Color colorFor(Colour color, LayerRecord layer) {
        return colorMapper.toColor(color);
    }

    @Override
    public Color getResource() {
        return color;
    }

    @Override
    public double lineWidthFor(short weight, Measure defaultUnit) {
        // The sentinel is checked first, so it never reaches getStrokeWidth.
        return lineWidth == Double.NEGATIVE_INFINITY ? Double.NEGATIVE_INFINITY :
                LineWeights.getStrokeWidth(weight, lineWidth, defaultUnit);
    }

    @Override
    public MarkPolicy getMarker() {
        return marker;
    }

    @Override
    public double getSkipTextHeight() {
        return 0;
    }

    @Override
    public Object getProperty(String key, Object defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean getFlag(String name, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public LayerVisibility resolve(Flag flag) {
        return flag.getVisibility();
    }

    @Override
    public LayerVisibilityResolver asResolver() {
        return this;
    }
}
