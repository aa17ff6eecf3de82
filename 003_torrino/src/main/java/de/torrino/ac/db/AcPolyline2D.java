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
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.NonRationalControlPolygon2D;
import de.torrino.geom.nurbs.NonRationalControlPolygon3D;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * A 2D polyline
 */
public class AcPolyline2D extends AcSmoothablePolyline<AcPolyline2D, AcPolyline2D.Vertex, IPoint2D>
        implements LinearPolyline {

    /**
     * The name of the AutoCAD class implementing this object
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDb2dPolyline";

    /**
     * The limit angle for miter joins
     */
    @NotNull
    public static final Angle MITER_JOIN_LIMIT_ANGLE;

    public static final double MIN_COSINE_FOR_MITER_JOINS;

    static {
        MITER_JOIN_LIMIT_ANGLE = Angle.degrees(28.0);
        // Cosine of 180° minus the limit angle, so 152° with the 28° limit, about -0.883. Joins
        // whose cosine falls below this value are sharper than the limit.
        MIN_COSINE_FOR_MITER_JOINS = Angle.HALF_CIRCLE_DEGREES.minus(MITER_JOIN_LIMIT_ANGLE).cos();
    }

    @NotNull
    public Predicate1<Vertex> CONTROL_CHECKER = Vertex::isControl;

    @NotNull
    public Predicate1<Vertex> FIT_CHECKER = Vertex::isSplineFit;

    @NotNull
    public Predicate1<Vertex> NON_CONTROL_CHECKER = vertex -> !vertex.isControl();
    @NotNull
    public Function1<Vertex3D, Vertex> WRAP_3D = Vertex::asVertex3D;
    /**
     * The default start width
     */
    private double startWidth;
    /**
     * The default end width
     */
    private double endWidth;

    /**
     * Keeps each vertex's owner in step with membership in the vertex set. Vertices that are added
     * or replace others get this polyline as owner; removed or replaced ones lose it. The owner is
     * used when writing vertex widths.
     */
    private void initConnector() {
        vertices.addObjectCollectionListener(new AcObjectCollectionListener<Vertex>() {
            @Override
            public void objectAdded(@NotNull AcObjectSet<? extends Vertex> c, @NotNull Vertex v) {
                v.setOwner(AcPolyline2D.this);
            }

            @Override
            public void objectRemoved(@NotNull AcObjectSet<? extends Vertex> c, @NotNull Vertex v) {
                v.setOwner(null);
            }

            @Override
            public void objectReplaced(@NotNull AcObjectSet<? extends Vertex> c, @NotNull Vertex o, @NotNull Vertex n) {
                o.setOwner(null);
                n.setOwner(AcPolyline2D.this);
            }

            @Override
            @NotNull
            public Object getMarker() {
                return AcPolyline2D.this;
            }
        });
    }

    private AcPolyline2D(@NotNull Drawing drawing, @NotNull Factory factory) {
        super(drawing, TypeFlags.NONE, factory);
        initConnector();
        // The factory needs the polyline so vertices read from DXF can take its current default
        // widths.
        factory.polyline = this;
    }

    /**
     * Creates a new (empty) 2D polyline.
     *
     * @param drawing the drawing
     */
    public AcPolyline2D(@NotNull Drawing drawing) {
        this(drawing, new Factory());
    }

    AcPolyline2D(@NotNull ProtoPolyline polyline, @NotNull DxfReadState state) throws AcException {
        this(polyline.getDrawing(), new Factory());
        // The replay must run after the constructor has registered the owner listener and the
        // factory, so replayed vertices get an owner and the default widths.
        polyline.replayTo(this, state);
    }

    @Override
    @NotNull
    protected AcPolyline2D create(@NotNull Drawing drawing) {
        return new AcPolyline2D(drawing);
    }

    public double getDefaultStartWidth() {
        return startWidth;
    }

    public void setDefaultStartWidth(double startWidth) {
        this.startWidth = startWidth;
    }

    /**
     * Sets the default start width and adjusts all vertices' start width
     *
     * @param startWidth the start width
     */
    public void setStartWidth(final double startWidth) {
        this.setDefaultStartWidth(startWidth);
        for (final Vertex v : vertices) {
            v.setStartWidth(startWidth);
        }
    }

    public double getDefaultEndWidth() {
        return endWidth;
    }

    public void setDefaultEndWidth(double endWidth) {
        this.endWidth = endWidth;
    }

    /**
     * Sets the default end width and modifies all vertices' end width
     *
     * @param endWidth the end width
     */
    public void setEndWidth(final double endWidth) {
        this.setDefaultEndWidth(endWidth);
        for (final Vertex v : vertices) {
            v.setEndWidth(endWidth);
        }
    }

    public void setDefaultWidth(double width) {
        endWidth = startWidth = width;
    }

    /**
     * Sets the default start and end width and modifies all vertices' start and end width
     *
     * @param width the width
     */
    public void setConstantWidth(final double width) {
        this.setDefaultWidth(width);
        for (final Vertex v : vertices) {
            v.setConstantWidth(width);
        }
    }

    /**
     * Adds a new vertex
     *
     * @param position_ the vertex's position
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position_) {
        final Vertex v = new Vertex(getDrawing(), position_);
        v.setStartWidth(startWidth);
        v.setEndWidth(endWidth);
        addVertex(v);
        return v;
    }

    /**
     * Adds a set of new vertices
     *
     * @param positions the vertex positions
     */
    public void addVertices(@NotNull final IPoint2D... positions) {
        addVertices(Types.asList(positions));
    }

    /**
     * Adds a set of new vertices
     *
     * @param positions the vertex positions
     */
    public void addVertices(@NotNull final Iterable<? extends IPoint2D> positions) {
        for (final IPoint2D p : positions) {
            addVertex(p);
        }
    }

    /**
     * Adds a new vertex
     *
     * @param position the vertex's position
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint3D position) {
        return addVertex(position.as2D());
    }

    /**
     * Adds a new vertex
     *
     * @param x the vertex's x position
     * @param y the vertex's y position
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(final double x, final double y) {
        return addVertex(new ImmutablePoint2D(x, y));
    }

    /**
     * Adds a new vertex
     *
     * @param position__   the vertex's position
     * @param startWidth_  the start width
     * @param endWidth_    the end width
     * @param bulge_factor the bulge factor
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position__, double startWidth_, double endWidth_, double bulge_factor) {
        final Vertex v = new Vertex(getDrawing(), position__);
        v.setStartWidth(startWidth_);
        v.setEndWidth(endWidth_);
        v.setBulge(bulge_factor);
        addVertex(v);
        return v;
    }

    /**
     * Adds a new vertex
     *
     * @param x            the vertex's x position
     * @param y            the vertex's y position
     * @param startWidth_  the start width
     * @param endWidth_    the end width
     * @param bulge_factor the bulge factor
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(double x, double y, double startWidth_, double endWidth_, double bulge_factor) {
        return addVertex(new ImmutablePoint2D(x, y), startWidth_, endWidth_, bulge_factor);
    }

    /**
     * Adds a new vertex
     *
     * @param position__   the vertex's position
     * @param bulge_factor the bulge factor
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position__, double bulge_factor) {
        final Vertex v = new Vertex(getDrawing(), position__);
        v.setStartWidth(startWidth);
        v.setEndWidth(endWidth);
        v.setBulge(bulge_factor);
        addVertex(v);
        return v;
    }

    /**
     * Adds a new vertex
     *
     * @param x            the vertex's x position
     * @param y            the vertex's y position
     * @param bulge_factor the bulge factor
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(double x, double y, double bulge_factor) {
        // Uses the current default widths together with the given bulge.
        return addVertex(new ImmutablePoint2D(x, y), startWidth, endWidth, bulge_factor);
    }

    /**
     * Adds a new vertex
     *
     * @param position__  the vertex's position
     * @param startWidth_ the start width
     * @param endWidth_   the end width
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(@NotNull IPoint2D position__, double startWidth_, double endWidth_) {
        final Vertex v = new Vertex(getDrawing(), position__);
        v.setStartWidth(startWidth_);
        v.setEndWidth(endWidth_);
        addVertex(v);
        return v;
    }

    /**
     * Adds a new vertex
     *
     * @param x           the vertex's x position
     * @param y           the vertex's y position
     * @param startWidth_ the start width
     * @param endWidth_   the end width
     * @return the new vertex
     */
    @NotNull
    public Vertex addVertex(double x, double y, double startWidth_, double endWidth_) {
        return addVertex(new ImmutablePoint2D(x, y), startWidth_, endWidth_);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState context) {
        switch (groupCode) {
            case 10:
            case 20:
                // The polyline's own X and Y carry no meaning for a 2D polyline. Non-zero values
                // only produce a warning and are otherwise ignored.
                if (value != 0) {
                    Debug.warn("2D polyline with useless X or Y coordinate: %0", this);
                    // but accept anyway
                }
                return true;
            case 30:
                // Group 30 is the elevation. It is also marked as given explicitly.
                setElevation(value);
                setHasExplicitZ();
                return true;
            case 40:
                // These fields are assigned directly, without firing property changes, because
                // they are set during reading. The values become the defaults for vertices created
                // afterwards.
                startWidth = value;
                return true;
            case 41:
                endWidth = value;
                return true;
        }
        return super.setGroup(groupCode, value, context);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState context) {
        return super.finishRead(context);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
        final double elevation = getElevation();
        // The preamble is written with elevation zero because the elevation goes out in the group
        // 10 point below. The finally block restores the elevation even if writing fails.
        setElevation(0);
        try {
            writePreamble(out, true);
        } finally {
            setElevation(elevation);
        }

        // Group 66 set to true marks that vertex entities follow. They are written after the
        // header fields, then the SEQEND.
        out.write(66, true);
        // The polyline's own X and Y are always written as 0, and only Z holds the elevation.
        out.write(10, new ImmutablePoint3D(0, 0, elevation));
        out.writeInt16(70, getTypeFlags().getBitMask().low32());
        out.writeFloat(40, startWidth, 0d);
        out.writeFloat(41, endWidth, 0d);

        writeSmoothing(out);
        writeUpward(out);

        writeEEDAndUnknownEmbeddedObjects(out);
        writeVertices(out);
        writeSeqEnd(out);
    }

    @Override
    @NotNull
    public List<Vertex3D> getControlVertices3D() {
        final List<Vertex> cvs = getControlVertices();
        return Types.map(new ArrayList<>(cvs.size()), cvs, WRAP_3D);
    }

    @Override
    public List<Vertex3D> getFitVertices3D() {
        final List<Vertex> cvs = getFitVertices();
        return Types.map(new ArrayList<>(cvs.size()), cvs, WRAP_3D);
    }

    @Override
    @NotNull
    public List<Vertex3D> getStandardVertices3D() {
        final List<Vertex> cvs = getNonControlVertices();
        return Types.map(new ArrayList<>(cvs.size()), cvs, WRAP_3D);
    }

    /**
     * Returns a list of all vertices marked as control
     *
     * @return the control vertices
     */
    @NotNull
    public List<Vertex> getControlVertices() {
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
     * Returns a list of all vertices marked as spline fit
     *
     * @return the spline fit vertices
     */
    @NotNull
    public List<Vertex> getFitVertices() {
        return Types.filter(vertices, FIT_CHECKER);
    }

    /**
     * Returns a list of all vertices <b>not</b> marked as control
     *
     * @return the non control vertices
     */
    @NotNull
    public List<Vertex> getNonControlVertices() {
        return Types.filter(vertices, NON_CONTROL_CHECKER);
    }

    @NotNull
    public List<Vertex> getVertices(@NotNull final Predicate1<Vertex> pred) {
        return Types.filter(vertices, pred);
    }

    @Override
    public boolean isClosed() {
        return getTypeFlags().isSet(TypeFlags.Closed);
    }

    public void setClosed(boolean closed) {
        setTypeFlags(getTypeFlags().setTo(TypeFlags.Closed, closed));
    }

    @Override
    public boolean isUsingContinuousLineType() {
        return getTypeFlags().isSet(TypeFlags.ContinuousLineType);
    }

    public void setUsingContinuousLineType(boolean useContinuousLineType) {
        setTypeFlags(getTypeFlags().setTo(TypeFlags.ContinuousLineType, useContinuousLineType));
    }

    @Override
    protected Vertex asVertex(@NotNull final AcEntity<?> v) {
        return v.as(Vertex.class);
    }

    @Override
    public void accept(@NotNull final AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    public ProtoLine2D createProtoLine(final int circleEdgeCount) {
        // A spline is drawn through its fit vertices; otherwise every vertex not marked as control
        // is used.
        if (isSpline()) {
            return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), circleEdgeCount);
        }
        return ProtoLine2D.createProtoLine(getNonControlVertices(), isClosed(), circleEdgeCount);
    }

    @NotNull
    public ProtoLine2D createProtoLine(@NotNull Accuracy accuracy) {
        Bounds3D bounds;
        // A relative accuracy is turned into an absolute one using the diagonal of the bounding
        // box. An invalid box means there is nothing to draw, so an empty proto line is returned.
        if (!accuracy.isAbsolute()) {
            bounds = getBoundingBox();
            if (!bounds.isValid()) {
                return new ProtoLine2D();
            }
            accuracy = accuracy.asAbsolute(bounds.getExtent().length());
        }

        if (isSpline()) {
            int degree = getSmoothingType().getDegree();
            final SplineCurve curve = new SplineCurve(degree);
            final List<Vertex> controlVertices = getControlVertices();
            final int m = controlVertices.size();
            // With no more control vertices than the degree, no spline curve can be built, so the
            // stored fit vertices are used instead.
            if (m <= degree) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), accuracy);
            }
            if (isClosed()) {
                // Closed spline: uniform knots 0,1,2,… of length m + 2*degree + 1, matching the m
                // + degree control points added below (last degree points repeated in front, then
                // all m). Example: m=5, degree=3 gives 12 knots and 8 control points.
                final double[] knots = new double[controlVertices.size() + 2 * degree + 1];
                for (int i = 0; i < knots.length; ++i) {
                    knots[i] = i;
                }
                curve.setKnots(knots);
                // Prepends the last degree control vertices so the uniform periodic curve wraps
                // around and joins smoothly at the start.
                for (int i = m - degree; i < m; ++i) {
                    curve.addControlPoint(controlVertices.get(i));
                }
                for (final Vertex v : controlVertices) {
                    curve.addControlPoint(v);
                }
            } else {
                // Open spline: clamped knot vector of length m + degree + 1, with degree+1 zeros
                // at the start and degree+1 equal values at the end, so the curve starts and ends
                // at the first and last control vertex. Example: m=5, degree=3 gives
                // 0,0,0,0,1,2,2,2,2.
                final double[] knots = new double[controlVertices.size() + degree + 1];
                int i = 0;
                while (i <= degree) {
                    knots[i++] = 0;
                }
                int nextKnot = 1;
                while (i < knots.length - degree - 1) {
                    knots[i++] = nextKnot++;
                }
                while (i < knots.length) {
                    knots[i++] = nextKnot;
                }
                curve.setKnots(knots);
                for (final Vertex v : controlVertices) {
                    curve.addControlPoint(v);
                }
            }
            Point3D[] fitPoints = curve.createFitPoints(accuracy.getEpsilon(), 1E-6);
            // When the spline cannot be sampled, this falls back to the stored fit vertices rather
            // than returning an empty line.
            if (fitPoints == null) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), accuracy);
            }

            final List<Vertex> fitVertices = new ArrayList<>(fitPoints.length);
            final Drawing drawing = getDrawing();
            // Sampled fit points carry no width. A constant width is copied from the first control
            // vertex to all of them. With varying widths there is no way to interpolate, so the
            // stored fit vertices are used.
            if (hasConstantWidth()) {
                final double width = controlVertices.get(0).getStartWidth();
                for (final Point3D fitPoint : fitPoints) {
                    fitVertices.add(new Vertex(drawing, fitPoint.as2D(), width, width));
                }
            } else if (hasWidth()) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), accuracy);
            } else {
                for (final Point3D fitPoint : fitPoints) {
                    fitVertices.add(new Vertex(drawing, fitPoint.as2D()));
                }
            }
            return ProtoLine2D.createProtoLine(fitVertices, isClosed(), accuracy);
        }
        return ProtoLine2D.createProtoLine(getNonControlVertices(), isClosed(), accuracy);
    }

    @NotNull
    public ProtoLine2D createProtoLine(@NotNull Accuracy approximationError, @NotNull FitAccuracy fitAccuracy) {
        if (!approximationError.isAbsolute()) {
            final Bounds3D boundingBox = getBoundingBox();
            if (!boundingBox.isValid()) {
                return new ProtoLine2D();
            }
            approximationError = approximationError.asAbsolute(boundingBox.getExtent().length());
        }
        if (isSpline()) {
            final BasicNurbsCurve<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D> curve2D = toNurbsCurve2D();
            if (curve2D == null) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), approximationError);
            }
            final Drawing drawing = getDrawing();
            final List<Vertex> vertices;
            // Same width handling as createProtoLine(Accuracy), but the fit density comes from
            // fitAccuracy.
            if (hasConstantWidth()) {
                final Indexable<IPoint2D> points = curve2D.canonized().calcFitPoints2D(fitAccuracy);
                final double width = getControlVertices().get(0).getStartWidth();
                vertices = Types.map(points, point -> new Vertex(drawing, point, width, width));
            } else if (hasWidth()) {
                return ProtoLine2D.createProtoLine(getFitVertices(), isClosed(), approximationError);
            } else {
                vertices = Types.map(curve2D.canonized().calcFitPoints2D(fitAccuracy), point -> new Vertex(drawing, point));
            }
            return ProtoLine2D.createProtoLine(vertices, isClosed(), approximationError);
        }
        return ProtoLine2D.createProtoLine(getNonControlVertices(), isClosed(), approximationError);
    }

    @Nullable
    public BasicNurbsCurve<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D> toNurbsCurve2D() {
        final BasicNurbsCurve<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D> curve2D =
                toNurbsCurve(getSmoothingType(), isClosed(), getControlVertices(), NonRationalControlPolygon2D::new);
        // The curve is returned canonized so callers get one consistent form.
        return curve2D == null ? null : curve2D.canonized();
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo,
                          @NotNull RayBoundsHandling rayBoundsHandling,
                          boolean ignoreHiddenEntities) {
        // The arbitrary axis transformation is applied before the caller's transformation, so the
        // proto line's object coordinates end up in world space.
        trafo = getArbitraryAxisTransformationOrUnity().mult(trafo);
        final ProtoLine2D protoLine = createProtoLine(ProtoLine.DEFAULT_CIRCLE_SEGMENTS);
        protoLine.addContinuousBounds(bounds, trafo);
        final double thickness_ = getThickness();
        // A non-zero thickness extrudes the line along object Z, so the same strip, shifted up by
        // the thickness, is added to the bounds as well.
        if (thickness_ != 0d) {
            protoLine.addFitStripBounds(bounds, trafo.mult(TrafoUtil.createTranslation3D(0, 0, thickness_)));
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // With an arbitrary axis, the world offset is converted into object coordinates. Z is
        // dropped because the vertices are 2D. Without a transformation, dz is passed on but
        // vertices ignore it.
        final Transformation3D tr = getInverseArbitraryAxisTransformation();
        if (tr != null) {
            final Vector3D v = new Vector3D(dx, dy, dz);
            tr.transform(v);
            dx = v.x;
            dy = v.y;
            dz = 0d;
        }
        for (final Vertex v : vertices) {
            v.translate(dx, dy, dz);
        }
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Returns {@code true} when any vertex has a non-zero width
     *
     * @return {@code true} when any vertex has a non-zero width
     */
    public boolean hasWidth() {
        for (final Vertex v : vertices) {
            if (v.hasNonZeroWidth()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} when <b>all</b> vertices have the same
     * width
     *
     * @return {@code true} when <b>all</b> vertices have the same width
     */
    public boolean hasConstantWidth() {
        // An empty polyline counts as having constant width.
        if (vertices.isEmpty())
            return true;
        final double firstWidth = vertices.getEntity(0).getStartWidth();
        for (final Vertex v : vertices) {
            // Exact floating point comparison: both the start and end width of every vertex must
            // equal the first vertex's start width.
            if (v.getStartWidth() != firstWidth || v.getEndWidth() != firstWidth)
                return false;
        }
        return true;
    }

    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, S state) {
        converter.convert(this, state);
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        collector.accept(ObjectPropertyInfo.get("infPOLYbase", new Point3D(0, 0, elevation), 10));
        collector.accept(ObjectPropertyInfo.get("infVERTEXstartWidth", startWidth, 40));
        collector.accept(ObjectPropertyInfo.get("infVERTEXendWidth", endWidth, 41));
    }

    @Override
    @NotNull
    public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
        return TypeFlags.ANY_2D;
    }

    @NotNull
    public ListPolyline3D getPolyline(@NotNull Accuracy accuracy) {
        ListPolyline3D p;

        /* see if we create a polyline or a spline */
        if (isSpline()) {
            int degree = getSmoothingType().getDegree();
            final List<Vertex> controlVertices = getControlVertices();
            final int m = controlVertices.size();
            // Spline sampling here needs more control vertices than the degree and an absolute
            // accuracy. In every other case, including a zero-extent control box, it falls through
            // to the proto line path below.
            if (m > degree) {
                if (!accuracy.isAbsolute()) {
                    final BoundingBox3D bb = new BoundingBox3D();
                    for (final Vertex v : controlVertices) {
                        bb.add(v);
                    }
                    double e = bb.getExtent().length();
                    if (e > 0d) {
                        accuracy = accuracy.asAbsolute(e);
                    }
                }
                if (accuracy.isAbsolute()) {
                    final SplineCurve curve = new SplineCurve(degree);
                    if (isClosed()) {
                        final double[] knots = new double[controlVertices.size() + 2 * degree + 1];
                        for (int i = 0; i < knots.length; ++i) {
                            knots[i] = i;
                        }
                        curve.setKnots(knots);
                        for (int i = m - degree; i < m; ++i) {
                            curve.addControlPoint(controlVertices.get(i));
                        }
                        for (final Vertex v : controlVertices) {
                            curve.addControlPoint(v);
                        }
                    } else {
                        final double[] knots = new double[controlVertices.size() + degree + 1];
                        int i = 0;
                        while (i <= degree) {
                            knots[i++] = 0;
                        }
                        int nextKnot = 1;
                        while (i < knots.length - degree - 1) {
                            knots[i++] = nextKnot++;
                        }
                        while (i < knots.length) {
                            knots[i++] = nextKnot;
                        }
                        curve.setKnots(knots);
                        for (final Vertex v : controlVertices) {
                            curve.addControlPoint(v);
                        }
                    }
                    final Point3D[] fitPoints = curve.createFitPoints(accuracy.getEpsilon(), 1E-6);
                    if (fitPoints != null) {
                        // The spline is sampled in object coordinates, so the arbitrary axis
                        // transformation has to be applied afterwards. A null transformation means
                        // no transformation is needed.
                        p = new ListPolyline3D(isClosed(), fitPoints);
                        Transformation3D ax = getArbitraryAxisTransformation();
                        if (ax != null) {
                            p.transformBy(ax);
                        }
                        return p;
                    }
                }
            }
        }

        // This path covers non-spline lines and spline fallbacks. Vertices are mapped through the
        // axis transformation, or through unity when there is none.
        final Collection<ProtoLine2D.WideVertex> vertices = createProtoLine(accuracy).getVertices();
        p = new ListPolyline3D(vertices.size(), isClosed());
        final Transformation3D ax = getArbitraryAxisTransformationOrUnity();
        for (final ProtoLine2D.WideVertex v : vertices) {
            p.add(ax.mult(v));
        }
        return p;
    }

    private static class Factory implements EntityFactory {
        private AcPolyline2D polyline;

        @Override
        @NotNull
        public AcEntity<?> createEntity(@NotNull Drawing context, @NotNull String type) {
            switch (type) {
                case "VERTEX": {
                    Vertex v = new Vertex(context);
                    // Vertices read from a file start with the polyline's default widths. Explicit
                    // groups 40 and 41 on the vertex then override them.
                    v.setStartWidth(polyline.getDefaultStartWidth());
                    v.setEndWidth(polyline.getDefaultEndWidth());
                    return v;
                }
                case "SEQEND":
                    return new AcSeqEnd(context);
            }
            throw new AcRuntimeException("err!UnexpectedEntity4Polyline", type);
        }

        @Override
        public boolean isSupportedEntity(@NotNull String type) {
            switch (type) {
                case "VERTEX":
                case "SEQEND":
                    return true;
            }
            return false;
        }
    }

    /**
     * A vertex for a 2D polyline
     * <p>
     * Bulge - this is a double value, which is used to specify the bulge of a polyline arc line segment.
     * The bulge is the tangent of one fourth the included angle for an arc segment, made negative if the arc goes
     * clockwise from the start point to the endpoint. A bulge of 0 indicates a straight segment, and a bulge of
     * 1 is a semicircle.
     * <p>
     * startWidth - this is a double value, which if not specified indicates a default beginning width of 0.0000.
     * <p>
     * endWidth - this is a double value, which if not specified indicates a default ending width of 0.0000.
     */
    public static class Vertex extends AcVertex<Vertex, IPoint2D> implements Vertex2D, IPoint2D {
        public static final String PROPERTY_START_WIDTH = "AC.VERTEX.startWidth",
                PROPERTY_END_WIDTH = "AC.VERTEX.endWidth",
                PROPERTY_BULGE = "AC.VERTEX.bulge",
                PROPERTY_TANGENT_DIR = "AC.VERTEX.tangentDir";

        /**
         * The AutoCAD class name
         */
        public static final String AUTOCAD_CLASS_NAME = "AcDb2dVertex";

        /**
         * The start width
         */
        private double startWidth;

        /**
         * The end width
         */
        private double endWidth;

        /**
         * The bulge factor
         */
        private double bulge;

        /**
         * The tangent direction
         */
        @NotNull
        private Angle tangent;

        /**
         * The id
         */
        private int id;

        /**
         * The default constructor
         *
         * @param context the drawing the vertex belongs to
         */
        Vertex(@NotNull Drawing context) {
            super(context, IPoint2D.ZERO, TypeFlags.NONE);
            tangent = Angle.ZERO_DEGREES;
        }

        /**
         * Another constructor. The default flags are used.
         *
         * @param context  the drawing the vertex belongs to
         * @param position the vertex's position
         */
        Vertex(@NotNull Drawing context, @NotNull IPoint2D position) {
            this(context, position, TypeFlags.NONE);
        }

        /**
         * Another constructor. The default flags are used.
         *
         * @param context    the drawing the vertex belongs to
         * @param position   the vertex's position
         * @param bulgeValue the bulge value
         */
        Vertex(@NotNull Drawing context, @NotNull IPoint2D position, double bulgeValue) {
            this(context, position, bulgeValue, 0, 0);
        }

        /**
         * Another constructor. The default flags are used.
         *
         * @param context    the drawing the vertex belongs to
         * @param position   the vertex's position
         * @param startWidth the start width
         * @param endWidth   the end width
         */
        Vertex(@NotNull Drawing context,
               @NotNull IPoint2D position,
               double startWidth,
               double endWidth) {
            this(context, position, 0, startWidth, endWidth);
        }

        /**
         * Another constructor
         *
         * @param context    the drawing the vertex belongs to
         * @param position   the vertex's position
         * @param bulgeValue the bulge value
         * @param startWidth the start width
         * @param endWidth   the end width
         */
        Vertex(@NotNull Drawing context,
               @NotNull IPoint2D position,
               double bulgeValue,
               double startWidth,
               double endWidth) {
            this(context, position, bulgeValue, startWidth, endWidth, TypeFlags.NONE);
        }

        /**
         * Another constructor
         *
         * @param context   the drawing the vertex belongs to
         * @param position  the vertex's position
         * @param typeFlags the type flags
         */
        Vertex(@NotNull Drawing context, @NotNull IPoint2D position, @NotNull EnumBitMask<TypeFlags> typeFlags) {
            this(context, position, 0, 0, 0, typeFlags);
        }

        /**
         * The "full" constructor
         *
         * @param context    the drawing the vertex belongs to
         * @param position   the vertex's position
         * @param bulgeValue the bulge value
         * @param startWidth the start width
         * @param endWidth   the end width
         * @param typeFlags  the bit mask with the type flags
         */
        Vertex(@NotNull Drawing context,
               @NotNull IPoint2D position,
               double bulgeValue,
               double startWidth,
               double endWidth,
               @NotNull EnumBitMask<TypeFlags> typeFlags) {
            super(context, position, typeFlags);
            this.bulge = bulgeValue;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            tangent = Angle.ZERO_DEGREES;
        }

        /**
         * Copies the data of another vertex into this one
         *
         * @param original the original object
         * @param cc       the clone context
         */
        @Override
        protected void deepCopyFrom(@NotNull final AcHandledObject<?> original, @NotNull final CloneContext cc) {
            super.deepCopyFrom(original, cc);
            final Vertex vtx = (Vertex) original;
            startWidth = vtx.startWidth;
            endWidth = vtx.endWidth;
            bulge = vtx.bulge;
            tangent = vtx.tangent;
            id = vtx.id;
        }

        @Override
        @NotNull
        protected Vertex create(@NotNull Drawing drawing) {
            return new Vertex(drawing);
        }

        /**
         * Returns {@code true} when the start or the end width is non-zero
         *
         * @return {@code true} when this vertex has a non-zero width
         */
        public boolean hasNonZeroWidth() {
            return startWidth != 0 || endWidth != 0;
        }

        /**
         * Returns {@code true} when the (control) vertex is a control vertex for a spline
         *
         * @return {@code true} when the (control) vertex is a control vertex for a spline
         */
        public boolean isControl() {
            return typeFlags.isSet(TypeFlags.SplineControl);
        }

        /**
         * Returns true when the (fit) vertex is a fit vertex actually on a spline
         *
         * @return {@code true} when the (fit) vertex is a fit vertex actually on a spline
         */
        public boolean isSplineFit() {
            return typeFlags.isSet(TypeFlags.SplineFit);
        }

        @Override
        @NotNull
        public IPoint3D getPosition3D() {
            return getPosition().as3D();
        }

        /**
         * Returns the start width of this vertex
         *
         * @return the start width
         */
        @Override
        public double getStartWidth() {
            return startWidth;
        }

        /**
         * Sets the start width of this vertex, overriding the default
         *
         * @param width the new width
         */
        public void setStartWidth(final double width) {
            // A change event is fired only when the value actually changes. The comparison is
            // exact, so a NaN width never counts as equal and always fires.
            if (width != startWidth) {
                final double old = startWidth;
                startWidth = width;
                firePropertyChange(PROPERTY_START_WIDTH, old, width);
            }
        }

        /**
         * Returns the end width of this vertex
         *
         * @return the end width
         */
        @Override
        public double getEndWidth() {
            return endWidth;
        }

        /**
         * Sets the end width of this vertex, overriding the default
         *
         * @param width the new width
         */
        public void setEndWidth(final double width) {
            if (width != endWidth) {
                final double old = endWidth;
                endWidth = width;
                firePropertyChange(PROPERTY_END_WIDTH, old, width);
            }
        }

        /**
         * Sets both the start and end width
         *
         * @param width the new value
         */
        public void setConstantWidth(double width) {
            setStartWidth(width);
            setEndWidth(width);
        }

        /**
         * Returns the bulge factor of this arc
         *
         * @return the factor
         */
        @Override
        public double getBulge() {
            return bulge;
        }

        /**
         * Sets the bulge factor
         * No action is taken if the argument is the same as the old value
         *
         * @param newBulge the new bulge factor
         */
        public void setBulge(double newBulge) {
            if (newBulge != bulge) {
                final double old = bulge;
                bulge = newBulge;
                firePropertyChange(PROPERTY_BULGE, old, bulge);
            }
        }

        /**
         * Returns the tangent direction of this vertex. If it is not set, this method returns {@code null}
         *
         * @return the tangent direction or {@code null}
         */
        @Nullable
        @SuppressWarnings({"UnusedDeclaration"})
        public Angle getTangent() {
            return typeFlags.isSet(TypeFlags.ValidTangent) ? tangent : null;
        }

        /**
         * Sets a tangent angle for this vertex. If the vertex does not have a valid tangent after this operation,
         * pass {@code null} here
         *
         * @param angle the angle or {@code null}
         */
        public void setTangent(@Nullable Angle angle) {
            // Null only clears the valid flag and keeps the stored angle. getTangent then returns
            // null until a new angle is set.
            if (angle == null) {
                clearTypeFlag(TypeFlags.ValidTangent);
            } else {
                if (!angle.equals(tangent)) {
                    final Angle old = tangent;
                    tangent = angle;
                    firePropertyChange(PROPERTY_TANGENT_DIR, old, angle);
                }
                setTypeFlag(TypeFlags.ValidTangent);
            }
        }

        /**
         * Returns the id
         *
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * Sets the id
         *
         * @param id_ the new id
         */
        public void setId(final int id_) {
            this.id = id_;
        }

        /**
         * Used with the visitor pattern
         *
         * @param visitor the visitor
         */
        @Override
        public void accept(@NotNull final AcEntityVisitor visitor) {
            visitor.visit(this);
        }

        /**
         * Adds the bounds of this object to an existing bound.
         *
         * @param bounds                    the bounds object to which the box of this vertex should be added to
         * @param trafo                     the (world coordinate) transformation of a point to add
         * @param rayBoundsHandling         how to handle rays/xlines
         * @param ignoreHiddenEntities_open if {@code true} hidden entities are ignored
         */
        @Override
        public void addBounds(@NotNull VariableBounds3D bounds,
                              @NotNull Transformation3D trafo,
                              @NotNull RayBoundsHandling rayBoundsHandling,
                              boolean ignoreHiddenEntities_open) {
            bounds.add(trafo.mult(getPosition()));
        }

        /**
         * Moves the vertex by some distance
         *
         * @param dx the x distance
         * @param dy the y distance
         * @param dz the z distance (ignored)
         */
        @Override
        public void translate(final double dx, final double dy, double dz) throws AcException {
            // Z is ignored because the position is 2D.
            setPosition(getPosition().plus(new ImmutableVector2D(dx, dy)));
        }

        @Override
        @NotNull
        public String getVertexSubClassName() {
            return AUTOCAD_CLASS_NAME;
        }

        @Override
        @NotNull
        public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
            return TypeFlags.ANY_2D;
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
            super.collectProperties(collector);
            collector.accept(ObjectPropertyInfo.get("infVERTEXposition", position, 10));
            collector.accept(ObjectPropertyInfo.get("infVERTEXstartWidth", getStartWidth(), 40));
            collector.accept(ObjectPropertyInfo.get("infVERTEXendWidth", getEndWidth(), 41));
            // Bulge is listed only when non-zero, and tangent only when flagged valid, matching
            // what those values mean.
            if (bulge != 0)
                collector.accept(ObjectPropertyInfo.get("infVERTEXbulge", bulge, 42));
            if (typeFlags.isSet(TypeFlags.ValidTangent))
                collector.accept(ObjectPropertyInfo.get("infVERTEXtangent", tangent, 50));
        }

        /**
         * Creates a 3D variant of this vertex
         *
         * @return a 3D variant of that vertex
         */
        @NotNull
        public Vertex3D asVertex3D() {
            return new Vertex3D() {
                private static final long serialVersionUID = 8828279302203544090L;
                // The 3D position is captured once at creation, so later moves of the vertex are
                // not seen through this wrapper. Bulge and widths, by contrast, are read live.
                private final IPoint3D wrap = Vertex.this.as3D();

                @Override
                public double getBulge() {
                    return Vertex.this.bulge;
                }

                @Override
                public double getStartWidth() {
                    return Vertex.this.startWidth;
                }

                @Override
                public double getEndWidth() {
                    return Vertex.this.endWidth;
                }

                @Override
                @NotNull
                public IPoint3D plus(@NotNull IVector3D other) {
                    return wrap.plus(other);
                }

                @Override
                @NotNull
                public IPoint3D minus(@NotNull IVector3D other) {
                    return wrap.minus(other);
                }

                @Override
                @NotNull
                public IVector3D minus(@NotNull IPoint3D other) {
                    return wrap.minus(other);
                }

                @Override
                @NotNull
                public IPoint3D getTransformed(@NotNull Transformation3D trafo) {
                    return wrap.getTransformed(trafo);
                }

                @Override
                @NotNull
                public IPoint3D getCopy() {
                    return wrap.getCopy();
                }

                @Override
                public double getZ() {
                    return wrap.getZ();
                }

                @Override
                public double getX() {
                    return wrap.getX();
                }

                @Override
                public double getY() {
                    return wrap.getY();
                }

                @Override
                public boolean isSane() {
                    return wrap.isSane();
                }

                @Override
                public double get(@NotNull Coordinate coord) {
                    return wrap.get(coord);
                }
            };
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState context) {
            switch (groupCode) {
                case 10:
                case 20:
                    position = CoordHelper.set(position, groupCode, value);
                    return true;
                case 40:
                    startWidth = value;
                    return true;
                case 41:
                    endWidth = value;
                    return true;
                case 42:
                    bulge = value;
                    return true;
                case 50:
                    // During reading the tangent is stored without setting the ValidTangent flag.
                    // That flag comes from the type flags read separately.
                    tangent = Angle.degrees(value);
                    return true;
            }
            return super.setGroup(groupCode, value, context);
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState context) {
            switch (groupCode) {
                case 91:
                    id = value;
                    return true;
            }
            return super.setGroup(groupCode, value, context);
        }

        /**
         * <p>Writes this vertex to a writer</p>
         *
         * @param out the writer
         */
        @Override
        public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
            super.write(out);
            // Widths equal to the owner's defaults are not written, which matches how the factory
            // starts read vertices with those defaults. Without an owner, zero is the default.
            final AcPolyline2D owner = getOwnerAs(AcPolyline2D.class);
            if (owner != null) {
                out.writeFloat(40, startWidth, owner.getDefaultStartWidth());
                out.writeFloat(41, endWidth, owner.getDefaultEndWidth());
            } else {
                out.writeFloat(40, startWidth, 0d);
                out.writeFloat(41, endWidth, 0d);
            }
            out.writeFloat(42, bulge, 0d);
            out.write(50, tangent, 0d);
            // Group 91, the vertex id, is written only for 2010 or newer versions.
            if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                out.writeInt32(91, id);
            }
            writeEEDAndUnknownEmbeddedObjects(out);
        }

        @Override
        @NotNull
        public IPoint2D plus(@NotNull IVector2D other) {
            return getPosition().plus(other);
        }

        @Override
        @NotNull
        public IPoint2D minus(@NotNull IVector2D other) {
            return getPosition().minus(other);
        }

        @Override
        @NotNull
        public IVector2D minus(@NotNull IPoint2D other) {
            return getPosition().minus(other);
        }

        @NotNull
        @Override
        public Point2D toAwtPoint() {
            return getPosition().toAwtPoint();
        }

        @Override
        @NotNull
        public IPoint2D getTransformed(@NotNull Transformation2D trafo) {
            return getPosition().getTransformed(trafo);
        }

        @Override
        @NotNull
        public IPoint2D getCopy() {
            return getPosition().getCopy();
        }

        @Override
        public double getX() {
            return getPosition().getX();
        }

        @Override
        public double getY() {
            return getPosition().getY();
        }

        @Override
        public boolean isSane() {
            return getPosition().isSane();
        }

        @Override
        public double get(@NotNull Coordinate coordinate) {
            return getPosition().get(coordinate);
        }
    }
}
