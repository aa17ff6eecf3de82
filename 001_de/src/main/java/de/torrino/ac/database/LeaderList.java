package de.torrino.ac.database;

import java.util.Collections;
import java.util.List;

/**
 * A collection of leader objects to be plotted
 *
 */
public class LeaderList {
    private final List<LeaderData> items;

    /**
     * Keeps the given list itself, so later changes to it show through getItems.
     */
    LeaderList(List<LeaderData> items) {
        this.items = items;
    }

    public List<LeaderData> getItems() {
        // Read-only view; changes to the backing list remain visible.
        return Collections.unmodifiableList(items);
    }
}
