package de.torrino.ac.view.standard.spatial;

import java.awt.geom.Rectangle2D;

import de.torrino.ac.model.standard.spatial.DrawTargetFactory;
import de.torrino.ac.model.standard.spatial.NodeSpec;
import de.torrino.ac.model.standard.spatial.SpatialNode;

import unnamed.DrawingView;
import unnamed.Quaternion;
import unnamed.ResourceHolder;
import unnamed.Transform3D;

/**
 * API extension for Spatial model views.
 * <p/>
 *
 */
public interface SpatialViewState extends DrawTargetFactory, SpatialController, DrawingView, ResourceHolder
{
    /**
     * Compute the drawing transform for the given bounds and
     * value
     *
     * @param inheritedBounds the bounds of the drawing
     * @param parent          the value used for the transform
     */
    Transform3D computeTransform(Rectangle2D inheritedBounds, double parent);

    /**
     * Apply this view to the specified paint listener
     */
    void addPaintListener(PaintListener comp);

    /**
     * Set the specified flags
     */
    void setFlags(int mouseInfo);

    /**
     * Set the visibility
     */
    void setVisible(boolean newVisible);

    SpatialNode getSpatialModel();

    void setModelItem(NodeSpec spec);

    /**
     * Whether the quaternion is stored or copied is up to the implementation, so callers should
     * not modify it after passing it in.
     */
    void setViewRotation(Quaternion q);

    Quaternion getViewRotation();
}
