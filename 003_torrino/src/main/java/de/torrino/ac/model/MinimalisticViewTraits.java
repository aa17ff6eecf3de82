package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.Layer;
import de.torrino.ac.db.LayerVisibilityInitiate;
import de.torrino.ac.db.LineWeight;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.PhysicalLength;

import java.awt.Color;

/**
 * Minimalistic implementation of {@link ViewTraits} using a color model and no filters.
 *
 */
public class MinimalisticViewTraits implements ViewTraits
{

    /** predefined traits */
    public final static ViewTraits BLACK_BACKGROUND_VIEWTRAITS = new MinimalisticViewTraits(Color.black);

    /**
     * @deprecated Please use {@link #BLACK_BACKGROUND_VIEWTRAITS}
     * @see #BLACK_BACKGROUND_VIEWTRAITS
     */
    @Deprecated
    public final static ViewTraits NORMAL_COLOR_VIEWTRAITS = BLACK_BACKGROUND_VIEWTRAITS;

    /** predefined traits */
    public final static ViewTraits WHITE_BACKGROUND_VIEWTRAITS = new MinimalisticViewTraits(Color.white);

    /**
     * @deprecated Please use {@link #WHITE_BACKGROUND_VIEWTRAITS}
     * @see #WHITE_BACKGROUND_VIEWTRAITS
     */
    @Deprecated
    public final static ViewTraits INVERTED_COLOR_VIEWTRAITS = WHITE_BACKGROUND_VIEWTRAITS;

    /** predefined traits showing all layers */
    public final static ViewTraits BLACK_BACKGROUND_ALL_LAYERS_VIEWTRAITS = new MinimalisticViewTraits(Color.black)
    {
        /**
         * Change the default implementation. Always return {@link Layer.Visibility#OnThawed}
         * instead of the {@link Layer} visibility.
         *
         * @param layer The {@link Layer} instance to check.
         * @return      {@link Layer.Visibility#OnThawed}
         */
        @Override
        @NotNull
        public Layer.Visibility getLayerVisibility(
                @NotNull final Layer layer
        )
        {
            // Frozen or switched-off layers are ignored: every layer is reported as OnThawed, so
            // all layers are drawn.
            return Layer.Visibility.OnThawed;
        }
    };

    /**
     * @deprecated Please use {@link #BLACK_BACKGROUND_ALL_LAYERS_VIEWTRAITS}
     * @see #BLACK_BACKGROUND_ALL_LAYERS_VIEWTRAITS
     */
    @Deprecated
    public final static ViewTraits NORMAL_COLOR_ALL_LAYERS_VIEWTRAITS = BLACK_BACKGROUND_ALL_LAYERS_VIEWTRAITS;

    /** predefined traits showing all layers */
    public final static ViewTraits WHITE_BACKGROUND_ALL_LAYERS_VIEWTRAITS = new MinimalisticViewTraits(Color.white)
    {
        /**
         * Change the default implementation. Always return {@link Layer.Visibility#OnThawed}
         * instead of the {@link Layer} visibility.
         *
         * @param layer The {@link Layer} instance to check.
         * @return      {@link Layer.Visibility#OnThawed}
         */
        @Override
        @NotNull
        public Layer.Visibility getLayerVisibility(
            @NotNull final Layer layer
        )
        {
            // Same override as for the black background: every layer is reported as OnThawed
            // regardless of its own state.
            return Layer.Visibility.OnThawed;
        }
    };

    /**
     * @deprecated Please use {@link #WHITE_BACKGROUND_ALL_LAYERS_VIEWTRAITS}
     * @see #WHITE_BACKGROUND_ALL_LAYERS_VIEWTRAITS
     */
    @Deprecated
    public final static ViewTraits INVERTED_COLOR_ALL_LAYERS_VIEWTRAITS = WHITE_BACKGROUND_ALL_LAYERS_VIEWTRAITS;

    // I N S T A N C E   F I E L D S

    @NotNull
    private final Color backgroundColor;
    @NotNull
    private final AcColorModel colorModel;
    @NotNull
    private final DrawAbleSelector selector;
    /**
     * Double.NEGATIVE_INFINITY, which equals NO_LINE_WEIGHT, switches line weights off. Any other
     * value is passed on to LineWeight.getStrokeWidth.
     */
    private final double lineWeightFactor;
    /**
     * Returned unchanged by getDefaultLineWeightEnum. It is 0 when the traits were built without
     * line weights.
     */
    private final short  defaultLineWeightEnum;

    /**
     * Traits with black background.
     */
    public MinimalisticViewTraits() {
        // Ends in the full constructor with the ACAD color model for black, the DUMMY selector and
        // no line weights.
        this(Color.black);
    }

    /**
     * Traits with black background and a line weight factor.
     *
     * @param lineWeightFactor              The line weight factor to use.
     * @param defaultLineWeightEnum         The standard line weight.
     */
    public MinimalisticViewTraits(
        final double lineWeightFactor,
        final short defaultLineWeightEnum
    )
    {
        this(Color.black, lineWeightFactor, defaultLineWeightEnum);
    }


    /**
     * Traits with black background and a {@link DrawAbleSelector}.
     *
     * @param selector The {@link DrawAbleSelector} used for the {@link DrawAble} display information.
     */
    public MinimalisticViewTraits(
            @NotNull final DrawAbleSelector selector
    )
    {
        this(Color.black, selector);
    }


    /**
     * Traits with black background, a line weight factor and a {@link DrawAbleSelector}.
     *
     * @param selector                      The {@link DrawAbleSelector} used for the {@link DrawAble} display
     *                                      information.
     * @param lineWeightFactor              The line weight factor to use.
     * @param defaultLineWeightEnum         The standard line weight.
     */
    public MinimalisticViewTraits(
            @NotNull final DrawAbleSelector selector,
            final double lineWeightFactor,
            final short defaultLineWeightEnum
    )
    {
        this(Color.black, selector, lineWeightFactor, defaultLineWeightEnum);
    }


    /**
     * Traits using the ACAD color model for the specified background color.
     * @param backgroundColor   Background color
     */
    public MinimalisticViewTraits(
        @NotNull final Color backgroundColor
    )
    {
        // The ACAD color model is chosen to suit the given background color.
        this(backgroundColor, AcColorModel.getAcadColorModel(backgroundColor));
    }


    /**
     * Traits using the ACAD color model for the specified background color.
     *
     * @param backgroundColor               Background color
     * @param lineWeightFactor              The line weight factor to use.
     * @param defaultLineWeightEnum         The standard line weight.
     */
    public MinimalisticViewTraits(
        @NotNull final Color backgroundColor,
        final double lineWeightFactor,
        final short defaultLineWeightEnum
    )
    {
        this(backgroundColor, AcColorModel.getAcadColorModel(backgroundColor), lineWeightFactor, defaultLineWeightEnum);
    }


    /**
     * Traits using the ACAD color model for the specified background color and a {@link DrawAbleSelector}.
     *
     * @param backgroundColor   Background color
     * @param selector          A {@link DrawAbleSelector} used for the {@link DrawAble} display information.
     */
    public MinimalisticViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final DrawAbleSelector selector
    )
    {
        this(backgroundColor, AcColorModel.getAcadColorModel(backgroundColor), selector);
    }


    /**
     * Traits using the ACAD color model for the specified background color and a {@link DrawAbleSelector}.
     *
     * @param backgroundColor               Background color
     * @param selector                      The {@link DrawAbleSelector} used for the {@link DrawAble} display
     *                                      information.
     * @param lineWeightFactor              The line weight factor to use.
     * @param defaultLineWeightEnum         The standard line weight.
     */
    public MinimalisticViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final DrawAbleSelector selector,
            final double lineWeightFactor,
            final short defaultLineWeightEnum
    )
    {
        this(backgroundColor, AcColorModel.getAcadColorModel(backgroundColor), selector, lineWeightFactor, defaultLineWeightEnum);
    }


    /**
     * Traits using the specified color model and background color.
     * @param backgroundColor   Background color
     * @param colorModel    The color model used by the {@link #getColor(AcColor, AcLayer)} call.
     */
    public MinimalisticViewTraits(
        @NotNull final Color backgroundColor,
        @NotNull final AcColorModel colorModel
    )
    {
        // DrawAbleSelector.DUMMY is used when no selector is given.
        this(backgroundColor, colorModel, DrawAbleSelector.DUMMY);
    }

    /**
     * Traits using the specified color model and background color.
     *
     * @param backgroundColor               Background color
     * @param colorModel                    The color model used by the {@link #getColor(AcColor, AcLayer)} call.
     * @param lineWeightFactor              The line weight factor to use.
     * @param defaultLineWeightEnum         The standard line weight.
     */
    public MinimalisticViewTraits(
        @NotNull final Color backgroundColor,
        @NotNull final AcColorModel colorModel,
        final double lineWeightFactor,
        final short defaultLineWeightEnum
    )
    {
        this(backgroundColor, colorModel, DrawAbleSelector.DUMMY, lineWeightFactor, defaultLineWeightEnum);
    }

    /**
     * Traits using the specified color model and background color and a {@link DrawAbleSelector},
     * without line weights.
     *
     * @param backgroundColor               Background color
     * @param colorModel                    The color model used by the {@link #getColor(AcColor, AcLayer)} call.
     * @param selector                      The {@link DrawAbleSelector} used for the {@link DrawAble} display
     *                                      information.
     */
    public MinimalisticViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final AcColorModel colorModel,
            @NotNull final DrawAbleSelector selector
    )
    {
        // Constructors without a line weight factor end here. NEGATIVE_INFINITY turns line weights
        // off, and 0 is only returned as the default line weight enum.
        this(backgroundColor, colorModel, selector, Double.NEGATIVE_INFINITY, (short)0);
    }


    /**
     * Traits using the specified color model and background color and a {@link DrawAbleSelector}.
     *
     * @param backgroundColor               Background color
     * @param colorModel                    The color model used by the {@link #getColor(AcColor, AcLayer)} call.
     * @param selector                      The {@link DrawAbleSelector} used for the {@link DrawAble} display
     *                                      information.
     * @param lineWeightFactor              The line weight factor to use, {@link #NO_LINE_WEIGHT} for no line weights.
     * @param defaultLineWeightEnum         The standard line weight.
     */
    public MinimalisticViewTraits(
            @NotNull final Color backgroundColor,
            @NotNull final AcColorModel colorModel,
            @NotNull final DrawAbleSelector selector,
            final double lineWeightFactor,
            final short defaultLineWeightEnum
    )
    {
        // Every other constructor ends here, so this is the only place the fields are set.
        this.backgroundColor = backgroundColor;
        this.colorModel = colorModel;
        this.selector = selector;
        this.lineWeightFactor = lineWeightFactor;
        this.defaultLineWeightEnum = defaultLineWeightEnum;
    }


    //##############################################
    // Implement ViewTraits
    //##############################################

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public Color getColor(
            @NotNull final AcColor color,
            @NotNull final AcLayer layer
    )
    {
        // The layer is ignored, so colors depend only on the AcColor and the color model.
        return colorModel.getColor(color);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public double getLineWeight(
        final short lineWeightEnum,
        @Nullable final PhysicalLength result
    )
    {
        // Only the exact NEGATIVE_INFINITY factor disables line weights. Any other factor,
        // including 0 or a negative one, is handed to LineWeight.getStrokeWidth.
        return (lineWeightFactor == Double.NEGATIVE_INFINITY)
                ? NO_LINE_WEIGHT
                : LineWeight.getStrokeWidth(lineWeightEnum, lineWeightFactor, result);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public short getDefaultLineWeightEnum()
    {
        // Returned even when line weights are off.
        return defaultLineWeightEnum;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public DrawAbleSelector getSelector()
    {
        return selector;
    }


    /**
     * no skip draw of very small modifiers.
     *
     * @return 0.
     */
    @Override
    public double getSkipDrawSize()
    {
        // 0 means no limit, so even the smallest structures are drawn.
        return 0;
    }


    /**
     * no skip draw of small text.
     *
     * @return 0.
     */
    @Override
    public double getSkipTextHeight()
    {
        // 0 means no limit, so text of any height is drawn.
        return 0;
    }


    /**
     * Return property as a {@link Object}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The default value.
     */
    @Override
    public Object getProperty(
            @NotNull final String key,
            @Nullable final Object defaultValue
    )
    {
        // These traits store no properties, so every key yields the default. For example,
        // getProperty(PROPERTY_VIEWPORT, null) returns null.
        return defaultValue;
    }


    /**
     * Return property as a {@link Boolean}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The default value.
     */
    @Override
    public boolean getBooleanProperty(
            final @NotNull String key,
            final boolean defaultValue
    )
    {
        // No properties are stored. For example, getBooleanProperty(PROPERTY_PLOTTING, false)
        // returns false.
        return defaultValue;
    }


    /**
     * Return property as a {@link Integer}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The default value.
     */
    @Override
    public int getIntProperty(
            final @NotNull String key,
            final int defaultValue
    )
    {
        // No properties are stored, so the given default is returned for any key.
        return defaultValue;
    }


    /**
     * Return property as a {@link Double}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The default value.
     */
    @Override
    public double getDoubleProperty(
            @NotNull final String key,
            final double defaultValue
    )
    {
        // No properties are stored, so the given default is returned for any key.
        return defaultValue;
    }


    /**
     * The default behavior - return the {@link Layer} visibility state.
     *
     * @param layer  The {@link Layer} instance to check.
     * @return  The {@link Layer} visibility state.
     */
    @Override
    @NotNull
    public Layer.Visibility getLayerVisibility(
        @NotNull final Layer layer
    )
    {
        // The layer's own state is used. Subclasses and the ALL_LAYERS instances replace this.
        return layer.getVisibility();
    }


    /**
     * The original layer visibility initiate - just _this_.
     *
     * @return _this_.
     */
    @Override
    @NotNull
    public LayerVisibilityInitiate getOriginalLayerVisibilityInitiate()
    {
        // These traits are their own visibility source, so subclasses overriding
        // getLayerVisibility also answer through this instance.
        return this;
    }

}
