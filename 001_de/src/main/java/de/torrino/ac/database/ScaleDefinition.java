/*
 * Holds the fixed name, ratio label, paper units, drawing units and handle of one predefined
 * scale.
 */
package de.torrino.ac.database;

class ScaleDefinition {
    final String name;
    final String ratioLabel;
    final double paperUnits;
    final double drawingUnits;
    final long handle;

    public ScaleDefinition(String name, String ratioLabel, double paperUnits, double drawingUnits, long handle) {
        this.name = name;
        this.ratioLabel = ratioLabel;
        this.paperUnits = paperUnits;
        this.drawingUnits = drawingUnits;
        this.handle = handle;
    }
}
