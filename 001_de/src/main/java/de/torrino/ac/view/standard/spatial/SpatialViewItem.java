package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.database.Binding;
import de.torrino.ac.database.PlotSettingsData;
import de.torrino.ac.model.standard.spatial.Node;
import de.torrino.ac.model.standard.spatial.SpatialObject;

import unnamed.BoundingBoxImpl;
import unnamed.LayerSource;
import unnamed.ViewKind;

/**
 * Spatial model item belonging to a projection view.
 * <p/>
 *
 */
class SpatialViewItem extends SpatialObject
{
    /**
     * The owner view
     */
    final ProjectionView owner;

    final int rank;
    final BoundingBoxImpl handler;

    /**
     * Create a spatial view item.
     */
    SpatialViewItem(ProjectionView owner, String host, LayerSource src, Node node, ViewKind kind, Binding any, PlotSettingsData block, int rank, BoundingBoxImpl handler)
    {
        super(host, src, node, kind, any, block);
        this.owner = owner;
        this.rank = rank;
        this.handler = handler;
        // The inherited count and cache fields are set to the same values as rank and handler.
        this.count = rank;
        this.cache = handler;
    }

    /** This item is never a leaf. */
    @Override
    public boolean isLeaf()
    {
        // Always false, even when the node has no children.
        return false;
    }
}
