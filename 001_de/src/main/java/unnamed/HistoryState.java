package unnamed;

/**
 * The interface of an history object that stores a series of binary states.
 */
public interface HistoryState {

    /**
     * Add a {@link HistoryListener} to this object.
     *
     * @param l {@link HistoryListener} to add
     */
    public void addListener(HistoryListener l);

    /**
     * True when a state after the current one can be restored.
     */
    public boolean canRedo();

    /**
     * True when the history holds a current state to step back from.
     */
    public boolean canUndo();
}
