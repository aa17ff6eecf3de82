/*
 * Represents a 2D polyline entity whose vertices carry start and end widths, a bulge, an optional
 * tangent angle and a numeric id, all held in the vertex collection inherited from the
 * smoothable-polyline base. During DXF reading the polyline header is parsed first, and its widths
 * seed the VERTEX entities that the private factory creates. Writing emits the header, then the
 * vertices, then the sequence end. Geometry is derived from two sources: for spline-smoothed
 * polylines, from a NURBS curve built over the control vertices or from the stored fit vertices;
 * otherwise from the non-control vertices via ProtoLine2D. A collection listener keeps each
 * vertex's owner pointing at the polyline that holds it.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableDoubleIndexable;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.CurveFitAlgorithm;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.NonRationalControlPolygon2D;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

@SuppressWarnings({"PublicInnerClass", "WeakerAccess"})
public class AcPolyline2D extends AcSmoothablePolyline<AcPolyline2D, AcPolyline2D.Vertex, IPoint2D> implements LinearPolyline
{
    // Class name reported by getMainAutocadClassName; the nested Vertex has its own value for the
    // same purpose.
    public static final String AUTOCAD_CLASS_NAME = "AcDb2dPolyline";

    // Limit angle from which the cosine threshold below is derived.
    @NotNull
    public static final Angle MITER_JOIN_LIMIT_ANGLE = Angle.degrees(28);
    // Cosine of the supplement of the limit angle: 180° - 28° = 152°, and cos(152°) = -cos(28°) ≈
    // -0.883.
    public static final double MIN_COSINE_FOR_MITER_JOINS = Angle.HALF_CIRCLE_DEGREES.minus(MITER_JOIN_LIMIT_ANGLE).cos();

    // Predicates on the vertex type flags, used by getControlVertices, getFitVertices and
    // getNonControlVertices; non-control vertices include both fit vertices and plain ones.
    @NotNull public Predicate1<Vertex> CONTROL_CHECKER = Vertex::isControl;
    @NotNull public Predicate1<Vertex> FIT_CHECKER = Vertex::isSplineFit;
    @NotNull public Predicate1<Vertex> NON_CONTROL_CHECKER = vertex -> !vertex.isControl();

    // Turns a vertex into a Vertex3D view; the three *Vertices3D getters map their filtered lists
    // through it.
    @NotNull public Function1<Vertex3D,Vertex> WRAP_3D = Vertex::asVertex3D;


    // Polyline-level default widths, read from group codes 40 and 41 and written back under the
    // same codes. The DXF factory and the addVertex overloads that take no width seed new vertices
    // from them, and a vertex writes its own widths against them as reference values.
    private double startWidth;
    private double endWidth;

    // Changes only the default that later vertices receive; existing vertices keep their widths,
    // unlike setStartWidth.
    public void setDefaultStartWidth(double width)
    {
        startWidth = width;
    }

    public double getDefaultStartWidth()
    {
        return startWidth;
    }

    // Updates the default and then pushes the width onto every existing vertex, so afterwards each
    // vertex start width and the default agree.
    public void setStartWidth(double width)
    {
        setDefaultStartWidth(width);
        for (final AcPolyline2D.Vertex v : vertices) {
            v.setStartWidth(width);
        }
    }

    public void setDefaultEndWidth(double width)
    {
        endWidth = width;
    }

    public double getDefaultEndWidth()
    {
        return endWidth;
    }

    // Counterpart of setStartWidth for the end width; each vertex fires its own change event only
    // if its value actually differs.
    public void setEndWidth(double width)
    {
        setDefaultEndWidth(width);
        for (final AcPolyline2D.Vertex v : vertices) {
            v.setEndWidth(width);
        }
    }

    // Sets both defaults to one value without touching existing vertices.
    public void setDefaultWidth(double width)
    {
        startWidth = endWidth = width;
    }

    // Sets both defaults and both widths of every vertex; afterwards hasConstantWidth is true
    // unless the vertex list holds a vertex whose width could not be set equal, which the setters
    // here do not prevent.
    public void setConstantWidth(double width)
    {
        setDefaultWidth(width);
        for (final AcPolyline2D.Vertex v : vertices) {
            v.setConstantWidth(width);
        }
    }

    /**
     * Returns the spline start and end width, or <code>null</code> if no spline or not enough control
     * points set for that purpose.
     *
     * @return that data, or <code>null</code>
     */
    @Nullable
    public DoublePair getSplineStartEndWidth()
    {
        if (!isSpline()) { return null; }
        // Only control vertices count. With a cubic smoothing type (degree 3) and two control
        // vertices, the method returns null.
        final List<Vertex> cvs = getControlVertices();
        //noinspection SimplifiableIfStatement
        if (cvs.size() < getSmoothingType().getDegree()) {
            return null;
        }
        // The start width is always taken from the first control vertex. The end width depends on
        // closure: a closed spline uses the last control vertex's end width, while an open one
        // uses its start width.
        final Vertex lastCv = cvs.get(cvs.size() - 1);
        return new DoublePair(
            cvs.get(0).getStartWidth(),
            isClosed() ? lastCv.getEndWidth() : lastCv.getStartWidth());
    }

    // Registers a listener that keeps each vertex's owner in step with its membership. Added
    // vertices point to this polyline, removed ones are cleared, and on replacement the old vertex
    // is cleared before the new one is attached. Vertex.write relies on this owner link to find
    // the default widths.
    private void initConnector()
    {
        vertices.addObjectCollectionListener(new AcObjectCollectionListener<Vertex>()
        {
            @Override
            public void objectAdded(@NotNull AcObjectSet<? extends Vertex> set, @NotNull Vertex object)
            {
                object.setOwner(AcPolyline2D.this);
            }

            @Override
            public void objectRemoved(@NotNull AcObjectSet<? extends Vertex> set, @NotNull Vertex object)
            {
                object.setOwner(null);
            }

            @Override
            public void objectReplaced(
                @NotNull AcObjectSet<? extends Vertex> set,
                @NotNull Vertex oldObject,
                @NotNull Vertex newObject)
            {
                oldObject.setOwner(null);
                newObject.setOwner(AcPolyline2D.this);
            }

            // The polyline itself serves as the marker, tying the listener to this instance.
            @Override
            @NotNull
            public Object getMarker()
            {
                return AcPolyline2D.this;
            }
        });
    }

    // Creates the sub-entities that follow a polyline header in DXF. It accepts only VERTEX and
    // SEQEND; any other class name throws.
    private static class Factory implements EntityFactory
    {
        /**
         * Assigned by the private polyline constructor only after the super constructor has
         * returned. createEntity dereferences it, so it must not run before construction finishes.
         */
        private AcPolyline2D polyline;

        @Override
        @NotNull
        public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String dxfClass)
        {
            // New vertices take the polyline's current default widths. Because the header groups
            // 40/41 are read before the vertices, a vertex without its own width groups keeps the
            // header value.
            switch (dxfClass) {
                case "VERTEX":
                    final Vertex vertex = new Vertex(drawing);
                    vertex.setStartWidth(polyline.getDefaultStartWidth());
                    vertex.setEndWidth(polyline.getDefaultEndWidth());
                    return vertex;
                case "SEQEND":
                    return new AcSeqEnd(drawing);
            }
            // Reached for any class name not handled above, including ones isSupportedEntity would
            // reject.
            throw new AcRuntimeException("err!UnexpectedEntity4Polyline", dxfClass);
        }

        @Override
        public boolean isSupportedEntity(@NotNull String dxfClass)
        {
            switch (dxfClass) {
                case "VERTEX":
                case "SEQEND":
                    return true;
            }
            return false;
        }
    }

    // The factory goes to the super constructor first. The owner listener is installed next, and
    // only then does the factory receive its back reference, so vertices added during reading get
    // their owner set.
    private AcPolyline2D(@NotNull Drawing drawing, @NotNull Factory factory)
    {
        super(drawing, AcPolyline.TypeFlags.NONE, factory);
        initConnector();
        factory.polyline = this;
    }

    // Each polyline gets its own Factory instance, because the factory stores a reference to
    // exactly one polyline.
    public AcPolyline2D(@NotNull Drawing drawing)
    {
        this(drawing, new Factory());
    }

    @Override
    @NotNull
    protected AcPolyline2D create(@NotNull Drawing drawing)
    {
        return new AcPolyline2D(drawing);
    }

    // Constructs an empty polyline with a fresh factory, then replays the data collected in the
    // proto polyline into it, using the same read state.
    AcPolyline2D(@NotNull ProtoPolyline proto, @NotNull DxfReadState state) throws AcException
    {
        this(proto.getDrawing(), new Factory());
        proto.replayTo(this, state);
    }

    /**
     * Adds a vertex to the end of the polyline.
     *
     * @param position   the position
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position)
    {
        // Uses the current default widths and a zero bulge.
        final Vertex vertex = new Vertex(getDrawing(), position);
        vertex.setStartWidth(startWidth);
        vertex.setEndWidth(endWidth);
        addVertex(vertex);
        return vertex;
    }

    // Convenience form; converts the array to a list and adds the points in order.
    public void addVertices(@NotNull IPoint2D... p)
    {
        addVertices(Types.asList(p));
    }

    // Adds one vertex per point in iteration order, each with the default widths.
    public void addVertices(@NotNull Iterable<? extends IPoint2D> p)
    {
        for (IPoint2D point : p) {
            addVertex(point);
        }
    }

    // The Z coordinate is dropped by as2D, so the vertex lies in the polyline plane. Elevation is
    // not changed.
    @NotNull
    public Vertex addVertex(@NotNull IPoint3D position)
    {
        return addVertex(position.as2D());
    }

    /**
     * Adds a vertex to the end of the polyline.
     *
     * @param x x position
     * @param y y position
     *
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(double x, double y)
    {
        return addVertex(new ImmutablePoint2D(x, y));
    }

    /**
     * Adds a vertex to the end of the polyline.
     *
     * @param position   the position
     * @param startWidth first width
     * @param endWidth   second width
     * @param bulge      bulge (start-point for arc)
     *
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position, double startWidth, double endWidth, double bulge)
    {
        // Uses the explicitly given widths instead of the polyline defaults.
        final Vertex vertex = new Vertex(getDrawing(), position);
        vertex.setStartWidth(startWidth);
        vertex.setEndWidth(endWidth);
        vertex.setBulge(bulge);
        addVertex(vertex);
        return vertex;
    }

    /**
     * Adds a vertex to the end of the polyline.
     * @param x          x position
     * @param y          y position
     * @param startWidth first width
     * @param endWidth   second width
     * @param bulge      bulge (start-point for arc)
     *
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(double x, double y, double startWidth, double endWidth, double bulge)
    {
        return addVertex(new ImmutablePoint2D(x, y), startWidth, endWidth, bulge);
    }

    /**
     * Adds a vertex to the end of the polyline.
     *
     * @param position   the position
     * @param bulge      bulge (start-point for arc)
     *
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position, double bulge)
    {
        // Bulge is explicit while the widths come from the polyline defaults.
        final Vertex vertex = new Vertex(getDrawing(), position);
        vertex.setStartWidth(startWidth);
        vertex.setEndWidth(endWidth);
        vertex.setBulge(bulge);
        addVertex(vertex);
        return vertex;
    }

    /**
     * Adds a vertex to the end of the polyline.
     *
     * @param x      x position
     * @param y      y position
     * @param bulge  bulge (start-point for arc)
     *
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(double x, double y, double bulge)
    {
        // Passes the polyline's default widths on to the four-argument form.
        return addVertex(new ImmutablePoint2D(x, y), startWidth, endWidth, bulge);
    }

    /**
     * Adds a vertex to the end of the polyline.
     * @param position   the position
     * @param startWidth first width
     * @param endWidth   second width
     *
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position, double startWidth, double endWidth)
    {
        // Bulge stays 0, so the segment starting at this vertex is straight.
        final Vertex vertex = new Vertex(getDrawing(), position);
        vertex.setStartWidth(startWidth);
        vertex.setEndWidth(endWidth);
        addVertex(vertex);
        return vertex;
    }

    /**
     * Adds a vertex to the end of the polyline.
     * @param x          x position
     * @param y          y position
     * @param startWidth first width
     * @param endWidth   second width
     *
     * @return the newly added vertex
     */
    @NotNull
    public Vertex addVertex(double x, double y, double startWidth, double endWidth)
    {
        return addVertex(new ImmutablePoint2D(x, y), startWidth, endWidth);
    }

    // Handles the header groups of the polyline and passes everything else to the base class.
    @Override
    public boolean setGroup(short groupCode, double v, @NotNull DxfReadState state)
    {
        switch (groupCode) {
            // Group 30 is the Z of the header point and becomes the elevation; it also marks that
            // an explicit Z was read.
            case 30:
                setElevation(v);
                setHasExplicitZ();
                return true;
            // Header widths only set the defaults. Vertices read afterwards take them through the
            // factory.
            case 40:
                startWidth = v;
                return true;
            case 41:
                endWidth = v;
                return true;
            // X and Y of the header point carry no meaning for a 2D polyline. They are consumed
            // and only a non-zero value is reported.
            case 10:
            case 20:
                if (v != 0) {
                    Debug.warn("2D polyline with useless X or Y coordinate: %0", this);
                }
                return true;
            default:
                return super.setGroup(groupCode, v, state);
        }
    }

    // Adds nothing to the base implementation.
    @Override
    public boolean finishRead(@NotNull DxfReadState state)
    {
        return super.finishRead(state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException
    {
        // The elevation is zeroed while the preamble is written and restored in the finally block,
        // even if writing throws. The header then carries the elevation only as the Z of group 10
        // below.
        final double elev = getElevation();
        setElevation(0);
        try {
            writePreamble(out, true);
        } finally {
            setElevation(elev);
        }
        // Group 66 set to true announces that vertex entities follow.
        out.write(66, true);
        // Header point: X and Y are always 0, and Z holds the elevation saved above.
        out.write(10, new ImmutablePoint3D(0, 0, elev));
        // Only the low 32 bits of the type flag mask go into the 16-bit group 70.
        out.writeInt16(70, getTypeFlags().getBitMask().low32());
        // The default widths are passed with 0.0 as the reference value for the writer.
        out.writeFloat(40, startWidth, 0.0);
        out.writeFloat(41, endWidth, 0.0);
        // Order matters for readers: smoothing and extrusion data, then extended data, then every
        // vertex, then the SEQEND marker.
        writeSmoothing(out);
        writeUpward(out);
        writeEEDAndUnknownEmbeddedObjects(out);
        writeVertices(out);
        writeSeqEnd(out);
    }

    // Builds a new list on each call, wrapping every control vertex through WRAP_3D.
    @Override
    @NotNull
    public List<Vertex3D> getControlVertices3D()
    {
        final List<Vertex> cvs = getControlVertices();
        return Types.map(new ArrayList<Vertex3D>(cvs.size()), cvs, WRAP_3D);
    }

    // Same as above but limited to fit vertices.
    @Override
    @NotNull
    public List<? extends Vertex3D> getFitVertices3D()
    {
        final List<Vertex> cvs = getFitVertices();
        return Types.map(new ArrayList<Vertex3D>(cvs.size()), cvs, WRAP_3D);
    }

    // Uses all non-control vertices, so fit vertices and plain vertices are both included.
    @Override
    @NotNull
    public List<AcPolyline2D.Vertex3D> getStandardVertices3D()
    {
        final List<Vertex> vs = getNonControlVertices();
        return Types.map(new ArrayList<Vertex3D>(vs.size()), vs, WRAP_3D);
    }

    // Each of these filters returns a new list built from the current vertices; it is not a live
    // view.
    @NotNull
    public List<Vertex> getControlVertices()
    {
        return Types.filter(vertices, CONTROL_CHECKER);
    }

    @NotNull
    public List<Vertex> getFitVertices()
    {
        return Types.filter(vertices, FIT_CHECKER);
    }

    @NotNull
    public List<Vertex> getNonControlVertices()
    {
        return Types.filter(vertices, NON_CONTROL_CHECKER);
    }

    // General form of the filters above, taking an arbitrary predicate.
    @NotNull
    public List<Vertex> getVertices(@NotNull Predicate<Vertex> filter)
    {
        return Types.filter(vertices, filter);
    }

    // Closure is stored only as the Closed bit of the type flags.
    @Override
    public boolean isClosed()
    {
        return getTypeFlags().isSet(AcPolyline.TypeFlags.Closed);
    }

    // Replaces the flag mask with a copy in which only the Closed bit has been changed.
    public void setClosed(boolean closed)
    {
        setTypeFlags(getTypeFlags().setTo(AcPolyline.TypeFlags.Closed, closed));
    }

    @Override
    public boolean isUsingContinuousLineType()
    {
        return getTypeFlags().isSet(AcPolyline.TypeFlags.ContinuousLineType);
    }

    public void setUsingContinuousLineType(boolean continuousLineType)
    {
        setTypeFlags(getTypeFlags().setTo(AcPolyline.TypeFlags.ContinuousLineType, continuousLineType));
    }

    @Override
    protected Vertex asVertex(@NotNull AcEntity<?> entity)
    {
        return entity.as(Vertex.class);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor)
    {
        visitor.visit(this);
    }

    // Spline polylines are approximated from their stored fit vertices and all other polylines
    // from their non-control vertices. Arcs from bulges are split into numCircleSegments pieces by
    // ProtoLine2D.
    @NotNull
    public ProtoLine2D createProtoLine(int numCircleSegments)
    {
        if (isSpline()) {
            return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), numCircleSegments);
        } else {
            return ProtoLine2D.createProtoLine(getNonControlVertices(), isClosed(), numCircleSegments);
        }
    }

    /**
     * Creates the prototype polyline, which is made of wide vertices.
     *
     * @param approximationError accuracy for the line approximation
     * @return a proto polyline for the straight segments
     * @deprecated this method uses fixed fitting accuracies, use {@link #createProtoLine(Accuracy, FitAccuracy)} instead
     */
    @Deprecated
    @NotNull
    public ProtoLine2D createProtoLine(@NotNull Accuracy approximationError)
    {
        // A relative accuracy becomes absolute by scaling it with the diagonal of the bounding
        // box. For a 30 by 40 box the diagonal is 50, so relative 1e-3 becomes 0.05. Without valid
        // bounds an empty proto line is returned.
        if (!approximationError.isAbsolute()) {
            final Bounds3D boundingBox = getBoundingBox();
            if (!boundingBox.isValid()) {
                return new ProtoLine2D();
            }
            approximationError = approximationError.asAbsolute(boundingBox.getExtent().length());
        }
        // Spline path: if no NURBS curve can be built from the control vertices, the stored fit
        // vertices are used instead.
        if (isSpline()) {
            final BasicNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> curve2D = toNurbsCurve2D();
            if (curve2D == null) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), approximationError);
            }
            // Fit points come from forward differences with the absolute error and a fixed
            // relative tolerance of 1e-3, which the non-deprecated overload replaces with a
            // FitAccuracy.
            final Indexable<IPoint2D> points = curve2D.toBasicNurbsCurve().canonized().calcFitPoints2D(CurveFitAlgorithm.ForwardDifferences, approximationError, Accuracy.relative(1e-3));
            final Drawing drawing = getDrawing();
            final List<Vertex> vertices;
            // With one constant width, every fit point gets the start width of the first control
            // vertex. hasConstantWidth compares all vertices, fit vertices included.
            if (hasConstantWidth()) {
                final double width = getControlVertices().get(0).getStartWidth();
                vertices = Types.map(points, point -> new Vertex(drawing, point, width, width));
            } else if (hasWidth()) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), approximationError);
            } else {
                vertices = Types.map(points, point -> new Vertex(drawing, point));
            }
            return ProtoLine2D.createProtoLine(vertices, isClosed(), approximationError);
        } else {
            return ProtoLine2D.createProtoLine(
                getNonControlVertices(),
                isClosed(),
                approximationError);
        }
    }

    // Same flow as the deprecated overload, but the spline is sampled with the given FitAccuracy.
    // The approximation error is still used by ProtoLine2D for bulge arcs and for the fallbacks.
    @NotNull
    public ProtoLine2D createProtoLine(@NotNull Accuracy approximationError, @NotNull FitAccuracy fitAccuracy)
    {
        if (!approximationError.isAbsolute()) {
            final Bounds3D boundingBox = getBoundingBox();
            if (!boundingBox.isValid()) {
                return new ProtoLine2D();
            }
            approximationError = approximationError.asAbsolute(boundingBox.getExtent().length());
        }
        if (isSpline()) {
            final BasicNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> curve2D = toNurbsCurve2D();
            if (curve2D == null) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), approximationError);
            }
            final Drawing drawing = getDrawing();
            final List<Vertex> vertices;
            if (hasConstantWidth()) {
                // The curve returned by toNurbsCurve2D is canonized again before it is sampled.
                final Indexable<IPoint2D> points = curve2D.canonized().calcFitPoints2D(fitAccuracy);
                final double width = getControlVertices().get(0).getStartWidth();
                vertices = Types.map(points, point -> new Vertex(drawing, point, width, width));
            } else if (hasWidth()) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), approximationError);
            } else {
                vertices = Types.map(curve2D.canonized().calcFitPoints2D(fitAccuracy), point -> new Vertex(drawing, point));
            }
            return ProtoLine2D.createProtoLine(vertices, isClosed(), approximationError);
        } else {
            return ProtoLine2D.createProtoLine(
                getNonControlVertices(),
                isClosed(),
                approximationError);
        }
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean ignoreOutOfCoordinateRange)
    {
        // Combines the arbitrary-axis transformation of the polyline with the caller's
        // transformation, so bounds are computed in the caller's space.
        final Transformation3D t = getArbitraryAxisTransformationOrUnity().mult(trafo);
        // Bounds use the default circle segmentation for arcs, independent of any drawing
        // accuracy.
        final ProtoLine2D protoLine = createProtoLine(ProtoLine.DEFAULT_CIRCLE_SEGMENTS);
        protoLine.addContinuousBounds(bounds, t);
        double thick = getThickness();
        // A non-zero thickness extrudes the outline along the local Z axis, so a second strip
        // shifted by the thickness is added to the bounds.
        if (thick != 0) {
            protoLine.addFitStripBounds(bounds, t.mult(TrafoUtil.createTranslation3D(0, 0, thick)));
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException
    {
        // When an arbitrary-axis transformation exists, the world displacement is first converted
        // into the polyline's own plane. Its Z part is then discarded, so the elevation stays
        // unchanged.
        final Transformation3D iat = getInverseArbitraryAxisTransformation();
        if (iat != null) {
            final Vector3D t = new Vector3D(dx, dy, dz);
            iat.transform(t);
            dx = t.getX();
            dy = t.getY();
            dz = 0;
        }
        // Vertex.translate applies only dx and dy, so even when no transformation exists a Z
        // offset has no effect on the vertices.
        for (AcPolyline2D.Vertex vertex : vertices) {
            vertex.translate(dx, dy, dz);
        }
    }

    @Override
    @Nullable
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    // True as soon as any vertex, control vertices included, has a non-zero start or end width.
    public boolean hasWidth()
    {
        for (AcPolyline2D.Vertex vertex : vertices) {
            if (vertex.hasNonZeroWidth()) {
                return true;
            }
        }
        return false;
    }

    // True for an empty polyline. Otherwise every start and end width must equal the first
    // vertex's start width exactly, so widths (2,2) and (2,3) give false.
    public boolean hasConstantWidth()
    {
        if (vertices.isEmpty()) {
            return true;
        }
        final double width = vertices.getEntity(0).getStartWidth();
        for (AcPolyline2D.Vertex vertex : vertices) {
            if (vertex.getStartWidth() != width
             || vertex.getEndWidth()   != width) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S state)
    {
        converter.convert(this, state);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer)
    {
        super.collectProperties(consumer);
        // The base point is reported as (0, 0, elevation), matching what write emits under group
        // 10.
        consumer.accept(ObjectPropertyInfo.get("infPOLYbase", new Point3D(0, 0, elevation), 10));
        consumer.accept(ObjectPropertyInfo.get("infVERTEXstartWidth", startWidth, 40));
        consumer.accept(ObjectPropertyInfo.get("infVERTEXendWidth", endWidth, 41));
    }

    // The 2D subset of polyline flags is the set this entity accepts.
    @Override
    @NotNull
    public EnumBitMask<AcPolyline.TypeFlags> getPossibleTypeFlags()
    {
        return AcPolyline.TypeFlags.ANY_2D;
    }

    // Returns the outline in the space given by the arbitrary-axis transformation. Splines are
    // sampled from their curve or taken from the stored fit vertices; other polylines go through
    // the deprecated proto-line path with the given accuracy.
    @NotNull
    public ListPolyline3D getPolyline(@NotNull Accuracy accuracy, @Nullable FitAccuracy fitAccuracy)
    {
        final Transformation3D t = getArbitraryAxisTransformationOrUnity();
        final boolean closed = isClosed();
        if (isSpline()) {
            final int degree = getSmoothingType().getDegree();
            // The header's current spline segment count is the default density and also the
            // reference for reusing the stored fit vertices.
            final short segs = getDrawing().requireHeader().getCurrentSplineSegments();
            if (fitAccuracy == null) {
                fitAccuracy = new FitAccuracy(segs);
            }
            // Stored fit vertices are reused only when a fast fit is requested with the same
            // points per segment as the header.
            if (fitAccuracy.isFast() && fitAccuracy.getPointsPerSegment() == segs) {
                final List<? extends Vertex> vs = getFitVertices();
                // An open spline has segs points per segment plus one final point, while a closed
                // one has no extra point. Example for segs 8: open needs a count with remainder 1,
                // closed a remainder of 0.
                if (vs.size() % segs == (closed ? 0 : 1)) {
                    // Much faster approach: reuse the stored fit vertices
                    final int numSegs = getControlVertices().size() - degree + (closed ? 1 : 0);
                    // The number of curve segments is control vertices minus degree, plus 1 when
                    // closed. An open cubic with 6 control vertices has 3 segments and needs 25
                    // fit vertices (25/8 = 3, 25%8 = 1). Closed, the same 6 vertices give 4
                    // segments and 32 fit vertices.
                    if (vs.size() / segs == numSegs) {
                        return
                            Types.map(
                                new ListPolyline3D(vs.size(), closed),
                                vs,
                                t::mult);
                    }
                }
            }
            // Fallback when the stored fit vertices do not match: sample the NURBS curve after
            // transforming it to 3D.
            final BasicNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> curve2D = toNurbsCurve2D();
            if (curve2D != null) {
                Indexable<IPoint3D> points = curve2D.transformed3D(t).calcFitPoints3D(fitAccuracy);
                // A closed curve ends where it starts, so the list is shortened with headSet(-1).
                // The closing segment is left to the closed flag of the result.
                if (closed) {
                    points = points.headSet(-1);
                }
                return new ListPolyline3D(closed, points);
            } else {
                // Without a valid curve, the stored fit vertices are used as they are, after
                // logging the error.
                Debug.error("%0 defines a broken NURBS curve!", this);
                final List<? extends Vertex> vs = getFitVertices();
                return
                    Types.map(
                        new ListPolyline3D(vs.size(), closed),
                        vs,
                        t::mult);
            }
        } else {
            // Non-spline path: the fitAccuracy argument is not used, and only the positions of the
            // wide vertices survive the transformation.
            final Collection<ProtoLine2D.WideVertex> protoVertices = createProtoLine(accuracy).getVertices();
            return
                Types.map(
                    new ListPolyline3D(protoVertices.size(), closed),
                    protoVertices,
                    t::mult);
        }
    }

    /**
     * Returns the polyline as list of 3D points. The transformation of this object is applied.
     *
     * @return a list of vertices
     */
    @Deprecated
    @NotNull
    public ListPolyline3D getPolyline(@NotNull Accuracy approxError)
    {
        // Deprecated variant. Splines are sampled with a fixed relative tolerance, and the point
        // list is not shortened for closed curves.
        final Transformation3D t = getArbitraryAxisTransformationOrUnity();
        if (isSpline()) {
            // The 2D curve is lifted into 3D with the arbitrary-axis transformation before
            // sampling.
            final BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
                curve3D = toNurbsCurve3D(t);
            if (curve3D != null) {
                final Indexable<IPoint3D> points = curve3D.calcFitPoints(approxError, Accuracy.relative(1e-3));
                return new ListPolyline3D(isClosed(), points);
            }
        }
        // Reached for non-spline polylines and for splines whose curve could not be built. Bulges
        // are resolved by the proto line, and widths are dropped.
        final Collection<ProtoLine2D.WideVertex> protoVertices = createProtoLine(approxError).getVertices();
        final ListPolyline3D result = new ListPolyline3D(protoVertices.size(), isClosed());
        for (ProtoLine2D.WideVertex wideVertex : protoVertices) {
            result.add(t.mult(wideVertex));
        }
        return result;
    }

    // The curve is built from the smoothing type, the closure and the control vertices only. It is
    // null when these do not define a curve, and canonized otherwise.
    @Nullable
    public BasicNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> toNurbsCurve2D()
    {
        final BasicNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>
            curve2D = toNurbsCurve(getSmoothingType(), isClosed(), getControlVertices(), NonRationalControlPolygon2D::new);
        return curve2D == null ? null : curve2D.canonized();
    }

    // Lifts the canonized 2D curve into 3D with the given transformation; null passes through.
    @Nullable
    @Override
    public BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> toNurbsCurve3D(
        @NotNull Transformation3D transformation)
    {
        final BasicNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> curve2D = toNurbsCurve2D();
        return curve2D == null ? null : curve2D.transformed3D(transformation);
    }

    // Immutable 2D point with a width. The coordinates are copied from the source point at
    // construction.
    public static class WidePoint extends IPoint2D.Base
    {
        private static final long serialVersionUID = 1397376108707340050L;

        private final double x;
        private final double y;
        private final double width;

        public WidePoint(@NotNull IPoint2D point, double width)
        {
            x = point.getX();
            y = point.getY();
            this.width = width;
        }

        /**
         * Width 0, used where a spline has no width data.
         */
        WidePoint(@NotNull IPoint2D point)
        {
            this(point, 0);
        }

        @Override
        public double getX()
        {
            return x;
        }

        @Override
        public double getY()
        {
            return y;
        }

        public double getWidth()
        {
            return width;
        }
    }

    // Samples the spline's NURBS curve and attaches a width to each fit point. The result is null
    // if no curve can be built or the sampling returns no points.
    @Nullable
    public Indexable<AcPolyline2D.WidePoint> nurbsToWidePoints(@Nullable FitAccuracy fitAccuracy)
    {
        final BasicNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>
            nurbs = toNurbsCurve2D();
        if (nurbs == null) {
            return null;
        }
        // Without an explicit accuracy, the header's spline segment count sets the sampling
        // density.
        if (fitAccuracy == null) {
            fitAccuracy = new FitAccuracy(getDrawing().requireHeader().getCurrentSplineSegments());
        }
        final Indexable<IPoint2D> fitPoints = nurbs.calcFitPoints(fitAccuracy);
        if (fitPoints.isEmpty()) {
            return null;
        }
        // No width data, or start and end both 0, gives zero-width points.
        final DoublePair startEnd = getSplineStartEndWidth();
        if (startEnd == null || (startEnd.first == 0 && startEnd.second == 0)) {
            return fitPoints.view((Function<IPoint2D, WidePoint>) WidePoint::new);
        }
        // Equal start and end widths give every point that same width.
        if (startEnd.first == startEnd.second) {
            final double width = startEnd.first;
            return fitPoints.view((Function<IPoint2D, WidePoint>) point -> new WidePoint(point, width));
        }
        // Interpolate the width along the accumulated distance of the fit points
        {
            // length.get(i) holds the arc length from the first fit point to point i, with 0 at
            // index 0.
            IPoint2D lastPoint = fitPoints.get(0);
            final MutableDoubleIndexable length = MutableDoubleIndexable.init(fitPoints.size(), 0);
            double totalLength = 0;
            for (int i = 1; i < fitPoints.size(); ++i) {
                final IPoint2D currentPoint = fitPoints.get(i);
                // True segment length, so for steps of 1 and 2 the entries become 1 and 3.
                final double distance = Math.sqrt(lastPoint.squaredDistanceTo(currentPoint));
                totalLength += distance;
                length.set(i, totalLength);
                lastPoint = currentPoint;
            }
            final double startWidth = startEnd.first;
            // Linear interpolation over arc length. For points (0,0), (3,4) and (6,8) with widths
            // 1 to 3, the lengths are 0, 5 and 10, the slope is 0.2, and the widths are 1, 2 and
            // 3.
            final double widthPerLength = (startEnd.second - startEnd.first) / totalLength;
            // The accumulated values are true distances along the fit points, so the width grows
            // in proportion to arc length; the last fit point always gets
            // exactly the end width because its entry equals totalLength.
            return MutableIndexable.initByIndex(fitPoints.size(), i -> new WidePoint(fitPoints.get(i), startWidth + widthPerLength * length.get(i)));
        }
    }


    // ===== Vertices ===========================================================

    /**
     * Represents a vertex in the 2D polyline.
     */
    public static class Vertex extends AcVertex<Vertex, IPoint2D> implements Vertex2D, IPoint2D
    {
        /**
         * Property names sent with change events by the setters below.
         */
        public static final String PROPERTY_START_WIDTH = "AC.VERTEX.startWidth";
        public static final String PROPERTY_END_WIDTH = "AC.VERTEX.endWidth";
        public static final String PROPERTY_BULGE = "AC.VERTEX.bulge";
        public static final String PROPERTY_TANGENT_DIR = "AC.VERTEX.tangentDir";

        public static final String AUTOCAD_CLASS_NAME = "AcDb2dVertex";

        /**
         * Width at the start and at the end of the segment that begins at this vertex.
         */
        private double startWidth;
        private double endWidth;
        private double bulge;
        /**
         * Stored even while the ValidTangent flag is clear. getTangent exposes it only when the
         * flag is set.
         */
        @NotNull
        private Angle tangent;
        /**
         * Read from group 91 and written back only for DXF versions from 2010 on.
         */
        private int id;

        /**
         * Used by the factory and by create. It starts at the origin with no flags, zero widths
         * and zero bulge.
         */
        Vertex(@NotNull Drawing drawing)
        {
            super(drawing, IPoint2D.ZERO, AcVertex.TypeFlags.NONE);
            tangent = Angle.ZERO_DEGREES;
        }

        Vertex(@NotNull Drawing drawing, @NotNull IPoint2D position)
        {
            this(drawing, position, AcVertex.TypeFlags.NONE);
        }

        /**
         * Three-argument form: the double is the bulge, and the widths are 0.
         */
        Vertex(@NotNull Drawing drawing, @NotNull IPoint2D position, double bulge)
        {
            this(drawing, position, bulge, 0, 0);
        }

        /**
         * Four-argument form: the two doubles are the start and end widths, and the bulge is 0.
         */
        @SuppressWarnings("SameParameterValue")
        Vertex(@NotNull Drawing drawing, @NotNull IPoint2D position, double startWidth, double endWidth)
        {
            this(drawing, position, 0, startWidth, endWidth);
        }

        @SuppressWarnings("SameParameterValue")
        Vertex(@NotNull Drawing drawing, @NotNull IPoint2D position, double bulge, double startWidth, double endWidth)
        {
            this(drawing, position, bulge, startWidth, endWidth, AcVertex.TypeFlags.NONE);
        }

        Vertex(@NotNull Drawing drawing, @NotNull IPoint2D position, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags)
        {
            this(drawing, position, 0, 0, 0, typeFlags);
        }

        /**
         * Every other constructor except the drawing-only one ends here. The tangent always starts
         * at 0 degrees with the flag as passed in.
         */
        Vertex(@NotNull Drawing drawing, @NotNull IPoint2D position, double bulge, double startWidth, double endWidth, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags)
        {
            super(drawing, position, typeFlags);
            this.bulge = bulge;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.tangent = Angle.ZERO_DEGREES;
        }

        /**
         * Deep copies the given source to this object, using the clone context for objects referenced by this object.
         *
         * @param source the object to copy from
         * @param context the clone context to use for dependent objects
         */
        @Override
        protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
        {
            // Base data is copied first. The cast requires the source to be a Vertex and throws
            // ClassCastException otherwise.
            super.deepCopyFrom(source, context);
            final Vertex sourceVertex = (Vertex) source;
            startWidth = sourceVertex.startWidth;
            endWidth = sourceVertex.endWidth;
            bulge = sourceVertex.bulge;
            tangent = sourceVertex.tangent;
            id = sourceVertex.id;
        }

        @Override
        @NotNull
        protected Vertex create(@NotNull Drawing drawing)
        {
            return new Vertex(drawing);
        }

        /**
         * Any non-zero width counts, including a negative one.
         */
        public boolean hasNonZeroWidth()
        {
            return startWidth != 0 || endWidth != 0;
        }

        /**
         * Control and fit vertices are told apart only by their type flags.
         */
        public boolean isControl()
        {
            return typeFlags.isSet(AcVertex.TypeFlags.SplineControl);
        }

        public boolean isSplineFit()
        {
            return typeFlags.isSet(AcVertex.TypeFlags.SplineFit);
        }

        /**
         * Returns the 3D position of this vertex.
         *
         * @return a 3D point
         */
        @Override
        @NotNull
        public IPoint3D getPosition3D()
        {
            return getPosition().as3D();
        }

        /**
         * Returns the width of the segment starting at this vertex.
         *
         * @return the width
         */
        @Override
        public double getStartWidth()
        {
            return startWidth;
        }

        /**
         * A change event fires only when the value actually changes. Assignments made while
         * reading DXF groups bypass this setter and fire no events.
         */
        public void setStartWidth(double startWidth)
        {
            if (startWidth != this.startWidth) {
                final double old = this.startWidth;
                this.startWidth = startWidth;
                firePropertyChange(PROPERTY_START_WIDTH, old, startWidth);
            }
        }

        /**
         * Returns the width of the segment ending at this vertex.
         *
         * @return the width
         */
        @Override
        public double getEndWidth()
        {
            return endWidth;
        }

        public void setEndWidth(double endWidth)
        {
            if (endWidth != this.endWidth) {
                final double old = this.endWidth;
                this.endWidth = endWidth;
                firePropertyChange(PROPERTY_END_WIDTH, old, endWidth);
            }
        }

        /**
         * Sets the start width, then the end width, each firing its own event if it changed.
         */
        public void setConstantWidth(double width)
        {
            setStartWidth(width);
            setEndWidth(width);
        }

        /**
         * Returns the bulge of the segment starting at this vertex.
         *
         * @return the bulge (0 = line)
         */
        @Override
        public double getBulge()
        {
            return bulge;
        }

        /**
         * Bulge 0 means a straight segment; events fire only on change.
         */
        public void setBulge(double bulge)
        {
            if (bulge != this.bulge) {
                final double old = this.bulge;
                this.bulge = bulge;
                firePropertyChange(PROPERTY_BULGE, old, bulge);
            }
        }

        /**
         * Gets the contour tangent
         *
         * @return the tangent, or <code>null</code> if none specified
         */
        @Nullable
        public Angle getTangent()
        {
            // Returns null whenever the ValidTangent flag is clear, whatever angle is stored.
            return typeFlags.isSet(AcVertex.TypeFlags.ValidTangent)
                ? tangent
                : null;
        }

        public void setTangent(@Nullable Angle tangent)
        {
            // Clearing keeps the stored angle; only the flag is removed.
            if (tangent == null) {
                clearTypeFlag(AcVertex.TypeFlags.ValidTangent);
            } else {
                // The event fires only if the angle differs. The flag is set in both cases, so a
                // previously cleared tangent becomes valid again even with the same angle.
                if (!tangent.equals(this.tangent)) {
                    final Angle old = this.tangent;
                    this.tangent = tangent;
                    firePropertyChange(PROPERTY_TANGENT_DIR, old, tangent);
                }
                setTypeFlag(AcVertex.TypeFlags.ValidTangent);
            }
        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        @Override
        public void accept(@NotNull AcEntityVisitor visitor)
        {
            visitor.visit(this);
        }

        /**
         * A vertex contributes only its position. Width and bulge are not included.
         */
        @Override
        public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean ignoreOutOfCoordinateRange)
        {
            bounds.add(trafo.mult(getPosition()));
        }

        /**
         * Only dx and dy are applied; dz is ignored because the position is 2D.
         */
        @Override
        public void translate(double dx, double dy, double dz) throws AcException
        {
            setPosition(getPosition().plus(new ImmutableVector2D(dx, dy)));
        }

        @Override
        @NotNull
        public String getVertexSubClassName()
        {
            return AUTOCAD_CLASS_NAME;
        }

        @Override
        @NotNull
        public EnumBitMask<AcVertex.TypeFlags> getPossibleTypeFlags()
        {
            return AcVertex.TypeFlags.ANY_2D;
        }

        /**
         * Bulge is listed only when it is non-zero, and the tangent only while its flag is set.
         */
        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> consumer)
        {
            super.collectProperties(consumer);
            consumer.accept(ObjectPropertyInfo.get("infVERTEXposition", position, 10));
            consumer.accept(ObjectPropertyInfo.get("infVERTEXstartWidth", getStartWidth(), 40));
            consumer.accept(ObjectPropertyInfo.get("infVERTEXendWidth", getEndWidth(), 41));
            if (bulge != 0) {
                consumer.accept(ObjectPropertyInfo.get("infVERTEXbulge", bulge, 42));
            }
            if (typeFlags.isSet(AcVertex.TypeFlags.ValidTangent)) {
                consumer.accept(ObjectPropertyInfo.get("infVERTEXtangent", tangent, 50));
            }
        }

        @NotNull
        public AcPolyline2D.Vertex3D asVertex3D()
        {
            // Read-only 3D view of this vertex. Bulge and widths are read from the vertex fields
            // on every call, while the coordinates come from the as3D() result captured when the
            // view is created.
            return new Vertex3D()
            {
                private final IPoint3D wrap = Vertex.this.as3D();

                @Override
                public double getBulge()
                {
                    return bulge;
                }

                @Override
                public double getStartWidth()
                {
                    return startWidth;
                }

                @Override
                public double getEndWidth()
                {
                    return endWidth;
                }

                @Override
                public double getZ()
                {
                    return wrap.getZ();
                }

                @Override
                public double getX()
                {
                    return wrap.getX();
                }

                @Override
                public double getY()
                {
                    return wrap.getY();
                }
            };
        }


        // ===== ReadHandler ========================================================

        @Override
        public boolean setGroup(short groupCode, double d, @NotNull DxfReadState state)
        {
            // Each of the groups 10 and 20 replaces one coordinate of the position. Group 50 is in
            // degrees and sets only the angle; getTangent returns it only if the type flags read
            // for this vertex include ValidTangent.
            switch (groupCode) {
                case 10:
                case 20:
                    position = CoordHelper.set(position, groupCode, d);
                    return true;
                case 40:
                    startWidth = d;
                    return true;
                case 41:
                    endWidth = d;
                    return true;
                case 42:
                    bulge = d;
                    return true;
                case 50:
                    tangent = Angle.degrees(d);
                    return true;
                default:
                    return super.setGroup(groupCode, d, state);
            }
        }

        @Override
        public boolean setGroup(short groupCode, int i, @NotNull DxfReadState state)
        {
            // Group 91 carries the integer id; other integer groups go to the base class.
            switch (groupCode) {
                case 91:
                    id = i;
                    return true;
                default:
                    return super.setGroup(groupCode, i, state);
            }
        }


        // ===== WriteHandler =======================================================

        @Override
        public void write(@NotNull ExtendedDxfWriter out) throws AcException
        {
            // Base data goes first and extended data last, with this vertex's own groups in
            // between.
            super.write(out);
            // When owned by a 2D polyline, its default widths serve as the reference values for
            // groups 40 and 41. A free vertex writes its widths with no reference value.
            final AcPolyline2D owner = getOwnerAs(AcPolyline2D.class);
            if (owner != null) {
                out.writeFloat(40, startWidth, owner.getDefaultStartWidth());
                out.writeFloat(41, endWidth, owner.getDefaultEndWidth());
            } else {
                out.writeFloat(40, startWidth);
                out.writeFloat(41, endWidth);
            }
            // Bulge and tangent use 0 as the reference value.
            out.writeFloat(42, bulge, 0);
            out.write(50, tangent, 0.0);
            // The id group exists only from version 2010 on, so older files never contain it.
            if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                out.writeInt32(91, id);
            }
            writeEEDAndUnknownEmbeddedObjects(out);
        }

        // ===== delegate to `position` =============================================

        @NotNull
        @Override
        public IPoint2D plus(@NotNull IVector2D vector)
        {
            // The IPoint2D methods forward to the position, so a vertex can be passed wherever a
            // point is expected. Results are plain points or vectors, not vertices.
            return getPosition().plus(vector);
        }

        @NotNull
        @Override
        public IPoint2D minus(@NotNull IVector2D vector)
        {
            return getPosition().minus(vector);
        }

        @NotNull
        @Override
        public IVector2D minus(@NotNull IPoint2D other)
        {
            return getPosition().minus(other);
        }

        @NotNull
        @Override
        public java.awt.geom.Point2D toAwtPoint()
        {
            return getPosition().toAwtPoint();
        }

        @NotNull
        @Override
        public IPoint2D getTransformed(@NotNull Transformation2D transformation)
        {
            return getPosition().getTransformed(transformation);
        }

        @NotNull
        @Override
        public IPoint2D getCopy()
        {
            // Copies only the position; the copy carries no widths, bulge or flags.
            return getPosition().getCopy();
        }

        @Override
        public double getX()
        {
            return getPosition().getX();
        }

        @Override
        public double getY()
        {
            return getPosition().getY();
        }

        @Override
        public boolean isSane()
        {
            return getPosition().isSane();
        }

        @Override
        public double get(@NotNull Coordinate coordinate)
        {
            return getPosition().get(coordinate);
        }

        @Override
        public String toString()
        {
            // Appends the coordinates to the base description.
            return super.toString() + " " + IPoint2D.toString(this);
        }
    }
}
