package unnamed;

/**
 * Each setter calls setEditable(true) only when its value actually changes, so setting the same
 * value again triggers nothing.
 */
public abstract class RenderSettings implements DrawingView {

    protected final MouseDispatcher helper = new MouseDispatcher(this);
    /**
     * Initial state: default tool, grid off, warp mode off.
     */
    private FillMode mode = FillMode.Default;
    private boolean enabled;
    private boolean cached;

    /**
     * Returns the current tool settings.
     * @return the current tool
     */
    @Override
    public FillMode getTool() {
        return mode;
    }

    /**
     * Changes the current tool.
     * If the tool changes, {@link #setEditable(boolean)} is called with {@code true}.
     * @param newState the new tool
     */
    @Override
    public void setTool(FillMode newState) {
        if (mode != newState) {
            this.mode = newState;
            refresh(true);
        }
    }

    /**
     * Return the grid flag.
     * @return the grid flag
     */
    @Override
    public boolean isSnapEnabled() {
        return enabled;
    }

    /**
     * Configure the grid flag.
     * If the value changes, {@link #setEditable(boolean)} is called with {@code true}.
     *
     * @param forceGrid the new value
     * @see #isSnapEnabled()
     */
    @Override
    public void setGridVisible(boolean forceGrid) {
        if (forceGrid != enabled) {
            this.enabled = forceGrid;
            refresh(true);
        }
    }

    /** Query the warp mode. */
    @Override
    public boolean isEditable() {
        // Reports the value stored by setSelectable.
        return cached;
    }

    /**
     * Configure the warp mode.
     * If the value changes, {@link #setEditable(boolean)} is called with {@code true}.
     *
     * @param warpMode the new warp mode to apply
     * @see #isEditable()
     */
    @Override
    public void setSelectable(boolean warpMode) {
        if (warpMode != cached) {
            this.cached = warpMode;
            refresh(true);
        }
    }
}
