/*
 * Models a ray that starts at an origin and runs along a direction, optionally also in the
 * opposite direction. When its visibility is active, it is drawn with target.drawRay, using a
 * colour and width resolved from the attributes. paintWithStyle wraps paint in itemAdded and
 * itemRemoved calls on the listener. findHits adds the origin and the end points to a bounding
 * box, as the import options ask. applyTransform rewrites the origin and direction, while snapTo
 * only logs a message and leaves the ray unchanged.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.SimpleEntity;
import de.torrino.util.debug.Debug;

import java.awt.Color;

import unnamed.BoundingBox;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.Point2;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * This class represents a ray to be drawn.
 */
public class RayEntity extends AbstractSpatial implements Cloneable
{
    /**
     * The origin of the ray.
     */
    private Point2 origin;


    /**
     * The direction of the ray.
     */
    private Vec3 direction;


    /**
     * Whether the point in the opposite direction is included as well.
     */
    private boolean withEndPoint;


    /**
     * Stores the origin and direction as given; withEndPoint also adds the point on the opposite
     * side in findHits.
     */
    public RayEntity(
            final Point2 origin,
            final Vec3 direction,
            final boolean withEndPoint)
    {
        this.origin = origin;
        this.direction = direction;
        this.withEndPoint = withEndPoint;
    }

    //===========================================================
    //	Node implementation
    //===========================================================

    @Override
    protected boolean requiresClip()
    {
        return true;
    }


    @Override
    public void paint(final NodeKey nodeKey, final StatefulDrawTarget target,
            final ResolvedAttributes attributes)
    {
        // A hidden ray returns before any colour, layer or width is resolved.
        if (!resolveVisibility(
                nodeKey.getMarker(),
                nodeKey,
                attributes.getLayer()
                ).isActive()) {
            return;
        }

        // get the current color and layer

        final LayerRecord layer = attributes.resolveLayer(this);

        final Colour colour =
                attributes.resolveColor(nodeKey.getMarker(), this);
        final Color awtColor = nodeKey.colorFor(colour, layer);

        // The width is derived from the resolved transparency with a null measure, whereas
        // PolylineEntity passes the target's measure.
        final double lineWidthInch =
                nodeKey.lineWidthFor(
                        attributes.resolveTransparency(this),
                        null
                );

        // Origin, direction and the end-point flag go to the target unchanged, and the target
        // decides how far the ray is drawn.
        target.drawRay(
                this.origin, this.direction, this.withEndPoint, awtColor,
                lineWidthInch
        );
    }


    @Override
    public void paintWithStyle(
            final NodeKey nodeKey, final StatefulDrawTarget target,
                                           final ResolvedAttributes attributes,
                                           final ItemListener2 itemListener
            )
    {
        final Object item = getValue();
        final Object key = item;

        // A null item key skips both listener calls, and the finally block removes the item even
        // if paint throws.
        if (key != null) itemListener.itemAdded(key);

        try {
            // Goes through paint, so the visibility check there still applies.
            paint(nodeKey, target, attributes);
        }
        finally {
            if (key != null) itemListener.itemRemoved(key);
        }
    }


    @Override
    public int findHits(
            final NodeKey nodekey, final BoundingBox boundingBox,
            final Transform3D transform, final LayerRecord layer,
            final EnumFlags<ImportOption> options
    ) {
        // Points are added only if invisible layers are included or the ray's resolved visibility
        // is active; the start and end points each need their own option.
        if (
            options.contains(ImportOption.IncludeInvisibleLayers) ||
            isVisible(nodekey, layer)
        ) {
            if (options.contains(ImportOption.IncludeRayStartPoints)) {
                // add the starting point

                final Point2 point =
                        transform.transform(this.origin);

                boundingBox.addVertex(point);
            }

            if (options.contains(ImportOption.IncludeRayEndPoints)) {
                // add the end points

                final Point2 point =
                        transform.transform(this.origin);
                final Vec3 vec =
                        SimpleEntity.asVector(
                        transform.transform(this.direction)
                );

                // The end point is the transformed origin plus the transformed direction. With an
                // identity transform, origin (0,0,0) and direction (3,4,0) give (3,4,0), and with
                // withEndPoint also (-3,-4,0).
                boundingBox.addVertex(point.plus(vec));

                if (this.withEndPoint) {
                    boundingBox.addVertex(point.minus(vec));
                }
            }
        }

        // Returns 1 in every case, including when the ray is hidden and no point was added.
        return 1;
    }


    @Override
    public boolean isVisible(final NodeKey nodeKey, final LayerRecord layer)
    {
        // Only the resolved visibility decides, since a ray has no vertex list that could be
        // empty.
        return resolveVisibility(nodeKey.getMarker(), nodeKey, layer).isActive();
    }

    //===========================================================
    //	SpatialEntity implementation
    //===========================================================

    @Override
    public Node snapTo(
            final double size,
            final Vec3 direction,
            final NodeFactory factory
    ) {
        // Extrusion is not applied to rays: the call logs a debug message and returns this node,
        // ignoring size, direction and factory.
        Debug.d("Trying to extrude ray!");

        return this;
    }

    //===========================================================
    //	Transformable implementation
    //===========================================================

    @Override
    public void applyTransform(final Transform3D trans)
    {
        // The transformed results are assigned back, so both the origin and the direction change
        // together.
        this.origin = trans.transform(this.origin);
        this.direction = trans.transform(this.direction);
    }


    @Override
    public void setVisible(final boolean visible)
    {
        // ignored
    }
}
