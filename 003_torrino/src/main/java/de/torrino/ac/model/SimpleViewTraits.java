package de.torrino.ac.model;

import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.db.Layer;
import de.torrino.ac.db.LayerVisibilityInitiate;
import de.torrino.annotation.NotNull;

import java.awt.Color;

/**
 * Simple implementation of ViewTraits using an associated LayerVisibilityInitiate.
 *
 */
public class SimpleViewTraits extends MinimalisticViewTraits
{

    // I N S T A N C E   F I E L D S

    /**
     * Source of the {@link Layer.Visibility} information.
     */
    @NotNull
    private final LayerVisibilityInitiate layerVisibilityInitiate;


    /**
     * Create a simple view traits instance using a black background color and the given layer visibility role.
     *
     * @param layerVisibilityInitiate The layer visibility evaluation instance.
     */
    public SimpleViewTraits(
            @NotNull final LayerVisibilityInitiate layerVisibilityInitiate
    )
    {
        // The implicit super() call gives a black background, the ACAD color model for black, the
        // DUMMY selector and no line weights.
        this.layerVisibilityInitiate = layerVisibilityInitiate;
    }


    /**
     * Create a simple view traits instance with the given {@link DrawAbleSelector} using a black background color
     * and the given layer visibility role.
     *
     * @param selector The {@link DrawAbleSelector} used for the {@link DrawAble} display information.
     * @param layerVisibilityInitiate The layer visibility evaluation instance.
     */
    public SimpleViewTraits(
            @NotNull final DrawAbleSelector selector,
            @NotNull final LayerVisibilityInitiate layerVisibilityInitiate
    )
    {
        // Black background and the ACAD color model for black, with the given selector and no line
        // weights.
        super(selector);
        this.layerVisibilityInitiate = layerVisibilityInitiate;
    }


    /**
     * Create a simple view traits instance using the given background color and the given layer visibility role.
     *
     * @param backgroundColor The background color for this rendering context.
     * @param layerVisibilityInitiate The layer visibility evaluation instance.
     */
    public SimpleViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final LayerVisibilityInitiate layerVisibilityInitiate
    )
    {
        // The ACAD color model for this background, with the DUMMY selector and no line weights.
        super(backgroundColor);
        this.layerVisibilityInitiate = layerVisibilityInitiate;
    }


    /**
     * Create a simple view traits instance using the given background color, {@link DrawAbleSelector}
     * and the given layer visibility role.
     *
     * @param backgroundColor The background color for this rendering context.
     * @param selector The {@link DrawAbleSelector} used for the {@link DrawAble} display information.
     * @param layerVisibilityInitiate The layer visibility evaluation instance.
     */
    public SimpleViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final DrawAbleSelector selector,
            @NotNull final LayerVisibilityInitiate layerVisibilityInitiate
    )
    {
        // The ACAD color model for this background, with the given selector and no line weights.
        super(backgroundColor, selector);
        this.layerVisibilityInitiate = layerVisibilityInitiate;
    }


    /**
     * Create a simple view traits instance using the given color model and background color
     * and the given layer visibility role.
     *
     * @param backgroundColor The background color for this rendering context.
     * @param colorModel The color model used by the {@link #getColor(AcColor, AcLayer)} call.
     * @param layerVisibilityInitiate The layer visibility evaluation instance.
     */
    public SimpleViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final AcColorModel colorModel,
            @NotNull final LayerVisibilityInitiate layerVisibilityInitiate
    )
    {
        // The given color model, with the DUMMY selector and no line weights.
        super(backgroundColor, colorModel);
        this.layerVisibilityInitiate = layerVisibilityInitiate;
    }


    /**
     * Create a simple view traits instance using the given background color, color model,
     * {@link DrawAbleSelector} and the given layer visibility role.
     *
     * @param backgroundColor The background color for this rendering context.
     * @param colorModel The color model used by the {@link #getColor(AcColor, AcLayer)} call.
     * @param selector The {@link DrawAbleSelector} used for the {@link DrawAble} display information.
     * @param layerVisibilityInitiate The layer visibility evaluation instance.
     */
    public SimpleViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final AcColorModel colorModel,
            @NotNull final DrawAbleSelector selector,
            @NotNull final LayerVisibilityInitiate layerVisibilityInitiate
    )
    {
        // None of the superclass constructors used by this class take a line weight factor, so
        // instances never use line weights.
        super(backgroundColor, colorModel, selector);
        this.layerVisibilityInitiate = layerVisibilityInitiate;
    }


    /**
     * Using the {@link LayerVisibilityInitiate} given in the constructor.
     *
     * @param layer     Layer to check
     * @return The {@link Layer.Visibility} state of the evaluated layer
     */
    @Override
    @NotNull
    public Layer.Visibility getLayerVisibility(
            @NotNull final Layer layer
    )
    {
        // The layer's own visibility is replaced by the initiate's answer.
        // getOriginalLayerVisibilityInitiate is not overridden and still returns this instance,
        // not the initiate given here.
        return layerVisibilityInitiate.getLayerVisibility(layer);
    }

}
