/*
 * Accumulates cached modeler data: an options point that starts at the origin, an integer mode,
 * wires and silhouettes kept in insertion order with duplicates allowed, and a SatLoader handler.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;

import unnamed.Point2;
import unnamed.SatLoader;

public class ModelerCachedData {
    private Point2 options = Point2.ORIGIN;
    private int mode;
    private List<Wire> entries = new LinkedList<Wire>();
    private List<Silhouette> items = new LinkedList<Silhouette>();
    private SatLoader handler;

    /**
     * getCopy is called on the argument, so passing null throws NullPointerException.
     */
    public void setOptions(Point2 options) {
        this.options = options.getCopy();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void addEntry(Wire entry) {
        this.entries.add(entry);
    }

    public void addItem(Silhouette item) {
        this.items.add(item);
    }

    public void setHandler(SatLoader handler) {
        this.handler = handler;
    }
}
