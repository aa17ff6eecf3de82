/*
 * Models a surface entity whose geometry lives in a primitive of type T, which is fixed at
 * construction and never replaced. Reading and writing first handle the patterned-entity fields
 * through the superclass and then hand the rest of the stream to the primitive. Translation and
 * the primitive lookup also go to the primitive. For display it adds nothing to wireframes and
 * adds only a raw NURBS surface, when the collector asks for raw surfaces.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;

/**
 * A surface entity
 */
public abstract class AcisSurface<T extends AcisSurfacePrimitive> extends AcisPatternedEntity {
    public static final String TAG_NAME = "surface";

    /**
     * Owned for the life of the entity, because subclasses pass a new primitive to the
     * constructor; reads fill this same object in place.
     */
    @NotNull
    private final T surfacePrimitive;

    protected AcisSurface(@NotNull final T surfacePrimitive) {
        this.surfacePrimitive = surfacePrimitive;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        // The superclass data must come first, because the primitive's fields follow it in the
        // stream and writeOwnDataTo keeps the same order.
        super.readOwnDataFrom(reader);
        surfacePrimitive.readDataFrom(reader);
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        surfacePrimitive.writeDataTo(writer);
    }

    @NotNull
    public T getSurfacePrimitive() {
        return surfacePrimitive;
    }

    @Override
    @NotNull
    public String getTag(final int fileVersion) {
        return TAG_NAME;
    }

    @Override
    public void translateDirect(final double x, final double y, final double z) {
        surfacePrimitive.translateDirect(x, y, z);
    }

    /**
     * A surface draws no edges of its own, so wireframe collection leaves indexedLines unchanged.
     */
    @Override
    public void collectWireframes(@NotNull final IndexedWireframeCollection indexedLines, @NotNull final AcColor rgb,
                                  @NotNull final AcColor lowerLayerColor) {
        // Do nothing
    }

    @Override
    public void collectGraphicalItems(@NotNull final GraphicalItemCollector giCollector, @NotNull final AcColor rgb,
                                      @NotNull final AcColor lowerLayerColor) {
        // When the collector does not ask for raw surfaces, no NURBS conversion is done at all.
        if (giCollector.collectsRawSurfaces()) {
            try {
                // UNBOUND in both parameter directions asks for the whole surface, and a null
                // result is skipped without any error being recorded.
                final NurbsSurface nurbsSurface = surfacePrimitive.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
                if (nurbsSurface != null) {
                    giCollector.addRawSurface(this, nurbsSurface, updateColorFromAttributes(rgb, lowerLayerColor));
                }
            } catch (final Throwable e) {
                giCollector.registerError(this, e);
            }

        }
    }

    @Nullable
    @Override
    public NamedReference<AcisPrimitive> getPrimitive() {
        // The reference is labelled with the primitive's most modern tag, so the label is
        // independent of the file version being shown.
        return NamedReference.make(surfacePrimitive.getMostModernTag(), surfacePrimitive);
    }
}
