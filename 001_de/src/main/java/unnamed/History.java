package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * History of states supporting undo and redo.
 */
public class History<T> implements HistoryState {

    private final List<T> items = new LinkedList<T>();
    /**
     * -1 means the history is empty. Otherwise this is the position of the current state in items.
     */
    private int index = -1;
    private final List<HistoryListener> listeners = new LinkedList<HistoryListener>();

    /**
     * Make a state and enter it into the history.
     *
     * @param state the state to enter
     */
    public synchronized void record(T state) {

        {
            // Recording the current state again changes nothing and sends no notification.
            if (index >= 0 && index < items.size() && items.get(index).equals(state)) {
                return;
            }
        }

        // Recording after an undo drops all later states, e.g. [A,B,C] at index 0 plus record(D)
        // gives [A,D] at index 1.
        boolean hasForward = false;
        if (index < items.size() - 1) {
            hasForward = true;
            //throw away future
            for (int i = items.size() - 1; i > index; i--) {
                items.remove(i);
            }
        }

        // Undo availability is reported only on the move from the first entry to a later one.
        final boolean nowUndo = index == 0;

        //record step
        if (items.isEmpty() || !state.equals(items.get(index))) {
            items.add(state);
            index++;
        }

        if (hasForward) {
            notifyRedoAvailability(false);
        }

        if (nowUndo && index > 0) {
            notifyUndoAvailability(true);
        }
    }

    /**
     * Redo a state.
     *
     * @return the next state in the history, or null if no such state is available.
     */
    public synchronized T redo() {
        if (index < items.size() - 1) {
            // Leaving index 0 makes undo available again.
            final boolean nowUndo = index == 0;
            index++;
            final T res = items.get(index);

            if (nowUndo) {
                notifyUndoAvailability(true);
            }
            if (index == items.size() - 1) {
                notifyRedoAvailability(false);
            }
            return res;
        }
        return null;
    }

    /**
     * Un-does a state.
     *
     * @return the state before the current one, or null if no such state is available.
     */
    public synchronized T undo() {
        if (index > 0) {
            // Leaving the last entry makes redo available.
            final boolean nowRedo = index == items.size() - 1;
            index--;
            final T res = items.get(index);
            if (nowRedo) {
                notifyRedoAvailability(true);
            }
            if (index == 0) {
                notifyUndoAvailability(false);
            }
            return res;
        }
        return null;
    }

    /**
     * Adds a {@link HistoryListener} to get notified of changes in the history availabilities.
     *
     * @param listener listener to trigger on changes
     */
    @Override
    public synchronized void addListener(HistoryListener listener) {
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Clears all recorded history.
     */
    public synchronized void clearHistory() {
        // Both flags are computed before clearing, because afterwards the old index and size are
        // gone.
        final boolean undoMod = index >= 0;
        final boolean redoMod = index < items.size() - 1;
        this.items.clear();
        this.index = -1;
        if (undoMod) {
            notifyUndoAvailability(false);
        }
        if (redoMod) {
            notifyRedoAvailability(false);
        }
    }

    protected synchronized void notifyRedoAvailability(boolean newState) {
        for (HistoryListener listener : listeners) {
            listener.redoAvailabilityChanged(newState);
        }
    }

    protected synchronized void notifyUndoAvailability(boolean newState) {
        for (HistoryListener listener : listeners) {
            listener.undoAvailabilityChanged(newState);
        }
    }

    @Override
    public synchronized boolean canRedo() {
        return index < items.size() - 1;
    }

    @Override
    public synchronized boolean canUndo() {
        return index > 0;
    }

    public synchronized T current() {
        return index >= 0 ? items.get(index) : null;
    }
}
