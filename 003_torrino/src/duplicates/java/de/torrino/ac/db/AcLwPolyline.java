package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A polyline in 2D space. LWPOLYLINE.
 *
 */
@SuppressWarnings("OverloadedMethodsWithSameNumberOfParameters")
public class AcLwPolyline extends AcEntity<AcLwPolyline> implements LinearPolyline {
    /**
     * The public name of this entity type in AutoCAD class I/O.
     */
    public static final String ENTITY_TYPE = "LWPOLYLINE";
    
    public static final String AUTOCAD_CLASS_NAME = "AcDbPolyline";
    
    static final Function1<LwVertex, LwVertex> VERTEX_CLONER = LwVertex::new;
    
    private static final LwVertex[] EMPTY_VERTEX_ARRAW = new LwVertex[0];
    // ===============================================================================================================
    public enum TypeFlags implements BitFlag {
        Closed(AcPolyline.TypeFlags.Closed),
        ContinuousLineType(AcPolyline.TypeFlags.ContinuousLineType);
        
        /**
         * Delegating to the POLYLINE flags keeps the bit values of both entity types identical.
         */
        TypeFlags(@NotNull AcPolyline.TypeFlags polyFlag) {
            this.polyFlag = polyFlag;
        }
        
        @NotNull
        private final AcPolyline.TypeFlags polyFlag;
        @Override
        public boolean isSetIn(@NotNull BitMask pattern) {
            return polyFlag.isSetIn(pattern);
        }
        
        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask pattern) {
            return polyFlag.setIn(pattern);
        }
        
        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask pattern) {
            return polyFlag.clearIn(pattern);
        }
        public static final EnumBitMask<TypeFlags> NONE = EnumBitMask.NONE16.cast(TypeFlags.class);
        public static final EnumBitMask<TypeFlags> CLOSED = EnumBitMask.get16(new TypeFlags[]{Closed});
        public static final EnumBitMask<TypeFlags> CONTINUOUS_LTYPE = EnumBitMask.get16(new TypeFlags[]{ContinuousLineType});
        public static final EnumBitMask<TypeFlags> ALL = EnumBitMask.get16(values());
        
        /**
         * 0 to 3 cover every combination of the two flags and reuse the shared constants. Anything
         * else is warned about and wrapped as is.
         */
        public static EnumBitMask<TypeFlags> fromInternal(int flags) {
            switch (flags) {
                case 0:
                    return NONE;
                case 1:
                    return CLOSED;
                case 2:
                    return CONTINUOUS_LTYPE;
                case 3:
                    return ALL;
                default:
                    Debug.warn("Unexpected value for LWPOLYLINE flags: %0", flags);
                    return EnumBitMask.get16(flags, TypeFlags.class);
            }
        }
    }
    // ===============================================================================================================
    public static class LwVertex implements Vertex2D {
        @NotNull
        private IPoint2D position;
        private double startWidth; // group code 40
        private double endWidth; // group code 41
        private double bulge; // group code 42
        private int id;           // group code 91
        
        /**
         * Position starts at the origin, and both widths take the given value.
         */
        LwVertex(double constantWidth) {
            this.position = IPoint2D.ZERO;
            this.endWidth = constantWidth;
            this.startWidth = constantWidth;
        }
        
        public LwVertex(double x, double y) {
            this(x, y, 0);
        }
        
        public LwVertex(double x, double y, double width) {
            this(x, y, width, width);
        }
        
        public LwVertex(double x, double y, double startWidth, double endWidth) {
            this(x, y, startWidth, endWidth, 0);
        }
        
        public LwVertex(double x, double y, double startWidth, double endWidth, double bulge) {
            this(x, y, startWidth, endWidth, bulge, 0);
        }
        
        public LwVertex(double x, double y, double startWidth, double endWidth, double bulge, int id) {
            this.position = new ImmutablePoint2D(x, y);
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.bulge = bulge;
            this.id = id;
        }
        
        public LwVertex(@NotNull LwVertex copyMe) {
            // The vertex never mutates its point in place, it only replaces it. Sharing the
            // reference with the source therefore does not tie the two vertices together.
            this.position = copyMe.position;
            this.startWidth = copyMe.startWidth;
            this.endWidth = copyMe.endWidth;
            this.bulge = copyMe.bulge;
            this.id = copyMe.id;
        }
        
        public boolean hasWidth() {
            // NaN is unequal to 0, so a vertex whose width is NaN reports a width here, although
            // the getters return 0 for it.
            return startWidth != 0 || endWidth != 0;
        }
        
        @Override
        public double getX() {
            return position.getX();
        }
        
        void setX(double newX) {
            position = new ImmutablePoint2D(newX, position.getY());
        }
        
        @Override
        public double getY() {
            return position.getY();
        }
        
        void setY(double newY) {
            this.position = new ImmutablePoint2D(position.getX(), newY);
        }
        
        @Override
        public double getStartWidth() {
            // A NaN width is reported as 0.
            return Double.isNaN(startWidth) ? 0 : startWidth;
        }
        
        void setStartWidth(double startWidth) {
            this.startWidth = startWidth;
        }
        
        @Override
        public double getEndWidth() {
            return Double.isNaN(endWidth) ? 0 : endWidth;
        }
        
        void setEndWidth(double endWidth) {
            this.endWidth = endWidth;
        }
        
        void setWidth(double width) {
            setStartWidth(width);
            setEndWidth(width);
        }
        
        @Override
        public double getBulge() {
            return bulge;
        }
        
        void setBulge(double newBulge) {
            this.bulge = newBulge;
        }
        
        public int getId() {
            return id;
        }
        
        public void setId(int newId) {
            this.id = newId;
        }
        
        // Vector2D //////////////////////////////////////////////////
        @NotNull
        @Override
        public IPoint2D plus(@NotNull IVector2D vector) {
            return position.plus(vector);
        }

        @NotNull
        @Override
        public IPoint2D minus(@NotNull IVector2D vector) {
            return position.minus(vector);
        }

        @NotNull
        @Override
        public IVector2D minus(@NotNull IPoint2D point) {
            return position.minus(point);
        }
        
        @NotNull
        @Override
        public Point2D toAwtPoint() {
            // This only make sense for vertices with no width.
            return null;
        }

        // Point2D ////////////////////////////////////////////////////
        @NotNull
        @Override
        public IPoint2D getTransformed(@NotNull Transformation2D transformation) {
            return position.getTransformed(transformation);
        }

        @NotNull
        @Override
        public IPoint2D getCopy() {
            return position.getCopy();
        }

        @Override
        public boolean isSane() {
            return position.isSane();
        }

        // Coordinates //////////////////////////////////////////////////
        @Override
        public double get(@NotNull Coordinate coord) {
            return position.get(coord);
        }

        @NotNull
        public Vertex3D asVertex3D() {
            return new Vertex3D() {
                private static final long serialVersionUID = 8828279302203544090L;
                
                // The point is captured once when the wrapper is made, so later position changes
                // are not seen. Bulge and widths below are read live from the vertex.
                private final IPoint3D wrap = LwVertex.this.as3D();
                
                @Override
                public double getBulge() {
                    return LwVertex.this.bulge;
                }

                @Override
                public double getStartWidth() {
                    // Raw field, so a NaN width is passed through here, unlike
                    // LwVertex.getStartWidth(), which maps NaN to 0.
                    return LwVertex.this.startWidth;
                }

                @Override
                public double getEndWidth() {
                    return LwVertex.this.endWidth;
                }
                
                @NotNull
                @Override
                public IPoint3D plus(@NotNull IVector3D vector) {
                    return wrap.plus(vector);
                }

                @NotNull
                @Override
                public IPoint3D minus(@NotNull IVector3D vector) {
                    return wrap.minus(vector);
                }

                @NotNull
                @Override
                public IVector3D minus(@NotNull IPoint3D point) {
                    return wrap.minus(point);
                }
                
                @NotNull
                @Override
                public IPoint3D getTransformed(@NotNull Transformation3D transformation) {
                    return wrap.getTransformed(transformation);
                }

                @NotNull
                @Override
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
                public double get(@NotNull Coordinate coordinate) {
                    return wrap.get(coordinate);
                }
            };
        }
        
        void write(@NotNull ExtendedDxfWriter w, boolean writeWidth) throws AcException {
            w.write(10, position);
            if (writeWidth) {
                w.writeFloat(40, getStartWidth());
                w.writeFloat(41, getEndWidth());
            }
            w.writeFloat(42, getBulge(), 0);
            // The vertex id (group 91) is written only for AutoCAD 2010 or newer.
            if (w.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) w.writeInt32(91, id, 0);
        }
        
        public void collectProperties(@NotNull final Consumer<PropertyInfo> target, int index, final boolean showWidth) {
            final Object[] args = {index};
            // X and Y
            target.accept(ObjectPropertyInfo.get("infLWVERTEXpos", args, position, 10));
            if (showWidth) {
                target.accept(ObjectPropertyInfo.get("infVERTEXstartWidth", args, startWidth, new int[]{40}));
                target.accept(ObjectPropertyInfo.get("infVERTEXendWidth", args, endWidth, new int[]{41}));
            }
            if (bulge != 0) {
                target.accept(ObjectPropertyInfo.get("infVERTEXbulge", args, bulge, new int[]{42}));
            }
        }

        void translate(double xOffset, double yOffset) {
            position = position.plus(new ImmutableVector2D(xOffset, yOffset));
        }
    }
    
    // ===============================================================================================================
    /**
     * Property name for the type.
     *
     * @see #getType()
     */
    public static final String PROPERTY_TYPE = "AC.LWPOLYLINE.type";
    /**
     * Property name for the constant width.
     *
     * @see #getConstantWidth()
     */
    public static final String PROPERTY_CONSTANT_WIDTH = "AC.LWPOLYLINE.constantWidth";
    
    public static final String PROPERTY_VERTICES = "AC.LWPOLYLINE.vertices";
    
    @NotNull
    private EnumBitMask<TypeFlags> type = TypeFlags.NONE;
    /**
     * NaN means the vertices carry variable widths.
     */
    private double constantWidth = Double.NaN; // group code 43
    @NotNull
    private List<LwVertex> vertices; // group codes 10 and 20
    /**
     * Lazily computed cache for hasLineWidth(); null means not yet known.
     */
    private Boolean hasWidth = null;
    
    /**
     * Create an instance of this entity type.
     *
     * @param drawing the drawing this entity is in.
     */
    public AcLwPolyline(@NotNull final Drawing drawing) {
        super(drawing);
        vertices = new LinkedList<>();
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> src, @NotNull final CloneContext cloneContext) {
        super.deepCopyFrom(src, cloneContext);
        final AcLwPolyline source = (AcLwPolyline) src;
        this.type = source.type; // immutable
        this.constantWidth = source.constantWidth; // immutable
        // Vertices are copied one by one into an ArrayList, so edits on the copy never reach the
        // source polyline.
        this.vertices = Types.map(new ArrayList<>(source.vertices.size()), source.vertices, VERTEX_CLONER);
        this.hasWidth = source.hasWidth;
    }
    
    /**
     * Create an instance of this entity type in another drawing for a deep copy.
     * Does not initialize anything more.
     *
     * @param owner the owner drawing of the copy
     */
    @NotNull
    @Override
    protected AcLwPolyline create(@NotNull Drawing owner) {
        return new AcLwPolyline(owner);
    }
    
    /**
     * @return always {@code false}
     */
    @Override
    public boolean isSpline() {
        return false;
    }
    
    /**
     * @return {@code true} if this polyline uses contiuous line type and not segmented.
     */
    @Override
    public boolean isUsingContinuousLineType() {
        return type.isSet(TypeFlags.ContinuousLineType);
    }
    
    @NotNull
    @Override
    public SmoothingType getSmoothingType() {
        return SmoothingType.Undefined;
    }
    
    /**
     * {@inheritDoc}
     * This implementation returns <em>{@link #getStandardVertices3D()}</em>
     */
    @NotNull
    @Override
    public List<? extends Vertex3D> getControlVertices3D() {
        return getStandardVertices3D();
    }
    
    /**
     * {@inheritDoc}
     * This implementation returns <em>{@link #getStandardVertices3D()}</em>
     */
    @Override
    public List<? extends Vertex3D> getFitVertices3D() {
        return getStandardVertices3D();
    }
    
    @NotNull
    @Override
    public List<? extends Vertex3D> getStandardVertices3D() {
        final LwVertex[] vertices2D = getVertices();
        return Types.map(new ArrayList<>(vertices2D.length), vertices2D, WRAP_3D);
    }
    
    @NotNull
    public Function1<Vertex3D, LwVertex> WRAP_3D = LwVertex::asVertex3D;
    
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Only versions from R13 up to, but excluding, 2013 register the class.
        return version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
    }
    
    private LwVertex lastVertex() {
        // Groups 20, 40, 41, 42 and 91 all land here. Receiving one of them before any group 10
        // throws an AcRuntimeException.
        if (this.vertices.isEmpty()) throw new AcRuntimeException("Cannot access last vertex as there are no vertices defined!");
        return this.vertices.get(this.vertices.size() - 1);
    }
    
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState drs) {
        switch (groupCode) {
            case 10:
                // New vertices take the current constant width, which is NaN unless group 43 was
                // already read. y stays 0 until group 20 follows.
                this.vertices.add(new LwVertex(value, 0, this.constantWidth));
                return true;
            case 20:
                // this entity REQUIRES that vertices contain x and y values!
                // This value comes after x and for that reason, all other values assume to apply to the last defined vertex.
                lastVertex().setY(value);
                return true;
            case 40:
                lastVertex().setStartWidth(value);
                // Only positive widths set the cache. 0 or negative values leave it untouched, so
                // hasLineWidth() may still compute it from the vertices later.
                if (value > 0) this.hasWidth = Boolean.TRUE;
                return true;
            case 41:
                lastVertex().setEndWidth(value);
                if (value > 0) this.hasWidth = Boolean.TRUE;
                return true;
            case 42:
                lastVertex().setBulge(value);
                return true;
            case 43:
                this.constantWidth = value;
                if (value > 0) this.hasWidth = Boolean.TRUE;
                return false;
        }
        return super.setGroup(groupCode, value, drs);
    }
    
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
            case 70:
                this.type = TypeFlags.fromInternal(value);
                return true;
        }
        return super.setGroup(groupCode, value, dxfReadState);
    }
    
    @Override
    public boolean setGroup(final short groupCode, final int value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
            case 90:
                // This is the number of vertices -> first value read
                // switch to an array list for fast access, which grows as vertices are read.
                if (this.vertices.isEmpty() && value > 0) this.vertices = new ArrayList<>();
                return true;
            case 91:
                // this property (vertex ID) follows after vertex coordinates and width and bulge
                lastVertex().setId(value);
                return true;
            default:
                return super.setGroup(groupCode, value, dxfReadState);
        }
    }
    
    @Override
    public boolean finishRead(@NotNull final DxfReadState dxfReadState) {
        // Only warns; reading continues for older drawings.
        if (!dxfReadState.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
            // lightweight polylines require R13 or newer
            AcDbBridge.BRIDGE.warnFutureEntity(this);
        }
        // Must run before distributing. It replaces constantWidth by the value found in the
        // vertices (0 if none were given). When a constant width results, distributing then
        // overwrites the widths left by the vertices created in group 10.
        checkConstantWidth();
        if (!Double.isNaN(this.constantWidth)) distributeConstantWidth(this.constantWidth);
        return super.finishRead(dxfReadState);
    }
    
    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S supervisor) {
        converter.convert(this, supervisor);
    }
    
    @Override
    public void accept(@NotNull final AcEntityVisitor entityVisitor) {
        entityVisitor.visit(this);
    }
    
    /**
     * @return {@code true} if this polyline uses line widths.
     */
    public boolean hasLineWidth() {
        // calculate only once and only when needed!
        return this.hasWidth != null ? this.hasWidth : updateHasWidth();
    }
    
    /**
     * Get the flags indicating the type (options) of the polyline - open/closed
     * and if it is using a continuous/spline linetype or not.
     *
     * @return the flags indicating the type of the polyline
     */
    @NotNull
    public final EnumBitMask<TypeFlags> getType() {
        return this.type;
    }

    /**
     * Set the flags indicating the type (options) of the polyline - open/closed
     * and if it is using a continuous/spline linetype or not.
     *
     * @param newType the flags indicating the type of the polyline
     */
    public void setType(@NotNull final EnumBitMask<TypeFlags> newType) {
        if (!newType.equals(this.type)) {
            final EnumBitMask<TypeFlags> old = this.type;
            this.type = newType;
            firePropertyChange(PROPERTY_TYPE, old, newType);
        }
    }
    
    /**
     * Open <-> closed.
     * Lightweight polylines are generally 2D-only.
     *
     * @return {@code true} if the polyline is closed.
     */
    @Override
    public boolean isClosed() {
        return this.type.isSet(TypeFlags.Closed);
    }
    
    /**
     * Open <-> closed.
     * Lightweight polylines are generally 2D-only.
     *
     * @param newValue {@code true} if the polyline shall be closed.
     */
    public void setClosed(boolean newValue) {
        if (newValue)
            setType(this.type.set(TypeFlags.Closed));
        else
            setType(this.type.clear(TypeFlags.Closed));
    }
    
    /**
     * Returns the constant width if this polyline uses a constant polyline width for all vertices.
     *
     * @return the constant width or {@code Double.NaN} if variable widths are used.
     */
    public final double getConstantWidth() {
        return constantWidth;
    }
    
    private boolean updateHasWidth() {
        // Any constant width other than 0, NaN included, counts as width without looking at the
        // vertices. Only an exact 0 triggers the per-vertex scan.
        if (this.constantWidth != 0) {
            this.hasWidth = Boolean.TRUE;
        } else {
            for (LwVertex v : this.vertices) {
                if (v.hasWidth()) {
                    this.hasWidth = Boolean.TRUE;
                    return true;
                }
            }
            this.hasWidth = Boolean.FALSE;
        }
        return this.hasWidth;
    }
    
    public void setConstantWidth(final double newConstantWidth) {
        if (newConstantWidth != this.constantWidth) {
            final double old = this.constantWidth;
            this.constantWidth = newConstantWidth;
            if (!Double.isNaN(newConstantWidth)) {
                // This polyline now uses a constant width.
                // Apply the same width to all vertices.
                distributeConstantWidth(newConstantWidth);
            }
            firePropertyChange(PROPERTY_CONSTANT_WIDTH, old, newConstantWidth);
            // A non-zero width, NaN included, marks the cache as true. With 0 the cache is only
            // recomputed if it was true, so a cache that was never computed stays uncomputed.
            if (newConstantWidth != 0) {
                this.hasWidth = Boolean.TRUE;
            } else if (Boolean.TRUE.equals(this.hasWidth)) {
                updateHasWidth();
            }
        }
    }
    
    public void setVariableWidth() {
        setConstantWidth(Double.NaN);
    }
    
    /*
     * Apply the given constant width to all vertices.
     */
    private void distributeConstantWidth(final double constantWidth) {
        for (LwVertex v : this.vertices) v.setWidth(constantWidth);
    }
    
    /**
     * Retrieve a static copy of the vertex list.
     *
     * @return a copy of the vertex list as a simple array of points.
     * @see #getVertexList()
     */
    public final LwVertex[] getVertices() {
        // Copies the list into a new array; the vertices themselves are shared, not copied.
        return this.vertices.toArray(EMPTY_VERTEX_ARRAW);
    }

    /**
     * Retrieve an unmodifiable live view of the vertex list.
     *
     * @return unmodifiable view of the vertex list
     */
    @NotNull
    public final List<LwVertex> getVertexList() {
        return Collections.unmodifiableList(this.vertices);
    }

    /**
     * Sets the polylines vertices from an array of points.
     * The vertices will <b>not</b> be copied but directly taken over,
     * so be sure not to modify them anymore nor change the array.
     * If you do it anyway, it is your responsibility to
     * fire a {@linkplain #PROPERTY_VERTICES} change event if nedded.
     *
     * @param newVertices the new polyline controll points array reference.
     */
    public void setVertices(@NotNull final LwVertex... newVertices) {
        setVertices(Types.asList(newVertices));
    }
    
    /**
     * Sets the polylines vertices from an array of points.
     * The vertices will <b>not</b> be copied but directly taken over,
     * so be sure not to modify them anymore nor change the array.
     * If you do it anyway, it is your responsibility to
     * fire a {@linkplain #PROPERTY_VERTICES} change event if nedded.
     *
     * @param newVertices the new polyline controll points array reference.
     */
    public void setVertices(@NotNull final Collection<LwVertex> newVertices) {
        changeVertices(() -> {
            vertices.clear();
            vertices.addAll(newVertices);
            // Distributing changes the widths of the passed vertex objects themselves, since they
            // are taken over without copying.
            if (!Double.isNaN(constantWidth)) distributeConstantWidth(constantWidth);
        });
    }

    /**
     * The before list must be a copy taken before the change runs, while the after list is the
     * live unmodifiable view. Without listeners no copy is made at all.
     */
    private void changeVertices(@NotNull final Runnable changeAgent) {
        if (getPropertyChangeSupport().hasListeners(PROPERTY_VERTICES)) {
            final List<LwVertex> before = new ArrayList<>(getVertexList());
            changeAgent.run();
            final List<LwVertex> after = getVertexList();
            firePropertyChange(PROPERTY_VERTICES, before, after);
        } else {
            changeAgent.run();
        }
    }
    
    public void addVertex(@NotNull final LwVertex newVertex) {
        addVertex(this.vertices.size(), newVertex);
    }
    
    public void addVertex(final int pos, @NotNull final LwVertex newVertex) {
        // Unlike setVertices, this copies the vertex, so applying the constant width to the copy
        // leaves the caller's vertex unchanged.
        final LwVertex plainVertex = new LwVertex(newVertex);
        if (!Double.isNaN(this.constantWidth)) plainVertex.setWidth(this.constantWidth);
        changeVertices(() -> this.vertices.add(pos, plainVertex));
    }
    
    public void setVertex(final int pos, @NotNull final LwVertex newVertex) {
        final LwVertex plainVertex = new LwVertex(newVertex);
        if (!Double.isNaN(this.constantWidth)) plainVertex.setWidth(this.constantWidth);
        changeVertices(() -> this.vertices.set(pos, plainVertex));
    }

    public void addVertex(final double x, final double y) {
        addVertex(new LwVertex(x, y));
    }
    
    public void clearVertices() {
        // Skips the change event when there is nothing to remove.
        if (!this.vertices.isEmpty()) changeVertices(() -> this.vertices.clear());
    }
    
    public void removeVertex(final int index) {
        changeVertices(() -> this.vertices.remove(index));
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
    
    public static final double INVALID_WIDTH = Double.NaN;

    /**
     * Checks whether there is a constant width for all vertices in this
     * polyline and sets the flag {@linkplain #constantWidth} until a
     * vertex changes its width or another aspect of this lightweight
     * polyline forces to update it. Therefore, do not call this method
     * in the middle of a transaction to not fall back to variable width
     * writing.
     *
     * @return {@code true} if all vertices have the same, constant, width.
     */
    public boolean checkConstantWidth() {
        // Worked cases for the scan below. Widths (2,2),(2,2) give 2 and true. With (1,1),(2,2)
        // the scan stops at the second vertex and stores NaN with false. A first vertex of (NaN,5)
        // takes 5 but still stores NaN with false. No vertices, or only NaN widths, end with 0 and
        // true: NaN never equals itself, and the NaN branch below resets the result.
        final LwVertex[] vertices = getVertices();
        double constantWidth = INVALID_WIDTH;
        boolean hasConstantWidth = true;
        boolean first = true;
        for (LwVertex v : vertices) {
            if (first) {
                first = false;
                constantWidth = v.startWidth;
            } else if (constantWidth != v.startWidth) {
                hasConstantWidth = false;
                    break;
            }
            // equal start and end width belongs to constantWidth
            if (v.endWidth != v.startWidth) {
                if (Double.isNaN(constantWidth)) {
                    constantWidth = v.endWidth;
                }
                hasConstantWidth = false;
                break;
            }
        }
        // Reached with NaN either when the list is empty or when the first start width was NaN. In
        // both cases the polyline is treated as having constant width 0.
        if (Double.isNaN(constantWidth)) {
            // No widths at all!
            this.constantWidth = 0;
            hasConstantWidth = true;
        } else {
            this.constantWidth = hasConstantWidth ? constantWidth : INVALID_WIDTH;
        }
        return hasConstantWidth;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter w) throws AcException {
        // Drawings older than R13 get nothing written for this entity.
        if (getDrawing().isR13orNewer()) {
            // Also updates constantWidth as a side effect, so getConstantWidth() below returns the
            // freshly computed value. With a constant width only group 43 is written, and the
            // per-vertex widths 40/41 are left out.
            final boolean constantWidth = checkConstantWidth();
            final LwVertex[] vertices = getVertices();
            writePreamble(w, false);
            w.writeInt32(90, vertices.length); // AcDbLwPolyline
            w.write(70, getType());
            if (constantWidth) w.writeFloat(43, getConstantWidth());
            w.writeFloat(38, getElevation(), 0);
            w.writeFloat(39, getThickness(), 0);
            for (LwVertex v : vertices) v.write(w, !constantWidth);
            writeUpward(w);
            writeEEDAndUnknownEmbeddedObjects(w);
        }
    }

    /**
     * Modify the given boundary so it will contain the elements as
     * transformed by the given transformation.
     *
     * @param bound   the boundary to modify, must not be {@code null}
     * @param trafo the base transformation applied to all elements before
     * @param handlingRays how to handle rays and lines
     * @param doFilled draw a solid fill instead of a simple line
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D bound,
                          @NotNull Transformation3D trafo,
                          @NotNull RayBoundsHandling handlingRays,
                          boolean doFilled) {
        trafo = transformWithArbitraryAxisTransformation(trafo);
        // create a polygon line as wide as the polyline
        final ProtoLine2D line = createProtoLine(ProtoLine.DEFAULT_CIRCLE_SEGMENTS);
        line.addContinuousBounds(bound, trafo);
        final double thickness = getThickness();
        // With a thickness, a second outline lifted by the thickness along z is added, so the
        // bounds enclose the extruded shape.
        if (thickness != 0) {
            final Transformation3D thicknessTrafo = trafo.mult(TrafoUtil.createTranslation3D(0, 0, thickness));
            line.addFitStripBounds(bound, thicknessTrafo);
        }
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> target) {
        super.collectProperties(target);
        // This call may replace constantWidth, so the constant width shown below reflects the
        // vertices as they are now.
        final boolean constantWidth = checkConstantWidth();
        StringBuilder sb = new StringBuilder();
        sb.append(I18n.getString(type.isSet(TypeFlags.Closed) ? "valPOLY_CLOSED" : "valPOLY_OPEN"));
        sb.append(" / ").append(I18n.getString(type.isSet(TypeFlags.ContinuousLineType) ? "valPOLY_CONT_LTYPE" : "valPOLY_SEGMENT_LTYPE"));
        target.accept(ObjectPropertyInfo.get("infLWPOLYtype", sb.toString(), new int[]{70}));
        if (hasLineWidth() && constantWidth) {
            target.accept(ObjectPropertyInfo.get("infLWPOLYconstantWidth", this.constantWidth, new int[]{43}));
        }
        target.accept(ObjectPropertyInfo.get("infLWPOLYvertices", this.vertices.size()));
        int i = 0;
        for (LwVertex vertex : this.vertices) {
            // Vertex indices shown start at 1. Per-vertex widths are listed only when widths exist
            // and they are not constant.
            vertex.collectProperties(target, ++i, hasLineWidth() && !constantWidth);
        }
    }

    /**
     * Retrieve the entity type of this object.
     *
     * @return the type as de.torrino.ac.AcConverter.EntityTypeEnum constant
     * @see #getEntityType()
     */
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_LWPOLYLINE;
    }

    /**
     * Retrieve the dxf entity type for this object.
     * Just easier than getEntityTypeEnum().name()
     *
     * @return the dxf entity type, which is the string returned by {@link Enum#name()} of this instance's {@link EntityTypeEnum}.
     * @see #getEntityTypeEnum()
     */
    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * This entity can be easily OCS translated by simply shifting it along its main axis
     * and using the elevation vertex coordinate.
     * Nevertheless, however, we move the vertices as well.
     *
     * @param xOffset the x offset
     * @param yOffset the y offset
     * @param zOffset the z offset
     */
    @Override
    public void translate(double xOffset, double yOffset, double zOffset) throws AcException {
        // A non-null result replaces the given offsets; with null they are used unchanged.
        final Vector3D ocs = getLocalTranslation(xOffset, yOffset, zOffset);
        if (ocs != null) {
            xOffset = ocs.x;
            yOffset = ocs.y;
            zOffset = ocs.z;
        }
        // do the z on the elevation of the entity itself
        final double elevation = getElevation();
        setElevation(elevation + zOffset);
        // ... but do the x and y on the vertices as well
        if (xOffset != 0 || yOffset != 0) {
            final double dx = xOffset;
            final double dy = yOffset;
            changeVertices(() -> {
                for (LwVertex v : vertices) v.translate(dx, dy);
            });
        }
    }
    
    @NotNull
    public ProtoLine2D createProtoLine(int maxSegmentCount) {
        return ProtoLine2D.createProtoLine(this.vertices, isClosed(), maxSegmentCount);
    }
    
    @NotNull
    public ProtoLine2D createProtoLine(@NotNull final Accuracy accuracy) {
        return ProtoLine2D.createProtoLine(this.vertices, isClosed(), accuracy);
    }
    
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }
    
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
    }
    
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
    }
    
    @NotNull
    public ListPolyline3D getPolyline(@NotNull Accuracy accuracy) {
        // TODO: Respect multiple constant width parts of a polyline!
        final Collection<ProtoLine2D.WideVertex> wv = createProtoLine(accuracy).getVertices();
        final ListPolyline3D result = new ListPolyline3D(wv.size(), isClosed());
        // The proto line vertices are in object coordinates; this transformation brings them into
        // world coordinates.
        final Transformation3D oa2w = getArbitraryAxisTransformationOrUnity();
        for (ProtoLine2D.WideVertex wideVertex : wv) {
            result.add(oa2w.mult(wideVertex));
        }
        return result;
    }
}
