package unnamed;

import de.torrino.ac.database.DrawMode;
import de.torrino.ac.database.Hatch;

/**
 * Getter names differ from field names: isClipped reads visible, isHidden locked, isAntialiased
 * selected, getLineWidth depth, isEditable clipped, isFilled shaded, isStroked hidden.
 */
public class RenderOptions implements Options {

    public static final boolean CREATE_3D_VIEWS;
    public static final boolean CREATE_3D_VPORTS;
    static {
        CREATE_3D_VIEWS = Settings.getBoolean("create.3d.views", true);
        CREATE_3D_VPORTS = Settings.getBoolean("create.3d.vports", true);
    }


    private int viewType;

    private boolean visible;
    private boolean locked;
    private boolean selected;

    private double originX;
    private double originY;
    private EnumFlags<DrawMode> filter;
    private int depth;
    private boolean clipped;
    private boolean shaded;
    private boolean hidden;

    public RenderOptions() {
        // Defaults: all three flags false, zero offsets, MAX_HATCH_LINES depth, REGEN_FLAGS
        // filter.
        this(false, false, false);
    }

    public RenderOptions(boolean visible, boolean locked, boolean selected) {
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
        // Fixes the view type at 108; getPrecision returns it.
        this(108, visible, locked, selected, originX, originY, depth, filter, b, f);
    }

    public RenderOptions(
        int viewType, boolean visible, boolean locked, boolean selected, double originX,
        double originY, int depth, EnumFlags<DrawMode> filter,
        boolean b, boolean f) {
        // The last flag defaults to true, so isStroked is true unless it is given.
        this(viewType, visible, locked, selected, originX, originY, depth, filter, b, f, true);
    }

    public RenderOptions(
            int viewType, boolean visible, boolean locked, boolean selected, double originX,
            double originY, int depth, EnumFlags<DrawMode> filter,
            boolean b, boolean f, boolean stroked) {
        this.viewType = viewType;
        this.selected = selected;
        this.locked = locked;
        this.originX = originX;
        this.originY = originY;
        this.filter = filter;
        this.visible = visible;
        this.depth = depth;
        // b, f and stroked are read back through isEditable, isFilled and isStroked.
        this.clipped = b;
        this.shaded = f;
        this.hidden = stroked;
    }

    @Override
    public int getPrecision() {
        return viewType;
    }

    @Override
    public boolean isClipped() {
        return visible;
    }

    @Override
    public boolean isHidden() {
        return locked;
    }

    @Override
    public boolean isAntialiased() {
        return selected;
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
    public int getLineWidth() {
        return depth;
    }

    @Override
    public EnumFlags<DrawMode> getFlags() {
        return filter;
    }

    @Override
    public boolean isEditable() {
        return clipped;
    }

    @Override
    public boolean isFilled() {
        return shaded;
    }

    @Override
    public boolean isStroked() {
        return hidden;
    }

    /**
     * Each field must be read through the same getter that exposes it, or values swap on copy.
     */
    public void copyFrom(Options that) {
        viewType = that.getPrecision();
        visible = that.isClipped();
        locked = that.isHidden();
        selected = that.isAntialiased();
        originX = that.getOffsetX();
        originY = that.getOffsetY();
        // The flags object is shared by reference, not copied.
        filter = that.getFlags();
        depth = that.getLineWidth();
        clipped = that.isEditable();
        shaded = that.isFilled();
        hidden  = that.isStroked();
    }
}
