package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.List;

/**
 * DXF database TEXT.
 */
public class AcText extends AcSimpleTextBase<AcText> {
    public static final String ENTITY_TYPE = "TEXT";
    public static final String AUTOCAD_CLASS_NAME = "AcDbText";

    public AcText(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Basic "left-aligned" constructor. Does not create annotation scaling.
     *
     * @param textStyle  the text style
     * @param text       the text
     * @param x          the x position
     * @param y          the y baseline position
     */
    public AcText(@NotNull AcTextStyle textStyle, @NotNull String text, double x, double y) {
        // Left/baseline alignment with z = 0.
        this(textStyle, text, SimpleText.HorizontalAdjust.Left, SimpleText.VerticalAdjust.Baseline, x, y, 0);
    }

    /**
     * Basic constructor. Does not create annotation scaling.
     *
     * @param textStyle  the text style
     * @param text       the text
     * @param hAdjust    the horizontal adjustment
     * @param vAdjust    the vertical adjustment
     * @param x          the x adjust position
     * @param y          the y adjust position
     */
    public AcText(
            @NotNull AcTextStyle textStyle,
            @NotNull String text,
            @NotNull SimpleText.HorizontalAdjust hAdjust,
            @NotNull SimpleText.VerticalAdjust vAdjust,
            double x,
            double y
    ) {
        this(textStyle, text, hAdjust, vAdjust, x, y, 0);
    }

    public AcText(
            @NotNull AcTextStyle textStyle,
            @NotNull String text,
            @NotNull SimpleText.HorizontalAdjust hAdjust,
            @NotNull SimpleText.VerticalAdjust vAdjust,
            double x,
            double y,
            double z
    ) {
        super(textStyle.getDrawing());
        setText(text);
        setTextStyle(textStyle);

        // Left/baseline is the default alignment, so the point is the text position itself.
        if (hAdjust == SimpleText.HorizontalAdjust.Left && vAdjust == SimpleText.VerticalAdjust.Baseline) {
            // Ensure only location is implicitly set
            setPosition(x, y, z);
        } else {
            // For any other alignment, the given point is the alignment point, not the insertion
            // position.
            setHAdjust(hAdjust);
            setVAdjust(vAdjust);
            setAdjust(new ImmutablePoint3D(x, y, z));
        }

        // A non-positive style default height falls back to a fixed height of 0.2.
        double defaultTextHeight = textStyle.getDefaultTextHeight();
        if (defaultTextHeight > 0) {
            height = defaultTextHeight;
        } else {
            height = 0.2;
        }
    }

    @Override
    protected @NotNull
    AcText create(@NotNull Drawing drawing) {
        return new AcText(drawing);
    }

    /**
     * Checks whether the given file version needs a {@link AcClass} entry.
     *
     * @param version the version which defines the carrying file
     * @return <code>true</code> if this object must be registered in a {@link AcClass} entry
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // TEXT never needs a class entry, whatever the file version.
        return false;
    }

    /**
     * Converts this entity using the given converter.
     *
     * @param converter the converter to use
     * @param context   the conversion context
     */
    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S context) {
        converter.convert(this, context);
    }

    /**
     * Accepts a visitor (GOF visitor pattern)
     *
     * @param visitor the visitor
     */
    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the main autocad class name.
     *
     * @return the autocad class name
     */
    @Override
    public @Nullable
    String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Returns the entity type value.
     *
     * @return the entity type value
     */
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_TEXT;
    }

    /**
     * Returns the entity type "TEXT".
     *
     * @return the entity type. Cannot be <code>null</code>.
     */
    @Override
    public @NotNull
    String getEntityType() {
        return ENTITY_TYPE;
    }

    // --- Access to annotation scale data ---

    /**
     * Returns the {@link AcScale} to {@link AcTextContextData} mapping.
     *
     * @return the map of {@link AcScale} to {@link AcTextContextData} entries, never <code>null</code>.
     */
    public @NotNull
    Dict<AcScale, AcTextContextData> getAnnotationScales() {
        return getAnnotationScales(AcTextContextData.class);
    }

    // --- Implementation of scaling interface ---

    /**
     * Returns the {@link AnnotationScaleSetup}s for this entity.
     *
     * @return the setups, or <code>null</code> if this entity is not annotative or no setups are available
     */
    @Override
    public @Nullable
    Countable<AnnotationScaleSetup<AcText, ComplexTextEntity>> getAnnotationScaleSetups() {
        // Entities that are not annotative have no scale setups.
        if (!isAnnotative()) {
            return null;
        }

        AcScale definitionScale = getDefinitionScale();
        if (definitionScale == null) {
            // Without a definition scale, a recomposed text gets two quasi-annotative setups from
            // its layer's decomposition setup. The first is for the original layer; the second
            // uses the decomposition scale at the current insertion point.
            if (isRecomposed()) {
                // Return a quasi-annotative setup from the annotative (de)composition setup
                AcLayer.AnnotativeRecomposition decompositionSetup = getLayer().getAnnotativeDecompositionSetup();
                if (decompositionSetup != null) {
                    AnnotationScaleSetup<AcText, ComplexTextEntity> quasiAnnotationSetup
                            = new AnnotationScaleSetup<>(this, decompositionSetup.getOriginalLayer(), this);
                    AnnotationScaleSetup<AcText, ComplexTextEntity> currentSetup = new AnnotationScaleSetup<>(this,
                            decompositionSetup.getOriginalLayer(),
                            decompositionSetup.getScale(),
                            decompositionSetup.getScale(),
                            getInsertionPoint(),
                            this
                    );
                    return Countable.viewArray(quasiAnnotationSetup, currentSetup);
                }
            }
            // Also reached when the text is not recomposed or the layer has no decomposition
            // setup.
            return null;
        }

        List<AnnotationScaleSetup<AcText, ComplexTextEntity>> scaleSetups;

        Dict<AcScale, AcTextContextData> annotationScales = getAnnotationScales();
        // When always visible, an extra first setup for the definition scale's own context data is
        // added. This requires the definition scale to be present in the scale map.
        if (isAnnotationAlwaysVisible()) {
            scaleSetups = new ArrayList<>(annotationScales.size() + 1);
            AcTextContextData ownContextData = annotationScales.get(definitionScale);
            assert ownContextData != null;
            scaleSetups.add(new AnnotationScaleSetup<>(this, new AnnotationScaleOverride(this, ownContextData)));
        } else {
            scaleSetups = new ArrayList<>(annotationScales.size());
        }

        // Appends one setup per annotation scale entry, after the optional first one. Each setup
        // uses that entry's context data for its insertion point.
        Types.map(scaleSetups, annotationScales.entries(), entry -> {
            AnnotationScaleOverride override = new AnnotationScaleOverride(this, entry.getValue());
            return new AnnotationScaleSetup<>(this, entry.getKey(), definitionScale, override.getInsertionPoint(), override);
        });
        return Countable.viewCollection(scaleSetups);
    }

    /**
     * Returns the scale-accessor {@link ScaledAccess} for a given {@link AcScale}.
     * This may return <code>null</code>, if the given scale value is invalid, illegal
     * or unknown for this entity.
     *
     * @param scale the given scale. Must not be <code>null</code>.
     * @return the accessor, or <code>null</code>, if the scale is unknown
     */
    @Override
    public @Nullable
    ScaledAccess<AcText> byScale(@NotNull AcScale scale) {
        AcScale ownScale = getDefinitionScale();
        // The context data for the requested scale only counts when the text is annotative and has
        // a definition scale.
        if (isAnnotative() && ownScale != null) {
            AcTextContextData contextData = getAnnotationScales().get(scale);
            if (contextData != null) {
                // Create an overridden scaling setup
                AnnotationScaleOverride override = new AnnotationScaleOverride(this, contextData);
                return new ScaledAccess<AcText>() {
                    @Override
                    public @NotNull
                    AcText getEntity() {
                        return AcText.this;
                    }

                    @Override
                    public @NotNull
                    AcScale getScale() {
                        return scale;
                    }

                    @Override
                    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
                        ProtoText[] text = TextLayouter.getProtoTextChunks(override, null);
                        // If no text chunks are produced, the bounds are left unchanged.
                        if (text != null) {
                            Transformation3D baseTransformation = override.getInsertionTransformation(text);
                            // Order of transformations: caller transformation, then insertion,
                            // then scaling from the definition scale to the requested scale.
                            Transformation3D textTransformation = transformation.mult(baseTransformation).mult(Transformation3D.createScaling(scale.getScalingFactorFrom(ownScale)));
                            for (ProtoText t : text) {
                                t.addBounds(bounds, textTransformation, ProtoText.WHITESPACE_IGNORE);
                            }
                        }
                    }
                };
            } else if (!isAnnotationAlwaysVisible()) {
                return null;
            }
        }

        return super.byScale(scale);
    }
}
