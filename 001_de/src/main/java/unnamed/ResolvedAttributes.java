/*
 * Fixed triple of layer, colour and transparency, used as the inherited side when resolving a
 * LayoutFlag. Each resolve method hands its own values to the node as fallbacks. resolve builds a
 * new triple from the node's results, ready to pass down to children.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

public class ResolvedAttributes {
    private final LayerRecord layer;
    private final Colour color;
    private final short transparency;

    public ResolvedAttributes(LayerRecord layer, Colour color, short transparency) {
        this.layer = layer;
        this.color = color;
        this.transparency = transparency;
    }

    public ResolvedAttributes(LayerRecord layer, Colour color) {
        this(layer, color, (short) 0);
    }

    public ResolvedAttributes(LayerRecord layer) {
        // Defaults to white colour and zero transparency.
        this(layer, Colour.white, (short) 0);
    }

    public LayerRecord getLayer() {
        return layer;
    }

    public Colour getColor() {
        return color;
    }

    public LayerRecord resolveLayer(LayoutFlag<?> chain) {
        return chain.resolveLayer(layer);
    }

    public Colour resolveColor(LayoutFlag<?> chain) {
        return chain.resolveColor(color, layer);
    }

    public Colour resolveColor(MarkPolicy marker, LayoutFlag<?> chain) {
        return chain.resolveColor(marker, color, layer);
    }

    public short resolveTransparency(LayoutFlag<?> chain) {
        return chain.resolveTransparency(transparency, layer);
    }

    /**
     * Each part is resolved separately against this object's values, not against the newly
     * resolved layer.
     */
    public ResolvedAttributes resolve(LayoutFlag<?> chain) {
        return new ResolvedAttributes(
                resolveLayer(chain),
                resolveColor(chain),
                resolveTransparency(chain)
        );
    }
}
