/*
 * Immutable value holding a field's kind, text and height. They are set once in the constructor
 * and exposed only through getters.
 */
package de.torrino.ac.database;

public class FieldInfo {
    private final FieldType type;
    private final String text;
    private final double height;

    public FieldInfo(FieldType type, String text, double height) {
        this.type = type;
        this.text = text;
        this.height = height;
    }

    public FieldType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public double getHeight() {
        return height;
    }
}
