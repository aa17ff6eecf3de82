package de.torrino.ac.model;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Interface for all drawing model classes.
 */
public interface Model
{

    /** Empty layer list - used for creating list-to-array operations. */
    public static final AcLayer[] EMPTY_LAYER_ARRAY = new AcLayer[0];


    /**
     * Return the drawing layers.
     *
     * @return  The drawings layer list.
     */
    @NotNull AcLayer[] getLayers();


    /**
     * Return the default layer.
     *
     * @return The default layer.
     */
    @NotNull
    AcLayer getDefaultLayer();


    /**
     * The name of the drawing.
     *
     * @return The name of the drawing.
     */
    @NotNull
    String getDrawingName();


    /**
     * If supported, this method returns the Drawing object, else null.
     *
     * @return The {@link Drawing} object, if supported, else <code>null</code>.
     */
    @Nullable Drawing getDrawing();

}
