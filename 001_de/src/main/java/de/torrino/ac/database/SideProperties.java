/*
 * Per-edge cell settings, each left null until a CellFormat setter assigns it.
 */
package de.torrino.ac.database;

class SideProperties implements Cloneable {
    Short margin;
    Boolean visible;
    Short borderWidth;
}
