/*
 * Holds a fixed set of view rendering options, validated and clamped once in the last constructor
 * and only read afterwards through the ViewFactory getters. The shorter constructors fill in
 * defaults and delegate down a chain: color only, then a style id of 108, then hidden true, then
 * frozen false. BLACK and WHITE are shared default instances that differ only in color. Listener
 * registration does nothing, since no value can change after construction.
 */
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
     * Receives the styleId argument; both color-based constructors set it to 108.
     */
    private final int circleSegments;
    private final Color color;
    private final boolean visible;
    /**
     * One of 5, 6, 9 or 10, enforced in the constructor.
     */
    private final int coordinateSystem;
    private final ReduceMode reduceMode;
    private final int maxStaticReducedLines;
    private final int maxDynamicReducedObjects;
    private final boolean labelsVisible;
    private final double skipDrawSize;
    private final double skipTextHeight;
    private final boolean usingLinestyles;
    private final boolean usingLineWeight;
    /**
     * Zero or more, or negative infinity when a negative distance was given.
     */
    private final double modelLineWeightFactor;
    private final boolean usingPointShapes;
    private final boolean pickingEnabled;
    private final boolean invertWheel;
    /**
     * Milliseconds, never negative.
     */
    private final long maxAnimationTime;
    private final boolean use3DViews;
    private final boolean use3DViewports;
    private final boolean drawingProxyGraphics;
    private final boolean handlingInvisibility;

    /**
     * Constructs default draw style with provided color
     *
     * @param color drawing color
     */
    public DrawStyle(Color color) {
        // Defaults in order: coordinate system visible at position 5, reduce mode
        // DEFAULT_REDUCE_MODE, 20,000 static lines, 2,000 dynamic objects, labels on, skip draw
        // size 0, skip text height 2, line styles on, line weight off, weight factor 4, point
        // shapes, picking and wheel inversion off, 500 ms animation limit, then the interface's
        // two 3D defaults.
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
        // Fixes the style id at 108, which ends up as the circle segment count.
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
        // hidden defaults to true, so proxy graphics are drawn.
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
        // frozen defaults to false, so invisibility handling is off.
        this(styleId, color, visible,
            coordinatesSystemPosition, reduceMode,
            gridSpacing, minTicks, showTicks, lineWidth, dashLength,
            antialiased, dashed, distance, clip, outlined, shadow, timeoutMillis,
            highlighted, selectable, hidden, false);
    }

    /**
     * Arguments are stored by position, not by name: styleId becomes circleSegments, gridSpacing
     * and minTicks the reduced line and object limits, showTicks label visibility, lineWidth and
     * dashLength the skip sizes, antialiased line styles, dashed line weight, distance the weight
     * factor, clip point shapes, outlined picking, shadow wheel inversion, highlighted and
     * selectable the 3D flags, hidden proxy graphics and frozen invisibility handling.
     */
    public DrawStyle(int styleId, Color color,
                     boolean visible, int coordinatesSystemPosition,
                     ReduceMode reduceMode,
                     int gridSpacing, int minTicks, boolean showTicks,
                     double lineWidth, double dashLength,
                     boolean antialiased, boolean dashed, double distance,
                     boolean clip, boolean outlined, boolean shadow, long timeoutMillis,
                     boolean highlighted, boolean selectable, boolean hidden, boolean frozen) {
        this.circleSegments = styleId;
        // A null color falls back to black, so getBackgroundColor never returns null.
        this.color = color != null ? color : Color.black;
        this.visible = visible;
        // Only positions 5, 6, 9 and 10 are accepted; any other value throws before the object
        // exists.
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
        // Accepts each listed ReduceMode; any other constant throws, and a null mode throws
        // NullPointerException from the enum switch.
        switch (reduceMode) {
            case NO_REDUCE:
            case STATICALLY_REDUCED:
            case DYNAMICALLY_REDUCED:
                this.reduceMode = reduceMode;
                break;
            default:
                throw new IllegalArgumentException("Value " + reduceMode + " is not valid for argument reducedDrawMode");
        }
        // Negative limits are clamped to 0, e.g. -5 becomes 0.
        this.maxStaticReducedLines = gridSpacing >= 0 ? gridSpacing : 0;
        this.maxDynamicReducedObjects = minTicks >= 0 ? minTicks : 0;
        this.labelsVisible = showTicks;
        // Negative skip sizes become 0.
        this.skipDrawSize = lineWidth < 0 ? 0 : lineWidth;
        this.skipTextHeight = dashLength < 0d ? 0 : dashLength;
        this.usingLinestyles = antialiased;
        this.usingLineWeight = dashed;
        // A negative factor is stored as negative infinity rather than clamped to 0, unlike the
        // other numeric settings.
        this.modelLineWeightFactor = distance < 0 ? Double.NEGATIVE_INFINITY : distance;
        this.usingPointShapes = clip;
        this.pickingEnabled = outlined;
        this.invertWheel = shadow;
        // A negative animation time becomes 0.
        this.maxAnimationTime = timeoutMillis >= 0 ? timeoutMillis : 0;
        this.use3DViews = highlighted;
        this.use3DViewports = selectable;
        this.drawingProxyGraphics = hidden;
        this.handlingInvisibility = frozen;
    }

    @Override
    public int getCircleSegments() {
        return circleSegments;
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
        return maxStaticReducedLines;
    }

    @Override
    public int getMaxDynamicReducedObjects() {
        return maxDynamicReducedObjects;
    }

    @Override
    public double getSkipDrawSize() {
        return skipDrawSize;
    }

    @Override
    public double getSkipTextHeight() {
        return skipTextHeight;
    }

    @Override
    public boolean isUsingLinestyles() {
        return usingLinestyles;
    }

    @Override
    public boolean isPickingEnabled() {
        return pickingEnabled;
    }

    @Override
    public boolean isUsingLineWeight() {
        return usingLineWeight;
    }

    @Override
    public double getModelLineWeightFactor() {
        return modelLineWeightFactor;
    }

    @Override
    public boolean isUsingPointShapes() {
        return usingPointShapes;
    }

    @Override
    public boolean isInvertWheel() {
        return invertWheel;
    }

    @Override
    public long getMaxAnimationTime() {
        return maxAnimationTime;
    }

    @Override
    public boolean isUse3DViews() {
        return use3DViews;
    }

    @Override
    public boolean isUse3DViewports() {
        return use3DViewports;
    }

    @Override
    public boolean isDrawingProxyGraphics() {
        return drawingProxyGraphics;
    }

    @Override
    public boolean isHandlingInvisibility() {
        return handlingInvisibility;
    }

    /**
     * Empty because the style is immutable; no property ever changes, so listeners would never be
     * called.
     */
    @Override
    public void addListener(String propertyName, PropertyChangeListener listener, boolean weak) {
    }

    @Override
    public void removeListener(String propertyName, PropertyChangeListener listener, boolean weak) {
    }
}
