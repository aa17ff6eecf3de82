/*
 * Mutable drawing options read through the Options interface: precision; line style, line weight
 * and point shape switches; an origin offset; a hatch line limit; a draw-mode filter; 3D view and
 * viewport switches; and proxy graphics. Constructors chain down to the eleven-argument one,
 * filling defaults on the way. copyFrom overwrites every field from another Options.
 */
package unnamed;

import de.torrino.ac.database.DrawMode;
import de.torrino.ac.database.Hatch;

public class RenderOptions implements Options {

    /**
     * Read once when the class loads, defaulting to true. They seed use3DViews and use3DViewports
     * when callers give no values.
     */
    public static final boolean CREATE_3D_VIEWS;
    public static final boolean CREATE_3D_VPORTS;
    static {
        CREATE_3D_VIEWS = Settings.getBoolean("create.3d.views", true);
        CREATE_3D_VPORTS = Settings.getBoolean("create.3d.vports", true);
    }


    /**
     * Exposed as getPrecision and filled from the constructor's viewType argument.
     */
    private int circleSegments;

    private boolean usingLinestyles;
    private boolean usingLineWeight;
    private boolean usingPointShapes;

    private double originX;
    private double originY;
    private EnumFlags<DrawMode> filter;
    private int maxHatchLines;
    private boolean use3DViews;
    private boolean use3DViewports;
    private boolean drawingProxyGraphics;

    public RenderOptions() {
        // All three switches are off.
        this(false, false, false);
    }

    public RenderOptions(boolean visible, boolean locked, boolean selected) {
        // Origin at zero, Hatch.MAX_HATCH_LINES as the hatch limit and REGEN_FLAGS as the filter.
        this(visible, locked, selected, 0D, 0D, Hatch.MAX_HATCH_LINES, REGEN_FLAGS);
    }

    public RenderOptions(boolean visible, boolean locked, boolean selected,
                         double originX, double originY, int depth, EnumFlags<DrawMode> filter) {
        this(visible, locked, selected, originX, originY, depth, filter, CREATE_3D_VIEWS, CREATE_3D_VPORTS);
    }

    public RenderOptions(
        boolean visible, boolean locked, boolean selected, double originX,
        double originY, int depth, EnumFlags<DrawMode> filter,
        boolean b, boolean f) {
        // Fixes the precision at 108.
        this(108, visible, locked, selected, originX, originY, depth, filter, b, f);
    }

    public RenderOptions(
        int viewType, boolean visible, boolean locked, boolean selected, double originX,
        double originY, int depth, EnumFlags<DrawMode> filter,
        boolean b, boolean f) {
        // Proxy graphics drawing defaults to on.
        this(viewType, visible, locked, selected, originX, originY, depth, filter, b, f, true);
    }

    /**
     * The parameter names differ from the fields they fill. visible sets usingLinestyles, locked
     * sets usingLineWeight, selected sets usingPointShapes and depth sets maxHatchLines. b sets
     * use3DViews, f sets use3DViewports and stroked sets drawingProxyGraphics.
     */
    public RenderOptions(
            int viewType, boolean visible, boolean locked, boolean selected, double originX,
            double originY, int depth, EnumFlags<DrawMode> filter,
            boolean b, boolean f, boolean stroked) {
        this.circleSegments = viewType;
        this.usingPointShapes = selected;
        this.usingLineWeight = locked;
        this.originX = originX;
        this.originY = originY;
        this.filter = filter;
        this.usingLinestyles = visible;
        this.maxHatchLines = depth;
        this.use3DViews = b;
        this.use3DViewports = f;
        this.drawingProxyGraphics = stroked;
    }

    @Override
    public int getPrecision() {
        return circleSegments;
    }

    @Override
    public boolean isUsingLinestyles() {
        return usingLinestyles;
    }

    @Override
    public boolean isUsingLineWeight() {
        return usingLineWeight;
    }

    @Override
    public boolean isUsingPointShapes() {
        return usingPointShapes;
    }

    @Override
    public double getOffsetX() {
        return originX;
    }

    @Override
    public double getOffsetY() {
        return originY;
    }

    @Override
    public int getMaxHatchLines() {
        return maxHatchLines;
    }

    @Override
    public EnumFlags<DrawMode> getFlags() {
        return filter;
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

    /**
     * The filter is taken by reference, so afterwards both objects hold the same EnumFlags
     * instance.
     */
    public void copyFrom(Options that) {
        circleSegments = that.getPrecision();
        usingLinestyles = that.isUsingLinestyles();
        usingLineWeight = that.isUsingLineWeight();
        usingPointShapes = that.isUsingPointShapes();
        originX = that.getOffsetX();
        originY = that.getOffsetY();
        filter = that.getFlags();
        maxHatchLines = that.getMaxHatchLines();
        use3DViews = that.isUse3DViews();
        use3DViewports = that.isUse3DViewports();
        drawingProxyGraphics  = that.isDrawingProxyGraphics();
    }
}
