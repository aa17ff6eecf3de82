package de.torrino.ac.model;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.Collections;

/**
 * Very simple model using a collection of layers.
 *
 */
public class MinimalisticModel implements Model
{

    private String                      fileName;
    private final Collection<AcLayer>   layers;
    private AcLayer                     defaultLayer;


    /**
     * Create a new model from the given source.
     *
     * @param source    The Drawing data, only file name and layers will be taken.
     */
    public MinimalisticModel(
            final Drawing source
    )
    {
        if (source == null)
        {
            // A null source gives an empty layer list, while file name and default layer stay
            // null.
            layers = Collections.emptyList();
        }
        else
        {
            // Only the file name, layers and default layer are taken. The source Drawing itself is
            // not kept.
            fileName = source.getFilename();
            layers = Types.asList(source.getLayers());
            defaultLayer = source.getDefaultLayer();
        }
    }


    //##############################################
    // Implement Model
    //##############################################

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcLayer[] getLayers()
    {
        // The zero-length array only fits an empty collection. toArray returns that shared
        // constant when there are no layers and allocates a new array otherwise.
        return layers.toArray(EMPTY_LAYER_ARRAY);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public String getDrawingName()
    {
        return fileName;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcLayer getDefaultLayer()
    {
        return defaultLayer;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Drawing getDrawing()
    {
        // No Drawing is kept, so this model always returns null here.
        return null;
    }

}
