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
    private FillMode fillMode = FillMode.Default;
    private boolean lineWeightOn;
    private boolean showInvisible;

    /**
     * Returns the current tool settings.
     * @return the current tool
     */
    @Override
    public FillMode getFillMode() {
        return fillMode;
    }

    /**
     * Changes the current tool.
     * If the tool changes, {@link #setEditable(boolean)} is called with {@code true}.
     * @param newState the new tool
     */
    @Override
    public void setFillMode(FillMode newState) {
        if (fillMode != newState) {
            this.fillMode = newState;
            refresh(true);
        }
    }

    /**
     * Return the grid flag.
     * @return the grid flag
     */
    @Override
    public boolean isLineWeightOn() {
        return lineWeightOn;
    }

    /**
     * Configure the grid flag.
     * If the value changes, {@link #setEditable(boolean)} is called with {@code true}.
     *
     * @param forceGrid the new value
     * @see #isSnapEnabled()
     */
    @Override
    public void setLineWeightOn(boolean forceGrid) {
        if (forceGrid != lineWeightOn) {
            this.lineWeightOn = forceGrid;
            refresh(true);
        }
    }

    /** Query the warp mode. */
    @Override
    public boolean isShowInvisible() {
        // Reports the value stored by setSelectable.
        return showInvisible;
    }

    /**
     * Configure the warp mode.
     * If the value changes, {@link #setEditable(boolean)} is called with {@code true}.
     *
     * @param warpMode the new warp mode to apply
     * @see #isEditable()
     */
    @Override
    public void setShowInvisible(boolean warpMode) {
        if (warpMode != showInvisible) {
            this.showInvisible = warpMode;
            refresh(true);
        }
    }
}
