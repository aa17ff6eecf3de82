/*
 * Represents a straight 3D segment by its two end points and derives every curve query from them.
 * Points come from linear interpolation in calcPoint, and bounds, derivatives, sub-curves, fit
 * points and the NURBS form follow from the two end points alone. Both transformation kinds map
 * just the end points and still yield a 3D segment. The static project method clamps the
 * orthogonal foot point to the segment. Storing writes start before end under one tag and version,
 * and fromXmlElement expects exactly that layout.
 */
package de.torrino.geom.param;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A straight line segment in 3D, parametrized from 0 (start) to 1 (end).
 */
public class LineSegment3D implements ParametricCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
{
    /**
     * Element name used by both storeInnerXml and fromXmlElement; together with version 1 it must
     * match on both sides for stored segments to be read.
     */
    private static final String XML_TAG = "line3d";

    @NotNull
    private final IPoint3D startPoint;
    @NotNull
    private final IPoint3D endPoint;

    /**
     * Creates a line segment.
     * @param startPoint start point (parameter 0)
     * @param endPoint end point (parameter 1)
     */
    public LineSegment3D(@NotNull IPoint3D startPoint, @NotNull IPoint3D endPoint)
    {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @NotNull
    public IPoint3D getStartPoint()
    {
        return startPoint;
    }

    @NotNull
    public IPoint3D getEndPoint()
    {
        return endPoint;
    }

    /**
     * Projects a point to the line segment between two points.
     * @param start start of the segment
     * @param end end of the segment
     * @param target the point to project
     * @return the projection to the nearest point of the segment
     */
    @NotNull
    public static ProjectionInfo<IPoint3D, IVector3D> project(@NotNull IPoint3D start, @NotNull IPoint3D end, @NotNull IPoint3D target)
    {
        final LineSegment3D segment = new LineSegment3D(start, end);
        final IVector3D d = end.minus(start);
        final double lenSquared = d.mult(d);
        // The dot product of target minus start with the direction, divided by the squared length,
        // gives the parameter, clamped to [0, 1]. For example, start (0,0,0), end (0,0,2) and
        // target (1,1,1) give 2 / 4 = 0.5, while target (0,0,-3) gives -6 / 4, which is clamped to
        // 0. A segment of length zero sends every target to parameter 0 instead of dividing by
        // zero.
        final double u = lenSquared == 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0, target.minus(start).mult(d) / lenSquared));
        return new ProjectionInfo<>(segment, target, u);
    }

    @Override
    @NotNull
    public Interval getParameterInterval()
    {
        return Interval.ZERO_ONE;
    }

    @Override
    @NotNull
    public DoubleIndexable getSegmentBoundaries()
    {
        return SEGMENT_BOUNDARIES_0_1;
    }

    @Override
    public int getSegmentComplexity()
    {
        return 1;
    }

    @Override
    @NotNull
    public LineSegment3D subCurve(double uStart, double uEnd)
    {
        // calcPoint does not clamp, so parameters outside [0, 1] extend the line, and uStart
        // greater than uEnd reverses the direction.
        return new LineSegment3D(calcPoint(uStart), calcPoint(uEnd));
    }

    @Override
    @NotNull
    public IPoint3D calcPoint(double u)
    {
        // Linear interpolation: u = 0 is the start point, u = 1 the end point and u = 0.25 a
        // quarter of the way along.
        return startPoint.plus(endPoint.minus(startPoint).mult(u));
    }

    @Override
    @NotNull
    public PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> getPointAccess()
    {
        return PointAccess.NON_RATIONAL_3D;
    }

    @Override
    @NotNull
    public Bounds2D getFastBounds2D()
    {
        return getFastBounds3D().asBounds2D();
    }

    @Override
    @NotNull
    public Bounds3D getFastBounds3D()
    {
        // A straight segment lies inside the box spanned by its two end points, so nothing between
        // them needs to be checked.
        return new BoundingBox3D(calcPoint3D(0.0), calcPoint3D(1.0));
    }

    @Override
    public boolean isPeriodic()
    {
        return false;
    }

    @Override
    @NotNull
    public LineSegment3D transformed(@NotNull Transformation3D trf)
    {
        // The result is again the straight segment between the two mapped end points, so no
        // intermediate points are needed.
        return new LineSegment3D(getPointAccess().getTransformedPoint(trf, startPoint), getPointAccess().getTransformedPoint(trf, endPoint));
    }

    @Override
    @NotNull
    public LineSegment3D transformed3D(@NotNull Transformation3D trf)
    {
        return new LineSegment3D(trf.mult(calcPoint3D(0.0)), trf.mult(calcPoint3D(1.0)));
    }

    @Override
    @NotNull
    public LineSegment3D transformed(@NotNull Transformation2D trf)
    {
        // Even with a 2D transformation, the result stays a 3D segment.
        return new LineSegment3D(getPointAccess().getTransformedPoint(trf, startPoint), getPointAccess().getTransformedPoint(trf, endPoint));
    }

    @Override
    @NotNull
    public LineSegment3D reversed()
    {
        // Exchanging the end points maps parameter u to 1 - u.
        return new LineSegment3D(endPoint, startPoint);
    }

    @Override
    @NotNull
    public Indexable<IPoint3D> calcFitPoints(@NotNull FitAccuracy fitAccuracy)
    {
        // The straight segment is fully described by its two end points, so the fit accuracy plays
        // no part.
        return Indexable.viewArray(startPoint, endPoint);
    }

    @Override
    public boolean isLinear()
    {
        return true;
    }

    @Override
    public void storeInnerXml(@NotNull SimpleXmlWriter writer)
    {
        writer.begin(XML_TAG, "version", 1);
        // The start point is written first. fromXmlElement treats the first p child as the start,
        // so this order must stay.
        getPointAccess().pointToXML(writer, startPoint);
        getPointAccess().pointToXML(writer, endPoint);
        writer.end(XML_TAG);
    }

    @Override
    @NotNull
    public String getXmlReaderMethod()
    {
        // This string must match this class and its static fromXmlElement method; renaming either
        // without updating it breaks the link.
        return "de.torrino.geom.param.LineSegment3D#fromXmlElement";
    }

    /**
     * Reads a line segment written by {@link #storeInnerXml(SimpleXmlWriter)}.
     * @param element the XML element
     * @return the line segment
     * @throws SAXException on format errors
     */
    @NotNull
    public static LineSegment3D fromXmlElement(@NotNull Element element) throws SAXException
    {
        XmlTool.checkTagAndVersion(element, XML_TAG, 1);
        final List<Element> points = new ArrayList<>();
        for (Element e : XmlTool.getChildren(element, "p"))
        {
            points.add(e);
        }
        // Anything other than exactly two p children is rejected; a single one gives "Expected 2
        // points, but got 1".
        if (points.size() != 2)
        {
            throw new SAXException("Expected 2 points, but got " + points.size());
        }
        return new LineSegment3D(PointAccess.NON_RATIONAL_3D.xmlToPoint(points.get(0)),
                                 PointAccess.NON_RATIONAL_3D.xmlToPoint(points.get(1)));
    }

    @Override
    public boolean isPoint()
    {
        // This uses exact equality via the point's equals, so end points that differ only by
        // rounding count as a real segment.
        return startPoint.equals(endPoint);
    }

    @Override
    @NotNull
    public Derivative<IVector3D> calcDerivative1(double u)
    {
        // The derivative is constant in u and as long as the segment itself; from (0,0,0) to
        // (0,0,2) it is (0,0,2).
        return Derivative.create(endPoint.minus(startPoint));
    }

    @Override
    @NotNull
    public Derivative<IVector3D> calcDerivative2(double u)
    {
        // The second derivative is zero everywhere because the segment does not bend.
        return ZERO_DERIVATIVE_3D;
    }

    @Override
    @NotNull
    public BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> toBasicNurbsCurve(@NotNull Accuracy accuracy)
    {
        // The accuracy is ignored; the NURBS curve comes from the two end points alone.
        return NurbsCurve.createLine3D(startPoint, endPoint);
    }

    @Override
    @NotNull
    public Shape toShape(@NotNull Accuracy a)
    {
        // Only x and y are used, so the shape is the projection of the segment onto the xy plane
        // and z is dropped.
        return new Line2D.Double(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY());
    }

    @Override
    public String toString()
    {
        return "LineSegment3D(" + startPoint + " -> " + endPoint + ")";
    }
}
