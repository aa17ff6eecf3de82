/*
 * Models a 3D polyline whose vertices live in the inherited vertexList, either as a straight chain
 * or as a spline with separate control and fit vertices. The constructor registers a listener so
 * vertices entering or leaving that list get or lose this polyline as owner, and the three public
 * predicates select control, fit and non-control vertices for the getters. Drawing uses
 * getCurvePoints with a fixed segment count, while evaluateCurve builds a B-spline from the
 * control vertices and approximates it to a tolerance, falling back to the fit vertices when there
 * are too few control points or the approximation fails. visitTable writes header, flags and
 * spline data, then the vertices and a closing SEQEND.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.BSplineCurve;
import unnamed.BoundingBox;
import unnamed.Clip;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.HomogeneousPoint3D;
import unnamed.Point2;
import unnamed.Predicate;
import unnamed.ReadContext;
import unnamed.NumericTolerance;
import unnamed.Transform3D;
import unnamed.Vector3;

/**
 * A three-dimensional polyline.
 */
public class Polyline3d extends SmoothablePolyline<Polyline3d, Vertex3d, Point2>
{
    /**
     * One factory is shared by all instances; it creates only VERTEX and SEQEND children.
     */
    private static final ObjectLookup entityFactory = new Polyline3dEntityFactory();

    /**
     * These predicates are public and not final, so replacing one changes what the matching getter
     * returns.
     */
    public Predicate<Vertex3d> controlVertices = new ControlVertexFilter(this);

    public Predicate<Vertex3d> fitVertices = new FitVertexFilter(this);

    public Predicate<Vertex3d> nonControlVertices = new NonControlVertexFilter(this);

    private void registerVertexListener()
    {
        this.vertexList.addListener(new Polyline3dVertexListener(this));
    }

    /**
     * The constructor.
     *
     * @param document the parent document
     */
    public Polyline3d(Document document)
    {
        super(document, PolylineTypeFlags.THREE_D_ONLY, entityFactory);
        // From here on every vertex added to vertexList gets this polyline as owner, and removed
        // ones lose it.
        registerVertexListener();
    }

    Polyline3d(PolylineProto source, ReadContext context)
    {
        this(source.getDocument());
        // The listener is already registered by this(...), so any vertex the prototype adds to
        // vertexList gets this polyline as owner.
        source.copyTo(this, context);
    }

    @Override
    protected Polyline3d newCopy(Document document)
    {
        return new Polyline3d(document);
    }

    public boolean isClosed()
    {
        return getFlags().contains(PolylineTypeFlags.Closed);
    }

    public void setClosed(boolean closed)
    {
        setFlags(getFlags().set(PolylineTypeFlags.Closed, closed));
    }

    public boolean isContinuousLineType()
    {
        return getFlags().contains(PolylineTypeFlags.ContinuousLineType);
    }

    @Override
    public void visitTable(CountingWriter target)
    {
        writeHeader(target);
        writeSubclassMarker(target, getSubclassMarker());
        // Group 66 set to true announces that vertex entities follow, which appendVertex and
        // appendSeqendEntity write at the end.
        target.addBoolean(66, true);

        // The polyline's own point is always the origin; the actual positions come from the
        // vertices.
        target.writePoint3d(10, Point2.ORIGIN);
        target.addShort(70, getFlags().getBits().toInt());

        writeSpline(target);

        writeExtras(target);

        appendVertex(target);
        appendSeqendEntity(target);
    }

    public List<Vertex3d> getControlVertices()
    {
        return Collections2.filter(vertexList, controlVertices);
    }

    public List<Vertex3d> getFitVertices()
    {
        return getVertices(fitVertices);
    }

    public List<Vertex3d> getNonControlVertices()
    {
        return Collections2.filter(vertexList, nonControlVertices);
    }

    public List<Vertex3d> getVertices(Predicate<Vertex3d> predicate)
    {
        return Collections2.filter(vertexList, predicate);
    }

    @Override
    public void render(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    public PathCommand getCurvePoints(int circleSegments)
    {
        // Splines are drawn through their fit vertices, plain polylines through every vertex not
        // marked as a control point.
        if (isSpline())
            return PathCommand.createCurvedPath(getFitVertices(), isClosed(), circleSegments);
        else
            return PathCommand.createCurvedPath(getNonControlVertices(), isClosed(), circleSegments);
    }

    public PathCommand evaluateCurve(NumericTolerance extent)
    {
        // relative transform: make it absolute using the scale of the extent
        if (!extent.isAbsolute())
        {
            // A relative tolerance is made absolute from the length of the mesh size; an invalid
            // mesh gives an empty path.
            Clip clip = createMesh();
            if (!clip.isValid())
                return new PathCommand();
            extent = extent.toAbsolute(clip.getSize().length());
        }

        if (isSpline())
        {
            int degree = getSplineType().getDimension();
            BSplineCurve spline = new BSplineCurve(degree);
            List<Vertex3d> controlPoints = getControlVertices();

            int n = controlPoints.size();
            // A B-spline of degree d needs more than d control points, so 3 control points at
            // degree 3 fall back to the fit vertices.
            if (n <= degree)
                return PathCommand.createToleranceCurvedPath(getFitVertices(), isClosed(), extent);
            if (isClosed())
            {
                // Closed: uniform knots 0, 1, 2 and so on, with the last degree control points
                // prepended; n = 5 at degree 3 gives 12 knots 0 to 11 and 8 control points ordered
                // c2, c3, c4, c0 to c4.
                double[] knots = new double[controlPoints.size() + 2 * degree + 1];
                for (int i = 0; i < knots.length; i++)
                    knots[i] = i;
                spline.setKnots(knots);
                for (int i = n - degree; i < n; i++)
                    spline.addControlPoint(new HomogeneousPoint3D(controlPoints.get(i)));
                for (Vertex3d point : controlPoints)
                    spline.addControlPoint(new HomogeneousPoint3D(point));
            }
            else
            {
                // Open: degree + 1 zeros, then 1, 2 and so on, then the last value repeated; n = 5
                // at degree 3 gives 0, 0, 0, 0, 1, 2, 2, 2, 2, so the curve starts and ends on the
                // first and last control points.
                double[] knots = new double[controlPoints.size() + degree + 1];
                int j = 0;
                for (int i = 0; i <= degree; i++)
                    knots[j++] = 0.0;
                double t = 1.0;
                for (int i = j; i < knots.length - degree - 1; i++)
                    knots[j++] = t++;
                for (int i = j; i < knots.length; i++)
                    knots[j++] = t;

                spline.setKnots(knots);
                for (Vertex3d point : controlPoints)
                    spline.addControlPoint(new HomogeneousPoint3D(point));
            }
            double epsilon = extent.getEpsilon();
            Vector3[] tempPoints = spline.approximate(epsilon, 1.0e-6);
            // A null result means the approximation failed, and the path is built from the fit
            // vertices instead.
            if (tempPoints == null)
                return PathCommand.createToleranceCurvedPath(getFitVertices(), isClosed(), extent);
            List<Vertex3d> vertices = new ArrayList<Vertex3d>(tempPoints.length);
            Document document = getDocument();
            // Each approximated point becomes a new Vertex3d in this document so the shared
            // tolerance path builder can take it.
            for (Vector3 tempPoint : tempPoints)
                vertices.add(new Vertex3d(document, tempPoint));
            return PathCommand.createToleranceCurvedPath(vertices, isClosed(), extent);
        }
        else
        {
            return PathCommand.createToleranceCurvedPath(getNonControlVertices(), isClosed(), extent);
        }
    }

    @Override
    public void drawWithMode(BoundingBox box, Transform3D transform, final ReferenceLoadMode mode)
    {
        // Bounds come from the curve drawn with Protoline.CIRCLE_SEGMENTS, so for a spline the fit
        // vertices, not the control points, decide the box.
        getCurvePoints(Protoline.CIRCLE_SEGMENTS).addBounds(box, transform);
    }

    @Override
    protected Vertex3d createVertex(AcadEntity<?> vertex)
    {
        return vertex.asType(Vertex3d.class);
    }

    @Override
    public ObjectLookup getEntityFactory()
    {
        return entityFactory;
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDb3dPolyline";
    }

    @Override
    public <S> void accept(EntityTypes<S> entityTypes, final S argument)
    {
        entityTypes.visit(this, argument);
    }

    @Override
    public EnumFlags<PolylineTypeFlags> getDefaultFlags()
    {
        return PolylineTypeFlags.DEFAULT_3D;
    }
}
