/*
 * Declares what a drawable item exposes: its own layer, color, line type and line weight, each
 * with a getCorrect variant that resolves it against parent values, plus user data, sub-items of
 * the same type T, bounds and the underlying DXF object. InsertData carries the layer, color and
 * line weight inherited from an insert and turns them into an item's resolved values by calling
 * those getCorrect methods with its own values as the parent ones.
 */
package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.Layer;
import de.torrino.ac.db.LineTypeDefinition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Bounds3D;

/**
 * Marks any object that can be drawn.
 */
public interface DrawAble<T extends DrawAble<T>>
{
    /**
     * View traits which show all layers as on and thawed.
     */
    public final static ViewTraits ALL_LAYERS_ON = new MinimalisticViewTraits()
    {
        // Only layer visibility is overridden; all other answers come from MinimalisticViewTraits.
        @Override
        public @NotNull Layer.Visibility getLayerVisibility(final @NotNull Layer layer)
        {
            return Layer.Visibility.OnThawed;
        }
    };

    public void setLayer(AcLayer layer);

    public AcLayer getLayer();

    public AcLayer getCorrectLayer(@NotNull AcLayer parentLayer);

    public void setAcColor(@NotNull AcColor color);

    @Deprecated
    public void setColorIndex(short colorIndex);

    public AcColor getAcColor();

    public @NotNull AcColor getCorrectColor(@NotNull DrawAbleSelector selector,
                                            @NotNull AcColor parentColor,
                                            @NotNull AcLayer parentLayer);

    public @NotNull AcColor getCorrectColor(@NotNull AcColor parentColor, @NotNull AcLayer parentLayer);

    public void setLineType(@NotNull LineTypeDefinition lineType);

    public @NotNull LineTypeDefinition getLineType();

    public @NotNull LineTypeDefinition getCorrectLineType(@NotNull LineTypeDefinition parentLineType,
                                                          @NotNull AcLayer parentLayer);

    public void setLineWeight(short lineWeight);

    public short getLineWeight();

    public short getCorrectLineWeight(short parentLineWeight, @NotNull AcLayer parentLayer);

    public void setUserData(@Nullable Object userData);

    public @Nullable Object getUserData();

    public void setBasicDataFrom(@NotNull DrawAble<?> other);

    /**
     * Sub-items share the self-type T; the result may be null.
     */
    public @Nullable Iterable<T> getSubDrawAbles();

    public boolean hasSubDrawAbles();

    public @Nullable Bounds3D getBoundsWithParents(@NotNull DrawAble<?>[] parents, @NotNull AcLayer parentLayer);

    /**
     * Declared to throw ClassCastException; getDxfObjectOrNull is the variant declared without it.
     */
    public AcHandledObject<?> getDxfObject() throws ClassCastException;

    public AcHandledObject<?> getDxfObjectOrNull();

    /**
     * Layer, color and line weight inherited from an insert.
     */
    public static class InsertData
    {
        private final @NotNull AcLayer layer;
        private final @NotNull AcColor color;
        private final short lineWeight;

        public InsertData(final @NotNull AcLayer layer, final @NotNull AcColor color, final short lineWeight)
        {
            this.layer = layer;
            this.color = color;
            this.lineWeight = lineWeight;
        }

        public InsertData(final @NotNull AcLayer layer, final @NotNull AcColor color)
        {
            // Line weight 0 is used when none is given; the next constructor also uses
            // AcColor.DEFAULT_COLOR.
            this(layer, color, (short) 0);
        }

        public InsertData(final @NotNull AcLayer layer)
        {
            this(layer, AcColor.DEFAULT_COLOR, (short) 0);
        }

        public @NotNull AcLayer getLayer()
        {
            return layer;
        }

        public @NotNull AcColor getColor()
        {
            return color;
        }

        public short getLineWeight()
        {
            return lineWeight;
        }

        public @NotNull AcLayer getLayer(final @NotNull DrawAble<?> drawAble)
        {
            // The insert's layer acts as the parent layer in each of these resolvers, for color
            // and line weight as well.
            return drawAble.getCorrectLayer(layer);
        }

        public @NotNull AcColor getColor(final @NotNull DrawAble<?> drawAble)
        {
            return drawAble.getCorrectColor(color, layer);
        }

        public @NotNull AcColor getColor(final @NotNull DrawAbleSelector selector, final @NotNull DrawAble<?> drawAble)
        {
            return drawAble.getCorrectColor(selector, color, layer);
        }

        public short getLineWeight(final @NotNull DrawAble<?> drawAble)
        {
            return drawAble.getCorrectLineWeight(lineWeight, layer);
        }

        public InsertData getInsertData(final @NotNull DrawAble<?> drawAble)
        {
            // Builds new InsertData from drawAble's resolved layer, color and line weight; color
            // and weight are resolved against this insert's layer, not against the newly resolved
            // layer.
            return new InsertData(getLayer(drawAble), getColor(drawAble), getLineWeight(drawAble));
        }
    }
}
