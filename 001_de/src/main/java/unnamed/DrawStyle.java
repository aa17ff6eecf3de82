package unnamed;

import java.awt.Color;
import java.beans.PropertyChangeListener;

/**
 * Immutable view settings
 */
public final class DrawStyle implements ViewFactory {
    /**
     * Settings with black color
     */
    public static final ViewFactory BLACK = new DrawStyle(Color.black);

    /**
     * Settings with white color
     */
    public static final ViewFactory WHITE = new DrawStyle(Color.white);

    /**
     * All fields are final and set once in the last constructor; the getters only return them.
     */
    private final int styleId;
    private final Color color;
    private final boolean visible;
    private final int coordinateSystem;
    private final ReduceMode reduceMode;
    private final int gridSpacing;
    private final int minorTicks;
    private final boolean labelsVisible;
    private final double lineWidth;
    private final double dashLength;
    private final boolean antialiased;
    private final boolean dashed;
    private final double maxDistance;
    private final boolean clipped;
    private final boolean outlined;
    private final boolean shadowed;
    private final long timeoutMillis;
    private final boolean highlighted;
    private final boolean selectable;
    private final boolean hidden;
    private final boolean frozen;

    /**
     * Constructs default draw style with provided color
     *
     * @param color drawing color
     */
    public DrawStyle(Color color) {
        // Defaults in order: visible, coordinate system 5, default reduce mode, grid 20000, minor
        // ticks 2000, labels shown, line width 0, dash 2, antialiased, not dashed, distance 4, no
        // clip, outline or shadow, timeout 500 ms.
        this(
            color, true,
            5, DEFAULT_REDUCE_MODE, 20_000, 2000,
            true, 0, 2, true, false,
            4, false, false, false, 500,
            DEFAULT_CREATE_3D_VIEWS, DEFAULT_CREATE_3D_VPORTS
        );
    }

    /**
     * Constructs style based on color and settings
     *
     * @param color    drawing color
     * @param reduceMode reduce mode
     */
    public DrawStyle(Color color,
                     boolean visible, int coordinatesSystemPosition, ReduceMode reduceMode,
                     int gridSpacing, int minTicks, boolean showTicks,
                     double lineWidth, double dashLength,
                     boolean antialiased, boolean dashed, double distance,
                     boolean clip, boolean outlined, boolean shadow, long timeoutMillis,
                     boolean highlighted, boolean selectable) {
        // Style id 108 is used when none is given.
        this(108, color, visible,
            coordinatesSystemPosition, reduceMode,
            gridSpacing, minTicks, showTicks, lineWidth, dashLength,
            antialiased, dashed, distance, clip, outlined, shadow, timeoutMillis,
            highlighted, selectable);
    }

    public DrawStyle(int styleId, Color color,
                     boolean visible, int coordinatesSystemPosition,
                     ReduceMode reduceMode,
                     int gridSpacing, int minTicks, boolean showTicks,
                     double lineWidth, double dashLength,
                     boolean antialiased, boolean dashed, double distance,
                     boolean clip, boolean outlined, boolean shadow, long timeoutMillis,
                     boolean highlighted, boolean selectable) {
        // Styles built through this constructor start hidden.
        this(styleId, color, visible,
            coordinatesSystemPosition, reduceMode,
            gridSpacing, minTicks, showTicks, lineWidth, dashLength,
            antialiased, dashed, distance, clip, outlined, shadow, timeoutMillis,
            highlighted, selectable, true);
    }

    public DrawStyle(int styleId, Color color,
                     boolean visible, int coordinatesSystemPosition,
                     ReduceMode reduceMode,
                     int gridSpacing, int minTicks, boolean showTicks,
                     double lineWidth, double dashLength,
                     boolean antialiased, boolean dashed, double distance,
                     boolean clip, boolean outlined, boolean shadow, long timeoutMillis,
                     boolean highlighted, boolean selectable, boolean hidden) {
        // Styles built through this constructor start unfrozen.
        this(styleId, color, visible,
            coordinatesSystemPosition, reduceMode,
            gridSpacing, minTicks, showTicks, lineWidth, dashLength,
            antialiased, dashed, distance, clip, outlined, shadow, timeoutMillis,
            highlighted, selectable, hidden, false);
    }

    public DrawStyle(int styleId, Color color,
                     boolean visible, int coordinatesSystemPosition,
                     ReduceMode reduceMode,
                     int gridSpacing, int minTicks, boolean showTicks,
                     double lineWidth, double dashLength,
                     boolean antialiased, boolean dashed, double distance,
                     boolean clip, boolean outlined, boolean shadow, long timeoutMillis,
                     boolean highlighted, boolean selectable, boolean hidden, boolean frozen) {
        this.styleId = styleId;
        // A null color falls back to black, so getColor never returns null.
        this.color = color != null ? color : Color.black;
        this.visible = visible;
        // Only 5, 6, 9 and 10 are accepted; any other value throws IllegalArgumentException.
        switch (coordinatesSystemPosition) {
            case 5:
            case 6:
            case 9:
            case 10:
                this.coordinateSystem = coordinatesSystemPosition;
                break;
            default:
                throw new IllegalArgumentException("Value " + coordinatesSystemPosition + " is not valid for argument coordinatesSystemPosition");
        }
        // A null mode throws NullPointerException from the enum switch. Any constant not listed
        // below throws IllegalArgumentException.
        switch (reduceMode) {
            case NO_REDUCE:
            case STATICALLY_REDUCED:
            case DYNAMICALLY_REDUCED:
                this.reduceMode = reduceMode;
                break;
            default:
                throw new IllegalArgumentException("Value " + reduceMode + " is not valid for argument reducedDrawMode");
        }
        // Negative grid spacing, ticks, widths, dash lengths and timeouts are clamped to 0 rather
        // than rejected.
        this.gridSpacing = gridSpacing >= 0 ? gridSpacing : 0;
        this.minorTicks = minTicks >= 0 ? minTicks : 0;
        this.labelsVisible = showTicks;
        this.lineWidth = lineWidth < 0 ? 0 : lineWidth;
        this.dashLength = dashLength < 0d ? 0 : dashLength;
        this.antialiased = antialiased;
        this.dashed = dashed;
        // A negative distance becomes negative infinity, not 0, so it stays below every real
        // distance.
        this.maxDistance = distance < 0 ? Double.NEGATIVE_INFINITY : distance;
        this.clipped = clip;
        this.outlined = outlined;
        this.shadowed = shadow;
        this.timeoutMillis = timeoutMillis >= 0 ? timeoutMillis : 0;
        this.highlighted = highlighted;
        this.selectable = selectable;
        this.hidden = hidden;
        this.frozen = frozen;
    }

    @Override
    public int getCircleSegments() {
        return styleId;
    }

    @Override
    public Color getBackgroundColor() {
        return color;
    }

    @Override
    public boolean isCoordinatesSystemVisible() {
        return visible;
    }

    @Override
    public int getCsPosition() {
        return coordinateSystem;
    }

    @Override
    public ReduceMode getReduceMode() {
        return reduceMode;
    }

    @Override
    public int getMaxStaticReducedLines() {
        return gridSpacing;
    }

    @Override
    public int getMaxDynamicReducedObjects() {
        return minorTicks;
    }

    @Override
    public double getSkipDrawSize() {
        return lineWidth;
    }

    @Override
    public double getSkipTextHeight() {
        return dashLength;
    }

    @Override
    public boolean isUsingLinestyles() {
        return antialiased;
    }

    @Override
    public boolean isPickingEnabled() {
        return outlined;
    }

    @Override
    public boolean isUsingLineWeight() {
        return dashed;
    }

    @Override
    public double getModelLineWeightFactor() {
        return maxDistance;
    }

    @Override
    public boolean isUsingPointShapes() {
        return clipped;
    }

    @Override
    public boolean isInvertWheel() {
        return shadowed;
    }

    @Override
    public long getMaxAnimationTime() {
        return timeoutMillis;
    }

    @Override
    public boolean isUse3DViews() {
        return highlighted;
    }

    @Override
    public boolean isUse3DViewports() {
        return selectable;
    }

    @Override
    public boolean isDrawingProxyGraphics() {
        return hidden;
    }

    @Override
    public boolean isHandlingInvisibility() {
        return frozen;
    }

    /**
     * The style never changes, so listeners are neither stored nor notified.
     */
    @Override
    public void addListener(String propertyName, PropertyChangeListener listener, boolean weak) {
    }

    @Override
    public void removeListener(String propertyName, PropertyChangeListener listener, boolean weak) {
    }
}
