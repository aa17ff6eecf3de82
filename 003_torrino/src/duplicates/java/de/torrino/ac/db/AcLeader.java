package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Enums;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The AutoCAD leader class.
 */
public class AcLeader extends AcEntity<AcLeader> implements Leader {
    public static final String ENTITY_TYPE = "LEADER";
    public static final double SPLINE_MAP_FACTOR = 1.0 / 3.0;

    private static final double EPSILON = 1.0e-08;

    public static final String PROPERTY_ARROW_HEAD = "AC.LEADER.arrowHead";
    public static final String PROPERTY_SPLINE_PATH = "AC.LEADER.splinePath";
    public static final String PROPERTY_HOOKLINE_HORIZONTAL = "AC.LEADER.hooklineHorizontal";
    public static final String PROPERTY_HOOKLINE = "AC.LEADER.hookline";
    public static final String PROPERTY_ANNOTATION_HEIGHT = "AC.LEADER.annotationHeight";
    public static final String PROPERTY_ANNOTATION_WIDTH = "AC.LEADER.annotationWidth";
    public static final String PROPERTY_VERTICES = "AC.LEADER.vertices";
    public static final String PROPERTY_SPECIAL_COLOR = "AC.LEADER.specialColor";
    public static final String PROPERTY_ANNOTATION_HANDLE = "AC.LEADER.annotationHandle";
    public static final String PROPERTY_HORIZONTAL_DIRECTION = "AC.LEADER.horizontalDirection";
    public static final String PROPERTY_OFFSET_FROM_BLOCK_REFERENCE = "AC.LEADER.offsetFromBlockReference";
    public static final String PROPERTY_OFFSET_FROM_ANNOTATION_POINT = "AC.LEADER.offsetFromAnnotationPoint";

    public static final String AUTOCAD_CLASS_NAME = "AcDbLeader";

    private AcDimStyle dimStyle;

    private boolean arrowHead = true;
    private boolean splinePath;
    @NotNull private CreationType creationType;
    private boolean hooklineDirHorizontal = true;
    private boolean hookline = true;
    private double annotationHeight;
    private double annotationWidth;
    private List<Point3D> vertices;
    private short specialColor = 256; // 256 is BYLAYER
    // assoc. annotation entity reactor, if any (code 340, optional)
    private AcHandle annotationHandle;
    // See annotation handle
    @NotNull private final Vector3D horizontalDirection = new Vector3D(IVector3D.X_AXIS);
    // See annotation handle
    @NotNull private final Vector3D offsetFromBlockReference = new Vector3D();
    // See annotation handle
    @NotNull private final Vector3D offsetFromAnnotationPoint = new Vector3D();

    /**
     * New leaders start without an annotation, which also hides the annotation properties in
     * collectProperties.
     */
    public AcLeader(@NotNull Drawing drawing) {
        super(drawing);
        creationType = CreationType.WithoutAnnotation;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> object, @NotNull final CloneContext context) {
        super.deepCopyFrom(object, context);
        final AcLeader leader = (AcLeader) object;

        // The callback assigns the field directly, so no property change is fired for the cloned
        // style.
        dimStyle = getDeepCloneOf(leader.dimStyle, context, CloneContext.CloneCreation.SharedCreate, u -> AcLeader.this.dimStyle = u);
        arrowHead = leader.arrowHead;
        splinePath = leader.splinePath;
        creationType = leader.creationType;
        hooklineDirHorizontal = leader.hooklineDirHorizontal;
        hookline = leader.hookline;
        annotationHeight = leader.annotationHeight;
        annotationWidth = leader.annotationWidth;

        // Points are copied one by one, because Point3D is mutable and translate moves points in
        // place. Shared points would move both leaders.
        if (leader.vertices != null) {
            vertices = new ArrayList<>(leader.vertices.size());
            for (final Point3D point : leader.vertices) {
                vertices.add(new Point3D(point));
            }
        }

        specialColor = leader.specialColor;

        if (leader.annotationHandle != null) {
            // The annotation is linked once its clone exists. Going through the setter registers
            // this leader as a reactor on the cloned object.
            context.addCloneListener(leader.annotationHandle, CloneContext.CloneCreation.SharedCreate, (u, v) -> AcLeader.this.setAnnotationHandle(v));
        }

        // The vector fields are final, so copying is done in place.
        horizontalDirection.setFrom(leader.horizontalDirection);
        offsetFromBlockReference.setFrom(leader.offsetFromBlockReference);
        offsetFromAnnotationPoint.setFrom(leader.offsetFromAnnotationPoint);
    }

    @NotNull
    @Override
    protected AcLeader create(@NotNull Drawing drawing) {
        return new AcLeader(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    /**
     * Sets the leader creation flag.
     * @param creationType leader creation flag to set
     */
    public void setLeaderCreationFlag(@NotNull final CreationType creationType) {
        this.creationType = creationType;
    }

    /**
     * Gets the leader creation flag.
     * @return the leader creation flag
     */
    @NotNull
    public CreationType getLeaderCreationType() {
        return creationType;
    }

    /**
     * Gets the dimension style.
     * @return the dimension style
     */
    @Nullable
    public AcDimStyle getDimensionStyle() {
        return dimStyle;
    }

    /**
     * Sets the dimension style.
     * @param dimensionStyle the dimension style to set
     */
    public void setDimensionStyle(@Nullable final AcDimStyle dimensionStyle) {
        // The table dependency follows the style: the old one is unregistered before the new one
        // is registered.
        if (dimensionStyle != dimStyle) {
            final AcDimStyle oldStyle = dimStyle;

            if (oldStyle != null) {
                unregisterTableDependency(oldStyle);
            }
            dimStyle = dimensionStyle;
            if (dimensionStyle != null) {
                registerTableDependency(dimensionStyle);
            }
            firePropertyChange("AC.DIMSTYLE", oldStyle, dimensionStyle);
        }
    }

    /**
     * Gets the arrow head flag.
     * @return the arrow head flag
     */
    @Override
    public boolean hasArrowHead() {
        return arrowHead;
    }

    /**
     * Sets the arrow head flag.
     * @param arrowHead <code>true</code> if an arrow head is to be displayed
     */
    public void setArrowHead(final boolean arrowHead) {
        if (arrowHead != this.arrowHead) {
            this.arrowHead = arrowHead;
            // A change event fires only when the flag actually flips, so the old value is always
            // the negation of the new one.
            firePropertyChange(PROPERTY_ARROW_HEAD, !arrowHead, arrowHead);
        }
    }

    /**
     * Gets the spline path flag (<code>true</code> means spline, <code>false</code> means straight).
     * @return the spline path flag.
     */
    @Override
    public boolean isSplinePath() {
        return splinePath;
    }

    /**
     * Sets the spline path flag (<code>true</code> means spline, <code>false</code> means straight).
     * @param splinePath spline path flag to set.
     */
    public void setSplinePath(final boolean splinePath) {
        if (splinePath != this.splinePath) {
            this.splinePath = splinePath;
            firePropertyChange(PROPERTY_SPLINE_PATH, !splinePath, splinePath);
        }
    }

    /**
     * Gets the hookline direction flag.
     * @return the hookline direction flag.
     */
    @Override
    public boolean isHooklineDirHorizontal() {
        return hooklineDirHorizontal;
    }

    /**
     * Sets the hookline direction flag.
     * @param hooklineDirHorizontal hookline direction flag to set.
     */
    public void setHooklineDirHorizontal(final boolean hooklineDirHorizontal) {
        if (hooklineDirHorizontal != this.hooklineDirHorizontal) {
            this.hooklineDirHorizontal = hooklineDirHorizontal;
            firePropertyChange(PROPERTY_HOOKLINE_HORIZONTAL, !hooklineDirHorizontal, hooklineDirHorizontal);
        }
    }

    /**
     * Gets the hookline flag.
     * @return the hookline flag
     */
    @Override
    public boolean hasHookline() {
        return hookline;
    }

    /**
     * Sets the hookline flag.
     * @param hookline <code>true</code> if a hookline is to be displayed
     */
    public void setHookline(final boolean hookline) {
        if (hookline != this.hookline) {
            this.hookline = hookline;
            firePropertyChange(PROPERTY_HOOKLINE, !hookline, hookline);
        }
    }

    /**
     * Gets the annotation height.
     * @return the annotation height
     */
    public double getAnnotationHeight() {
        return annotationHeight;
    }

    /**
     * Sets the annotation height.
     * @param annotationHeight annotation height to set
     */
    public void setAnnotationHeight(final double annotationHeight) {
        if (annotationHeight != this.annotationHeight) {
            final double oldHeight = this.annotationHeight;

            this.annotationHeight = annotationHeight;
            firePropertyChange(PROPERTY_ANNOTATION_HEIGHT, oldHeight, annotationHeight);
        }
    }

    /**
     * Gets the annotation width.
     * @return the annotation width
     */
    public double getAnnotationWidth() {
        return annotationWidth;
    }

    /**
     * Sets the annotation width.
     * @param annotationWidth annotation width to set
     */
    public void setAnnotationWidth(final double annotationWidth) {
        if (annotationWidth != this.annotationWidth) {
            final double oldWidth = this.annotationWidth;

            this.annotationWidth = annotationWidth;
            firePropertyChange(PROPERTY_ANNOTATION_WIDTH, oldWidth, annotationWidth);
        }
    }

    /**
     * Gets the number of vertices.
     * @return the number of vertices.
     */
    public int getNumberOfVertices() {
        return vertices == null ? 0 : vertices.size();
    }

    /**
     * Gets the vertices.
     * @return unmodifiable list of vertices.
     */
    @NotNull
    @Override
    public List<IPoint3D> getVertices() {
        if (vertices == null) {
            return Collections.emptyList();
        }
        // Read-only view, not a copy; it reflects later vertex changes.
        return Collections.unmodifiableList(vertices);
    }

    /**
     * Adds a vertex to the end of the vertex list.
     * @param vertex vertex to add
     */
    public void addVertex(@NotNull final IPoint3D vertex) {
        addVertex(getNumberOfVertices(), vertex);
    }

    /**
     * Adds a vertex to the vertex list.
     * @param index index where to add the vertex
     * @param vertex vertex to add
     */
    public void addVertex(final int index, @NotNull final IPoint3D vertex) {
        // Stores a copy, so later changes to the caller's point do not move the leader.
        changeVertices(() -> vertices.add(index, new Point3D(vertex)));
    }

    /**
     * Replaces a vertex in the vertex list.
     * @param index position of vertex to replace
     * @param vertex new vertex
     */
    public void changeVertex(final int index, @NotNull final IPoint3D vertex) {
        changeVertices(() -> {
            final Point3D oldPoint = vertices.set(index, new Point3D(vertex));
        });
    }

    /**
     * Removes a vertex from the vertex list.
     * @param index position of vertex to remove
     */
    public void removeVertex(int index) {
        changeVertices(() -> {
            final Point3D oldPoint = vertices.remove(index);
        });
    }

    /**
     * Sets the vertices.
     * @param pointIterable vertices to set.
     */
    public void setVertices(@NotNull final Iterable<IPoint3D> pointIterable) {
        changeVertices(() -> {
            vertices.clear();
            Types.map(vertices, pointIterable, Point3D::new);
        });
    }

    /**
     * Change the vertices.
     * @param changeCode code that performs the changes
     */
    private void changeVertices(@NotNull final Runnable changeCode) {
        // Created lazily, so mutators work on a leader that had no vertices.
        if (vertices == null) {
            vertices = new LinkedList<>();
        }

        // we check for changes only if there are listeners
        if (getPropertyChangeSupport().hasListeners(PROPERTY_VERTICES)) {
            // copy old vertices
            final List<IPoint3D> oldVertices = new ArrayList<>(getVertices());

            // perform changes
            changeCode.run();

            // fire change
            firePropertyChange(PROPERTY_VERTICES, oldVertices, getVertices());
        } else {
            // perform changes
            changeCode.run();
        }
    }

    /**
     * Gets the special color (special meaning color by layer is stored as color index 256).
     * @return the color index
     */
    public short getSpecialColor() {
        return specialColor;
    }

    public void setSpecialColor(final short specialColor) {
        if (specialColor != this.specialColor) {
            final short oldColor = this.specialColor;
            this.specialColor = specialColor;
            firePropertyChange(PROPERTY_SPECIAL_COLOR, oldColor, specialColor);
        }
    }

    /**
     * Gets the leader color. If not overridden, the entity color is returned.
     * @param ds dim style settings
     * @return the leader color
     */
    @NotNull
    public AcColor getLeaderColor(@NotNull final ExtendedDimStyleSettings ds) {
        final short overrideValue = ds.getShortValue("DIMCLRD");
        // A DIMCLRD of 0 means no override, so the entity color is used.
        if (overrideValue == 0) {
            return getAcColor();
        }
        return AcColor.fromIndex(overrideValue);
    }

    @NotNull
    @Override
    public AcColor getDrawColor() {
        return getLeaderColor(getDimStyleSettings());
    }

    /**
     * Gets the annotation handle.
     * @return the annotation handle
     */
    @Nullable
    public AcHandle getAnnotationHandle() {
        return annotationHandle;
    }

    /**
     * Sets the annotation handle.
     * @param annotationHandle annotation handle to set
     */
    public void setAnnotationHandle(@Nullable final AcHandle annotationHandle) {
        // Identity comparison, so an equal but different handle still counts as a change.
        if (annotationHandle != this.annotationHandle) {
            final AcHandle oldHandle = this.annotationHandle;

            if (this.annotationHandle != null) {
                // Moves the persistent reactor from the old annotation object to the new one, so
                // the annotation side always points back to the current leader only.
                this.annotationHandle.getObject().removePersistentReactor(getHandle());
            }
            this.annotationHandle = annotationHandle;
            if (annotationHandle != null) {
                annotationHandle.getObject().addPersistentReactor(getHandle());
            }
            firePropertyChange(PROPERTY_ANNOTATION_HANDLE, oldHandle, annotationHandle);
        }
    }

    /**
     * Gets the horizontal direction for leader.
     * @return the direction
     */
    @NotNull
    @Override
    public IVector3D getHorizontalDirection() {
        // Returns the internal vector, not a copy, so it reflects later setter calls.
        return horizontalDirection;
    }

    /**
     * Sets the horizontal direction for leader.
     * @param horizontalDirection direction to set
     */
    public void setHorizontalDirection(@NotNull final IVector3D horizontalDirection) {
        if (!TrafoUtil.equals(horizontalDirection, this.horizontalDirection)) {
            // The field is mutated in place, so the old value must be copied before it is
            // overwritten.
            final ImmutableVector3D oldDirection = new ImmutableVector3D(this.horizontalDirection);

            this.horizontalDirection.setFrom(horizontalDirection);
            firePropertyChange(PROPERTY_HORIZONTAL_DIRECTION, oldDirection, horizontalDirection);
        }
    }

    /**
     * Gets the offset of the leader from the block reference annotation.
     * @return the offset
     */
    @NotNull
    public IVector3D getOffsetFromBlockReference() {
        return offsetFromBlockReference;
    }

    /**
     * Sets the offset of the leader from the block reference annotation.
     * @param offsetFromBlockReference offset to set
     */
    public void setOffsetFromBlockReference(@NotNull final IVector3D offsetFromBlockReference) {
        if (!TrafoUtil.equals(offsetFromBlockReference, this.offsetFromBlockReference)) {
            final ImmutableVector3D oldOffset = new ImmutableVector3D(this.offsetFromBlockReference);

            this.offsetFromBlockReference.setFrom(offsetFromBlockReference);
            firePropertyChange(PROPERTY_OFFSET_FROM_BLOCK_REFERENCE, oldOffset, offsetFromBlockReference);
        }
    }

    /**
     * Gets the offset of the leader from the annotation placement point.
     * @return the offset
     */
    @NotNull
    public IVector3D getOffsetFromAnnotationPoint() {
        return offsetFromAnnotationPoint;
    }

    /**
     * Sets the offset of the leader from the annotation placement point.
     * @param offsetFromAnnotationPoint offset to set
     */
    public void setOffsetFromAnnotationPoint(@NotNull final IVector3D offsetFromAnnotationPoint) {
        if (!TrafoUtil.equals(offsetFromAnnotationPoint, this.offsetFromAnnotationPoint)) {
            final ImmutableVector3D oldOffset = new ImmutableVector3D(this.offsetFromAnnotationPoint);

            this.offsetFromAnnotationPoint.setFrom(offsetFromAnnotationPoint);
            firePropertyChange(PROPERTY_OFFSET_FROM_ANNOTATION_POINT, oldOffset, offsetFromAnnotationPoint);
        }
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
        switch (groupCode) {
            case 3: // dimstyle name
                // The name is trimmed before lookup. The field is set directly, so reading fires
                // no change event and registers no table dependency.
                dimStyle = getDrawing().getDimensionStyle(value.trim());
                return true;

            case 340: // assoc. annotation reactor
                final Long anotHandleValue = AcHandle.parseHandle(value);
                // A handle value of 0 means no annotation. A handle not yet read is resolved later
                // through the read state.
                if (anotHandleValue.longValue() != 0) {
                    final AcHandle anotHandle = state.getHandle(anotHandleValue);
                    if (anotHandle != null) {
                        annotationHandle = anotHandle;
                    } else {
                        // handle not yet defined
                        state.addHandleResolver(anotHandleValue, u -> annotationHandle = u);
                    }
                }
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
        switch (groupCode) {
            case 71:
                arrowHead = value != 0;
                return true;
            case 72:
                splinePath = value != 0;
                return true;
            case 73:
                creationType = CreationType.fromInternal(value);
                return true;
            case 74:
                hooklineDirHorizontal = value != 0;
                return true;
            case 75:
                hookline = value != 0;
                return true;
            case 76: // n points (helper tag at this time)
                // Only presizes the list. The vertices themselves come from the 10/20/30 groups
                // that follow, and a count of 0 or less leaves the list as it is.
                if (value > 0) {
                    vertices = new ArrayList<>(value);
                }
                return true;
            case 77:
                specialColor = value;
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        switch (groupCode) {
            // Each group 10 starts a new vertex, and groups 20 and 30 fill in the last one. A 20
            // or 30 with no vertex before it starts a vertex of its own.
            case 10: // new vertex
                if (vertices == null) {
                    vertices = new ArrayList<>();
                }
                vertices.add(new Point3D(value, 0, 0));
                return true;

            case 20: // vertex y coord
                if (vertices == null || vertices.isEmpty()) {
                    if (vertices == null) {
                        vertices = new ArrayList<>();
                    }
                    vertices.add(new Point3D(0, value, 0));
                } else {
                    vertices.get(vertices.size() - 1).y = value;
                }
                return true;
            case 30: // vertex z coord
                if (vertices == null || vertices.isEmpty()) {
                    if (vertices == null) {
                        vertices = new ArrayList<>();
                    }
                    vertices.add(new Point3D(0, 0, value));
                } else {
                    vertices.get(vertices.size() - 1).z = value;
                }
                return true;

            case 40:
                annotationHeight = value;
                return true;
            case 41:
                annotationWidth = value;
                return true;

            // Groups 211/221/231 carry the x, y and z components of one vector. The same pattern
            // holds for 212... and 213....
            case 211:
            case 221:
            case 231:
                horizontalDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;

            case 212:
            case 222:
            case 232:
                offsetFromBlockReference.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;

            case 213:
            case 223:
            case 233:
                offsetFromAnnotationPoint.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void addBounds(final @NotNull VariableBounds3D bounds, final @NotNull Transformation3D trafo, @NotNull final RayBoundsHandling rayBoundsHandling, final boolean includeCurrentVisibility) {
        // Bounds come from the clipped and possibly interpolated path points only. The hookline
        // and the annotation are not included.
        for (final IPoint3D point : getLeaderPoints(this)) {
            final IPoint3D wcsPoint = trafo.mult(point);
            bounds.add(wcsPoint);
        }
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        // Only R13 or newer drawings get this entity written; older ones get nothing.
        if (getDrawing().isR13orNewer()) {
            writePreamble(writer, true);
            if (dimStyle != null) {
                writer.write(3, dimStyle.getName());
            }
            writer.write(71, arrowHead);
            writer.write(72, splinePath);
            // Writes the ordinal, and fromInternal reads it back by ordinal. The enum constant
            // order must therefore match the DXF codes 0 to 3.
            writer.writeInt16(73, creationType.ordinal());
            writer.write(74, hooklineDirHorizontal);
            writer.write(75, hookline);
            writer.writeFloat(40, annotationHeight);
            writer.writeFloat(41, annotationWidth);
            // The count (76) is written before the vertices (10), the same order the reader
            // expects.
            if (vertices == null) {
                writer.writeInt16(76, 0);
            } else {
                writer.writeInt16(76, vertices.size());
                for (final Point3D vertex : vertices) {
                    writer.write(10, vertex);
                }
            }
            writer.writeInt16(77, specialColor, 0);
            writer.write(340, annotationHandle, null);
            writeUpward(writer);
            writer.write(211, horizontalDirection);
            writer.write(212, offsetFromBlockReference);
            writer.write(213, offsetFromAnnotationPoint);

            writeEEDAndUnknownEmbeddedObjects(writer);
        }
    }

    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S state) {
        converter.convert(this, state);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_LEADER;
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> action) {
        super.collectProperties(action);

        action.accept(ObjectPropertyInfo.get(
                "infLEADERdimStyle", dimStyle != null ? dimStyle.getName() : "", dimStyle, 3));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERarrowHead", arrowHead, 71));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERsplinePath", splinePath, 72));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERcreationFlag", creationType.getLocalizedDescription(), 73));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERhasHookline", hookline, 75));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERhookLineDir", I18n.getString(hooklineDirHorizontal ? "valLEADERhooklineParallelHorizontal" : "valLEADERhooklineOppositeHorizontal"), 74));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERannotationHeight", annotationHeight, 40));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERannotationWidth", annotationWidth, 41));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERnrVertices", getNumberOfVertices(), 76));
        if (vertices != null) {
            for (final Point3D p : vertices) {
                action.accept(ObjectPropertyInfo.get("infLEADERvertex", p, 10));
            }
        }
        action.accept(ObjectPropertyInfo.get(
                "infLEADERspecialColor", specialColor, 77));
        action.accept(ObjectPropertyInfo.get(
                "infLEADERhorizontalDir", horizontalDirection, 211));
        // The annotation handle and offsets are listed only for leaders created with an
        // annotation.
        if (creationType != CreationType.WithoutAnnotation) {
            action.accept(ObjectPropertyInfo.get(
                    "infLEADERannotationHandle", annotationHandle, 340));
            action.accept(ObjectPropertyInfo.get(
                    "infLEADERblockRefOffset", offsetFromBlockReference, 212));
            action.accept(ObjectPropertyInfo.get(
                    "infLEADERannotationOffset", offsetFromAnnotationPoint, 213));
        }
    }

    /**
     * Gets the standard arrow head, marked by style (eventual DIMLDRBLK is ignored).
     * @param ds style settings
     * @return arrow head
     */
    @Nullable
    public Shape getStandardArrowHead(@NotNull final ExtendedDimStyleSettings ds) {
        if (hasArrowHead() && vertices != null) {
            if (vertices.size() >= 2) {
                // The standard arrow is shown only if it is at most half the first segment long.
                // For a segment of length 10, anything above 5 gives no arrow.
                final double maxArrowSize = 0.5 * vertices.get(0).minus(vertices.get(1)).length();
                final double arrowSize = getArrowSize(ds);
                if (arrowSize > 0 && arrowSize <= maxArrowSize) {
                    return getStandardArrowHead(0, 0, arrowSize, Angle.ZERO_RADIANS);
                }
            }
        }
        return null;
    }

    /**
     * Gets the trafo from "standard block arrow coords" to the leader arrow
     * with respect to the leader arrow's size.
     * @param arrowSize the arrow size to consider
     * @return trafo or <code>null</code> if no arrow head should be displayed (or an error happend)
     */
    @Nullable
    public Transformation3D getArrowHeadTransformation(final double arrowSize) {
        // Written as !(arrowSize > 0) so that NaN is rejected as well as zero and negative sizes.
        if (!(arrowSize > 0) || !hasArrowHead() || vertices == null || vertices.size() < 2) {
            return null;
        }
        final Vector3D horizontalDir = new Vector3D(getHorizontalDirection());
        final Vector3D upwardDir = new Vector3D(getUpwardDirection());

        horizontalDir.normalize();
        upwardDir.normalize();

        // calculate vector perpendicular to upward and horizontal dir
        final Vector3D rightwardDir = upwardDir.cross(horizontalDir);

        rightwardDir.normalize();
        final Matrix3X3 rotMatrix = new Matrix3X3(
                horizontalDir.x, rightwardDir.x, upwardDir.x,
                horizontalDir.y, rightwardDir.y, upwardDir.y,
                horizontalDir.z, rightwardDir.z, upwardDir.z);

        final Point3D first = vertices.get(0);
        // Points from the second vertex toward the first, so the arrow tip sits at the first
        // vertex. Only the direction matters, because atan2 takes the ratio of y to x.
        final Vector3D lineDirVector = first.minus(vertices.get(1));
        // lineDirVector.normalize() not necessary because atan2 says it

        final double angle;
        // When horizontal and upward are (nearly) perpendicular, rotMatrix has orthonormal
        // columns, so its transpose is its inverse. Otherwise the general inverse is used. If
        // there is no inverse, lineDirVector stays in world coordinates.
        if (horizontalDir.mult(upwardDir) < 0.000001) {
            // rotMatrix is orthogonal here, so its inverse is the transposed
            rotMatrix.getTransposed().transform(lineDirVector);
            // this is the "new" lineDirVector, its x and y components are
            // the sines and cosines of angle
            angle = Math.atan2(lineDirVector.y, lineDirVector.x);
        } else {
            final Transformation3D innerNormTrafoInv = rotMatrix.getInverse();
            if (innerNormTrafoInv != null) {
                innerNormTrafoInv.transform(lineDirVector);
            }
            angle = Math.atan2(lineDirVector.y, lineDirVector.x);
        }

        // Applied right to left: rotate in the local plane by angle, map to the leader axes, scale
        // by the arrow size, then move to the first vertex.
        return TrafoUtil.createTranslation3D(first) // to WCS
                .mult(TrafoUtil.createScaling3D(arrowSize)
                .mult(rotMatrix.mult(TrafoUtil.createZRotation3D(angle))));
    }

    /**
     * Gets the trafo from "standard block arrow coords" to the leader arrow.
     * @return trafo or <code>null</code> if no arrow head should be displayed (or an error happend)
     */
    @Nullable
    public Transformation3D getArrowHeadTransformation() {
        return getArrowHeadTransformation(1.0);
    }

    /**
     * Gets the trafo from "standard block arrow coords" to the leader arrow
     * with respect to DIMASZ.
     * @param style the dimension style (UI settings) to consider.
     *   See {@link #getArrowSize(ExtendedDimStyleSettings)}.
     * @return trafo or <code>null</code> if no arrow head should be displayed (or an error happend)
     */
    @Nullable
    public Transformation3D getArrowHeadTransformation(final @NotNull ExtendedDimStyleSettings style) {
        return getArrowHeadTransformation(getArrowSize(style));
    }

    @Override
    @Nullable
    public AcBlock getArrowHeadBlock() {
        return getDimensionStyleAccess().getLeaderArrowBlock();
    }

    @Override
    public double getEffectiveArrowSize() {
        return getArrowSize(getDimensionStyleAccess());
    }

    /**
     * Gets the arrow size of the leader, dependent on a style.
     * The result already includes the overall scale factor of the style.
     * @param ds the style to consider
     * @return the arrow size, 0 if no arrow head is displayed.
     */
    public double getArrowSize(@NotNull final ExtendedDimStyleSettings ds) {
        return getArrowSize(new DimensionStyleAccess(ds, getDrawing(), false));
    }

    /**
     * Gets the arrow size of the leader, dependent on a style.
     * The result already includes the overall scale factor of the style.
     * @param dsa the style access to consider
     * @return the arrow size, 0 if no arrow head is displayed.
     */
    public double getArrowSize(@NotNull final DimensionStyleAccess dsa) {
        if (hasArrowHead() && vertices != null && vertices.size() >= 2) {
            // Same fit rule as the standard arrow head: the size must be positive and no longer
            // than half the first segment. Otherwise 0 is returned.
            final double realMaxArrowSize = 0.5 * vertices.get(0).minus(vertices.get(1)).length();
            // an overall scale factor of 0.0 is treated as 1.0
            double scaleFactor = dsa.getOverallScaleFactor();
            if (scaleFactor == 0.0) {
                scaleFactor = 1.0;
            }

            final double arrowSize = dsa.getArrowSize() * scaleFactor;

            // check if arrow head fits
            if (arrowSize > 0 && arrowSize <= realMaxArrowSize) {
                return arrowSize;
            }
        }
        return 0;
    }

    /**
     * Gets the dim style settings that match the overridden values
     * (from EED) of this leader.
     * @return the dim style settings
     */
    @NotNull
    public ExtendedDimStyleSettings getDimStyleSettings() {
        return new DimStyleOverride(dimStyle, getEED(), getVersion());
    }

    @NotNull
    public DimensionStyleAccess getDimensionStyleAccess() {
        return new DimensionStyleAccess(getDimStyleSettings(), getDrawing(), false);
    }

    /**
     * Gets an arrow head shape with the standard leader shape.
     * Standard shape is a triangle with the x axis bisecting the center angle,
     * x = 0 is at the center, length is <code>width</code>,
     * height is <code>width/3</code>.
     * @param x the x coord. of the center (0 == standard)
     * @param y the y coord. of the center (0 == standard)
     * @param width the width of the arrow head
     * @param angle angle by which to rotate arrow head. Use {@link Angle#ZERO_RADIANS}
     *   for no rotation.
     * @return arrow head shape
     */
    public static Shape getStandardArrowHead(final double x, final double y, final double width, final @NotNull Angle angle) {
        final PolygonShape result = GeometryTool.createPolygon(3);
        final double cosPhi = angle.cos();
        final double sinPhi = angle.sin();
        // h is half the base height, so the base spans width/3. With angle 0 and width 6, the
        // points are (x,y), (x-6,y-1) and (x-6,y+1); the tip is at (x,y) and the shape extends
        // toward negative x.
        final double h = width / 6;
        result.addVertex(x, y);
        result.addVertex(x - width * cosPhi - h * sinPhi,
                y + width * sinPhi - h * cosPhi);
        result.addVertex(x - width * cosPhi + h * sinPhi,
                y + width * sinPhi + h * cosPhi);
        return result;
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @NotNull
    @Override
    public Transformation3D getBasicInsertionTransformation() {
        return Transformation3D.IDENTITY;
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // Only vertices move. The direction and offset members are vectors, which a translation
        // leaves unchanged.
        if (vertices == null) {
            return;
        }
        for (final Point3D point : vertices) {
            point.add(dx, dy, dz);
        }
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // The dim style table is watched only in changeable models. A removed style clears the
        // reference, and a replaced one is swapped in.
        if (isChangeableModel()) {
            // listen to dim style table
            getDrawing().getTables().getTableDIMSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcDimStyle>() {
                @Override
                public void objectAdded(@NotNull AcObjectSet<? extends AcDimStyle> container, @NotNull AcDimStyle object) {
                }

                @Override
                public void objectRemoved(@NotNull AcObjectSet<? extends AcDimStyle> container, @NotNull AcDimStyle object) {
                    if (object == dimStyle) {
                        setDimensionStyle(null);
                    }
                }

                @Override
                public void objectReplaced(@NotNull AcObjectSet<? extends AcDimStyle> container, @NotNull AcDimStyle oldObject, @NotNull AcDimStyle newObject) {
                    if (oldObject == dimStyle) {
                        setDimensionStyle(newObject);
                    }
                }

                @NotNull
                @Override
                public Object getMarker() {
                    // The marker is this leader, so onDeactivation can remove exactly this
                    // listener.
                    return AcLeader.this;
                }
            });
        }
    }

    @Override
    protected void onDeactivation() {
        // Matches the registration condition in onActivation.
        if (isChangeableModel()) {
            // stop listening to dim style table
            getDrawing().getTables().getTableDIMSTYLE().removeObjectCollectionListenerByMarker(this);
        }
        super.onDeactivation();
    }

    // ************************************************************************
    // IMPLEMENT LEADER INTERFACE
    // ************************************************************************

    /**
     * Get the vertices of the leader path.
     * @param clipArrowHead if <code>true</code>, the first vertex is moved along
     *     the first segment by the arrow size if a standard arrow head fits
     * @param hooklineDir vector to be filled with the normalized direction
     *     of the first segment
     * @param upwardDir vector to be filled with the normalized horizontal direction,
     *     reversed if the hookline direction is horizontal
     * @return copy of the vertices, or an empty list if the leader has less than 2 vertices
     */
    @NotNull
    private static List<IPoint3D> getVertices(@NotNull final Leader leader,
            final boolean clipArrowHead,
            @NotNull final Vector3D hooklineDir, @NotNull final Vector3D upwardDir) {

        final List<IPoint3D> vertices = leader.getVertices();

        // A leader with fewer than 2 vertices has no path at all, so both output vectors stay
        // untouched.
        if (vertices.size() < 2) {
            return Collections.emptyList();
        }
        // Works on a copy, so clipping replaces the first entry here and never touches the
        // leader's own first vertex.
        final List<IPoint3D> result = new ArrayList<>(vertices);

        final double arrowSize = leader.getEffectiveArrowSize();

        final IPoint3D start = result.get(0);
        final IVector3D line_dir = result.get(1).minus(start);
        final double line_dir_len = line_dir.length();

        // Divides by the first segment's length, so the first two vertices are expected to differ.
        hooklineDir.setFrom(line_dir.mult(1.0 / line_dir_len));

        // The upward direction is the horizontal direction, negated when the hookline direction
        // flag is set, then normalized.
        final Vector3D upwardDirection = new Vector3D(leader.getHorizontalDirection());
        if (leader.isHooklineDirHorizontal()) {
            upwardDirection.scale(-1);
        }
        upwardDir.setFrom(upwardDirection.getNormalized());

        // Clipping only happens when no custom arrow block is set, because only the standard arrow
        // needs the room. It also needs the arrow to fit in half of the first segment. For
        // example, start (0,0,0), next (10,0,0) and arrow size 2 move the start to (2,0,0).
        if (clipArrowHead
                && result.size() >= 2
                && leader.hasArrowHead()
                && arrowSize > 0
                && arrowSize <= 0.5 * line_dir_len
                && leader.getArrowHeadBlock() == null
                && line_dir_len >= arrowSize) {
            // make room for the arrow head
            result.set(0, result.get(0).plus(line_dir.mult(arrowSize / line_dir_len)));
        }

        return result;
    }

    @Override
    public boolean hasVertices() {
        return vertices != null && !vertices.isEmpty();
    }

    @NotNull
    public IVector3D getAnnotationOffset() {
        // Only block reference annotations use the block reference offset. All other creation
        // types use the annotation point offset.
        return creationType == CreationType.WithBlockReferenceAnnotation ?
            offsetFromBlockReference :
            offsetFromAnnotationPoint;
    }

    @NotNull
    public Bounds3D getAnnotationBounds(@NotNull final Transformation3D transformation) {
        // Returns INVALID when there is no handle or the referenced object is not an entity.
        final AcEntity entity = AcHandle.getReferenceAs(getAnnotationHandle(), AcEntity.class);

        if (entity == null) {
            return Bounds3D.INVALID;
        }

        final BoundingBox3D bb = new BoundingBox3D();
        entity.addBounds(bb, transformation);
        return bb;
    }

    public boolean isTextAboveLine() {
        return getDimStyleSettings().getShortValue("DIMTAD") != 0;
    }

    public double getTextVerticalOffset() {
        return getDimStyleSettings().getDoubleValue("DIMTVP");
    }

    public double getDimensionScaling() {
        return getDimStyleSettings().getDoubleValue("DIMSCALE", 1.0);
    }

    public double getDimensionLineGap() {
        return getDimStyleSettings().getDoubleValue("DIMGAP");
    }

    @Nullable
    public ProtoLine3D getProtoLine() {
        return getProtoLine(this);
    }

    /**
     * Gets the points of the leader path, interpolated if the path is a spline.
     */
    @NotNull
    static List<IPoint3D> getLeaderPoints(@NotNull final Leader leader) {
        // An empty vertex list gives no points. A single vertex also ends up empty through
        // getVertices.
        if (!leader.hasVertices()) {
            return Collections.emptyList();
        }

        final Vector3D hooklineDir = new Vector3D();
        final Vector3D upwardDir = new Vector3D();
        final List<IPoint3D> vertices = getVertices(leader, true, hooklineDir, upwardDir);
        if (vertices.isEmpty()) {
            return Collections.emptyList();
        }
        // The first segment direction and the upward direction are passed as extra arguments to
        // the chord-parametrized cubic spline. If no fit points come back, the polyline vertices
        // are used instead.
        if (leader.isSplinePath() && vertices.size() >= 2) {
            final Point3D[] fit = SplineCurve.calculateCubicSplineInterpolation(
                    SplineCurve.CubicKnotParametrization.Chord,
                    vertices,
                    hooklineDir, upwardDir)
                    .createFitPoints(
                            AcSpline.MIN_PROTOLINE_FIT_TOLERANCE,
                            AcSpline.MIN_PROTOLINE_KNOT_TOLERANCE);
            if (fit != null) {
                return Types.<IPoint3D>asList(fit);
            }
        }

        return vertices;
    }

    /**
     * Gets the leader's pathline or the spline path.
     *
     * @param leader leader to interpolate
     *
     * @return <code>null</code> if the leader has no points
     */
    @Nullable
    public static ProtoLine3D getProtoLine(@NotNull final AcLeader leader) {
        final List<IPoint3D> leaderPoints = getLeaderPoints(leader);
        if (leaderPoints.isEmpty()) {
            return null;
        }
        // The hookline adds at most one point after the leader points.
        final int numHooklinePoint = leader.hasHookline() ? 1 : 0;

        final ProtoLine3D proto = new ProtoLine3D(leaderPoints.size() + numHooklinePoint, leader.getUpwardDirection());

        for (final IPoint3D vertex : leaderPoints) {
            proto.addVertex(vertex);
        }

        if (leader.hasHookline()) {
            final IVector3D hooklineDir = leader.getHorizontalDirection().getNormalized();
            final IVector3D negHooklineDir;
            if (leader.isHooklineDirHorizontal()) {
                negHooklineDir = hooklineDir.mult(-1.0);
            } else {
                negHooklineDir = hooklineDir;
            }
            final IPoint3D anchor = leaderPoints.get(leaderPoints.size() - 1);

            // Moves the anchor to the origin, then rotates with the transpose of the
            // arbitrary-axis matrix for negHooklineDir. In these local coordinates, z is the
            // distance from the anchor along negHooklineDir. That is why only the z extents of the
            // annotation bounds are used below.
            final Transformation3D localTrafo = new Matrix3X3(getArbitraryAxisTransformation(negHooklineDir))
                .getTransposed().mult(TrafoUtil.createInverseTranslation3D(anchor));

            final Bounds3D annotationBounds = leader.getAnnotationBounds(localTrafo);
            // Without a resolvable annotation entity, no hookline point is added even when the
            // hookline flag is set. The proto line then ends at the last leader point.
            if (annotationBounds.isValid()) {

                // check what text alignment is chosen
                final double bbMinZ = annotationBounds.getMinimalCorner().getZ();
                final double bbMaxZ = annotationBounds.getMaximalCorner().getZ();
                final double bbCenterZ = 0.5 * (bbMinZ + bbMaxZ);

                final boolean topAlignOrAboveLine = leader.isTextAboveLine();
                final double vOffset = leader.getTextVerticalOffset();

                // Text counts as inside the line only when DIMTAD is 0 and DIMTVP lies within -0.7
                // to 0.7 inclusive.
                final boolean textInsideLine = !topAlignOrAboveLine && (vOffset >= -0.7 && vOffset <= 0.7);
                final double dimScale = leader.getDimensionScaling();
                // A DIMSCALE of 0 is treated as 1, the same rule the arrow size uses for the
                // overall scale factor.
                final double extraOffsetFactor = dimScale == 0.0 ? 1.0 : dimScale;

                // multiplied by extraOffsetFactor
                final double extraOffset = leader.getDimensionLineGap() * extraOffsetFactor;
                final double zOffset;

                // Picks how far along the hookline the extra point goes. For inside-line text, the
                // gap is pulled back from the near edge and clamped at 0. For example, bbMinZ 3,
                // DIMGAP 0.09 and DIMSCALE 2 give 3 - 0.18 = 2.82. Otherwise the far edge is used
                // when the annotation centre lies ahead of the anchor, and the near edge when it
                // lies behind.
                if (textInsideLine) {
                    // below line
                    zOffset = Math.max(bbMinZ - extraOffset, 0.0);
                } else if (bbCenterZ >= 0) {
                    // above line
                    zOffset = bbMaxZ;
                } else {
                    // below line
                    zOffset = bbMinZ;
                }

                // The hookline point lies zOffset units from the last path point along
                // negHooklineDir.
                final IPoint3D currentLocation = anchor.plus(negHooklineDir.mult(zOffset));

                proto.addVertex(currentLocation);
            }
        }

        return proto;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }

    /**
     * Leader creation type flags.
     */
    public enum CreationType {
        WithTextAnnotation("valLEADER_CREATED_WITH_TEXT_ANNOTATION"),
        WithToleranceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
        WithBlockReferenceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
        WithoutAnnotation("valLEADER_CREATED_WITHOUT_ANNOTATION");

        @NotNull private final String i18nTag;

        CreationType(@NotNull final String i18nTag) {
            this.i18nTag = i18nTag;
        }

        /**
         * Gets the i18n tag describing the creation type.
         * @return the i18n tag.
         */
        @NotNull
        public String getI18nTag() {
            return i18nTag;
        }

        /**
         * Gets the localized description based on {@link #getI18nTag()}.
         * @return localized description.
         */
        @NotNull
        public String getLocalizedDescription() {
            return I18n.getString(i18nTag);
        }

        /**
         * Cached because values() returns a new array on every call.
         */
        private static final CreationType[] VALUES = values();

        /**
         * Gets the creation type from its AutoCAD internal code.
         * @param code code as needed by DXF
         * @return creation type
         */
        @NotNull
        public static CreationType fromInternal(final int code) {
            // Codes outside 0 to 3 fall back to WithoutAnnotation instead of failing.
            return Enums.getEnumFromOrdinal(VALUES, code, WithoutAnnotation);
        }
    }
}
