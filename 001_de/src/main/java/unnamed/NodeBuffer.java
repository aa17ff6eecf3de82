package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.DbObject;

/**
 * Node buffer class.
 * <p/>
 * Copies entity data onto layout flags, depending on the configured options.
 */
public class NodeBuffer<T extends LayoutFlag<T>> implements EntityResolver<T> {

    private final boolean copyElements;
    private final boolean copyStyle;
    private final boolean copyExtras;

    public NodeBuffer(final DrawOptions options) {
        // copyElements follows options.isClosed().
        this(options.isAttachingEntities(), options.isUsingLinestyles(), options.isUsingLineWeight());
    }

    public NodeBuffer(final boolean copyElements, final boolean copyStyle, final boolean copyExtras) {
        this.copyElements = copyElements;
        this.copyStyle = copyStyle;
        this.copyExtras = copyExtras;
    }

    /**
     * {@inheritDoc}
     *
     * @param layoutFlag the float flag to write to
     * @param data       the corresponding custom data
     */
    @Override
    public void setBlock(final T layoutFlag, final AcadEntity<?> data) {
        // Layer and resolved colour are always copied. The other data is copied only when its
        // option is on.
        layoutFlag.setLayer(data.getLayer());
        layoutFlag.setColor(data.getResolvedColor());
        if (copyStyle) {
            layoutFlag.setLineWeight(data.getLineType());
        }
        if (copyElements) {
            layoutFlag.setValue(data);
        }
        if (copyExtras) {
            layoutFlag.setTransparency(data.getLineWeight());
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param floatFlags the {@link LayoutFlag} to write to
     * @param dbObject   the corresponding {@link DbObject}
     */
    @Override
    public void setEntity(T floatFlags, DbObject<?> dbObject) {
        // Without copyElements the node keeps no entity, and getEntity then returns whatever value
        // it already held.
        if (copyElements) {
            floatFlags.setValue(dbObject);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param input the flags to parse
     * @return the corresponding {@link DbObject}
     */
    @Override
    public DbObject<?> getEntity(T input) {
        // Throws ClassCastException if the stored value is not a DbObject.
        return (DbObject<?>) input.getValue();
    }
}
