/*
 * Plot area types, which PlotSettingsData reads and writes by ordinal.
 */
package de.torrino.ac.database;

public enum PlotType {
    Screen, Extents, Limits, View, Window, Layout
}
