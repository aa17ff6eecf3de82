/*
 * Captures a drawing's layers, file name and default layer once at construction and keeps a list
 * of listeners that subclasses notify through fireModelChanged. The drawing itself is kept only on
 * request and can be set later, so getDrawing may return null while the other getters keep
 * returning the values read at construction.
 */
package de.torrino.ac.model;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Superklasse der Modelle mit einfachen Definitionen
 */
public class AbstractBaseModel implements Model
{
    private @NotNull final String dxfFileName;
    private @NotNull final AcLayer[] layers;
    private final Collection<ModelChangeListener> modelChangeListeners = Types.synchronizedCollection(new LinkedList<ModelChangeListener>());
    private @NotNull final AcLayer defaultLayer;
    private @Nullable Drawing drawing;

    public AbstractBaseModel(final @NotNull Drawing drawing)
    {
        this(drawing, false);
    }

    public AbstractBaseModel(final @NotNull Drawing drawing,
                             final boolean storeDrawingAfterInit)
    {
        this.drawing = storeDrawingAfterInit ? drawing : null;
        // The array is sized by getLayerTableLength and filled in the table's iteration order,
        // flattening each list; that length must match the number of layers across all lists for
        // every slot to be filled.
        layers = new AcLayer[drawing.getLayerTableLength()];
        {
            int pos = 0;
            for (List<AcLayer> layerlist : drawing.getLayerTable().elements())
            {
                for (AcLayer currLayer : layerlist)
                {
                    layers[pos++] = currLayer;
                }
            }
        }
        final String temporaryFileName = drawing.getFilename();
        // A drawing without a file name gets the name dxf.dxf, so getDrawingName never returns
        // null.
        dxfFileName = temporaryFileName != null ? temporaryFileName : "dxf.dxf";

        defaultLayer = drawing.getDefaultLayer();
    }

    public @NotNull AcLayer[] getLayers()
    {
        return layers;
    }

    public @NotNull String getDrawingName()
    {
        return dxfFileName;
    }

    public void addModelChangeListener(final ModelChangeListener mcl)
    {
        modelChangeListeners.add(mcl);
    }

    public boolean removeModelChangeListener(final ModelChangeListener mcl)
    {
        return modelChangeListeners.remove(mcl);
    }

    protected void fireModelChanged()
    {
        // Each registered listener receives this model; a listener that throws ends the loop
        // before the remaining ones are called.
        for (final ModelChangeListener mcl : modelChangeListeners)
        {
            mcl.modelChanged(this);
        }
    }

    public @NotNull AcLayer getDefaultLayer()
    {
        return defaultLayer;
    }

    public @Nullable Drawing getDrawing()
    {
        return drawing;
    }

    public void setDrawing(final Drawing drawing)
    {
        this.drawing = drawing;
    }
}
