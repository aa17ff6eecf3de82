package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

import java.awt.Color;

/*
* A style that delegates layer and visibility information but does override color.
 */

public class ColorOverrideStyle extends DelegatingStyle {
    private final Color color;

    public ColorOverrideStyle(NodeKey base, Color color) {
        super(base);
        this.color = color;
    }

    @Override
    public Color colorFor(Colour color, LayerRecord layer) {
        return this.color;
    }

}
