/*
 * Drawing style used while rendering. It maps colours to AWT colours and gives line widths, a mark
 * policy and string-keyed properties. As a LayerVisibilityResolver it also resolves layer
 * visibility.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibilityResolver;
import de.torrino.util.measure.Measure;

import java.awt.Color;

public interface NodeKey extends LayerVisibilityResolver {

    Color colorFor(Colour color, LayerRecord layer);

    Color getResource();

    MarkPolicy getMarker();

    double lineWidthFor(short weight, Measure defaultUnit);

    double getSkipTextHeight();

    Object getProperty(String key, Object defaultValue);

    boolean getFlag(String name, boolean defaultValue);

    LayerVisibilityResolver asResolver();

}
