package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.ProtoLine2D;
import de.torrino.ac.db.ProtoLine3D;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

/**
 * An arc, defined by a {@link Circle3D circle}, a start {@link IVector3D direction}, and
 * the angular extents of the arc, given as {@link Angle sweep angle}.
 */
public class Arc3D extends Circle3D
{
    /**
     * Direction pointing to the start of this arc.
     */
    @NotNull
    private final IVector3D startDirection;
    /**
     * Angle from the start to the end of this arc.
     */
    @NotNull
    private final Angle sweepAngle;
    /**
     * Arc type, like <em>open</em>, <em>pie</em> or <em>chord</em>.
     *
     */
    @NotNull
    private final ArcType arcType;

    /**
     * Constructor for an arc, given by a center point, base plane normal, start direction and sweep angle.
     *
     * @param center      the center of the underlying circle
     * @param radius      the radius of the circle
     * @param normal      the normal of the plane the circle is in
     * @param startDirection a direction vector which defines the start point of the arc.
     * @param sweepAngle  the angle from the start point to the end point
     * @param arcType     the type of this arc, like <em>open</em>, <em>pie</em> or <em>chord</em>.
     */
    @SuppressWarnings("OverloadedMethodsWithSameNumberOfParameters")
    public Arc3D(final @NotNull IPoint3D center, final double radius, final @NotNull IVector3D normal,
                 final @NotNull IVector3D startDirection, final @NotNull Angle sweepAngle, final @NotNull ArcType arcType)
    {
        super(center, radius, normal);
        this.startDirection = startDirection;
        this.sweepAngle = sweepAngle;
        this.arcType = arcType;
    }

    @NotNull
    public IVector3D getStartDirection()
    {
        return startDirection;
    }

    @NotNull
    public Angle getSweepAngle()
    {
        return sweepAngle;
    }

    @NotNull
    public ArcType getArcType()
    {
        return arcType;
    }

    @NotNull
    @Override
    public ProtoLine3D toProtoLine3D(final int nSegmentsFull)
    {
        // Points are computed around the origin in the circle's own plane; this transformation
        // moves them to the center and into 3D.
        final Transformation3D ats = getInsertionTransformationFor2D();
        final ProtoLine2D protoLine2D = toProtoLine2D(nSegmentsFull);
        final ProtoLine3D protoLine3D = new ProtoLine3D(protoLine2D.getNrVertices());
        for (final IPoint3D p : protoLine2D.getOriginalPoints(ats))
        {
            protoLine3D.addVertex(p);
        }
        // Pie and chord arcs come back closed from toProtoLine2D and stay closed here.
        if (protoLine2D.isClosed())
        {
            protoLine3D.close();
        }
        return protoLine3D;
    }

    @NotNull
    @Override
    public ProtoLine2D toProtoLine2D(final int nSegmentsFull)
    {
        // Segments are scaled to the arc's share of a full circle, truncated, and never fewer than
        // 2. With 36 full-circle segments a 45° sweep gives 4.5, so 4 segments, and a 5° sweep
        // gives 0.5, raised to 2. The absolute value makes negative sweeps count the same.
        final int nSegments3 = Math.max(2,(int)(Math.abs(nSegmentsFull*sweepAngle.radians())/AngleUnit.FULL_CIRCLE_RADIANS));
        // Capacity is nSegments3+1 arc vertices, plus one more for the center of a pie.
        final ProtoLine2D protoLine2D = new ProtoLine2D(nSegments3+((arcType==ArcType.Pie)?2:1));

        final double phiInc = sweepAngle.radians()/nSegments3;
        // A zero sweep leaves phiInc at 0, and the line is returned without any vertex.
        if (phiInc==0.0)
        {
            return protoLine2D;
        }
        // The start direction is mapped into the circle's plane coordinates; only its x and y
        // decide the start angle.
        final Transformation3D ats = AcEntity.getInverseArbitraryAxisTransformation(normal, 0.0);
        final IVector3D sp = ats.mult(startDirection);
        // A start direction parallel to the normal has no in-plane part, so there is no start
        // angle and the line stays empty.
        if (sp.getX()==0.0 && sp.getY()==0.0)
        {
            return protoLine2D;
        }
        // create points along the arc
        final double startPhi = Math.atan2(sp.getY(), sp.getX());
        // Both ends are included, so nSegments3 segments need nSegments3+1 vertices; a negative
        // phiInc runs the other way round.
        for(int i=0 ; i<=nSegments3 ; i++)
        {
            final double phi = startPhi + i*phiInc;
            protoLine2D.addVertex(radius*Math.cos(phi), radius*Math.sin(phi));
        }
        // support filled arcs by adding the center point and closing the line
        switch (arcType)
        {
            case Pie:
                protoLine2D.addVertex(0.0, 0.0);
                protoLine2D.close();
                break;
            case Chord:
                protoLine2D.close();
                break;
            default:
                break;
        }
        return protoLine2D;
    }
}
