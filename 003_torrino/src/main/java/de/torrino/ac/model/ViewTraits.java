package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.LayerVisibilityInitiate;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.PhysicalLength;

import java.awt.Color;

/**
 * A collection of View traits for visualizing entities.
 * <p>
 * {@link #getColor(AcColor, AcLayer)} is called when an entity's color is about to be set
 * from an {@link AcColor} value of the drawing model.
 *
 */
public interface ViewTraits extends LayerVisibilityInitiate
{

    /** Special line weight value representing "no line weight". */
    public static final double NO_LINE_WEIGHT = Double.NEGATIVE_INFINITY;

    /** The number of mm units in one native line weight unit: 0.01mm */
    public static final double MM_PER_LINE_WEIGHT_UNIT = 0.01d;


    /**
     * Constant (<code>String</code>) for property key accessing the fill mode.
     *
     * @see #getProperty(String, Object)
     */
    public static final String PROPERTY_FILLMODE = "Draw.FillMode";


    /**
     * Constant (<code>String</code>) for property key declaring whether images are only drawn
     * in a fallback form instead of their image data.
     *
     * @see #getProperty(String, Object)
     */
    public static final String PROPERTY_DRAW_IMAGE_FALLBACK = "Draw.Image.OnlyFallback";


    /**
     * Constant (<code>String</code>) for property key accessing the identification of the
     * viewport currently drawn.
     *
     * @see #getProperty(String, Object)
     * @see #VIEWPORT_PAPER_SPACE
     */
    public static final String PROPERTY_VIEWPORT = "Draw.CurrentViewport";


    /** The value for {@link #PROPERTY_VIEWPORT} in paper space.
     *
     * @see #PROPERTY_VIEWPORT
     */
    public static final String VIEWPORT_PAPER_SPACE = "*Paper_Space";

    /**
     * Constant (<code>String</code>) for property key accessing whether {@link DrawAble}s
     * marked as invisible are drawn nevertheless.
     *
     * @see #getProperty(String, Object)
     * @see #PROPERTY_REGISTER_INVISIBLE
     *
     */
    public static final String PROPERTY_DRAW_INVISIBLE = "Draw.Invisible";


    /**
     * Constant (<code>String</code>) for property key accessing whether invisible {@link DrawAble}s
     * are registered.
     *
     * @see #getProperty(String, Object)
     * @see #PROPERTY_DRAW_INVISIBLE
     */
    public static final String PROPERTY_REGISTER_INVISIBLE = "Register.Invisible";


    /**
     * Constant (<code>String</code>) for property key accessing whether spatial filtering
     * (clipping) is enabled.
     *
     * @see #getProperty(String, Object)
     */
    public static final String PROPERTY_ENABLE_SPATIAL_FILTER = "Draw.SpatialClip";


    /**
     * Constant (<code>String</code>) for property key accessing the monochrome color.
     * The value is expected to be an {@link java.awt.Color Color} instance.
     *
     * @see #getProperty(String, Object)
     * @see MonochromeViewTraitsWrapper
     */
    public static final String PROPERTY_MONOCHROME = "Draw.Monochrome";


    /**
     * Constant (<code>String</code>) for property key accessing whether the output is plotted.
     *
     * @see #getProperty(String, Object)
     */
    public static final String PROPERTY_PLOTTING = "Plotting";



    /**
     * Access the drawing color for shapes, lines, etc.
     *
     * @param aColor        A drawing color.
     * @param aLayer        The actual layer of the entity containing <code>aColor</code>.
     * @return Color representation of <code>aColor</code> for these {@link ViewTraits}.
     */
    @NotNull
    Color getColor(
        @NotNull final AcColor aColor,
        @NotNull final AcLayer aLayer
    );


    /**
     * Return the background color.
     *
     * @return The color
     */
    @NotNull
    Color getBackgroundColor();


    /**
     * Access the selector marking objects of the drawing model. See
     * {@link de.torrino.ac.model.DrawAbleSelector} for more details.
     *
     * @return The selector
     */
    @NotNull
    DrawAbleSelector getSelector();


    /**
     * Return the original layer visibility initiate of these traits.
     *
     * @return The original layer visibility initiate.
     */
    @NotNull
    LayerVisibilityInitiate getOriginalLayerVisibilityInitiate();


    /**
     * Return the stroke width for a line weight.
     *
     * @param lineWeightEnum    The line weight enum value.
     * @param result            If this parameter is not <code>null</code>, this
     *                          object may be used for returning the line weight.
     * @return Stroke width, or {@link #NO_LINE_WEIGHT} if line weights are not used.
     */
    double getLineWeight(
        final short lineWeightEnum,
        @Nullable final PhysicalLength result
    );


    /**
     * Get the value for the standard (default) line weight.
     *
     * @return  Standard Line weight enum.
     */
    short getDefaultLineWeightEnum();


    /**
     * Report the maximum size for drawing small structures at
     * current viewing detail. Used to skip invisible structures.
     * @return Maximum size for drawing, in model space coordinates.
     *         0 indicates no limitation.
     */
    double getSkipDrawSize();


    /**
     * The minimum height for a text object to be drawn.
     *
     * @return The lower text size limit, 0 for no limitation.
     */
    double getSkipTextHeight();


    /**
     * Return property as a {@link Object}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The property value or the default value.
     */
    Object getProperty(
            @NotNull final String key,
            @Nullable final Object defaultValue
    );


    /**
     * Return property as a {@link Boolean}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The property value or the default value.
     */
    boolean getBooleanProperty(
            final @NotNull String key,
            final boolean defaultValue
    );


    /**
     * Return property as a {@link Integer}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The property value or the default value.
     */
    int getIntProperty(
            final @NotNull String key,
            final int defaultValue
    );


    /**
     * Return property as a {@link Double}.
     *
     * @param key             Property key.
     * @param defaultValue    Value for property deemed unset.
     * @return  The property value or the default value.
     */
    double getDoubleProperty(
            final @NotNull String key,
            final double defaultValue
    );

}
