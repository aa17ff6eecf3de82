/*
 * Wraps another style and forwards calls to it, so subclasses override only what they change.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;
import de.torrino.util.measure.Measure;

import java.awt.Color;

public abstract class DelegatingStyle implements NodeKey {
    /**
     * The wrapped style, fixed at construction.
     */
    protected final NodeKey base;

    protected DelegatingStyle(NodeKey base) {
        this.base = base;
    }

    @Override
    public Color colorFor(Colour color, LayerRecord layer) {
        return base.colorFor(color, layer);
    }

    @Override
    public Color getResource() {
        return base.getResource();
    }

    @Override
    public MarkPolicy getMarker() {
        return base.getMarker();
    }

    @Override
    public double lineWidthFor(short weight, Measure defaultUnit) {
        return base.lineWidthFor(weight, defaultUnit);
    }

    @Override
    public double getSkipTextHeight() {
        return base.getSkipTextHeight();
    }

    @Override
    public Object getProperty(String key, Object defaultValue) {
        return base.getProperty(key, defaultValue);
    }

    @Override
    public boolean getFlag(String name, boolean defaultValue) {
        final Boolean result = (Boolean) getProperty(name, null);
        return result == null ? defaultValue : result;
    }

    @Override
    public LayerVisibility resolve(Flag flag) {
        return base.resolve(flag);
    }

    @Override
    public LayerVisibilityResolver asResolver() {
        return base;
    }
}
