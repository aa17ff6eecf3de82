/*
 * Named result of a MarkPolicy. A non-null colour replaces the node's resolved colour, and
 * toString gives the name.
 */
package unnamed;

import de.torrino.ac.database.Colour;

public final class Mark {
    private final String name;
    private final Colour color;

    Mark(String name, Colour color) {
        this.name = name;
        this.color = color;
    }

    @Override
    public String toString() {
        return name;
    }

    public Colour getColor() {
        return color;
    }
}
