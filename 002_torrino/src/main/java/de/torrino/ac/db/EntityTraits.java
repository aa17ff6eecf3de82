package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

/**
 * The traits of an entity encapsulate all information except its name and
 * position.
 *
 */
public interface EntityTraits {
    /** Get the layer of this entity. */
    @NotNull AcLayer getLayer();

    /** Get the effective layer. This might be the passed layer. */
    @NotNull
    default AcLayer getEffectiveLayer(@NotNull EntityTraits currentTraits) {
        return getEffectiveLayer(currentTraits.getLayer());
    }

    /** Get the effective layer. This might be the passed layer. */
    @NotNull
    default AcLayer getEffectiveLayer(@NotNull AcLayer layer) {
        AcLayer owner = getLayer();
        // Only layer 0 is replaced by the passed layer; any other own layer always wins.
        return owner.isLayer0() ? layer : owner;
    }

    /** Get the color of this entity. */
    @NotNull AcColor getAcColor();

    /** Get the effective color. This might be the passed color. */
    @NotNull
    default AcColor getEffectiveAcColor(@NotNull EntityTraits currentTraits) {
        AcColor c = getAcColor();

        // ByLayer is resolved through the effective layer first. The result may still be ByBlock
        // or ByEntity, which the switch below handles.
        if (c.getType() == AcColor.ColorType.ByLayer) {
            c = getEffectiveLayer(currentTraits).getAcColor();
            if (c.getType() == AcColor.ColorType.ByLayer) {
                // This should not happen ... but in case ...
                Debug.warn("Layer %0 has color BYLAYER!", getEffectiveLayer(currentTraits));
                // A layer that is itself ByLayer cannot resolve, so the default color is used
                // instead.
                return AcColor.DEFAULT_COLOR;
            }
        }

        // ByBlock and ByEntity take the outer traits' color unchanged, e.g. a ByBlock line inside
        // a red insert becomes red.
        switch (c.getType()) {
            case ByBlock:
            case ByEntity:
                // Return resolved current color
                return currentTraits.getAcColor();
            default:
                return c;
        }
    }

    /**
     * Create modified traits.
     * @param color the new color
     * @return a {@link EntityTraits} object for the given color
     */
    @NotNull
    default EntityTraits traitsWithColor(@NotNull AcColor color) {
        // An equal color returns this same instance, so callers cannot count on a new object.
        if (color.equals(getAcColor())) {
            return this;
        }
        else {
            return create(getLayer(), color.getEffectiveColor(getLayer().getAcColor(), getAcColor()), getLineType(), getLineWeightEnum(), getMaterial());
        }
    }

    /**
     * Create modified traits.
     * @param layer the new layer
     * @return a {@link EntityTraits} object for the given layer
     */
    @NotNull
    default EntityTraits traitsWithLayer(@NotNull AcLayer layer) {
        if (layer.equals(getLayer())) {
            return this;
        }
        else {
            return create(layer.getEffectiveLayer(getLayer()), getAcColor(), getLineType(), getLineWeightEnum(), getMaterial());
        }
    }

    /**
     * Create modified traits.
     * @param lineWeight the new line weight
     * @return a {@link EntityTraits} object for the given line weight
     */
    @NotNull
    default EntityTraits traitsWithLineWeight(short lineWeight) {
        if (lineWeight == getLineWeightEnum()) {
            return this;
        }
        else {
            AcLayer layer = getLayer();
            return create(layer, getAcColor(), getLineType(), LineWeight.determineLineWeight(lineWeight, getLineWeightEnum(), null, layer), getMaterial());
        }
    }

    /**
     * Create modified traits.
     * @param lineType the new line type
     * @return a {@link EntityTraits} object for the given line type
     */
    @NotNull
    default EntityTraits traitsWithLineType(@NotNull AcLineType lineType) {
        if (lineType == getLineType()) {
            return this;
        }
        else {
            return create(getLayer(), getAcColor(), lineType.getEffectiveLineType(getLineType(), getLayer()), getLineWeightEnum(), getMaterial());
        }
    }

    /** Get the line type of this entity. */
    @NotNull AcLineType getLineType();

    /** Get the effective line type. This might be the passed line type. */
    @NotNull
    default AcLineType getEffectiveLineType(@NotNull EntityTraits currentTraits) {
        AcLineType t = getLineType();

        if (t.isByLayer()) {
            t = getEffectiveLayer(currentTraits).getLineType();
            if (t.isByLayer()) {
                // This should not happen ... but in case ...
                Debug.warn("Layer %0 has line type BYLAYER!", getEffectiveLayer(currentTraits));
                // A ByLayer layer line type cannot resolve, so it falls back to the drawing's
                // default line type.
                return t.getDrawing().getDefaultLineType();
            }
        }

        // Checked after ByLayer resolution, so a layer whose line type is ByBlock also yields the
        // outer line type.
        if (t.isByBlock()) {
            return currentTraits.getLineType();
        }

        return t;
    }

    /** Get the line weight. */
    short getLineWeightEnum();

    /** Get the effective line width. */
    default short getEffectiveLineWeightEnum(@NotNull EntityTraits currentTraits) {
        short width = getLineWeightEnum();
        // -1 means ByLayer and -2 ByBlock; only values of 0 or more are concrete weights.
        if (width == -1) { // ByLayer
            width = getEffectiveLayer(currentTraits).getLineWeightEnum();
            if (width == -1) {
                // This should not happen ... but in case ...
                Debug.warn("Layer %0 has line weight BYLAYER!", getEffectiveLayer(currentTraits));
                // Returns -3 straight away, bypassing the mapping below.
                return -3;
            }
        }

        // Concrete weights pass through unchanged.
        if (width >= 0) {
            return width;
        }

        switch (width) {
            case -2: // ByBlock:
                return currentTraits.getLineWeightEnum();
            default:
                // Any other negative code, e.g. -3 from the outer traits, becomes 0.
                return 0;
        }
    }

    /** Get the material. */
    @Nullable
    AcMaterial getMaterial();

    /** Get the material object. It might be the passed material. */
    @Nullable
    default AcMaterial getEffectiveMaterial(@NotNull EntityTraits currentTraits) {
        AcMaterial m = getMaterial();
        // No material of its own inherits the outer traits' material, the same as ByBlock.
        if (m == null) {
            return currentTraits.getMaterial();
        }

        if (m.isByLayer()) {
            // ByLayer here reads the effective layer's material; a null there yields null.
            m = getEffectiveLayer(currentTraits).getMaterial();
            if (m == null) {
                return null; // ByLayer results in 'NULL'
            }
            if (m.isByLayer()) {
                // This should not happen ... but in case ...
                Debug.warn("Layer %0 has material BYLAYER!", getEffectiveLayer(currentTraits));
                return m.getDrawing().getMaterial("Global");
            }
        }

        if (m.isByBlock()) {
            return currentTraits.getMaterial();
        }

        return m;
    }

    /**
     * Get the effective traits, given the ones from the parent.
     * @param currentTraits The parent traits (entity BYBLOCK, layer BYLAYER)
     * @return the resolved traits for this entity
     */
    @NotNull
    default EntityTraits getEffectiveTraits(@NotNull EntityTraits currentTraits) {
        // Each property resolves independently against the same outer traits; the layer stays this
        // layer unless it is layer 0.
        return create(getEffectiveLayer(currentTraits), getEffectiveAcColor(currentTraits), getEffectiveLineType(currentTraits), getEffectiveLineWeightEnum(currentTraits), getEffectiveMaterial(currentTraits));
    }

    /**
     * Get the traits of this entity when resolved in the given entity's traits.<br>
     * The passed traits is the outer one and would e.g. be a block.<br>
     * Example:<br>
     * red block, BYLAYER color.<br>
     * blue layer resolves BYLAYER color.<br>
     * Nested BYBLOCK color results in red, not blue!
     * @param currentTraits the current traits of a block, layerless entity etc.
     * @return the effective traits in the context
     */
    @NotNull
    default EntityTraits subTraits(@NotNull EntityTraits currentTraits) {
        // The passed traits are resolved with this object as their parent, so their ByLayer and
        // ByBlock values draw on this one.
        return currentTraits.getEffectiveTraits(this);
    }

    /**
     * Create a new {@link EntityTraits} object.
     * @param layer The layer
     * @param acColor The color
     * @param lineType The line type
     * @param lineWeightEnum The line weight, specified as enum constant
     * @param material The material
     * @return a new {@link EntityTraits} object with the given traits
     */
    @NotNull
    static EntityTraits create(@NotNull AcLayer layer, @NotNull AcColor acColor, @NotNull AcLineType lineType, short lineWeightEnum, @Nullable AcMaterial material) {
        // Line type and material are checked against the layer's drawing before the object is
        // built.
        layer.checkSameDrawing(lineType);
        // A null material skips the check and stays null in the result.
        if (material != null) {
            layer.checkSameDrawing(material);
        }
        // All five references are captured at creation and never reassigned.
        return new EntityTraits() {
            @Override
            @NotNull
            public AcLayer getLayer() {
                return layer;
            }

            @Override
            @NotNull
            public AcColor getAcColor() {
                return acColor;
            }

            @Override
            @NotNull
            public AcLineType getLineType() {
                return lineType;
            }

            @Override
            public short getLineWeightEnum() {
                return lineWeightEnum;
            }

            @Override
            @Nullable
            public AcMaterial getMaterial() {
                return material;
            }
        };
    }

    /**
     * Get the traits of the initial state
     * @param drawing drawing
     * @return a new {@link EntityTraits} object for the given drawing
     */
    @NotNull
    static EntityTraits initial(@NotNull Drawing drawing) {
        // The root gets a concrete line weight of 0 and the default color, so ByBlock children
        // always have concrete values to inherit.
        return create(drawing.getDefaultLayer(), AcColor.DEFAULT_COLOR, drawing.getDefaultLineType(), (short) 0, drawing.getDefaultMaterial());
    }
}
