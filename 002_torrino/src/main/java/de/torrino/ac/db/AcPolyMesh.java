package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.generics.mda.TwoDimensionalReadAccess;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.ControlMesh;
import de.torrino.geom.nurbs.ControlPolygon;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NonRationalControlPolygon3D;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * A POLYMESH consisting of special vertices.
 *
 * This entity is a rectangular set of {@link Vertex}s. The dimension of the rectangle is given in
 * {@link #getNrCtrlM()} and {@link #getNrCtrlN()}. The values correspond to the M and N dimension of the rectangle.
 *
 * <p>If the mesh is smoothed (a spline surface), its vertices are split into control vertices and
 * approximation vertices, the latter forming a rectangle of {@link #getNrApproxM()} times {@link #getNrApproxN()}.</p>
 */
public class AcPolyMesh
        extends    AcSmoothablePolyline<AcPolyMesh, AcPolyMesh.Vertex, IPoint3D> {

    /** The AutoCAD class name. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbPolygonMesh";

    /**
     * Predicate for a control checking.
     */
    public static final Predicate1<Vertex> CONTROL_CHECKER = Vertex::isControl;
    /**
     * Predicate for an approximation point checking.
     */
    public static final Predicate1<Vertex> APPROX_CHECKER = Vertex::isSplineFit;

    private static final EnumBitMask<AcVertex.TypeFlags> ANY_SPECIAL = EnumBitMask.combine(
            AcVertex.TypeFlags.SplineControl,
            AcVertex.TypeFlags.SplineFit
    );

    /**
     * Predicate for a normal checking.
     */
    public static final Predicate1<Vertex> NORMAL_CHECKER = v -> !v.getTypeFlags().isSetAny(ANY_SPECIAL);

    /**
     * This factory builds the sub-entities while a POLYMESH is read. Any name other than VERTEX or
     * SEQEND throws, while isSupportedEntity answers false for such names.
     */
    private static final EntityFactory FACTORY = new EntityFactory() {
        @Override
        @NotNull
        public AcEntity<?> createEntity(@NotNull final Drawing drawing, @NotNull final String name) {
            switch (name) {
                case "VERTEX":
                    return new Vertex(drawing);
                case "SEQEND":
                    return new AcSeqEnd(drawing);
                default:
                    throw new AcRuntimeException("err!UnexpectedEntity4Polyline", name);
            }
        }

        @Override
        public boolean isSupportedEntity(@NotNull String name) {
            switch (name) {
                case "VERTEX":
                    return true;
                case "SEQEND":
                    return true;
                default:
                    return false;
            }
        }
    };

    private int nrCtrlM;
    private int nrCtrlN;
    private int nrApproxM;
    private int nrApproxN;

    /**
     * Create a standard polymesh. This is not a spline.
     *
     * @param drawing the drawing to create this entity for
     */
    public AcPolyMesh(@NotNull final Drawing drawing) {
        super(drawing, TypeFlags.MESH, FACTORY);
    }

    /**
     * Create a polymesh after protoPolyline was read.
     *
     * @param pp    the proto
     * @param state the DXF reading state
     * @throws AcException on unhandled data
     */
    AcPolyMesh(@NotNull final ProtoPolyline pp,
               @NotNull final DxfReadState state) throws AcException {
        this(pp.getDrawing());
        pp.replayTo(this, state);
    }

    /**
     * The grid sizes are copied explicitly, because the parent class only copies its own state.
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> other, @NotNull final CloneContext context) {
        super.deepCopyFrom(other, context);
        final AcPolyMesh that = (AcPolyMesh) other;
        this.nrCtrlM = that.nrCtrlM;
        this.nrCtrlN = that.nrCtrlN;
        this.nrApproxM = that.nrApproxM;
        this.nrApproxN = that.nrApproxN;
    }

    @NotNull
    @Override
    protected AcPolyMesh create(@NotNull final Drawing drawing) {
        return new AcPolyMesh(drawing);
    }

    /**
     * Retrieve the size in M direction of the control point 3D grid.
     *
     * @return Its size in M direction.
     */
    public int getNrCtrlM() {
        return nrCtrlM;
    }

    /**
     * Set the size in M direction of the control point 3D grid.
     *
     * @param nrCtrlM Its size in M direction.
     */
    public void setNrCtrlM(final int nrCtrlM) {
        this.nrCtrlM = nrCtrlM;
    }

    /**
     * Retrieve the size in N direction of the control point 3D grid.
     *
     * @return Its size in N direction.
     */
    public int getNrCtrlN() {
        return nrCtrlN;
    }

    /**
     * Set the size in N direction of the control point 3D grid.
     *
     * @param nrCtrlN Its size in N direction.
     */
    public void setNrCtrlN(final int nrCtrlN) {
        this.nrCtrlN = nrCtrlN;
    }

    /**
     * Retrieve the size in M direction of the approximation points.
     * CAVEAT: This may be 0 !!
     *
     * @return Its size in M direction.
     * @see #getRequiredNrApproxM()
     */
    public int getNrApproxM() {
        return nrApproxM;
    }

    /**
     * Retrieve the size in M direction of the approximation point 3D grid,
     * falling back to the drawing's surface settings if it is not set.
     *
     * @return Its size in M direction.
     */
    public int getRequiredNrApproxM() {
        // A value of 0 means the count was never given. It then falls back to the header's surface
        // segment setting: a closed Bezier takes exactly that many points, since the last segment
        // joins back to the first, and every other case takes one more so that both ends are
        // included. For example, 6 segments give 6 points or 7.
        if (this.nrApproxM <= 0) {
            final boolean SegMClosed = isClosedM() && getSmoothingType() == SmoothingType.Bezier;
            return SegMClosed
                ? (int) getDrawing().requireHeader().getCurrentSurfaceSegmentsU()
                : (int) getDrawing().requireHeader().getCurrentSurfaceSegmentsU() + 1;
        } else {
            return this.nrApproxM;
        }
    }

    /**
     * Set the size of the approximation points in M direction.
     *
     * @param nrApproxM Its size in M direction.
     */
    public void setNrApproxM(final int nrApproxM) {
        this.nrApproxM = nrApproxM;
    }

    /**
     * Retrieve the size in N direction of the approximation points.
     * CAVEAT: this may be 0 !!
     *
     * @return Its size in N direction.
     * @see #getRequiredNrApproxN()
     */
    public int getNrApproxN() {
        return nrApproxN;
    }

    /**
     * Retrieve the size in N direction of the approximation point 3D grid,
     * falling back to the drawing's surface settings if it is not set.
     *
     * @return Its size in N direction.
     */
    public int getRequiredNrApproxN() {
        // Same fallback as getRequiredNrApproxM, using the V setting for the N direction.
        if (this.nrApproxN <= 0) {
            final boolean SegNClosed = isClosedN() && getSmoothingType() == SmoothingType.Bezier;
            return (SegNClosed
                ? (int) getDrawing().requireHeader().getCurrentSurfaceSegmentsV()
                : (int) getDrawing().requireHeader().getCurrentSurfaceSegmentsV() + 1);
        } else {
            return this.nrApproxN;
        }
    }

    /**
     * Set the size of the approximation points in N direction.
     *
     * @param nrApproxN Its size in N direction.
     */
    public void setNrApproxN(final int nrApproxN) {
        this.nrApproxN = nrApproxN;
    }

    /**
     * Return whether the first row is "virtually" connected to the last row.
     *
     * @return <code>true</code> if the first row is closed with the last.
     */
    public boolean isClosedM() {
        return getTypeFlags().isSet(TypeFlags.Closed);
    }

    /**
     * Set whether the first row is "virtually" connected to the last.
     * The vertices must be set accordingly.
     *
     * @param closedM <code>true</code> if the first row is closed with the last.
     */
    public void setClosedM(final boolean closedM) {
        setTypeFlags(getTypeFlags().setTo(TypeFlags.Closed, closedM));
    }

    /**
     * Return whether the first column is "virtually" connected to the last.
     *
     * @return <code>true</code> if the first column is closed with the last.
     */
    public boolean isClosedN() {
        return getTypeFlags().isSet(TypeFlags.MeshClosed);
    }

    /**
     * Set whether the first column is "virtually" connected to the last.
     * The vertices must be set accordingly.
     *
     * @param closedN <code>true</code> if the first column is closed with the last.
     */
    public void setClosedN(final boolean closedN) {
        setTypeFlags(getTypeFlags().setTo(TypeFlags.MeshClosed, closedN));
    }

    /**
     * Group codes 71 to 74 carry the grid sizes. They are read as unsigned 16-bit values, so a
     * negative short becomes a large positive count.
     */
    @Override
    public boolean setGroup(final short groupCode,
                            final short subclassIndex,
                            @NotNull final DxfReadState readState) {
        switch (groupCode) {
            case 71:
                nrCtrlM = Primitives.unsigned(subclassIndex);
                return true;
            case 72:
                nrCtrlN = Primitives.unsigned(subclassIndex);
                return true;
            case 73:
                nrApproxM = Primitives.unsigned(subclassIndex);
                return true;
            case 74:
                nrApproxN = Primitives.unsigned(subclassIndex);
                return true;
            default:
                return super.setGroup(groupCode, subclassIndex, readState);
        }
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        // The grid sizes are written as given, even when an approximation count is 0; the header
        // fallback is used only when computing points.
        writer.write(70, getTypeFlags());
        writer.writeInt16(71, this.nrCtrlM);
        writer.writeInt16(72, this.nrCtrlN);
        writer.writeInt16(73, this.nrApproxM);
        writer.writeInt16(74, this.nrApproxN);
        writeSmoothing(writer);
        writeEEDAndUnknownEmbeddedObjects(writer);
        // The vertices must follow the header groups and be closed by SEQEND, which is why FACTORY
        // accepts only those two entity names.
        writeVertices(writer);
        writeSeqEnd(writer);
    }

    /**
     * Set the control points.
     *
     * @param controls the collection of control points
     * @param sizeM    size in N direction
     */
    public void setControlPoints(@NotNull final Collection<IPoint3D> controls, final int sizeM) {
        // sizeM is the N size, the length of each row, and the number of rows is derived from the
        // count: 12 points with sizeM 4 give 3 x 4. A sizeM of 0 throws ArithmeticException here.
        if (controls.size() % sizeM != 0) {
            throw new IllegalArgumentException("Not a rectangular list with one dimension " + sizeM);
        }
        // The old control vertices are dropped first, because the getters check the control count
        // against nrCtrlM * nrCtrlN. Vertices of other kinds are kept.
        removeVertices(CONTROL_CHECKER);
        this.nrCtrlM = controls.size() / sizeM;
        this.nrCtrlN = sizeM;
        // The points are appended in the order given, row by row, and VertexRect.get relies on
        // that row-major order.
        for (final IPoint3D control : controls) {
            addControlVertex(control);
        }
    }

    /**
     * Set the approximation points.
     *
     * @param approximations the collection of approximation points
     * @param sizeM          size in N direction
     */
    public void setApproximationPoints(@NotNull final Collection<IPoint3D> approximations, final int sizeM) {
        // Same layout rule as setControlPoints, applied to the approximation vertices.
        if (approximations.size() % sizeM != 0) {
            throw new IllegalArgumentException("Not a rectangular list with one dimension " + sizeM);
        }
        removeVertices(APPROX_CHECKER);
        this.nrApproxM = approximations.size() / sizeM;
        this.nrApproxN = sizeM;
        for (final IPoint3D control : approximations) {
            addApproximationVertex(control);
        }
    }

    private void addControlVertex(@NotNull final IPoint3D point) {
        final Vertex v = new Vertex(getDrawing(), point);
        v.setControl(true);
        this.vertices.addEntity(v);
    }

    private void addApproximationVertex(@NotNull final IPoint3D point) {
        final Vertex v = new Vertex(getDrawing(), point);
        // An approximation vertex is flagged SplineFit and not SplineControl, so each checker
        // picks out only its own kind.
        v.setControl(false);
        v.setSplineFit(true);
        this.vertices.addEntity(v);
    }

    /**
     * Retrieve the normal (neither control nor approximation) vertices as a rectangle.
     *
     * @return the vertices
     */
    @NotNull
    public VertexRect getNormalVertices() {
        // Normal vertices are counted against the control grid size, because a plain mesh stores
        // its grid in nrCtrlM and nrCtrlN.
        final List<Vertex> vertexes = new ArrayList<>(this.nrCtrlM * this.nrCtrlN);
        filterTo(vertexes, NORMAL_CHECKER);
        // Throws when the stored vertices and the dimensions disagree, for example after the
        // dimensions were set without adding matching vertices. Callers such as
        // getStandardDisplayVertices catch this.
        if (vertexes.size() != this.nrCtrlM * this.nrCtrlN) {
            throw new AcInternalException(String.format(
                    "Insane POLY MESH %s! Mismatch between control vertex size and actual points: %d != %dx%d",
                    this,
                    vertexes.size(),
                    this.nrCtrlM,
                    this.nrCtrlN
            ));
        }
        return new VertexRect(this.nrCtrlM, this.nrCtrlN, vertexes);
    }

    /**
     * Retrieve the control vertices as a rectangle.
     *
     * @return the control vertices
     */
    @NotNull
    public VertexRect getControlVertices() {
        final List<Vertex> vertexes = new ArrayList<>(this.nrCtrlM * this.nrCtrlN);
        filterTo(vertexes, CONTROL_CHECKER);
        if (vertexes.size() != this.nrCtrlM * this.nrCtrlN) {
            throw new AcInternalException(String.format(
                    "Insane POLY MESH %s! Mismatch between control vertex size and actual points: %d != %dx%d",
                    this,
                    vertexes.size(),
                    this.nrCtrlM,
                    this.nrCtrlN
            ));
        }
        return new VertexRect(this.nrCtrlM, this.nrCtrlN, vertexes);
    }

    /**
     * Retrieve the approximation vertices as a rectangle.
     *
     * @return the approximation vertices
     */
    @NotNull
    public VertexRect getApproximationVertices() {
        final List<Vertex> vertexes = new ArrayList<>(this.nrApproxM * this.nrApproxN);
        filterTo(vertexes, APPROX_CHECKER);
        if (vertexes.size() != this.nrApproxM * this.nrApproxN) {
            throw new AcInternalException(String.format(
                    "Insane POLY MESH %s! Mismatch between approx. vertex size and actual points: %d != %dx%d",
                    this,
                    vertexes.size(),
                    this.nrApproxM,
                    this.nrApproxN
            ));
        }
        return new VertexRect(this.nrApproxM, this.nrApproxN, vertexes);
    }

    /**
     * Return the standard display vertices, that is, the approximation vertices, or the plain normal vertices.
     * For spline surfaces with inconsistent approximation vertices the standard approximation is calculated,
     * and if that fails an empty result is returned.
     * @return "some" vertices to display.
     */
    @NotNull
    public TwoDimensionalReadAccess<IPoint3D> getStandardDisplayVertices() {
        // Stored approximation points are preferred. If their count does not match nrApproxM x
        // nrApproxN, they are computed from the control points instead, and if that also gives
        // null, an empty 0x0 access is returned rather than null.
        if (isSpline()) {
            try {
                return getApproximationVertices().view(v -> v);
            } catch (final AcInternalException e) {
                Debug.error(e);
                return Types.notNull(
                    createStandardApproximationVertices(),
                    new TwoDimensionalReadAccess<IPoint3D>() {
                        @Override
                        public int sizeX() {
                            return 0;
                        }

                        @Override
                        public int sizeY() {
                            return 0;
                        }

                        @Override
                        public IPoint3D getElementAt(int x, int y) {
                            throw new IndexOutOfBoundsException();
                        }
                    });
            }
        } else {
            return getNormalVertices().view(v -> v);
        }
    }

    /**
     * Calculate the approximation points using the AutoCAD standard rules.
     *
     * @return the standard approximation
     */
    @Nullable
    public TwoDimensionalReadAccess<IPoint3D> createStandardApproximationVertices() {
        return createStandardApproximationVertices(isClosedM(), isClosedN());
    }

    /**
     * Calculate the approximation points using the AutoCAD standard rules.
     *
     * @param closeC close the surface in C direction
     * @param closeD close the surface in D direction
     * @return the standard approximation
     */
    @Nullable
    public TwoDimensionalReadAccess<IPoint3D> createStandardApproximationVertices(final boolean closeC, final boolean closeD) {
        return createStandardApproximationVertices(
                getRequiredNrApproxM(),
                getRequiredNrApproxN(),
                closeC,
                closeD
        );
    }

    /**
     * Calculate the approximation points using the AutoCAD standard rules.
     *
     * @param nC     number of approximation points in C direction
     * @param nD     number of approximation points in D direction
     * @param closeC close the surface in C direction
     * @param closeD close the surface in D direction
     * @return the standard approximation
     */
    @Nullable
    public TwoDimensionalReadAccess<IPoint3D> createStandardApproximationVertices(final int nC,
                                                                                  final int nD,
                                                                                  final boolean closeC,
                                                                                  final boolean closeD) {
        // Only spline meshes have a surface to sample; a plain mesh gets null.
        if (!isSpline()) {
            return null;
        }
        final BasicNurbsSurface<IPoint3D, Point3D, IVector3D> surface = toNurbsSurface();
        if (surface == null) {
            Debug.error("Not a valid NURBS surface: %0", this);
            return null;
        }
        // The points are sampled from 0 up to the knot range, so the parameter is assumed to start
        // at 0.
        final double maxU = surface.getKnotVectorU().getParameterRange();
        final double maxV = surface.getKnotVectorV().getParameterRange();
        final int spanU = closeC ? 0 : 1;
        final int spanV = closeD ? 0 : 1;
        // When a direction is open, the last point must land on the end of the parameter range, so
        // the range is split into n - 1 steps. When it is closed, it is split into n steps so the
        // start point is not repeated. For example, a range of 2 with nC = 5 gives deltaU = 0.5
        // when open and 0.4 when closed.
        final double deltaU = maxU / (double) (nC - spanU);
        final double deltaV = maxV / (double) (nD - spanV);
        final TwoDimensionalArray<IPoint3D> result = new TwoDimensionalArray<>(nC, nD);
        for (int u = 0; u < nC; u++) {
            final double pu = u * deltaU;
            for (int v = 0; v < nD; v++) {
                final double pv = v * deltaV;
                final IPoint3D p = surface.calcPoint(pu, pv);
                result.setElementAt(p, u, v);
            }
        }
        return result;
    }

    /**
     * Keeps the stored vertex order, which the rectangle accessors read as row-major.
     */
    public void filterTo(@NotNull final Collection<Vertex> target, @NotNull final Predicate<Vertex> checker) {
        for (final Vertex v : this.vertices) {
            if (checker.test(v)) {
                target.add(v);
            }
        }
    }

    private void removeVertices(@NotNull final Predicate<Vertex> checker) {
        for (final Vertex v : this.vertices) {
            if (checker.test(v)) {
                this.vertices.removeEntity(v);
            }
        }
    }

    @Override
    protected Vertex asVertex(@NotNull final AcEntity<?> entity) {
        return entity.as(Vertex.class);
    }


    @Override
    public void accept(@NotNull final AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void addBounds(@NotNull final VariableBounds3D bb,
                          @NotNull final Transformation3D matrix,
                          @NotNull final RayBoundsHandling rayBoundsHandling,
                          final boolean withThickness) {
        // For a spline, the bounds come from the control points instead of the approximation
        // points, so they can be wider than the smoothed surface.
        final VertexRect vertexes = isSpline() ? getControlVertices() : getNormalVertices();
        for (final Vertex vmnVertex : vertexes) {
            bb.add(matrix.mult(vmnVertex));
        }
    }

    @Override
    public void translate(final double x, final double y, final double z) throws AcException {
        for (final Vertex v : this.vertices) {
            v.translate(x, y, z);
        }
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S target) {
        converter.convert(this, target);
    }

    @NotNull
    @Override
    public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
        return TypeFlags.ANY_POLY_MESH;
    }

    /**
     * The rectangular array of vertices.
     */
    public static class VertexRect implements Iterable<Vertex>, TwoDimensionalReadAccess<Vertex> {
        private final int sizeM;
        private final int sizeN;
        @NotNull
        private final List<Vertex> vertexes;

        /**
         * Create a vertex rectangle.
         *
         * @param sizeM the size in M direction
         * @param sizeN the size in N direction
         * @param vertexes the vertexes
         */
        public VertexRect(final int sizeM, final int sizeN, @NotNull final List<Vertex> vertexes) {
            // This is the same size invariant the mesh getters check, so a VertexRect always
            // matches its grid.
            if (vertexes.size() != sizeM * sizeN) {
                throw new IllegalArgumentException(String.format(
                        "Incorrect size of vertex list: expected %dx%d=%d, but got %d",
                        sizeM, sizeN, sizeM*sizeN,
                        vertexes.size()
                ));
            }
            this.sizeM = sizeM;
            this.sizeN = sizeN;
            this.vertexes = vertexes;
        }

        /**
         * Retrieve the size in M direction.
         *
         * @return the size
         */
        public int getSizeM() {
            return sizeM;
        }

        /**
         * Retrieve the size in N direction.
         *
         * @return the size
         */
        public int getSizeN() {
            return sizeN;
        }

        /**
         * Return the total size.
         *
         * @return sizeM * sizeN
         */
        public int size() {
            return sizeM * sizeN;
        }

        /**
         * Check if it is empty, that is: at least one direction is 0.
         *
         * @return <code>true</code> if it is empty
         */
        public boolean isEmpty() {
            // A rectangle is empty as soon as either direction is 0, even when the other is not.
            return sizeM == 0 || sizeN == 0;
        }

        @Override
        public int sizeX() {
            return sizeM;
        }

        @Override
        public int sizeY() {
            return sizeN;
        }

        @Override
        public Vertex getElementAt(final int x, final int y) {
            return get(x, y);
        }

        /**
         * Retrieve the vertex at the given indexes.
         *
         * @param iu the U index
         * @param iv the V index
         * @return the vertex
         */
        @NotNull
        public Vertex get(final int iu, final int iv) {
            // The list is row-major: M picks the row and N the column. For example, in a 3x4 grid
            // (2,1) is index 9.
            return vertexes.get(iu * sizeN + iv);
        }

        /**
         * Retrieve a row of vertices with the given index in M direction.
         *
         * @param m the index in M direction
         * @return the row (a list)
         */
        @NotNull
        public List<Vertex> getRow(final int m) {
            // This is a live view of the backing list, not a copy.
            final int start = m * sizeN;
            return this.vertexes.subList(start, start + sizeN);
        }

        @NotNull
        @Override
        public Iterator<Vertex> iterator() {
            return vertexes.iterator();
        }
    }

    /**
     * Special vertex is used with the polyline.
     *
     */
    public static class Vertex
            extends AcVertex3D<Vertex> {

        /**
         * Every mesh vertex carries the PolyMesh flag; the control and fit flags are added on top
         * of it.
         */
        private static final EnumBitMask<AcVertex.TypeFlags> DEFAULT_FLAGS = EnumBitMask.combine(
                TypeFlags.PolyMesh
        );

        public static final String AUTOCAD_CLASS_NAME = "AcDbPolygonMeshVertex";

        /**
         * Create a new, empty vertex.
         *
         * @param drawing the drawing to create this entity for
         */
        public Vertex(@NotNull final Drawing drawing) {
            super(drawing, DEFAULT_FLAGS);
        }

        /**
         * Create a ready-to-use vertex.
         *
         * @param drawing  the drawing to create this entity for
         * @param position the position of the vertex
         */
        public Vertex(@NotNull final Drawing drawing, @NotNull final IPoint3D position) {
            super(drawing, position, DEFAULT_FLAGS);
        }

        @NotNull
        @Override
        protected Vertex create(@NotNull final Drawing drawing) {
            return new Vertex(drawing);
        }

        /**
         * Check if it is a control vertex.
         *
         * @return <code>true</code> if the vertex is a control vertex
         */
        public boolean isControl() {
            return this.typeFlags.isSet(TypeFlags.SplineControl);
        }

        /**
         * Set the control vertex flag.
         *
         * @param control set this as control vertex or regular point
         */
        void setControl(final boolean control) {
            setTypeFlags(this.typeFlags.setTo(TypeFlags.SplineControl, control));
        }

        /**
         * Retrieve the spline fit point flag.
         *
         * @return <code>true</code> if this vertex is an approximation point
         */
        public boolean isSplineFit() {
            // Tested with isSetAny on a single flag, which amounts to a plain test of that flag.
            return this.typeFlags.isSetAny(TypeFlags.SplineFit);
        }

        /**
         * Set the spline fit point flag.
         *
         * @param splineFit set the approximation point flag of this vertex
         */
        void setSplineFit(final boolean splineFit) {
            setTypeFlags(this.typeFlags.setTo(TypeFlags.SplineFit, splineFit));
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

        @NotNull
        @Override
        public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
            return TypeFlags.ANY_MESH;
        }
    }

    @Nullable
    public BasicNurbsSurface<IPoint3D, Point3D, IVector3D> toNurbsSurface() {
        return toNurbsSurface(isClosedM(), isClosedN());
    }

    @Nullable
    public BasicNurbsSurface<IPoint3D, Point3D, IVector3D> toNurbsSurface(final boolean closeM, final boolean closeN) {
        if (!isSpline()) {
            return null;
        }
        final SmoothingType st = getSmoothingType();
        // isSpline has been checked above, so a defined smoothing type is expected here.
        assert st != SmoothingType.Undefined;
        final VertexRect controls = getControlVertices();
        final int controlsM = controls.getSizeM();
        final List<ControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>> nurbsVertexes = new ArrayList<>(controlsM);
        KnotVector masterKnotVector = null;
        for (int i = 0; i < controlsM; i++) {
            final List<Vertex> row = controls.getRow(i);
            final BasicNurbsCurve rowCurve =
                    toNurbsCurve(st, closeN, row, NonRationalControlPolygon3D::new);
            if (rowCurve == null) {
                Debug.error("Cannot create NURBS curve for row of polymesh %0", this);
                return null;
            }
            // The first row's knot vector is kept as the one for the N direction; every row has
            // the same length and smoothing type, so the first stands for all.
            if (masterKnotVector == null) {
                masterKnotVector = rowCurve.getKnotVector();
            }
            nurbsVertexes.add(rowCurve.getControlPolygon());
        }
        // Only reached when there are no control rows, for example when nrCtrlM is 0.
        if (masterKnotVector == null) {
            Debug.error("No control point rows for polymesh %0", this);
            return null;
        }

        final KnotVector kv;
        final Indexable<ControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>> vertexes;
        final int capacity;
        // The knot vector across the rows depends on the smoothing type: a non-closed Bezier uses
        // a single segment of degree rows - 1, and every other case uses the smoothing type's
        // degree.
        if (st == SmoothingType.Bezier) {
            if (closeM) {
                // A closed Bezier in M leaves kv null and uses a fixed degree of 3, so the rows
                // are later handled by the wrapped uniform path below.
                capacity = 3;
                kv = null;
                vertexes = null;
            } else {
                // A single Bezier segment needs at least two points per row; with fewer there is
                // nothing to span.
                if (controls.getSizeN() < 2) {
                    Debug.error("Not enough columns in polymesh %0", this);
                    return null;
                }
                // The degree is derived from the number of row curves, not from the columns: 4
                // rows give one cubic segment.
                final KnotVector macroKV = KnotVector.singleBezierSegment(nurbsVertexes.size());
                capacity = macroKV.getDegree();
                kv = macroKV;
                vertexes = Indexable.viewList(nurbsVertexes);
            }
        } else {
            kv = null;
            vertexes = null;
            capacity = st.getDegree();
        }
        final KnotVector knotVector;
        final Indexable<ControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>> meshPolygons;
        if (kv == null) {
            // For a closed M direction, the first 'capacity' rows are repeated after the last so
            // that an unclamped uniform knot vector meets up with the start. With 5 rows and
            // degree 3 there are 8 polygons, reading rows 0 to 4 and then 0, 1, 2.
            if (closeM) {
                // wrap around to repeat the first rows for a closed surface
                final int orig = nurbsVertexes.size();
                final int renewed = orig + capacity;
                meshPolygons = new Indexable.Base<ControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>>() {
                    @Override
                    public ControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> get(int index) {
                        return nurbsVertexes.get(index % orig);
                    }

                    @Override
                    public int size() {
                        return renewed;
                    }
                };
                // Unclamped because the wrapped rows continue the surface smoothly; the clamped
                // form below pins the surface to its first and last rows.
                knotVector = KnotVector.uniformUnclamped(capacity, renewed);
            } else {
                meshPolygons = Indexable.viewList(nurbsVertexes);
                knotVector = KnotVector.uniformClamped(capacity, nurbsVertexes.size());
            }
        } else {
            knotVector = kv;
            meshPolygons = vertexes;
        }
        // The row polygons become the mesh in the V direction, so the row-curve knot vector is
        // passed as the second knot vector after the one across the rows.
        final ControlMesh<IPoint3D, Point3D, IVector3D> controlMesh = ControlMesh.createFromPolygonsInV(
                PointAccess.NON_RATIONAL_3D,
                meshPolygons
        );
        return new ConcreteNurbsSurface<>(controlMesh, knotVector, masterKnotVector);
    }
}
