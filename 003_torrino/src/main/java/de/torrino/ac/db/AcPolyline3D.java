package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.NonRationalControlPolygon3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3D-Polyline.
 */
public class AcPolyline3D extends AcSmoothablePolyline<AcPolyline3D,AcPolyline3D.Vertex,IPoint3D>
        implements LinearPolyline
{
    // =====================================================================================================================
    // ============================================== Construction =========================================================
    // =====================================================================================================================

    /** The AutoCAD class name for polylines. */
    public static final String AUTOCAD_CLASS_NAME = "AcDb3dPolyline";

    /** A predicate that checks for control vertices */
    @NotNull
    public static final Predicate1<Vertex> CONTROL_CHECKER= Vertex::isControl;

    /** A predicate that checks for vertices that the spline will go through */
    @NotNull
    public static final Predicate1<Vertex> FIT_CHECKER= Vertex::isSplineFit;

    /** A predicate that checks for non-control vertices */
    @NotNull
    public static final Predicate1<Vertex> NON_CONTROL_CHECKER= v -> !v.isControl();

    /**
     * Creates the sub-entities the DXF parser finds after a polyline header. Only VERTEX and
     * SEQEND are accepted; any other name throws in createEntity, so check isSupportedEntity
     * first.
     */
    private static final EntityFactory FACTORY = new EntityFactory() {
        @NotNull
        @Override
        public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String entityName) {
            switch (entityName) {
                case "VERTEX": return new Vertex(drawing);
                case "SEQEND": return new AcSeqEnd(drawing);
                default: throw new AcRuntimeException("err!UnexpectedEntity4Polyline", entityName);
            }
        }

        @Override
        public boolean isSupportedEntity(@NotNull String entityName) {
            switch (entityName) {
                case "VERTEX": // intended fall-through
                case "SEQEND":
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Initialize the connector
     */
    private void initConnector() {
        // Keeps vertex ownership in sync with the vertex set: added or replacing vertices point to
        // this polyline, and removed or replaced ones are detached.
        vertices.addObjectCollectionListener(new AcObjectCollectionListener<Vertex>() {
            @Override
            public void objectAdded(@NotNull AcObjectSet<? extends Vertex> objectSet, @NotNull Vertex obj) {
                obj.setOwner(AcPolyline3D.this);
            }

            @Override
            public void objectRemoved(@NotNull AcObjectSet<? extends Vertex> objectSet, @NotNull Vertex obj) {
                obj.setOwner(null);
            }

            @Override
            public void objectReplaced(@NotNull AcObjectSet<? extends Vertex> set, @NotNull Vertex oldObject, @NotNull Vertex newObject) {
                oldObject.setOwner(null);
                newObject.setOwner(AcPolyline3D.this);
            }

            @NotNull
            @Override
            public Object getMarker() {
                // The marker identifies this listener by its polyline.
                return AcPolyline3D.this;
            }
        });
    }

    /**
     * Create an empty 3D polyline.
     * @param drawing The drawing in which the polyline is created
     */
    public AcPolyline3D(@NotNull Drawing drawing) {
        super(drawing, AcPolyline.TypeFlags.THREE_DIMENSIONAL, FACTORY);
        // Must run in every constructor path, because vertices added later, including those from
        // the parser, rely on the listener to get their owner set.
        initConnector();
    }

    /**
     * Create a polyline from its proto object.
     * <br>
     * This constructor is intended to be used by the parser.
     * @param protoPolyline the proto polyline
     * @param state the state of the DXF reader
     * @throws AcException iff the vertices could not be applied to the polyline
     */
    AcPolyline3D(@NotNull final ProtoPolyline protoPolyline, @NotNull final DxfReadState state) throws AcException {
        this(protoPolyline.getDrawing());
        // Replaying happens after the connector is set up, so the replayed vertices get this
        // polyline as owner.
        protoPolyline.replayTo(this, state);
    }

    @NotNull
    @Override
    protected AcPolyline3D create(@NotNull final Drawing drawing) {
        return new AcPolyline3D(drawing);
    }

    @Override
    public boolean isClosed() {
        return getTypeFlags().isSet(TypeFlags.Closed);
    }

    /**
     * Sets this polyline to be closed/not closed.
     * If the polyline is closed, the last vertex will be connected to the first.
     * The protected implementation only changes the flag in the polyline instruction.
     * @param closed if <code>true</code>, the polyline will be closed
     */
    public void setClosed(final boolean closed) {
        // Only the flag changes; no vertex is added or moved.
        setTypeFlags(getTypeFlags().setTo(TypeFlags.Closed, closed));
    }

    /**
     * Gets whether this polyline has to use continuous line types. If so, gaps in the polyline
     * will be ignored and it will be drawn as a solid line.
     * @return <code>true</code> iff a continuous line type is used
     */
    @Override
    public boolean isUsingContinuousLineType() {
        return getTypeFlags().isSet(TypeFlags.ContinuousLineType);
    }

    /**
     * Sets this polyline to use a continuous line type/ normal line type. If a continuous line type is used, gaps in
     * the polyline will be ignored and it will be drawn as a solid line.
     * @param usingContinuousLineType <code>true</code> iff a continuous line type is used
     */
    public void setUsingContinuousLineType(final boolean usingContinuousLineType) {
        setTypeFlags(getTypeFlags().setTo(TypeFlags.ContinuousLineType, usingContinuousLineType));
    }

    /**
     * Returns a proto line from the vertices.
     * @return the proto line
     */
    @NotNull
    public ProtoLine3D getProtoLine() {
        final ProtoLine3D result= new ProtoLine3D(vertices.getNrOfEntities());
        for (final Vertex vertex : vertices) {
            // Control vertices only shape a spline and are not part of the line itself.
            if (!vertex.getTypeFlags().isSet(AcVertex.TypeFlags.SplineControl)) {
                result.addVertex(vertex);
            }
        }

        // Closing is applied after all vertices are added.
        if (getTypeFlags().isSet(TypeFlags.Closed)) {
            result.close();
        }
        return result;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        writeSubclassMarker(writer, getMainAutocadClassName());

        // group codes: 66 = vertices follow, 10 = elevation point, 70 = type flags
        writer.write(66, true);
        writer.write(10, IPoint3D.ZERO);
        // Only the low 32 bits of the flag mask are written, as a 16-bit group value.
        writer.writeInt16(70, getTypeFlags().getBitMask().low32());
        writeSmoothing(writer);

        // Extended data must come before the vertices and SEQEND, which are written as separate
        // entities after the polyline header.
        writeEEDAndUnknownEmbeddedObjects(writer);

        // Write physical entities
        writeVertices(writer);

        writeSeqEnd(writer);
    }

    // =====================================================================================================================
    // =============================================== Conversion ==========================================================
    // =====================================================================================================================

    /**
     * Gets all control vertices.
     * @return <b>unmodifiable</b> list of all control vertices
     */
    @NotNull
    public List<Vertex> getControlVertices() {
        // Same filter as getControlVertices3D.
        return Types.filter(vertices, CONTROL_CHECKER);
    }

    /**
     * Creates the NURBS curve of this spline from its control vertices, placed by the given
     * transformation.
     *
     * @param transformation transformation applied to the control vertices
     * @return the curve, or {@code null} if the control vertices define none
     */
    @Nullable
    @Override
    public BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull final Transformation3D transformation) {
        final List<IPoint3D> controlPoints = Types.map(getControlVertices(), v -> transformation.mult(v));
        final BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> curve =
                toNurbsCurve(getSmoothingType(), isClosed(), controlPoints, NonRationalControlPolygon3D::new);
        return curve == null ? null : curve.canonized();
    }

    /**
     * Gets all fit vertices.
     * @return <b>unmodifiable</b> list of all fit vertices
     */
    @NotNull
    public List<Vertex> getFitVertices() {
        return getVertices(FIT_CHECKER);
    }

    /**
     * Gets all non-control vertices.
     * @return <b>unmodifiable</b> list of all non-control vertices
     */
    @NotNull
    public List<Vertex> getNonControlVertices() {
        return Types.filter(vertices, NON_CONTROL_CHECKER);
    }

    /**
     * Gets all vertices that satisfy the specified predicate
     * @param predicate the predicate to test
     * @return <b>unmodifiable</b> list of all matching vertices
     */
    @NotNull
    public List<Vertex> getVertices(@NotNull final Predicate1<Vertex> predicate) {
        return Types.filter(vertices, predicate);
    }

    @Override
    public void accept(@NotNull final AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Gets a standard polyline
     * @param accuracy the wanted accuracy
     * @return the polyline
     */
    public ListPolyline3D getPolyline(@NotNull final Accuracy accuracy) {
        // Splines are sampled from their control vertices only; everything else uses the
        // non-control vertices as straight segments.
        if (isSpline()) {
            final int degree = getSmoothingType().getDegree();
            final List<Vertex> controls = getControlVertices();
            final int cntCtrls = controls.size();
            // A spline of this degree needs more control points than its degree; with fewer, the
            // non-spline fallback below is used.
            if (cntCtrls > degree) {
                Accuracy a = accuracy;
                // A relative accuracy is scaled to the diagonal of the control point box. If all
                // controls coincide the length is 0, the accuracy stays relative, and the spline
                // branch is skipped.
                if (!a.isAbsolute()) {
                    final BoundingBox3D bBox = new BoundingBox3D();
                    for (final Vertex vertex : controls) {
                        bBox.add(vertex);
                    }
                    final double length = bBox.getExtent().length();
                    if (length > 0) {
                        a = accuracy.asAbsolute(length);
                    }
                }

                // The fit point generation below needs an absolute epsilon.
                if (a.isAbsolute()) {
                    // Minimal squared distance between generated fit points.
                    double minSquaredDistance= 1E-6;
                    final SplineCurve curve = new SplineCurve(degree);
                    if (isClosed()) {
                        // the last control points are prepended to wrap the curve around
                        final double[] knots = new double[controls.size() + 2*degree + 1];
                        for (int i= 0; i < knots.length; ++i) {
                            knots[i]= i;
                        }
                        curve.setKnots(knots);
                        // These wrapped points must be added before the full control list so the
                        // curve closes across the seam between the last and first control points.
                        for (int i= cntCtrls - degree; i < cntCtrls; ++i) {
                            curve.addControlPoint(controls.get(i));
                        }
                        for (IPoint3D vertex : controls) {
                            curve.addControlPoint(vertex);
                        }
                    } else {
                        // Clamped uniform knot vector of length controls + degree + 1: degree+1
                        // zeros, then 1, 2, ..., then the last value repeated degree+1 times. E.g.
                        // degree 2 and 5 controls gives 0,0,0,1,2,3,3,3, so the curve starts and
                        // ends on the first and last control points.
                        final double[] knots = new double[controls.size() + degree + 1];
                        int i= 0, kValue= 1;
                        while (i <= degree) {
                            knots[i++]= 0.0;
                        }
                        // The interior loop stops degree+1 slots before the end so the final run
                        // of equal knots fills the tail; kValue is then one past the last interior
                        // value written.
                        while (i < knots.length-degree-1) {
                            knots[i++]= kValue++;
                        }
                        while (i < knots.length) {
                            knots[i++]= kValue;
                        }
                        curve.setKnots(knots);
                        for (IPoint3D vertex : controls) {
                            curve.addControlPoint(vertex);
                        }
                    }

                    final Point3D[] fitPoints = curve.createFitPoints(a.getEpsilon(), minSquaredDistance);
                    // A null result from createFitPoints falls through to the non-spline fallback.
                    if (fitPoints != null) {
                        return new ListPolyline3D(isClosed(), fitPoints);
                    }
                }
            }
        }

        // non spline fallback
        return new ListPolyline3D(getNonControlVertices(), isClosed());
    }

    /**
     * Creates a proto line, dropping all control vertices.
     * @param maxDepth the maximum depth of recursion when creating fit segments
     * @return the proto line
     */
    @Deprecated
    @NotNull
    public ProtoLine3D createProtoLine(final int maxDepth) {
        if (isSpline()) {
            return ProtoLine3D.createProtoLine(getFitVertices(), isClosed(), maxDepth);
        } else {
            return ProtoLine3D.createProtoLine(getNonControlVertices(), isClosed(), maxDepth);
        }
    }

    /**
     * Creates a proto line, dropping all control vertices.
     * @param accuracy the accuracy of the proto line. Any point on the created line will have a distance of at most this value from the real line.
     * @return the proto line
     */
    @Deprecated
    @NotNull
    public ProtoLine3D createProtoLine(@NotNull final Accuracy accuracy) {
        Accuracy a= accuracy;
        // A relative accuracy is scaled to the bounding box diagonal; an invalid box (no vertices)
        // yields an empty proto line.
        if (!a.isAbsolute()) {
            final Bounds3D bBox= getBoundingBox();
            if (!bBox.isValid()) {
                return new ProtoLine3D();
            } else {
                a= accuracy.asAbsolute(bBox.getExtent().length());
            }
        }

        if (isSpline()) {
            final int degree = getSmoothingType().getDegree();
            final SplineCurve curve = new SplineCurve(degree);
            final List<Vertex> controls = getControlVertices();
            final int cntCtrls = controls.size();
            // Too few control points for this degree: the stored fit vertices are used instead.
            if (cntCtrls <= degree) {
                return ProtoLine3D.createProtoLine(getFitVertices(), isClosed(), a);
            }
            // Same knot construction as in getPolyline; both places must be changed together.
            if (isClosed()) {
                // the last control points are prepended to wrap the curve around
                final double[] knots = new double[controls.size() + 2*degree + 1];
                for (int i= 0; i < knots.length; ++i) {
                    knots[i]= i;
                }
                curve.setKnots(knots);
                for (int i= cntCtrls - degree; i < cntCtrls; ++i) {
                    curve.addControlPoint(controls.get(i));
                }
                for (IPoint3D vertex : controls) {
                    curve.addControlPoint(vertex);
                }
            } else {
                final double[] knots = new double[controls.size() + degree + 1];
                int i= 0, kValue= 1;
                while (i <= degree) {
                    knots[i++]= 0.0;
                }
                while (i < knots.length-degree-1) {
                    knots[i++]= kValue++;
                }
                while (i < knots.length) {
                    knots[i++]= kValue;
                }
                curve.setKnots(knots);
                for (IPoint3D vertex : controls) {
                    curve.addControlPoint(vertex);
                }
            }
            final Point3D[] fitPoints = curve.createFitPoints(a.getEpsilon(), 1E-6);
            // Without generated fit points, the stored fit vertices are used.
            if (fitPoints == null) {
                return ProtoLine3D.createProtoLine(getFitVertices(), isClosed(), a);
            } else {
                // Generated points are wrapped in new vertices only as input for the proto line.
                // They are never added to this polyline.
                final List<Vertex> fitVertices = new ArrayList<Vertex>(fitPoints.length);
                final Drawing drawing = getDrawing();
                for (final Point3D fitPoint : fitPoints) {
                    fitVertices.add(new Vertex(drawing, fitPoint));
                }
                return ProtoLine3D.createProtoLine(fitVertices, isClosed(), a);
            }
        } else {
            return ProtoLine3D.createProtoLine(getNonControlVertices(), isClosed(), a);
        }

    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling, boolean isInsideBlock) {
        // The bounds come from the sampled polyline at 1/1000 of its extent, placed by the given
        // transformation. Ray handling and block flag are not applied here.
        final List<IPoint3D> points = new ArrayList<IPoint3D>();
        for (final IPoint3D point : getPolyline(Accuracy.relative(1E-3))) {
            points.add(transformation.mult(point));
        }
        bounds.addAll(points);
    }

    /**
     * Only the vertices move; the header's elevation point is always written as origin.
     */
    @Override
    public void translate(final double dx, final double dy, final double dz) throws AcException {
        for (final Vertex vertex : vertices) {
            vertex.translate(dx, dy, dz);
        }
    }

    @Override
    protected Vertex asVertex(@NotNull AcEntity<?> vertex) {
        return vertex.as(Vertex.class);
    }



    // =====================================================================================================================
    // ============================================ Implementation of AcPolyline ===========================================
    // =====================================================================================================================

    @NotNull
    @Override
    public EntityFactory getEntityFactory() {
        return FACTORY;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Adds a vertex with the given coordinates (and default vertex values)
     * @param x the x value
     * @param y the y value
     * @param z the z value
     * @return the just created vertex
     * @see #addVertex(de.torrino.trafo.IPoint3D) 
     */
    @NotNull
    public Vertex addVertex(final double x, final double y, final double z) {
        return addVertex(new ImmutablePoint3D(x,y,z));
    }

    /**
     * Adds a vertex with the given coordinates (and default vertex values)
     * @param pos the position to insert the vertex
     * @return the just created vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull final IPoint3D pos) {
        final Vertex vertex= new Vertex(getDrawing(), pos);
        addVertex(vertex);
        return vertex;
    }

    /**
     * Add multiple vertices
     * @param vertices the vertices to insert
     */
    public void addVertices(@NotNull final Iterable<? extends IPoint3D> vertices) {
        for (final IPoint3D vertex : vertices) {
            addVertex(vertex);
        }
    }

    /**
     * Add multiple vertices
     * @param vertices the vertices to insert
     */
    public void addVertices(@NotNull final IPoint3D... vertices) {
        addVertices(Types.asList(vertices));
    }

    /**
     * Adds a control vertex with the given coordinates (and default vertex values)
     * @param x the x value
     * @param y the y value
     * @param z the z value
     * @return the just created vertex
     */
    @NotNull
    public Vertex addControlVertex(final double x, final double y, final double z) {
        return addControlVertex(new ImmutablePoint3D(x,y,z));
    }

    /**
     * Adds a control vertex with the given coordinates (and default vertex values)
     * @param pos the position to insert the vertex
     * @return the just created vertex
     */
    @NotNull
    public Vertex addControlVertex(@NotNull final IPoint3D pos) {
        final Vertex vertex= new Vertex(getDrawing(), pos);
        // The flag is set before adding so that filters see the vertex as a control vertex as soon
        // as it is in the set.
        vertex.setControl();
        addVertex(vertex);
        return vertex;
    }

    /**
     * Add multiple control vertices
     * @param vertices the vertices to insert
     */
    public void addControlVertices(@NotNull final Iterable<? extends IPoint3D> vertices) {
        for (final IPoint3D vertex : vertices) {
            addControlVertex(vertex);
        }
    }

    /**
     * Add multiple control vertices
     * @param controls the vertices to insert
     */
    public void addControlVertices(@NotNull final IPoint3D... controls) {
        addControlVertices(Types.asList(controls));
    }

    /**
     * Adds a fit vertex with the given coordinates (and default vertex values)
     * @param x the x value
     * @param y the y value
     * @param z the z value
     * @return the just created vertex
     */
    @NotNull
    public Vertex addFitVertex(final double x, final double y, final double z) {
        return addFitVertex(new ImmutablePoint3D(x,y,z));
    }

    /**
     * Adds a fit vertex with the given coordinates (and default vertex values)
     * @param pos the position to insert the vertex
     * @return the just created vertex
     */
    @NotNull
    public Vertex addFitVertex(@NotNull final IPoint3D pos) {
        final Vertex vertex= new Vertex(getDrawing(), pos);
        // The flag is set before adding so the vertex shows up in fit vertex filters at once.
        vertex.setSplineFit();
        addVertex(vertex);
        return vertex;
    }

    /**
     * Add multiple fit vertices
     * @param vertices the vertices to insert
     */
    public void addFitVertices(@NotNull final Iterable<? extends IPoint3D> vertices) {
        for (final IPoint3D vertex : vertices) {
            addFitVertex(vertex);
        }
    }

    /**
     * Add multiple fit vertices
     * @param controls the vertices to insert
     */
    public void addFitVertices(@NotNull final IPoint3D... controls) {
        addFitVertices(Types.asList(controls));
    }

    /**
     * Gets all control vertices for creating a spline.
     * These are the vertices that do not lie on the spline, but are
     * responsible for its appearance.
     * @return <b>unmodifiable</b> list of all control vertices
     */
    @Override
    @NotNull
    public List<Vertex> getControlVertices3D() {
        return Types.filter(vertices, CONTROL_CHECKER);
    }

    /**
     * Gets all fit vertices for this polyline.
     * If the polyline is a spline, the spline will go through
     * these vertices.
     * @return <b>unmodifiable</b> list of all fit vertices
     */
    @Override
    public List<Vertex> getFitVertices3D() {
        return Types.filter(vertices, FIT_CHECKER);
    }

    /**
     * Gets all standard vertices for this polyline.
     * If the polyline is a spline, these vertices describe the main
     * direction of the spline.
     * @return <b>unmodifiable</b> list of all non-control vertices
     */
    @Override
    @NotNull
    public List<Vertex> getStandardVertices3D() {
        return Types.filter(vertices, NON_CONTROL_CHECKER);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S state) {
        converter.convert(this, state);
    }

    /**
     * Get all possible type flags for 3D polylines
     * @return {@link TypeFlags#ANY_3D}
     */
    @Override
    @NotNull
    public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
        return TypeFlags.ANY_3D;
    }

    // =====================================================================================================================
    // ============================================ Vertex of a 3D-Polyline =========================================================
    // =====================================================================================================================

    /**
     * A vertex of a polyline.
     * Contrary to AutoCAD, we indicate the default values in our data structure
     */
    public static class Vertex extends AcVertex3D<Vertex> implements Vertex3D {
        /** All type flags that should always be set */
        private static final EnumBitMask<TypeFlags> DEFAULT_FLAGS = EnumBitMask.combine(TypeFlags.Polyline3D);

        public static final String AUTOCAD_CLASS_NAME = "AcDb3dPolylineVertex";

        /**
         * Create a default vertex
         *
         * @param drawing the drawing in which the vertex is created
         */
        Vertex(@NotNull Drawing drawing) {
            super(drawing, DEFAULT_FLAGS);
        }

        /**
         * Create a vertex for a 3D polyline
         * @param drawing the drawing in which the vertex is created
         * @param position the position of the vertex
         */
        Vertex(@NotNull final Drawing drawing, @NotNull final IPoint3D position) {
            super(drawing, position, DEFAULT_FLAGS);
        }

        @NotNull
        @Override
        protected Vertex create(@NotNull final Drawing drawing) {
            return new Vertex(drawing);
        }

        /**
         * Gets whether this vertex is a control vertex for splines
         * @return <code>true</code> iff this vertex is a control vertex for splines
         */
        public boolean isControl() {
            return typeFlags.isSet(TypeFlags.SplineControl);
        }

        /**
         * Package-private so that only this package can mark a vertex as a control vertex.
         */
        void setControl() {
            setTypeFlag(TypeFlags.SplineControl);
        }

        /**
         * Gets whether this vertex is a vertex on the spline
         * @return <code>true</code> iff this vertex is a vertex on the spline
         */
        public boolean isSplineFit() {
            return typeFlags.isSet(TypeFlags.SplineFit);
        }

        void setSplineFit() {
            setTypeFlag(TypeFlags.SplineFit);
        }

        @NotNull
        @Override
        public String getVertexSubClassName() {
            return AUTOCAD_CLASS_NAME;
        }

        @Override
        public void accept(@NotNull final AcEntityVisitor visitor) {
            visitor.visit(this);
        }

        /** @return <code>0.0</code> */
        @Override
        public double getBulge() {
            return 0.0;
        }

        /** @return <code>0.0</code> */
        @Override
        public double getStartWidth() {
            return 0.0;
        }

        /** @return <code>0.0</code> */
        @Override
        public double getEndWidth() {
            return 0.0;
        }

        /** @return {@link TypeFlags#ANY_3D} */
        @Override
        @NotNull
        public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
            return TypeFlags.ANY_3D;
        }
    }
}
