package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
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
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.i18n.I18n;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * This class models an LWPOLYLINE.
 */
public class AcLwPolyline extends AcEntity<AcLwPolyline> implements LinearPolyline {
    /**
     * The corresponding DXF type of this entity.
     */
    public static final String ENTITY_TYPE = "LWPOLYLINE";

    private final static LwVertex[] EMPTY_VERTEX_ARRAW = new LwVertex[0];
    @NotNull
    public Function1<Vertex3D, LwVertex> WRAP_3D = LwVertex::asVertex3D;
    /**
     * The Autocad class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbPolyline";
    /**
     * Invalid width.
     */
    public static final double INVALID_WIDTH = Double.NaN;
    /**
     * The property type, used in {@link #type}
     */
    public static final String PROPERTY_TYPE = "AC.LWPOLYLINE.type";
    /**
     * The property type, used in {@link #constantWidth}
     */
    public static final String PROPERTY_CONSTANT_WIDTH = "AC.LWPOLYLINE.constantWidth";
    /**
     * The property type, used in {@link #vertices}
     */
    public static final String PROPERTY_VERTICES = "AC.LWPOLYLINE.vertices";

    static final Function1<LwVertex, LwVertex> VERTEX_CLONER = LwVertex::new;

    /**
     * The type of this entity. A combination of {@link TypeFlags}.
     */
    @NotNull
    private EnumBitMask<TypeFlags> type = TypeFlags.NONE;
    /**
     * The constant width of this entity. Is either set (if all vertices have the same start and end width),
     * or 0 if the entity has no width at all,
     * or {@link Double#NaN NaN} if there is a non-constant width.
     */
    private double constantWidth = Double.NaN;
    /**
     * All vertices of this entity.
     */
    @NotNull
    private List<LwVertex> vertices;

    /**
     * Does this entity has a width? Null if not yet computed.
     */
    private Boolean hasWidth = null;

    //<editor-fold desc="Construction">

    /**
     * Creates a new and empty entity.
     *
     * @param db the knowing database
     */
    public AcLwPolyline(@NotNull final Drawing db) {
        super(db);

        this.vertices = new LinkedList<>();
    }

    //</editor-fold>

    //<editor-fold desc="Cloning">

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> anotherObject,
                                @NotNull final CloneContext cloneContext) {
        super.deepCopyFrom(anotherObject, cloneContext);

        final AcLwPolyline other = (AcLwPolyline) anotherObject;

        this.type = other.type;
        this.constantWidth = other.constantWidth;
        this.vertices = Types.map(new ArrayList<>(other.vertices.size()), other.vertices, VERTEX_CLONER);
        this.hasWidth = other.hasWidth;
    }

    @NotNull
    @Override
    protected AcLwPolyline create(@NotNull final Drawing db) {
        return new AcLwPolyline(db);
    }

    //</editor-fold>

    //<editor-fold desc="LinarPeolyline">

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSpline() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull final Transformation3D trafo) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUsingContinuousLineType() {
        return type.isSet(TypeFlags.ContinuousLineType);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public SmoothingType getSmoothingType() {
        return SmoothingType.Undefined;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public List<? extends Vertex3D> getControlVertices3D() {
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public List<? extends Vertex3D> getFitVertices3D() {
        // Same as normal points for a normal poly-line
        return getStandardVertices3D();
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public List<? extends Vertex3D> getStandardVertices3D() {
        final LwVertex[] lwVertices = getVertices();
        return Types.map(new ArrayList<>(lwVertices.length), lwVertices, WRAP_3D);
    }

    //</editor-fold>

    //<editor-fold desc="General Functionality">

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        // Registered as class from R13 on, but no longer from 2013 on
        return version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
    }

    private LwVertex lastVertex() {
        // Reached when a vertex group arrives before any group 10.
        if (vertices.isEmpty()) throw new AcInternalException("Cannot access last vertex as there are no vertices defined!");
        return vertices.get(vertices.size() - 1);
    }

    //</editor-fold>

    //<editor-fold desc="Reading">

    /**
     * {@inheritDoc}<br/>
     * Grouces read:
     * <ul>
     * <li>10 = x (for vertex)</li>
     * <li>20 = y (for vertex)</li>
     * <li> 40 = starting width</li>
     * <li> 41 = ending width</li>
     * <li> 42 = bulge</li>
     * <li> 43 = constant width</li>
     * </ul>
     */
    @Override
    public boolean setGroup(final short group,
                            final double value,
                            @NotNull final DxfReadState dxfReadState) {
        switch (group) {
            case 10: {
                // Start of a vertex
                this.vertices.add(new LwVertex(value, 0, this.constantWidth));
                return true;
            }
            case 20: {
                // Y coordinate of this point
                lastVertex().setY(value);
                return true;
            }
            case 40: {
                // Start width
                lastVertex().setStartWidth(value);
                if (value > 0) hasWidth = true;
                return true;
            }
            case 41: {
                // End width
                lastVertex().setEndWidth(value);
                if (value > 0) hasWidth = true;
                return true;
            }
            case 42: {
                // Bulge
                lastVertex().setBulge(value);
                return true;
            }
            case 43: {
                // Constant width
                // We do not yet know how many it will be, so we wait until finishRead is executed
                this.constantWidth = value;
                if (value > 0) hasWidth = true;
                // Unlike the other groups here, this one returns false after storing the value. It
                // is applied to all vertices only in finishRead, once every vertex is known.
                return false;
            }
        }
        return super.setGroup(group, value, dxfReadState);
    }

    /**
     * {@inheritDoc}<br/>
     * Grouces read:
     * <ul>
     * <li>70 = type flags</li>
     * </ul>
     */
    @Override
    public boolean setGroup(final short group,
                            final short value,
                            @NotNull final DxfReadState dxfReadState) {
        switch (group) {
            case 70: {
                this.type = TypeFlags.fromInternal(value);
                return true;
            }
        }
        return super.setGroup(group, value, dxfReadState);
    }

    /**
     * {@inheritDoc}<br/>
     * Grouces read:
     * <ul>
     * <li>90 = number of vertices</li>
     * <li>91 = vertex id (for the last one)</li>
     * </ul>
     */
    @Override
    public boolean setGroup(final short group,
                            final int value,
                            @NotNull final DxfReadState dxfReadState) {
        switch (group) {
            case 90: {
                // The count itself is not stored. It only swaps the empty LinkedList for an
                // ArrayList, so the index access in lastVertex is not linear per group. Vertices
                // already read are kept, because the swap happens only while the list is empty.
                if (this.vertices.isEmpty() && value > 0) {
                    this.vertices = new ArrayList<>();
                }
                return true;
            }
            case 91: {
                // Vertex id
                lastVertex().setId(value);
                return true;
            }
        }
        return super.setGroup(group, value, dxfReadState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState dxfReadState) {
        if (!dxfReadState.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
            AcDbBridge.BRIDGE.warnFutureEntity(this);
        }

        // This recomputes constantWidth from the vertices just read, overwriting any group 43
        // value. Example: two vertices with widths 2/2 and 2/2 give 2, so distributing it changes
        // nothing. With 1/1 and 3/3 the result is NaN and nothing is distributed.
        checkConstantWidth();

        if (!Double.isNaN(this.constantWidth)) {
            distributeConstantWidth(this.constantWidth);
        }

        return super.finishRead(dxfReadState);
    }

    //</editor-fold>

    //<editor-fold desc="Callbacks">

    /**
     * {@inheritDoc}
     */
    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S what) {
        converter.convert(this, what);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(@NotNull final AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    //</editor-fold>

    //<editor-fold desc="Line width">

    /**
     * Returns, if this polyline has fat-line vertices or not.
     *
     * @return true is there is constant width or the width is variable.
     */
    public boolean hasLineWidth() {
        //noinspection SimplifiableIfStatement
        if (this.hasWidth != null) {
            return this.hasWidth;
        } else {
            return updateHasWidth();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Misc Properties">

    /**
     * Returns the type of this entity.
     * @return the type (a combination of all appropriate {@linkplain TypeFlags type flags})
     */
    @NotNull
    public final EnumBitMask<TypeFlags> getType() {
        return this.type;
    }

    /**
     * Sets the type of this entity.
     *
     * @param type the new type.
     */
    public void setType(@NotNull final EnumBitMask<TypeFlags> type) {
        if (!type.equals(this.type)) {
            final EnumBitMask<TypeFlags> oldType = this.type;
            this.type = type;
            firePropertyChange(PROPERTY_TYPE, oldType, type);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClosed() {
        return this.type.isSet(TypeFlags.Closed);
    }

    /**
     * Closes or opens this polygon. Sets/clears the {@linkplain  TypeFlags#Closed closed flag}.
     *
     * @param closed true to close it, false to open it.
     */
    public void setClosed(final boolean closed) {
        if (closed) setType(this.type.set(TypeFlags.Closed));
        else setType(this.type.clear(TypeFlags.Closed));
    }

    //</editor-fold>

    //<editor-fold desc="Properties width">

    /**
     * @return the constant width for the whole object, 0 if there is no width at all, or
     * NaN if the width varies or hasn't been determined yet.
     */
    public final double getConstantWidth() {
        return this.constantWidth;
    }

    private boolean updateHasWidth() {
        // A NaN constant width may only mean "not computed yet", so it is resolved first. Any
        // nonzero result, including a real constant width, means there is width. Only a 0 falls
        // through to the per-vertex scan.
        if (Double.isNaN(this.constantWidth)) checkConstantWidth();

        if (this.constantWidth != 0) {
            this.hasWidth = true;
            return true;
        }

        for (LwVertex vertex : this.vertices) {
            if (vertex.hasWidth()) {
                this.hasWidth = true;
                return true;
            }
        }

        // The result is cached in hasWidth. setConstantWidth and the DXF reader are the places
        // that update it.
        this.hasWidth = false;
        return false;
    }


    /**
     * Sets the constant width for all vertices simultaneously.
     *
     * @param width the constant width
     */
    public void setConstantWidth(final double width) {
        //noinspection FloatingPointEquality
        if (width != this.constantWidth) {
            final double oldValue = this.constantWidth;
            this.constantWidth = width;

            // The width is pushed into every vertex before listeners are notified, so they observe
            // consistent vertex widths. NaN, meaning variable width, leaves the vertex widths
            // untouched.
            if (!Double.isNaN(width)) {
                distributeConstantWidth(width);
            }

            firePropertyChange(PROPERTY_CONSTANT_WIDTH, oldValue, width);

            // A nonzero width guarantees hasWidth. Going to 0 only needs a recheck if hasWidth was
            // true before; a cached false or an unknown state stays valid or is computed lazily.
            if (width != 0) {
                this.hasWidth = true;
            } else if (Boolean.TRUE.equals(this.hasWidth)) {
                updateHasWidth();
            }
        }
    }

    /**
     * Sets this object to being a variable width object.
     */
    public void setVariableWidth() {
        setConstantWidth(Double.NaN);
    }


    private void distributeConstantWidth(final double width) {
        for (LwVertex vertex : this.vertices) {
            vertex.setWidth(width);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Properties vertices">

    /**
     * @return the list of vertices. Unsorted, in order of definition. Never returns null.
     */
    public final LwVertex[] getVertices() {
        return this.vertices.toArray(EMPTY_VERTEX_ARRAW);
    }

    /**
     * @return an unmodifiable list of vertices. Unsorted, in order of definition. Never returns null.
     */
    public final List<LwVertex> getVertexList() {
        return Collections.unmodifiableList(this.vertices);
    }

    /**
     * Sets the vertices. Will change the existing list removing all old and then adding all new vertices.
     *
     * @param vertices an array of vertices
     */
    public void setVertices(@NotNull final LwVertex... vertices) {
        setVertices(Types.asList(vertices));
    }

    /**
     * Sets the new vertices
     *
     * @param vertices the list of vertices
     */
    public void setVertices(@NotNull final Collection<LwVertex> vertices) {
        changeVertices(() ->
        {
            this.vertices.clear();
            this.vertices.addAll(vertices);
            // New vertices adopt the polyline's constant width, so a constant-width polyline never
            // holds vertices with differing widths.
            if (!Double.isNaN(this.constantWidth)) {
                distributeConstantWidth(this.constantWidth);
            }
        });
    }


    private void changeVertices(@NotNull final Runnable aRunnable) {
        // Before and after lists are built only when someone listens to the vertex property.
        // Without listeners the change runs directly.
        if (getPropertyChangeSupport().hasListeners(PROPERTY_VERTICES)) {
            final List<LwVertex> oldCopy = Collections.unmodifiableList(
                    Types.map(new ArrayList<>(this.vertices.size()), this.vertices, VERTEX_CLONER));
            aRunnable.run();
            final List<LwVertex> newCopy = getVertexList();
            firePropertyChange(PROPERTY_VERTICES, oldCopy, newCopy);
        } else {
            // If nobody listens we don't care
            aRunnable.run();
        }
    }


    /**
     * Adds a vertex to this polyline. Makes a copy of the vertex.
     *
     * @param vertex the vertex to add
     */
    public void addVertex(@NotNull final LwVertex vertex) {
        addVertex(this.vertices.size(), vertex);
    }

    /**
     * Adds a vertex to this polyline. Makes a copy of the vertex.
     *
     * @param index  the index to add the vertex at
     * @param vertex the vertex to add
     */
    public void addVertex(final int index, @NotNull final LwVertex vertex) {
        // The vertex is copied, so later changes to the caller's object do not affect this
        // polyline. A set constant width overrides the copy's own widths.
        final LwVertex toCopy = new LwVertex(vertex);
        if (!Double.isNaN(this.constantWidth)) {
            toCopy.setWidth(this.constantWidth);
        }

        // Index rules are those of List.add: 0 to size inclusive. Anything outside throws an
        // IndexOutOfBoundsException inside the listener handling.
        changeVertices(() -> this.vertices.add(index, toCopy));
    }

    /**
     * Sets a vertex to this polyline. Makes a copy of the vertex.
     *
     * @param index  the index to set the vertex at
     * @param vertex the vertex to set
     */
    public void setVertex(final int index, @NotNull final LwVertex vertex) {
        final LwVertex toCopy = new LwVertex(vertex);
        if (!Double.isNaN(this.constantWidth)) {
            toCopy.setWidth(this.constantWidth);
        }

        changeVertices(() -> {
            // Index rules are those of List.set: 0 to size exclusive.
            @SuppressWarnings("unused") final LwVertex removed = this.vertices.set(index, toCopy);
        });
    }


    /**
     * Adds a vertex to this polyline.
     *
     * @param x the x.
     * @param y the y.
     */
    public void addVertex(final double x, final double y) {
        addVertex(new LwVertex(x, y));
    }

    /**
     * Clears the vertex list
     */
    public void clearVertices() {
        // Clearing an already empty list is skipped, so no vertex change event is fired.
        if (!this.vertices.isEmpty()) {
            changeVertices(() -> this.vertices.clear());
        }
    }

    /**
     * Removes a vertex
     *
     * @param index  the index to remove the vertex from
     */
    public void removeVertex(final int index) {
        changeVertices(() -> {
            // Index rules are those of List.remove. The removed vertex is discarded.
            @SuppressWarnings("unused") final LwVertex removed = this.vertices.remove(index);
        });
    }

    //</editor-fold>

    //<editor-fold desc="Miscellaneous">

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Checks if all width values ({@link LwVertex#startWidth} and {@link LwVertex#endWidth}) are constant.
     * If all are constant it sets the {@link #constantWidth} accordingly.
     *
     * @return true if the width is "constant", false if not
     */
    public boolean checkConstantWidth() {
        // Rules: an empty list gives 0 and true. The first vertex fixes the reference start width.
        // Any later start width that differs, or any vertex whose end differs from its start,
        // fails the check. Because NaN never equals anything, a NaN width also fails the
        // comparison.
        final LwVertex[] vertices = getVertices();

        double width = Double.NaN;
        boolean firstRun = true;
        boolean failed = false;

        checkConstStart:
        for (LwVertex vertex : vertices) {
            if (firstRun) {
                firstRun = false;
                width = vertex.startWidth;
            } else {
                // If one of the widths is different, we have a failure
                if (width != vertex.startWidth) {
                    failed = true;
                    break checkConstStart;
                }
            }

            // And if one of the widths inside the vertex is variable
            if (vertex.endWidth != vertex.startWidth) {
                failed = true;
                // When the very first comparison fails with a NaN start, the end width is taken
                // instead. Example: start NaN and end 2 gives width 2, failed, so the result is
                // NaN. If start and end are both NaN, width stays NaN and the special case below
                // yields 0.
                if (Double.isNaN(width)) {
                    // If this was the first one
                    width = vertex.endWidth;
                }
                break checkConstStart;
            }
        }

        // This is reached both for an empty list and when all inspected widths were NaN. In both
        // cases the entity counts as constant with zero width.
        if (Double.isNaN(width)) {
            // Special case: there was no width at all
            this.constantWidth = 0.0;
            return true;
        }
        // This method always overwrites constantWidth. Callers such as write and collectProperties
        // therefore also update the stored state.
        this.constantWidth = failed ? Double.NaN : width;
        return !failed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter dxf) throws AcException {
        final Drawing drawing = getDrawing();
        // Before R13 this entity is not written at all; the output simply omits it.
        if (!drawing.isR13orNewer()) {
            // We can't write the polyline then - or at least it doesn't make
            // sense to do so...
            return;
        }

        // This also refreshes constantWidth, so the 43 value written below matches the vertex
        // widths. With variable width, every vertex writes its own 40/41 instead.
        final boolean variableWidth = !checkConstantWidth();
        final LwVertex[] vertices = getVertices();

        // Preamble
        writePreamble(dxf, false);

        // Number of Vertices
        dxf.writeInt32(90, vertices.length);

        // Type Flags
        dxf.write(70, getType());

        // Constant Width?
        if (!variableWidth) {
            dxf.writeFloat(43, getConstantWidth());
        }

        // Elevation and thickness
        dxf.writeFloat(38, getElevation(), 0d);
        dxf.writeFloat(39, getThickness(), 0d);

        // Write vertices
        for (LwVertex vertex : vertices) {
            vertex.write(dxf, variableWidth);
        }

        // upward vector
        writeUpward(dxf);

        // Standard ending
        writeEEDAndUnknownEmbeddedObjects(dxf);
    }

    // </editor-fold>

    //<editor-fold desc="Bounds">

    @Override
    public void addBounds(@NotNull final VariableBounds3D bounds,
                          @NotNull final Transformation3D trafo,
                          @NotNull final RayBoundsHandling rayBoundsHandling,
                          final boolean fillContainers) {

        // Include the object coordinate system
        Transformation3D realTrafo = transformWithArbitraryAxisTransformation(trafo);

        // The vertices itself
        final ProtoLine2D protoLine = createProtoLine(ProtoLine.DEFAULT_CIRCLE_SEGMENTS);
        protoLine.addContinuousBounds(bounds, realTrafo);
        double thickness = getThickness(); // Elevation ignored
        // A nonzero thickness extrudes the outline along local z. The outline is translated by the
        // thickness and its bounds are added as well. Elevation is not applied here.
        if (thickness != 0) {
            Transformation3D tt = TrafoUtil.createTranslation3D(0, 0, thickness);
            protoLine.addFitStripBounds(bounds, realTrafo.mult(tt));
        }
    }

    //</editor-fold>

    //<editor-fold desc="Properties">

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> aCollector) {
        super.collectProperties(aCollector);

        // This refreshes constantWidth before it is shown. A single constant width is listed only
        // when the polyline has width. Otherwise, widths are listed per vertex.
        final boolean constant = checkConstantWidth();

        final StringBuilder type = new StringBuilder();
        type.append(I18n.getString(this.type.isSet(TypeFlags.Closed) ? "valPOLY_CLOSED" : "valPOLY_OPEN"))
            .append(" / ")
            .append(I18n.getString(this.type.isSet(TypeFlags.ContinuousLineType) ? "valPOLY_CONT_LTYPE" : "valPOLY_SEGMENT_LTYPE"));
        aCollector.accept(ObjectPropertyInfo.get("infLWPOLYtype", type.toString(), new int[]{70}));
        if (hasLineWidth() && constant) {
            aCollector.accept(ObjectPropertyInfo.get("infLWPOLYconstantWidth", Double.valueOf(this.constantWidth), new int[]{43}));
        }
        aCollector.accept(ObjectPropertyInfo.get("infLWPOLYvertices", Integer.valueOf(this.vertices.size())));
        int num = 0;
        for (LwVertex vertex : this.vertices) {
            // Vertex positions in the property list are counted from 1.
            ++num;
            vertex.collectProperties(aCollector, num, hasLineWidth() && !constant);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_LWPOLYLINE;
    }

    /**
     * Returns the main DXF type for this entity.
     *
     * @return the main DXF type. Required to be a non-empty string in most cases.
     */
    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // Translate elevation and vertices, using the translation in the object coordinate system if there is one
        Vector3D ocs = getLocalTranslation(dx, dy, dz);
        if (ocs != null) {
            dx = ocs.x;
            dy = ocs.y;
            dz = ocs.z;
        }
        setElevation(getElevation() + dz);
        // When there is no planar shift, the vertices stay untouched and no vertex change event is
        // fired.
        if (dx != 0 || dy != 0) {
            final double finalDx = dx;
            final double finalDy = dy;
            changeVertices(() -> {
                for (LwVertex vertex : this.vertices) {
                    vertex.translate(finalDx, finalDy);
                }
            });
        }
    }

    @NotNull
    public ProtoLine2D createProtoLine(final int segments) {
        return ProtoLine2D.createProtoLine(this.vertices, isClosed(), segments);
    }

    @NotNull
    public ProtoLine2D createProtoLine(@NotNull final Accuracy accuracy) {
        return ProtoLine2D.createProtoLine(this.vertices, isClosed(), accuracy);
    }

    //</editor-fold>

    //<editor-fold desc="Workarounds">

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    /**
     * Returns the flags defining the possible issues with privacy leakage
     * from this object. Can potentially contain e.g. links to files etc.
     *
     * @return the privacy leakage flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
    }

    /**
     * Returns the flags defining the possible issues with privacy leakage
     * from this object when exported to a DXF. Can potentially contain e.g. links to files etc.
     *
     * @return the privacy leakage flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
    }

    //</editor-fold>

    /**
     * Returns this polyline as a 3D polyline with the given accuracy.
     *
     * @param accuracy the accuracy
     * @return the 3D polyline
     */
    @NotNull
    public ListPolyline3D getPolyline(@NotNull final Accuracy accuracy) {
        final ProtoLine2D protoLine = this.createProtoLine(accuracy);
        final Collection<? extends ProtoLine2D.WideVertex> vertices = protoLine.getVertices();
        // The result gets one point per proto line vertex, so arcs from bulges are already
        // segmented according to the accuracy.
        final ListPolyline3D result = new ListPolyline3D(vertices.size(), isClosed());
        // Vertices of the proto line are planar in object coordinates. This maps them into world
        // coordinates; without an object coordinate system it is the identity.
        final Transformation3D ocsTransformation = getArbitraryAxisTransformationOrUnity();
        for (ProtoLine2D.WideVertex vertex : vertices) {
            result.add(ocsTransformation.mult(vertex));
        }
        return result;
    }

    /**
     * This enum contains all types a POLYLINE can be.
     */
    public enum TypeFlags implements BitFlag {
        /**
         * This shape is a closed shape.
         */
        Closed(AcPolyline.TypeFlags.Closed),

        /**
         * The entity always has a linetype pattern generated continuously around the vertices of the entity.
         */
        ContinuousLineType(AcPolyline.TypeFlags.ContinuousLineType),
        ;

        /**
         * The associated type in a POLYLINE.
         */
        @NotNull
        private final AcPolyline.TypeFlags polyFlag;

        /**
         * No shape flags at all.
         */
        public static final EnumBitMask<TypeFlags> NONE = EnumBitMask.NONE16.cast(TypeFlags.class);

        /**
         * This shape is a closed shape.
         */
        public static final EnumBitMask<TypeFlags> CLOSED = EnumBitMask.get16(Closed);

        /**
         * This shape has a continuous line type.
         */
        public static final EnumBitMask<TypeFlags> CONTINUOUS_LTYPE = EnumBitMask.get16(ContinuousLineType);

        /**
         * All flags at once.
         */
        public static final EnumBitMask<TypeFlags> ALL = EnumBitMask.get16(values());

        TypeFlags(@NotNull final AcPolyline.TypeFlags polyFlag) {
            this.polyFlag = polyFlag;
        }


        /**
         * Returns if this flag is set in the given bitmask.
         *
         * @param aMask the mask to check
         *
         * @return <code>true</code> only if it is set
         */
        @Override
        public boolean isSetIn(@NotNull final BitMask aMask) {
            // Each flag delegates to the matching POLYLINE flag, so an LWPOLYLINE mask and a
            // POLYLINE mask use identical bit values.
            return this.polyFlag.isSetIn(aMask);
        }

        /**
         * Sets this flag in a bitmask.
         *
         * @param aMask the to set in
         *
         * @return the modified mask, or <code>aMask</code> unchanged if no change required
         */
        @NotNull
        @Override
        public BitMask setIn(@NotNull final BitMask aMask) {
            return this.polyFlag.setIn(aMask);
        }

        /**
         * Clears this flag in a bitmask.
         *
         * @param aMask the to clear in
         *
         * @return the modified mask, or <code>aMask</code> unchanged if no change required
         */
        @NotNull
        @Override
        public BitMask clearIn(@NotNull final BitMask aMask) {
            return this.polyFlag.clearIn(aMask);
        }

        @NotNull
        public static EnumBitMask<TypeFlags> fromInternal(int val) {
            // This turns the raw group 70 value into a 16-bit mask of these flags.
            return EnumBitMask.get16(val, TypeFlags.class);
        }
    }

    //<editor-fold desc="Vertex Class">

    /**
     * This class models a vertex as it is defined for a LWPOLYLINE entity.
     * Following the documentation, we append the bulge to the vertex it itself.
     * Plus, we also append the wo widths here in addition to the global one in the
     * LWPOLYLINE itself.
     */
    public static class LwVertex implements Vertex2D {
        /**
         * The vertex as a point in 2-D. (10/20)
         */
        @NotNull
        private IPoint2D position;

        /**
         * The width at the start of this vertex segment. (40)
         */
        private double startWidth;

        /**
         * The width at the end of this vertex segment. (41)
         */
        private double endWidth;

        /**
         * The bulge progression for this vertex segment. (42)
         * The bulge is a tangent defining the included angle of an arc.
         */
        private double bulge;

        /**
         * The vertex id.
         */
        private int id;

        /**
         * Constructs a new vertex.
         *
         * @param width the start and end with
         */
        LwVertex(final double width) {
            // This is a vertex at the origin with equal start and end width.
            this.position = IPoint2D.ZERO;
            this.startWidth = this.endWidth = width;
        }

        /**
         * Creates a new vertex at the given position.
         *
         * @param x the x
         * @param y the y
         */
        public LwVertex(final double x, final double y) {
            this(x, y, 0);
        }

        /**
         * Creates a new vertex at the given position.
         *
         * @param x     the x
         * @param y     the y
         * @param width the start and end width.
         */
        public LwVertex(final double x, final double y, final double width) {
            this(x, y, width, width);
        }

        /**
         * Creates a new vertex at the given position.
         *
         * @param x          the x
         * @param y          the y
         * @param startWidth the starting width
         * @param endWidth   the ending width
         */
        public LwVertex(final double x, final double y, final double startWidth, final double endWidth) {
            this(x, y, startWidth, endWidth, 0);
        }

        /**
         * Creates a new vertex at the given position.
         *
         * @param x          the x
         * @param y          the y
         * @param startWidth the starting width
         * @param endWidth   the ending width
         * @param bulge      the bulge
         */
        public LwVertex(final double x, final double y, final double startWidth, final double endWidth, final double bulge) {
            this(x, y, startWidth, endWidth, bulge, 0);
        }

        /**
         * Creates a new vertex at the given position.
         *
         * @param x          the x
         * @param y          the y
         * @param startWidth the starting width
         * @param endWidth   the ending width
         * @param bulge      the bulge
         * @param id         the vertex id
         */
        public LwVertex(final double x, final double y,
                        final double startWidth, final double endWidth,
                        final double bulge, final int id) {
            this.position = new ImmutablePoint2D(x, y);
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.bulge = bulge;
            this.id = id;
        }


        /**
         * The cloning constructor, c'tor of cloned objects.
         *
         * @param another the object to be copied.
         */
        public LwVertex(@NotNull final LwVertex another) {
            this.position = another.position;
            this.startWidth = another.startWidth;
            this.endWidth = another.endWidth;
            this.bulge = another.bulge;
            this.id = another.id;
        }

        public boolean hasWidth() {
            // A NaN width counts as having width here, since NaN != 0, although the getters report
            // 0 for it.
            return this.startWidth != 0 || this.endWidth != 0;
        }

        @Override
        public double getX() {
            return this.position.getX();
        }

        void setX(final double x) {
            this.position = new ImmutablePoint2D(x, this.position.getY());
        }

        @Override
        public double getY() {
            return this.position.getY();
        }

        void setY(final double y) {
            this.position = new ImmutablePoint2D(this.position.getX(), y);
        }

        @Override
        public double getStartWidth() {
            // A NaN width, for example from reading before group 43 was known, is reported as 0.
            return Double.isNaN(this.startWidth) ? 0 : this.startWidth;
        }

        void setStartWidth(final double startWidth) {
            this.startWidth = startWidth;
        }

        @Override
        public double getEndWidth() {
            return Double.isNaN(this.endWidth) ? 0 : this.endWidth;
        }

        void setEndWidth(final double endWidth) {
            this.endWidth = endWidth;
        }

        void setWidth(final double width) {
            setStartWidth(width);
            setEndWidth(width);
        }

        @Override
        public double getBulge() {
            return this.bulge;
        }

        void setBulge(final double bulge) {
            this.bulge = bulge;
        }

        /**
         * Returns the vertex id.
         *
         * @return the vertex id, or 0 if not assigned (yet).
         */
        public int getId() {
            return this.id;
        }

        /**
         * Sets the vertex id.
         *
         * @param id the new id, should be a non-negative value.
         */
        public void setId(int id) {
            this.id = id;
        }

        @Override
        @NotNull
        public IPoint2D plus(@NotNull final IVector2D vector) {
            return this.position.plus(vector);
        }

        @Override
        @NotNull
        public IPoint2D minus(@NotNull final IVector2D vector) {
            return this.position.minus(vector);
        }

        @Override
        @NotNull
        public IVector2D minus(@NotNull final IPoint2D point) {
            return this.position.minus(point);
        }

        @Override
        @NotNull
        public Point2D toAwtPoint() {
            return new Point2D.Double(getX(), getY());
        }

        @NotNull
        @Override
        public IPoint2D getTransformed(@NotNull final Transformation2D trafo) {
            return this.position.getTransformed(trafo);
        }

        @Override
        @NotNull
        public IPoint2D getCopy() {
            return this.position.getCopy();
        }

        @Override
        public boolean isSane() {
            return this.position.isSane();
        }

        @Override
        public double get(@NotNull final Coordinate coordinate) {
            return this.position.get(coordinate);
        }

        /**
         * Converts this object to a {@link Vertex3D}.
         * Yes, this is only a wrapping, a wrapper medium if you like.
         *
         * @return a wrapping 3D object for this vertex
         */
        @NotNull
        public Vertex3D asVertex3D() {
            return new Vertex3D() {
                // The 3D point is taken once, when the wrapper is created. Later changes to the
                // position are not reflected, while bulge and widths are read live. The widths are
                // returned raw, so NaN is passed through instead of being mapped to 0.
                private final IPoint3D wrap = LwVertex.this.as3D();

                @Override
                public double getBulge() {
                    return LwVertex.this.bulge;
                }

                @Override
                public double getStartWidth() {
                    return LwVertex.this.startWidth;
                }

                @Override
                public double getEndWidth() {
                    return LwVertex.this.endWidth;
                }

                @Override
                public double getZ() {
                    return this.wrap.getZ();
                }

                @Override
                public double getX() {
                    return this.wrap.getX();
                }

                @Override
                public double getY() {
                    return this.wrap.getY();
                }
            };
        }

        void write(@NotNull final ExtendedDxfWriter dxf, final boolean writeWidth) throws AcException {
            // Vertex coordinates
            dxf.write(10, this.position);

            // Vertex widths - if they are variable. Otherwise the one in the LWPOL counts.
            if (writeWidth) {
                // Widths go through the getters, so a NaN width is written as 0.
                dxf.writeFloat(40, getStartWidth());
                dxf.writeFloat(41, getEndWidth());
            }

            // Bulge
            dxf.writeFloat(42, getBulge(), 0d);

            // Vertex ids are written only for ACAD 2010 or newer, and only when they are not 0.
            if (dxf.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                // Unique vertex id
                dxf.writeInt32(91, this.id, 0);
            }
        }

        void translate(final double dx, final double dy) {
            // Positions are immutable, so translating replaces the point rather than changing it.
            this.position = this.position.plus(new ImmutableVector2D(dx, dy));
        }

        // <editor-fold desc="Properties">

        /**
         * Puts this vertex into the given property collector.
         *
         * @param collector the property collector
         * @param position the position of the vertex in the whole poly-line.
         * @param allWidths whether to add the start and end widths
         */
        public void collectProperties(@NotNull final Consumer<PropertyInfo> collector, final int position, boolean allWidths) {
            final Object[] index = { position };

            // Position
            collector.accept(ObjectPropertyInfo.get("infLWVERTEXpos", index, this.position, 10));

            if (allWidths) {
                // Width
                collector.accept(ObjectPropertyInfo.get("infVERTEXstartWidth", index, Double.valueOf(this.startWidth), new int[]{40}));
                collector.accept(ObjectPropertyInfo.get("infVERTEXendWidth",   index, Double.valueOf(this.endWidth),   new int[]{41}));
            }

            // Bulge
            if (this.bulge != 0) {
                collector.accept(ObjectPropertyInfo.get("infVERTEXbulge", index, Double.valueOf(this.bulge), new int[]{42}));
            }
        }

        // </editor-fold>
    }

    //</editor-fold>
}
