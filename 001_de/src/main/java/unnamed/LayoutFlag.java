/*
 * Contract for a node in a tree of drawing attributes. Each attribute can be set, read, and
 * resolved against an inherited fallback and layer, and the node carries an attached value and
 * entity. T is the implementing type, so getChildren yields nodes of that type.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

public interface LayoutFlag<T extends LayoutFlag<T>> {
    /**
     * Shared style that reports every layer as on and thawed.
     */
    NodeKey DEFAULT_STYLE = new DefaultStyle();

    void setLayer(LayerRecord layer);

    LayerRecord getLayer();

    LayerRecord resolveLayer(LayerRecord fallback);

    void setColor(Colour color);

    Colour getColor();

    Colour resolveColor(MarkPolicy marker, Colour fallback, LayerRecord layer);

    Colour resolveColor(Colour fallback, LayerRecord layer);


    void setLineWeight(LinetypeSource lineWeight);

    LinetypeSource getLineWeight();

    LinetypeSource resolveLineWeight(LinetypeSource taint, LayerRecord layer);


    void setTransparency(short transparency);

    short getTransparency();

    short resolveTransparency(short taint, LayerRecord layer);


    void setValue(Object value);

    Object getValue();


    void copyFrom(LayoutFlag<?> taint);

    Iterable<T> getChildren();

    Clip resolveChain(LayoutFlag<?>[] chain, LayerRecord layer);

    DbObject<?> getEntity();
}
