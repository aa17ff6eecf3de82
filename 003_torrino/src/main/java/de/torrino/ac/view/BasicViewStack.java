package de.torrino.ac.view;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

/**
 * The basic implementation of view stack.
 */
public class BasicViewStack<T> implements BackForthMover {
    private final List<T> stack = new LinkedList<T>();
    /**
     * Index of the current entry, or -1 while the stack is empty.
     */
    private int current = -1;
    private final List<BorderListener> listeners = new LinkedList<BorderListener>();

    /**
     * Adds a new entry to the stack. If the current position is not the last,
     * all subsequent entries are removed. If the current entry is equal to the
     * given one, this action effectively does nothing.
     *
     * @param t data object to add to the stack
     */
    public synchronized void add(@NotNull T t) {
        // Re-adding the current entry changes nothing, not even the forward history.
        if (current >= 0 &&
            current < stack.size() &&
            stack.get(current).equals(t)) {
            // do nothing
            return;
        }
        boolean truncated = false;
        // Entries after the current position are dropped, as in a browser history.
        if (current < stack.size() - 1) {
            truncated = true;
            for (int i = stack.size() - 1; i > current; i--) {
                stack.remove(i);
            }
        }
        boolean wasFirst = current == 0;
        if (stack.isEmpty() || !t.equals(stack.get(current))) {
            stack.add(t);
            current++;
        }
        // After truncation nothing lies ahead, so forward becomes impossible.
        if (truncated) informListenersForward(false);
        // Moving from the first entry to the second enables going back. Adding to an empty stack
        // moves current from -1 to 0 and sends no event.
        if (wasFirst && current > 0) {
            informListenersBackward(true);
        }
    }

    /**
     * Moves one entry forward.
     *
     * @return forwarded value or <code>null</code> if there are no more values after the
     *         current position.
     */
    @Nullable
    public synchronized T forward() {
        if (current < stack.size() - 1) {
            boolean wasFirst = current == 0;
            T value = stack.get(++current);
            if (wasFirst) {
                informListenersBackward(true);
            }
            if (current == stack.size() - 1) {
                informListenersForward(false);
            }
            return value;
        }
        return null;
    }

    /**
     * Moves one entry backward.
     *
     * @return rewinded value or <code>null</code> if there are no more values before the
     *         current position.
     */
    @Nullable
    public synchronized T backward() {
        if (current > 0) {
            boolean wasLast = current == stack.size() - 1;
            T value = stack.get(--current);
            if (wasLast) {
                informListenersForward(true);
            }
            if (current == 0) {
                informListenersBackward(false);
            }
            return value;
        }
        return null;
    }

    public synchronized void addBorderListener(BorderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeBorderListener(BorderListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public synchronized void clear() {
        boolean hadCurrent = current >= 0;
        // With an empty stack both sides are -1, so this is false. With 3 entries and current 2 it
        // is also false.
        boolean hadForward = current < stack.size() - 1;
        stack.clear();
        current = -1;
        // May repeat a false state listeners already had, for example when current was 0.
        if (hadCurrent) informListenersBackward(false);
        if (hadForward) informListenersForward(false);
    }

    protected synchronized void informListenersForward(boolean b) {
        for (BorderListener listener : listeners) {
            listener.forwardChanged(b);
        }
    }

    protected synchronized void informListenersBackward(boolean b) {
        for (BorderListener listener : listeners) {
            listener.backwardChanged(b);
        }
    }

    public synchronized boolean canGoForward() {
        return current < stack.size() - 1;
    }

    public synchronized boolean canGoBackward() {
        return current > 0;
    }

    public synchronized int getDepth() {
        return stack.size();
    }

    public synchronized int getCurrentPosition() {
        return current;
    }

    @Nullable
    public synchronized T peep() {
        // Null when the stack is empty.
        return current >= 0 ? stack.get(current) : null;
    }
}
