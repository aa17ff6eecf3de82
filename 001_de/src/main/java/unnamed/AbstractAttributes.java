/*
 * Keeps one node's drawing attributes (layer, colour, line weight, transparency) plus an attached
 * value, and resolves each against what the node inherits. Each resolve step first finds the
 * effective layer through resolveLayer and then applies the by-block and by-layer rules. Colour
 * and visibility ask a MarkPolicy first, and a mark overrides them. The attached value also serves
 * as the entity source: getEntity and getMarkSource cast it and return null when it is of another
 * type.
 */
package unnamed;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.ColorType;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.LinetypeSource;

public abstract class AbstractAttributes<T extends LayoutFlag<T>> implements LayoutFlag<T> {

    /**
     * Shared by all instances; DEFAULT_VALUE is this document's default layer.
     */
    protected static final Document DEFAULT_SPEC = Document.createVersion(DrawingVersion.DEFAULT, true, null, DefaultOptions.defaultOptions);
    protected static final LayerRecord DEFAULT_VALUE = DEFAULT_SPEC.getDefaultLayer();

    /**
     * May hold any object. Only DbObject values come out of getEntity, and only AcadEntity values
     * go to the mark policy.
     */
    private Object value;
    private LayerRecord layer;
    /**
     * Both start as by-block, so a node with nothing set takes its parent's colour and line
     * weight.
     */
    private Colour color = Colour.byBlock;
    private LinetypeSource lineWeight = LinetypeSource.BY_BLOCK;
    private short transparency = -2;

    protected AbstractAttributes() {
    }

    @Override
    public void setLayer(LayerRecord layer) {
        this.layer = layer;
    }

    @Override
    public LayerRecord getLayer() {
        return layer;
    }

    @Override
    public Colour getColor() {
        return color;
    }

    @Override
    public void setColor(Colour color) {
        this.color = color;
    }

    /**
     * When there is a mark it decides: MARK_VISIBLE gives OnThawed and any other mark gives
     * OffThawed. An UNMARKED node falls back to the resolver's answer for its effective layer.
     */
    public LayerVisibility resolveVisibility(MarkPolicy marker, LayerVisibilityResolver drawit, LayerRecord closest) {
        final LayerRecord layer = this.resolveLayer(closest);
        final Mark mark = marker.resolve(this, layer, getMarkSource());
        if (mark == MarkPolicy.UNMARKED) {
            return drawit.resolve(layer);
        }
        return mark == MarkPolicy.MARK_VISIBLE ? LayerVisibility.OnThawed : LayerVisibility.OffThawed;
    }

    @Override
    public Colour resolveColor(MarkPolicy marker, Colour color, LayerRecord closest) {
        final LayerRecord layer = this.resolveLayer(closest);
        final Mark x = marker.resolve(this, layer, getMarkSource());
        // A mark with a null colour, such as UNMARKED, leaves the normal rules in force.
        if (x != MarkPolicy.UNMARKED) {
            final Colour s = x.getColor();
            if (s != null) {
                return s;
            }
        }
        // By-block takes the inherited colour, and a by-layer result, own or inherited, becomes
        // the layer's colour. Example: own ByBlock with inherited red gives red; own ByBlock with
        // inherited ByLayer gives the effective layer's colour.
        Colour result = (this.color.getKind() == ColorType.ByBlock) ? color : this.color;
        if (result.getKind() == ColorType.ByLayer) {
            result = layer.getColor();
        }
        return result;
    }

    @Override
    public Colour resolveColor(Colour color, LayerRecord closest) {
        final LayerRecord layer = this.resolveLayer(closest);
        Colour result = (this.color.getKind() == ColorType.ByBlock) ? color : this.color;
        if (result.getKind() == ColorType.ByLayer) {
            result = layer.getColor();
        }
        return result;
    }

    @Override
    public LayerRecord resolveLayer(LayerRecord closest) {
        return (layer != null) ? layer.choose(closest) : closest;
    }

    @Override
    public void setLineWeight(LinetypeSource weight) {
        this.lineWeight = weight;
    }

    @Override
    public LinetypeSource getLineWeight() {
        return lineWeight;
    }

    @Override
    public LinetypeSource resolveLineWeight(LinetypeSource taint, LayerRecord closest) {
        return lineWeight.resolve(resolveLayer(closest), taint);
    }

    @Override
    public void setTransparency(short value) {
        this.transparency = value;
    }

    @Override
    public short getTransparency() {
        return transparency;
    }

    @Override
    public short resolveTransparency(short taint, LayerRecord closest) {
        return LineWeights.resolveWeight(transparency, taint, this.layer, closest);
    }

    /**
     * Throws ClassCastException when the value is not a DbObject; a null value returns null.
     */
    public DbObject<?> getEntityOrThrow() {
        return (DbObject<?>) getValue();
    }

    @Override
    public DbObject<?> getEntity() {
        try {
            return getEntityOrThrow();
        } catch (ClassCastException ignore) {
            return null;
        }
    }

    private AcadEntity<?> getMarkSource() {
        try {
            return (AcadEntity<?>) getValue();
        } catch (ClassCastException ignore) {
            return null;
        }
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void copyFrom(LayoutFlag<?> that) {
        setLayer(that.getLayer());
        setColor(that.getColor());
        setValue(that.getValue());
        setTransparency(that.getTransparency());
    }

}
