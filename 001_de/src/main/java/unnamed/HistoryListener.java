package unnamed;

/**
 * Listeners to the changes of availabilities of undo and redo.
 */
public interface HistoryListener {

    /**
     * A redo availability change triggered.
     *
     * @param canRedo true if redo is possible
     */
    public void redoAvailabilityChanged(boolean canRedo);

    /**
     * Called when undo availability changes, with canUndo as the new state.
     */
    public void undoAvailabilityChanged(boolean canUndo);
}
