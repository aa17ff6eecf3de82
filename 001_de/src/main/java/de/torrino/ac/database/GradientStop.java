/*
 * Holds one gradient stop, a position and a colour. The colour defaults to Colour.white and can be
 * replaced later, while the position has no setter.
 */
package de.torrino.ac.database;

/**
 * A single stop in a gradient.
 */
public class GradientStop implements Cloneable {
    double position;
    Colour color;

    public GradientStop(double position, Colour color) {
        this.position = position;
        this.color = color;
    }

    public GradientStop(double position) {
        this(position, Colour.white);
    }

    public double getPosition() {
        return position;
    }

    public Colour getColor() {
        return color;
    }

    public void setColor(Colour color) {
        this.color = color;
    }
}
