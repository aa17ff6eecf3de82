package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.ProtoLine2D;
import de.torrino.ac.db.ProtoLine3D;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Accuracy;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;

/**
 * A circle, defined by its center point, radius and a {@link IVector3D normal}.
 */
public class Circle3D
{
    /**
     * Center point of this circle in 3D space.
     *
     * @see #getCenter()
     */
    @NotNull
    protected final IPoint3D center;
    /**
     * Radius of this circle.
     *
     * @see #getRadius
     */
    protected final double radius;
    /**
     * Normal vector of the plane the circle is in.
     *
     * @see #getNormal
     */
    @NotNull
    protected final IVector3D normal;

    /**
     * Constructor for a circle.
     *
     * @param center   the center
     * @param radius   the radius
     * @param normal   the normal
     */
    public Circle3D(final @NotNull IPoint3D center, final double radius, final @NotNull IVector3D normal)
    {
        // Center and normal are stored through getCopy; the radius is kept as given.
        this.center = center.getCopy();
        this.radius = radius;
        this.normal = normal.getCopy();
    }

    /**
     * The center point of this circle.
     *
     * @return the 3D coordinates of the center point
     */
    @NotNull
    public IPoint3D getCenter()
    {
        return center;
    }

    /**
     * The radius of this circle.
     *
     * @return the radius
     */
    public double getRadius()
    {
        return radius;
    }

    /**
     * The normal of the plane the circle is in; this will not be calculated but must be generated/stored upon circle creation.
     *
     * @return the normal of this plane
     */
    @NotNull
    public IVector3D getNormal()
    {
        return normal;
    }

    /**
     * Creates a polyline that approximates the given circle, using an evenly distributed polygonal vertex list.
     * 
     * @param nFullCircleSegments the number of segments (i.e. vertices) to generate around the circle
     * @return a protoline that approximates this circle
     */
    @NotNull 
    public ProtoLine3D toProtoLine3D(final int nFullCircleSegments)
    {
        final Transformation3D ats = getInsertionTransformationFor2D();
        final ProtoLine3D protoLine3D = new ProtoLine3D(nFullCircleSegments);

        // Vertex i sits at angle i·2π/n, starting on the local x axis; for n=4 that is 0°, 90°,
        // 180° and 270°. The segment back to the first vertex comes from close(), not from a
        // repeated vertex.
        final double phiInc = 2*Math.PI/nFullCircleSegments;
        final Point3D p = new Point3D();
        for(int i=0 ; i<nFullCircleSegments ; i++)
        {
            final double phi = i*phiInc;
            p.setFrom(radius*Math.cos(phi), radius*Math.sin(phi), 0.0);
            ats.transform(p);
            protoLine3D.addVertex(p);
        }
        protoLine3D.close();
        return protoLine3D;
    }

    /**
     * Creates a polyline that approximates the given circle while maintaining a given accuracy.
     * As the accuracy is given as a distance, the number of vertices per full circle is
     * increased until the minimum distance of the line segments between vertices alsways is
     * within the accuracy value away from the circle outline.
     * As the accuracy value acts as the <em>distance from the outline</em>, it is potentially
     * never reached by any vertex, just areached from outside or inside, respectively. Therefore
     * a lower bound for the maximum distance error would be somewhere around the half of
     * the accuracy value as given in the parameter.
     *
     * @param accuracy the minimum distance from the circle at which the polyline's line segments
     * are considered <em>within bounds</em>
     * @return a polyline approximation using as much full circle segments as needed to get a tolerance from the real circle
     * that does not get greater than the given accuracy parameter.
     */
    public ProtoLine3D toProtoLine3D(@NotNull final Accuracy accuracy)
    {
        // A relative accuracy is taken as a fraction of the diameter 2·radius.
        final Accuracy relativeAccuracy = (accuracy.isAbsolute()) ? accuracy : accuracy.asAbsolute(2.0*radius);
        // The gap between a chord and its arc is r·(1 − cos α) for half segment angle α; setting
        // it to epsilon gives cos α = 1 − ε/r. Example: r=10 and ε=0.1 give cos α = 0.99 and α ≈
        // 0.1415, so π/α ≈ 22.2, rounded up to 23 segments.
        final double cosImplicitSegmentAngle = 1.0 - relativeAccuracy.getEpsilon()/Math.abs(radius);
        // An epsilon of zero or less gives a cosine of 1 or more, and an epsilon of at least the
        // radius gives 0 or less; both fall back to 12 segments.
        if (cosImplicitSegmentAngle>=1.0 || cosImplicitSegmentAngle<=0.0)
        {
            return toProtoLine3D(12);
        }
        // A full circle holds π/α segments of angle 2α, and never fewer than 12 are used.
        final int nFullCircleSegments = Math.max(12, (int) Math.ceil(Math.PI/Math.acos(cosImplicitSegmentAngle)));
        return toProtoLine3D(nFullCircleSegments);
    }

    /**
     * Creates a polyline that approximates the given circle, using an evenly distributed polygonal vertex list.
     * 
     * @param nFullCircleSegments the number of segments (i.e. vertices) to generate around the circle
     * @return a protoline that approximates this circle
     */
    @NotNull 
    public ProtoLine2D toProtoLine2D(final int nFullCircleSegments)
    {
        final ProtoLine2D pl2d = new ProtoLine2D(nFullCircleSegments);

        // Points are relative to the origin in the circle's own plane;
        // getInsertionTransformationFor2D places them in 3D.
        final double phiInc = 2*Math.PI/nFullCircleSegments;
        for(int i=0 ; i<nFullCircleSegments ; i++)
        {
            final double phi = i*phiInc;
            pl2d.addVertex(radius*Math.cos(phi), radius*Math.sin(phi));
        }
        pl2d.close();
        return pl2d;
    }

    /**
     * Creates a polyline that approximates the given circle while maintaining a given accuracy.
     * As the accuracy is given as a relative value related to the circle (maximum) diameter,
     * the number of vertices per full circle is increased until the minimum distance of the
     * line segments between vertices from the circle outline is smaller than the accuracy value,
     * related to the circle's diameter.
     * As the accuracy value acts as the <em>distance from the outline</em>, it is potentially
     * never reached by any vertex, just areached from outside or inside, respectively. Therefore
     * a lower bound for the maximum distance error would be somewhere around the half of
     * the accuracy value as given in the parameter.
     *
     * @param analyzedAccuracy the minimum distance from the circle as a relative fraction of its
     * size at which the polyline's line segments are considered <em>within bounds</em>
     * @return a polyline approximation using as much full circle segments as needed to get a tolerance
     * that does not get greater than the given accuracy paramater related to the circle diameter.
     */
    public ProtoLine2D toProtoLine2D(@NotNull final Accuracy analyzedAccuracy)
    {
        // This uses the same derivation as toProtoLine3D(Accuracy), including the fallback to 12
        // segments.
        final Accuracy accuracy = (analyzedAccuracy.isAbsolute()) ? analyzedAccuracy : analyzedAccuracy.asAbsolute(2.0*radius);
        final double cosImplicitSegmentAngle = 1.0 - accuracy.getEpsilon()/Math.abs(radius);
        if (cosImplicitSegmentAngle>=1.0 || cosImplicitSegmentAngle<=0.0)
        {
            return toProtoLine2D(12);
        }
        final int nFullCircleSegments = Math.max(12, (int) Math.ceil(Math.PI/Math.acos(cosImplicitSegmentAngle)));
        return toProtoLine2D(nFullCircleSegments);
    }

    /**
     * Returns a transformation that positions the 2D circle at the correct location and into the correct 3D plane.
     *
     * @return a {@link Transformation3D}
     */
    @NotNull
    public Transformation3D getInsertionTransformationFor2D()
    {
        // Combines the translation to the center with the arbitrary-axis transformation of the
        // normal, mapping the 2D approximation into 3D.
        return TrafoUtil.createTranslation3D(center).mult(AcEntity.getArbitraryAxisTransformation(normal));
    }
}
