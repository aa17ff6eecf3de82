/*
 * Pairs a name with a map from color names to AWT Colors; getColor is a plain map lookup, null for
 * names the map lacks, and toString returns the name.
 */
package unnamed;

import java.awt.Color;
import java.util.Map;

final class NamedColors {

    private final String name;
    private final Map<String, Color>    colors;


    public NamedColors(String name, Map<String, Color> colors) {
        this.name   = name;
        this.colors = colors;
    }


    Color getColor(String colorName) {
        return colors.get(colorName);
    }


    @Override
    public String toString() {
        return name;
    }

}
