/*
 * Derives the whole parametric curve behavior of a polyline from just size(), get(i) and
 * isClosed(): vertex i sits at parameter i, and each segment is a straight linear interpolation
 * between neighbouring points, wrapping from the last point to the first when closed.
 * Transformations, reversal and reading from XML produce new ListPolyline3D instances.
 * storeInnerXml and fromXmlElement form a round trip over the same tag, version 1 and the closed
 * attribute.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.geom.param.ParametricCurve;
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
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A polyline in 3D space: a sequence of points connected by straight lines, optionally closed.
 * As a parametric curve, vertex {@code i} has the parameter {@code i}.
 *
 * @param <P> point type
 */
public interface Polyline3D<P extends IPoint3D>
        extends Indexable<P>, ParametricCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
{
    /** XML tag of the inner XML. */
    String XML_TAG = "polyline3d";

    /** @return {@code true} if the last point is connected with the first one */
    boolean isClosed();

    /** @return the bounds of the points */
    @NotNull
    default Bounds3D getBounds()
    {
        final BoundingBox3D bounds = new BoundingBox3D();
        for (P p : this)
        {
            bounds.add(p);
        }
        return bounds;
    }

    /** @return the number of straight segments */
    default int getNumberOfSegments()
    {
        // Four points give 4 segments when closed (the extra one runs back to point 0) and 3 when
        // open; fewer than two points give no segment at all.
        final int n = size();
        return n < 2 ? 0 : (isClosed() ? n : n - 1);
    }

    @Override
    @NotNull
    default Interval getParameterInterval()
    {
        return new BasicInterval(0.0, getNumberOfSegments());
    }

    @Override
    @NotNull
    default DoubleIndexable getSegmentBoundaries()
    {
        // One boundary per integer parameter, so an open polyline of 4 points gets 0, 1, 2, 3.
        final double[] boundaries = new double[getNumberOfSegments() + 1];
        for (int i = 0; i < boundaries.length; ++i)
        {
            boundaries[i] = i;
        }
        return DoubleIndexable.viewArray(boundaries);
    }

    @Override
    default int getSegmentComplexity()
    {
        return 1;
    }

    @Override
    @NotNull
    default IPoint3D calcPoint(double u)
    {
        // With no segment the curve is the single point 0 regardless of u.
        final int segments = getNumberOfSegments();
        if (segments == 0)
        {
            return get(0);
        }
        // The index is clamped to the last segment, so u at the interval end still finds a
        // segment: open with 4 points and u = 3 gives index 2 with fraction 1, which is vertex 3.
        // The fraction itself is not clamped, so u outside the interval extrapolates along the
        // first or last segment.
        final int index = Math.max(0, Math.min(segments - 1, (int) Math.floor(u)));
        final IPoint3D p0 = get(index);
        // The modulo closes the loop: for 3 closed points and u = 2.5, p0 is point 2 and p1 is
        // point 0, and the result lies halfway between them.
        final IPoint3D p1 = get((index + 1) % size());
        return p0.plus(p1.minus(p0).mult(u - index));
    }

    @Override
    @NotNull
    default Polyline3D<IPoint3D> subCurve(double uStart, double uEnd)
    {
        final ListPolyline3D result = new ListPolyline3D(false);
        result.add(calcPoint(uStart));
        // Only vertices strictly between the ends are copied. Modulo wraps them for closed
        // polylines. For 0.5 to 2.5 the result is calcPoint(0.5), point 1, point 2,
        // calcPoint(2.5). An integer uEnd such as 2 stops the loop before point 2, so that point
        // is not added twice.
        for (int i = (int) Math.floor(uStart) + 1; i < uEnd; ++i)
        {
            result.add(get(i % size()));
        }
        result.add(calcPoint(uEnd));
        return result;
    }

    @Override
    @NotNull
    default PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> getPointAccess()
    {
        return PointAccess.NON_RATIONAL_3D;
    }

    @Override
    @NotNull
    default Bounds2D getFastBounds2D()
    {
        return getBounds().asBounds2D();
    }

    @Override
    @NotNull
    default Bounds3D getFastBounds3D()
    {
        return getBounds();
    }

    @Override
    default boolean isPeriodic()
    {
        return isClosed();
    }

    @Override
    @NotNull
    default Polyline3D<IPoint3D> transformed(@NotNull Transformation3D transformation)
    {
        return new ListPolyline3D(isClosed(), view(transformation::mult));
    }

    @Override
    @NotNull
    default Polyline3D<IPoint3D> transformed3D(@NotNull Transformation3D transformation)
    {
        return transformed(transformation);
    }

    @Override
    @NotNull
    default Polyline3D<IPoint3D> transformed(@NotNull Transformation2D transformation)
    {
        return transformed(transformation.as3D());
    }

    @Override
    @NotNull
    default Polyline3D<IPoint3D> reversed()
    {
        final int n = size();
        // Index i reads point n - 1 - i, and the closed flag is kept.
        return new ListPolyline3D(isClosed(), Indexable.viewByIndex(n, i -> get(n - 1 - i)));
    }

    @Override
    @NotNull
    default Indexable<IPoint3D> calcFitPoints(@NotNull FitAccuracy fitAccuracy)
    {
        // A closed polyline repeats its first point at the end, e.g. 0, 1, 2, 0 for three points,
        // so that fitting runs through the closing segment as well.
        return isClosed() && size() > 1
                ? Indexable.viewByIndex(size() + 1, i -> get(i % size()))
                : view(p -> p);
    }

    @Override
    default boolean isLinear()
    {
        return true;
    }

    @Override
    default void storeInnerXml(@NotNull SimpleXmlWriter writer)
    {
        writer.begin(XML_TAG, "version", 1, "closed", isClosed());
        for (P p : this)
        {
            getPointAccess().pointToXML(writer, p);
        }
        writer.end(XML_TAG);
    }

    @Override
    @NotNull
    default String getXmlReaderMethod()
    {
        return "de.torrino.geom.Polyline3D#fromXmlElement";
    }

    /**
     * Reads a polyline written by {@link #storeInnerXml(SimpleXmlWriter)}.
     * @param element the XML element
     * @return the polyline
     * @throws SAXException on format errors
     */
    @NotNull
    static Polyline3D<IPoint3D> fromXmlElement(@NotNull Element element) throws SAXException
    {
        // Reads back what storeInnerXml writes and expects the same tag, version 1, the closed
        // attribute and the point children named p.
        XmlTool.checkTagAndVersion(element, XML_TAG, 1);
        final ListPolyline3D result = new ListPolyline3D(XmlTool.getBooleanValue(element, "closed"));
        for (Element e : XmlTool.getChildren(element, "p"))
        {
            result.add(PointAccess.NON_RATIONAL_3D.xmlToPoint(e));
        }
        return result;
    }

    @Override
    default boolean isPoint()
    {
        for (int i = 1; i < size(); ++i)
        {
            if (!get(i).equals(get(0)))
            {
                return false;
            }
        }
        // The loop has already rejected any point differing from the first one, so an empty
        // polyline is the only remaining case to exclude.
        return size() > 0;
    }

    @Override
    @NotNull
    default Derivative<IVector3D> calcDerivative1(double u)
    {
        final int segments = getNumberOfSegments();
        if (segments == 0)
        {
            return ZERO_DERIVATIVE_3D;
        }
        final int index = Math.max(0, Math.min(segments - 1, (int) Math.floor(u)));
        final IVector3D outgoing = get((index + 1) % size()).minus(get(index));
        // At an exact vertex parameter that has an incoming segment (any index above 0, or 0 when
        // closed), both the incoming and the outgoing direction are returned. For 4 closed points
        // and u = 0, the incoming direction is point 0 minus point 3. At the end of an open
        // polyline the index is clamped, so only the last segment's direction is returned.
        if (index == u && (index > 0 || isClosed()))
        {
            // at a vertex the derivative jumps from the incoming to the outgoing segment
            final int prev = index > 0 ? index - 1 : size() - 1;
            return Derivative.create(get(index).minus(get(prev)), outgoing);
        }
        return Derivative.create(outgoing);
    }

    @Override
    @NotNull
    default Derivative<IVector3D> calcDerivative2(double u)
    {
        // Straight segments have no curvature.
        return ZERO_DERIVATIVE_3D;
    }

    @Override
    @NotNull
    default BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> toBasicNurbsCurve(@NotNull Accuracy accuracy)
    {
        // The default calcFitPoints ignores its accuracy, so null is enough here; the repeated
        // first point of a closed polyline makes the NURBS polyline close too.
        final List<IPoint3D> points = new ArrayList<>(calcFitPoints((FitAccuracy) null).asList());
        return NurbsCurve.createPolyline3D(points);
    }

    @Override
    @NotNull
    default Shape toShape(@NotNull Accuracy a)
    {
        // Only x and y are used, so the shape is the projection onto the XY plane.
        final Path2D.Double path = new Path2D.Double();
        for (P p : this)
        {
            // A path without a current point has had no move yet, which marks the first point.
            if (path.getCurrentPoint() == null)
            {
                path.moveTo(p.getX(), p.getY());
            }
            else
            {
                path.lineTo(p.getX(), p.getY());
            }
        }
        // With no points there is nothing to close.
        if (isClosed() && path.getCurrentPoint() != null)
        {
            path.closePath();
        }
        return path;
    }
}
