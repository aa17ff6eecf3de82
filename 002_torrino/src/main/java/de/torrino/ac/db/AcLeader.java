package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.CubicKnotParametrizationType;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.LeaderContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * Representation of an AutoCAD LEADER entity.
 */
public class AcLeader extends AcEntity<AcLeader> implements XLeader {
  @NotNull
  public static final String ENTITY_TYPE = "LEADER";
  /**
   * Factor for support points (in world coordinates) of spline paths of leader directions.
   */
  public static final double SPLINE_MAP_FACTOR = 1.0 / 3.0;

  /**
   * A property indicating that an arrow head is drawn. The change event will contain
   * {@link Boolean} values.
   */
  @NotNull
  public static final String PROPERTY_ARROW_HEAD = "AC.LEADER.arrowHead";
  /**
   * A property indicating whether a spline path or linear segments are used. The change event will contain
   * {@link Boolean} values.
   */
  @NotNull
  public static final String PROPERTY_SPLINE_PATH = "AC.LEADER.splinePath";
  /**
   * A property indicating the direction of the horizontal hookline. The change event will contain {@link Boolean}
   * values.
   *
   * @see #isHooklineDirHorizontal()
   */
  @NotNull
  public static final String PROPERTY_HOOKLINE_HORIZONTAL = "AC.LEADER.hooklineHorizontal";
  /**
   * A property indicating the hookline presence. The change event will contain {@link Boolean}
   * values.
   *
   * @see #hasHookline()  
   */
  @NotNull
  public static final String PROPERTY_HOOKLINE = "AC.LEADER.hookline";
  /**
   * A property indicating the annotation height (in WCS coordinates). The change event will contain
   * {@link Double} values.
   *
   * @see #getAnnotationHeight()
   */
  @NotNull
  public static final String PROPERTY_ANNOTATION_HEIGHT = "AC.LEADER.annotationHeight";
  /**
   * A property indicating the annotation width (in WCS coordinates). The change event will contain
   * {@link Double} values.
   *
   * @see #getAnnotationWidth()
   */
  @NotNull
  public static final String PROPERTY_ANNOTATION_WIDTH = "AC.LEADER.annotationWidth";

  /**
   * A property indicating the line vertices. The change event will contain
   * immutable lists of old and new vertices.
   */
  @NotNull
  public static final String PROPERTY_VERTICES = "AC.LEADER.vertices";

  /**
   * A property indicating the special color of the leader line.
   * The change event will contain {@link Short} values.
   */
  @NotNull
  public static final String PROPERTY_SPECIAL_COLOR = "AC.LEADER.specialColor";

  /**
   * A property indicating the associated annotation entity.
   * The change event will contain {@link AcHandle} values.
   */
  @NotNull
  public static final String PROPERTY_ANNOTATION_HANDLE = "AC.LEADER.annotationHandle";
  /**
   * A property indicating the horizontal direction of the leader.
   * The change event will contain {@link IVector3D} values.
   *
   * @see #setHorizontalDirection(IVector3D)
   */
  @NotNull
  public static final String PROPERTY_HORIZONTAL_DIRECTION = "AC.LEADER.horizontalDirection";
  /**
   * A property indicating offset between the reference points and the annotation block reference.
   * The change event will contain {@link IVector3D} values.
   *
   * @see #setOffsetFromBlockReference(IVector3D)
   */
  @NotNull
  public static final String PROPERTY_OFFSET_FROM_BLOCK_REFERENCE = "AC.LEADER.offsetFromBlockReference";
  /**
   * A property indicating offset between the reference points and the annotation reference point.
   * The change event will contain {@link IVector3D} values.
   *
   * @see #setOffsetFromAnnotationPoint(IVector3D)
   */
  @NotNull
  public static final String PROPERTY_OFFSET_FROM_ANNOTATION_POINT = "AC.LEADER.offsetFromAnnotationPoint";

  public static final String AUTOCAD_CLASS_NAME = "AcDbLeader";

  private static final double EPSILON = 0.00000001;

  /**
   * Defines the creation type of the associated annotation, {@code TOLERANCE}, {@code BLOCKREF} or {@code TEXT}.
   */
  public enum CreationType {
    /**
     * Text annotation
     */
    WithTextAnnotation("valLEADER_CREATED_WITH_TEXT_ANNOTATION"),
    /**
     * Tolerance annotation
     */
    WithToleranceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
    /**
     * Block reference annotation
     */
    WithBlockReferenceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
    /**
     * No annotation
     */
    WithoutAnnotation("valLEADER_CREATED_WITHOUT_ANNOTATION");

    @NotNull
    private final String i18nTag;

    CreationType(@NotNull String i18nTag) {
      this.i18nTag = i18nTag;
    }

    @NotNull
    public String getI18nTag() {
      return i18nTag;
    }

    @NotNull
    public String getLocalizedDescription() {
      return I18n.getString(i18nTag);
    }

    /**
     * The values array is cached once so fromInternal does not create a new array on every call.
     * Ordinals outside its range map to WithoutAnnotation.
     */
    private static final CreationType[] VALUES = values();

    @NotNull
    public static CreationType fromInternal(int value) {
      return Enums.getEnumFromOrdinal(VALUES, value, WithoutAnnotation);
    }
  }

  private AcDimStyle dimensionStyle;
  private boolean arrowHead = true;
  private boolean splinePath;
  @NotNull
  private CreationType creationType;
  private boolean hooklineDirHorizontal = true;
  private boolean hookline = true;
  private double annotationHeight;
  private double annotationWidth;
  private List<IPoint3D> vertices;
  private short specialColor = 256;
  private AcHandle annotationHandle;
  @NotNull
  private IVector3D horizontalDirection = IVector3D.X_AXIS;
  @NotNull
  private IVector3D offsetFromBlockReference = IVector3D.ZERO;
  @NotNull
  private IVector3D offsetFromAnnotationPoint = IVector3D.ZERO;

  public AcLeader(@NotNull Drawing drawing) {
    super(drawing);
    creationType = CreationType.WithoutAnnotation;
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    AcLeader sourceImpl = (AcLeader) source;
    dimensionStyle = getDeepCloneOf(sourceImpl.dimensionStyle, context, CloneContext.CloneCreation.SharedCreate, x -> dimensionStyle = x);
    arrowHead = sourceImpl.arrowHead;
    splinePath = sourceImpl.splinePath;
    creationType = sourceImpl.creationType;
    hooklineDirHorizontal = sourceImpl.hooklineDirHorizontal;
    hookline = sourceImpl.hookline;
    annotationHeight = sourceImpl.annotationHeight;
    annotationWidth = sourceImpl.annotationWidth;
    if (sourceImpl.vertices != null) {
      this.vertices = new ArrayList<>(sourceImpl.vertices);
    }
    specialColor = sourceImpl.specialColor;
    if (sourceImpl.annotationHandle != null) {
      context.addCloneListener(sourceImpl.annotationHandle, CloneContext.CloneCreation.SharedCreate, (o, c) -> this.setAnnotationHandle(c));
    }
    horizontalDirection = sourceImpl.horizontalDirection;
    offsetFromBlockReference = sourceImpl.offsetFromBlockReference;
    offsetFromAnnotationPoint = sourceImpl.offsetFromAnnotationPoint;
  }

  @Override
  protected void collectReferences(@NotNull HandleCollector collector) {
    super.collectReferences(collector);
    collector.add(dimensionStyle);
    collector.add(annotationHandle);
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
   * Set the creation type of this leader.
   *
   * @param creationType the creation type
   */
  public void setLeaderCreationFlag(@NotNull CreationType creationType) {
    this.creationType = creationType;
  }

  /**
   * Get the creation type of this leader.
   *
   * @return the creation type
   */
  @NotNull
  public CreationType getLeaderCreationType() {
    return creationType;
  }

  /**
   * Returns the dimension style associated with the leader.
   *
   * @return the dim style, may be {@code null}
   */
  @Nullable
  public AcDimStyle getDimensionStyle() {
    return dimensionStyle;
  }

  /**
   * @param dimensionStyle new dimension style (may be null)
   * @see #getDimensionStyle
   */
  public void setDimensionStyle(@Nullable AcDimStyle dimensionStyle) {
    // Changes the table dependency registration along with the field; the change event uses the
    // literal name "AC.DIMSTYLE".
    if (dimensionStyle != this.dimensionStyle) {
      AcDimStyle oldStyle = this.dimensionStyle;
      if (oldStyle != null) {
        unregisterTableDependency(oldStyle);
      }
      this.dimensionStyle = dimensionStyle;
      if (dimensionStyle != null) {
        registerTableDependency(dimensionStyle);
      }
      firePropertyChange("AC.DIMSTYLE", oldStyle, dimensionStyle);
    }
  }


  @Override
  public boolean hasArrowHead() {
    return arrowHead;
  }

  /**
   * Set whether or not the end of the leader line should be drawn with an arrow head.
   *
   * @param arrowHead {@code true}: the leader should be drawn with an arrow head
   * @see #PROPERTY_ARROW_HEAD
   * @see #hasArrowHead
   */
  public void setArrowHead(boolean arrowHead) {
    if (arrowHead != this.arrowHead) {
      this.arrowHead = arrowHead;
      firePropertyChange(PROPERTY_ARROW_HEAD, Boolean.valueOf(!arrowHead), Boolean.valueOf(arrowHead));
    }
  }

  @Override
  public boolean isSplinePath() {
    return splinePath;
  }

  /**
   * Set, whether or not a spline path is used instead of segments between the points for the leader line.
   *
   * @param splinePath {@code true}: the leader line is drawn as a spline curve
   * @see #PROPERTY_SPLINE_PATH
   */
  public void setSplinePath(boolean splinePath) {
    if (splinePath != this.splinePath) {
      this.splinePath = splinePath;
      firePropertyChange(PROPERTY_SPLINE_PATH, Boolean.valueOf(!splinePath), Boolean.valueOf(splinePath));
    }
  }

  @Override
  public boolean isHooklineDirHorizontal() {
    return hooklineDirHorizontal;
  }

  /**
   * Set the direction of the horizontal hookline
   *
   * @param hooklineDirHorizontal {@code true}: the hookline is horizontal and directed in the opposite direction
   *                              specified by {@link #getHorizontalDirection()}
   * @see #PROPERTY_HOOKLINE_HORIZONTAL
   */
  public void setHooklineDirHorizontal(boolean hooklineDirHorizontal) {
    if (hooklineDirHorizontal != this.hooklineDirHorizontal) {
      this.hooklineDirHorizontal = hooklineDirHorizontal;
      firePropertyChange(PROPERTY_HOOKLINE_HORIZONTAL, Boolean.valueOf(!hooklineDirHorizontal), Boolean.valueOf(hooklineDirHorizontal));
    }
  }

  @Override
  public boolean hasHookline() {
    return hookline;
  }

  /**
   * Set, whether or not the leader line should be drawn with a horizontal hookline.
   *
   * @param hookline {@code true}: the leader should be drawn with a horizontal hookline
   * @see #PROPERTY_HOOKLINE
   * @see #hasHookline()
   */
  public void setHookline(boolean hookline) {
    if (hookline != this.hookline) {
      this.hookline = hookline;
      firePropertyChange(PROPERTY_HOOKLINE, Boolean.valueOf(!hookline), Boolean.valueOf(hookline));
    }
  }

  /**
   * Get the fixed height of the annotation attached to the "tail" of the leader.
   *
   * @return annotation height (WCS)
   */
  public double getAnnotationHeight() {
    return annotationHeight;
  }

  /**
   * Set the fixed height of the annotation attached to the "tail" of the leader.
   *
   * @param annotationHeight annotation height (WCS)
   * @see #PROPERTY_ANNOTATION_HEIGHT
   */
  public void setAnnotationHeight(double annotationHeight) {
    if (annotationHeight != this.annotationHeight) {
      double oldHeight = this.annotationHeight;
      this.annotationHeight = annotationHeight;
      firePropertyChange(PROPERTY_ANNOTATION_HEIGHT, Double.valueOf(oldHeight), Double.valueOf(annotationHeight));
    }
  }

  /**
   * Get the fixed width of the annotation attached to the "tail" of the leader.
   *
   * @return length of text up to the maximum text width
   */
  public double getAnnotationWidth() {
    return annotationWidth;
  }

  /**
   * Set the fixed width of the annotation attached to the "tail" of the leader.
   *
   * @param annotationWidth length of text up to the maximum text width
   * @see #PROPERTY_ANNOTATION_WIDTH
   */
  public void setAnnotationWidth(double annotationWidth) {
    if (annotationWidth != this.annotationWidth) {
      double oldWidth = this.annotationWidth;
      this.annotationWidth = annotationWidth;
      firePropertyChange(PROPERTY_ANNOTATION_WIDTH, Double.valueOf(oldWidth), Double.valueOf(annotationWidth));
    }
  }

  public int getNumberOfVertices() {
    return vertices == null ? 0 : vertices.size();
  }

  /**
   * Return an unmodifiable list (not a copy!) of the vertices of this leader. The returned list
   * will be empty, if no vertices are defined.
   * <b>Warning:</b> use the add/change/remove/set methods to change the vertices.
   * <p>
   * The points are all points of the leader in definition order, with the first point
   * being the "tip" of the arrow.
   * <br>
   * If #hasArrowHead is {@code true}, you can position the arrow head by applying
   * the transformation of {@link #getArrowHeadTransformation()} to a standard arrow head,
   * return by {@link #getStandardArrowHead(ExtendedDimStyleSettings)}.
   *
   * @return the vertex list
   * @see #addVertex(IPoint3D)
   * @see #addVertex(int, IPoint3D)
   * @see #changeVertex(int, IPoint3D)
   * @see #removeVertex(int)
   * @see #setVertices(Iterable)
   */
  @Override
  @NotNull
  public List<IPoint3D> getVertices() {
    if (vertices == null) {
      return Collections.emptyList();
    }
    return Collections.unmodifiableList(vertices);
  }

  /**
   * Add a vertex at the end of the vertex list.
   *
   * @param vertex the vertex in AcDraw coordinates
   */
  public void addVertex(@NotNull IPoint3D vertex) {
    addVertex(getNumberOfVertices(), vertex);
  }

  /**
   * Add a vertex at a specific location of the vertex list.
   *
   * @param position the desired position (index of list). All following vertices will be a position up.
   * @param vertex   the vertex in AcDraw coordinates
   */
  public void addVertex(int position, @NotNull IPoint3D vertex) {
    // Input points are copied into new Point3D instances so later changes by the caller do not
    // reach the leader.
    changeVertices(()-> vertices.add(position, new Point3D(vertex)));
  }

  /**
   * Change a vertex of the vertex list.
   *
   * @param position the desired position (index of list)
   * @param vertex   the vertex in AcDraw coordinates
   */
  public void changeVertex(int position, @NotNull IPoint3D vertex) {
    changeVertices(()-> {
      final IPoint3D oldPoint = vertices.set(position, new Point3D(vertex));
    });
  }

  /**
   * Removes a vertex of the vertex list.
   *
   * @param position the desired position (index of list)
   * @see #changeVertex(int, IPoint3D)
   */
  public void removeVertex(int position) {
    changeVertices(()-> {
      final IPoint3D oldPoint = vertices.remove(position);
    });
  }

  /**
   * Set the vertices of this leader.
   *
   * @param vertices the vertices
   */
  public void setVertices(@NotNull Iterable<IPoint3D> vertices) {
    // The list is cleared before refilling, so passing this leader's own vertices would leave it
    // empty.
    changeVertices(()-> {
      this.vertices.clear();
      Types.map(this.vertices, vertices, Point3D::new);
    });
  }

  /**
   * Ensures a list exists before the change runs. The old state is copied only when
   * PROPERTY_VERTICES has listeners, so the event carries a snapshot while getVertices() is a live
   * view of the changed list.
   */
  private void changeVertices(@NotNull Runnable verticesChanger) {
    if (vertices == null) {
      // A linked list is created here, while DXF reading creates array lists, so index-based
      // access may cost differently depending on how the leader was filled.
      this.vertices = new LinkedList<>();
    }
    if (getPropertyChangeSupport().hasListeners(PROPERTY_VERTICES)) {
      final List<IPoint3D> oldVertices = Collections.unmodifiableList(new ArrayList<>(vertices));
      verticesChanger.run();
      firePropertyChange(PROPERTY_VERTICES, oldVertices, getVertices());
    } else {
      verticesChanger.run();
    }
  }

  public short getSpecialColor() {
    return specialColor;
  }

  /**
   * Sets the color of the leader line. To retain the color given by the layer, use
   * {@link AcColor#INDEX_BY_LAYER}, to retain the basic entity color, use
   * {@link AcColor#INDEX_BY_BLOCK}.
   *
   * @param specialColor the new color index
   * @see #PROPERTY_SPECIAL_COLOR
   */
  public void setSpecialColor(short specialColor) {
    if (specialColor != this.specialColor) {
      short oldColor = this.specialColor;
      this.specialColor = specialColor;
      firePropertyChange(PROPERTY_SPECIAL_COLOR, Short.valueOf(oldColor), Short.valueOf(specialColor));
    }
  }

  /**
   * Convenience method which returns the leader color from given dimension style, falling back to the
   * entity color.
   *
   * @param dimStyle the dim style
   * @return the color
   */
  @NotNull
  public AcColor getLeaderColor(@NotNull ExtendedDimStyleSettings dimStyle) {
    final short dimColor = dimStyle.getShortValue("DIMCLRD");
    // A DIMCLRD of 0 means the style sets no color, so the entity's own color is used.
    if (dimColor == 0) {
      // no dim style color => use the entity color
      return getAcColor();
    }
    return AcColor.fromIndex(dimColor);
  }

  /**
   * Get the dominating AutoCAD color (index value) of this entity.
   *
   * @return the AutoCAD color
   */
  @Override
  @NotNull
  public AcColor getDrawColor() {
    return getLeaderColor(getDimStyleSettings());
  }

  /**
   * Get the object handle of the annotation reference object. This handle may be null if the
   * leader does not reference an annotation object.
   *
   * @return the handle of the annotation object, may be {@code null}
   */
  @Nullable
  public AcHandle getAnnotationHandle() {
    return annotationHandle;
  }

  /**
   * Set the object handle of the annotation reference object.
   *
   * @param annotationHandle the handle of the annotation object, may be {@code null} (removing the reference object).
   * @see #getAnnotationHandle
   * @see #PROPERTY_ANNOTATION_HANDLE
   */
  public void setAnnotationHandle(@Nullable AcHandle annotationHandle) {
    // Moves the persistent reactor link from the old annotation to the new one, so the referenced
    // object keeps track of this leader. Handles are compared by identity.
    if (annotationHandle != this.annotationHandle) {
      AcHandle oldHandle = this.annotationHandle;
      if (this.annotationHandle != null) {
        this.annotationHandle.getObject().removePersistentReactor(this.getHandle());
      }
      this.annotationHandle = annotationHandle;
      if (annotationHandle != null) {
        annotationHandle.getObject().addPersistentReactor(this.getHandle());
      }
      firePropertyChange(PROPERTY_ANNOTATION_HANDLE, oldHandle, annotationHandle);
    }
  }

  /**
   * Returns the horizontal direction of the leader's hookline.
   *
   * @return the horizontal direction in WCS coordinates
   * @see #PROPERTY_HORIZONTAL_DIRECTION
   */
  @Override
  @NotNull
  public IVector3D getHorizontalDirection() {
    return horizontalDirection;
  }

  /**
   * Set the leader's horizontal direction
   *
   * @param horizontalDirection direction in WCS coordinates
   * @see #getHorizontalDirection()
   * @see #PROPERTY_HORIZONTAL_DIRECTION
   */
  public void setHorizontalDirection(@NotNull IVector3D horizontalDirection) {
    if (!TrafoUtil.equals(horizontalDirection, this.horizontalDirection)) {
      final IVector3D oldDirection = this.horizontalDirection;
      this.horizontalDirection = horizontalDirection.getCopy();
      firePropertyChange(PROPERTY_HORIZONTAL_DIRECTION, oldDirection, this.horizontalDirection);
    }
  }

  @Override
  @NotNull
  public IVector3D getOffsetFromBlockReference() {
    return offsetFromBlockReference.getCopy();
  }

  /**
   * Set the offset between the reference points and the annotation block reference.
   *
   * @param offsetFromBlockReference offset vector
   * @see #getOffsetFromBlockReference()
   * @see #PROPERTY_OFFSET_FROM_BLOCK_REFERENCE
   */
  public void setOffsetFromBlockReference(@NotNull IVector3D offsetFromBlockReference) {
    if (!TrafoUtil.equals(offsetFromBlockReference, this.offsetFromBlockReference)) {
      final IVector3D oldOffset = this.offsetFromBlockReference;
      this.offsetFromBlockReference = offsetFromBlockReference.getCopy();
      firePropertyChange(PROPERTY_OFFSET_FROM_BLOCK_REFERENCE, oldOffset, this.offsetFromBlockReference);
    }
  }

  @Override
  @NotNull
  public IVector3D getOffsetFromAnnotationPoint() {
    return offsetFromAnnotationPoint;
  }

  /**
   * Set the offset between the reference points and the annotation reference point.
   *
   * @param offsetFromAnnotationPoint offset vector
   * @see #getOffsetFromAnnotationPoint()
   * @see #PROPERTY_OFFSET_FROM_ANNOTATION_POINT
   */
  public void setOffsetFromAnnotationPoint(@NotNull IVector3D offsetFromAnnotationPoint) {
    if (!TrafoUtil.equals(offsetFromAnnotationPoint, this.offsetFromAnnotationPoint)) {
      final IVector3D oldOffset = this.offsetFromAnnotationPoint;
      this.offsetFromAnnotationPoint = offsetFromAnnotationPoint;
      firePropertyChange(PROPERTY_OFFSET_FROM_ANNOTATION_POINT, oldOffset, this.offsetFromAnnotationPoint);
    }
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 3:
        dimensionStyle = getDrawing().getDimensionStyle(value.trim());
        return true;
      // A zero handle means no annotation. Handles not yet read are resolved later through the
      // read state when the target shows up.
      case 340: {
        final Long handle = AcHandle.parseHandle(value);
        if (handle != 0) {
          final AcHandle resolvedHandle = state.getHandle(handle);
          if (resolvedHandle != null) {
            annotationHandle = resolvedHandle;
          } else {
            state.addHandleResolver(handle, y-> this.annotationHandle = y);
          }
        }
        return true;
      }
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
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
      case 76:
        // Group 76 gives the vertex count; it only presizes the list, and the vertices themselves
        // come from group 10 codes.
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
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
    switch (groupCode) {
      // Each group 10 starts a new vertex; the following 20 and 30 codes fill y and z of the last
      // vertex added.
      case 10:
        if (vertices == null) vertices = new ArrayList<>();
        vertices.add(new ImmutablePoint3D(value, 0, 0));
        return true;
      case 20:
        // A 20 or 30 without a preceding 10 starts a vertex of its own rather than being dropped.
        if (vertices == null || vertices.isEmpty()) {
          if (vertices == null) vertices = new ArrayList<>();
          vertices.add(new ImmutablePoint3D(0, value, 0));
        } else {
          final int index = vertices.size() - 1;
          final IPoint3D vertex = vertices.get(index);
          vertices.set(index, CoordHelper.set(vertex, groupCode, value));
        }
        return true;
      case 30:
        if (vertices == null || vertices.isEmpty()) {
          if (vertices == null) vertices = new ArrayList<>();
          vertices.add(new ImmutablePoint3D(0, 0, value));
        } else {
          final int index = vertices.size() - 1;
          final IPoint3D vertex = vertices.get(index);
          vertices.set(index, CoordHelper.set(vertex, groupCode, value));
        }
        return true;
      case 40:
        annotationHeight = value;
        return true;
      case 41:
        annotationWidth = value;
        return true;
      // The three codes of each group set x, y and z of the same vector in turn.
      case 211:
      case 221:
      case 231:
        horizontalDirection = CoordHelper.set(horizontalDirection, groupCode, value);
        return true;
      case 212:
      case 222:
      case 232:
        offsetFromBlockReference = CoordHelper.set(offsetFromBlockReference, groupCode, value);
        return true;
      case 213:
      case 223:
      case 233:
        offsetFromAnnotationPoint = CoordHelper.set(offsetFromAnnotationPoint, groupCode, value);
        return true;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull Transformation3D trafo,
                        @NotNull RayBoundsHandling handling, boolean silentMode) {
    for (IPoint3D vertex : getLeaderPoints(this)) {
      bounds.add(trafo.mult(vertex));
    }
  }

  /**
   * Returns the AutoCAD class name of entity type (e.g. "AcDb2dPolyline").
   *
   * @return am name or {@code null} if it doesn't exist
   */
  @Override
  @Nullable
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Nothing is written for drawings older than R13.
    if (getDrawing().isR13orNewer()) {
      writePreamble(writer, true);
      if (dimensionStyle != null) {
        writer.write(3, dimensionStyle.getName());
      }
      writer.write(71, arrowHead);
      writer.write(72, splinePath);
      // The creation type is written by ordinal, so the enum constant order must match the DXF
      // values read back through fromInternal.
      writer.writeInt16(73, creationType.ordinal());
      writer.write(74, hooklineDirHorizontal);
      writer.write(75, hookline);
      writer.writeFloat(40, annotationHeight);
      writer.writeFloat(41, annotationWidth);
      if (vertices == null) {
        writer.writeInt16(76, 0);
      } else {
        writer.writeInt16(76, vertices.size());
        for (IPoint3D vertex : vertices) {
          writer.write(10, vertex);
        }
      }
      // The special color is compared against 0 when deciding whether to write it, while a new
      // leader starts with 256.
      writer.writeInt16(77, specialColor, (short) 0);
      writer.write(340, annotationHandle, null);
      writeUpward(writer);
      writer.write(211, horizontalDirection);
      writer.write(212, offsetFromBlockReference);
      writer.write(213, offsetFromAnnotationPoint);
      writeEEDAndUnknownEmbeddedObjects(writer);
    }
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S param) {
    converter.convert(this, param);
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
  public void collectProperties(@NotNull Consumer<PropertyInfo> sink) {
    super.collectProperties(sink);
    sink.accept(ObjectPropertyInfo.get(
            "infLEADERdimStyle", dimensionStyle != null ? dimensionStyle.getName() : "", dimensionStyle, 3
    ));
    sink.accept(ObjectPropertyInfo.get("infLEADERarrowHead", arrowHead, 71));
    sink.accept(ObjectPropertyInfo.get("infLEADERsplinePath", splinePath, 72));
    sink.accept(ObjectPropertyInfo.get("infLEADERcreationFlag", creationType.getLocalizedDescription(), 73));
    sink.accept(ObjectPropertyInfo.get("infLEADERhasHookline", hookline, 75));
    sink.accept(ObjectPropertyInfo.get("infLEADERhookLineDir", I18n.getString(hooklineDirHorizontal
            ? "valLEADERhooklineParallelHorizontal"
            : "valLEADERhooklineOppositeHorizontal"
    ), 74));
    sink.accept(ObjectPropertyInfo.get("infLEADERannotationHeight", annotationHeight, 40));
    sink.accept(ObjectPropertyInfo.get("infLEADERannotationWidth", annotationWidth, 41));
    sink.accept(ObjectPropertyInfo.get("infLEADERnrVertices", getNumberOfVertices(), 76));
    if (vertices != null) {
      for (IPoint3D vertex : vertices) {
        sink.accept(ObjectPropertyInfo.get("infLEADERvertex", vertex, 10));
      }
    }
    sink.accept(ObjectPropertyInfo.get("infLEADERspecialColor", specialColor, 77));
    sink.accept(ObjectPropertyInfo.get("infLEADERhorizontalDir", horizontalDirection, 211));
    if (creationType != CreationType.WithoutAnnotation) {
      sink.accept(ObjectPropertyInfo.get("infLEADERannotationHandle", annotationHandle, 340));
      sink.accept(ObjectPropertyInfo.get("infLEADERblockRefOffset", offsetFromBlockReference, 212));
      sink.accept(ObjectPropertyInfo.get("infLEADERannotationOffset", offsetFromAnnotationPoint, 213));
    }
  }

  /**
   * Get the drawable outline of a leader's standard arrow.
   * <p>
   * Warning: This shape should be transformed with the transformation returned by
   * {@link #getArrowHeadTransformation(ExtendedDimStyleSettings)}.
   *
   * @param dimStyle the dimension style settings for arrow info
   * @return the outline of the standard arrow, positioned at zero, pointing to the right, or {@code null}
   * @see #getStandardArrowHead(double, double, double, Angle)
   */
  @Nullable
  public Shape getStandardArrowHead(@NotNull ExtendedDimStyleSettings dimStyle) {
    double arrowHeadSize;
    // The assignment inside the condition runs only once the earlier checks have passed; the arrow
    // is dropped when it would take more than half the first segment.
    if (hasArrowHead()
            && vertices != null
            && vertices.size() >= 2
            && 0 < (arrowHeadSize = getArrowSize(dimStyle))
            && arrowHeadSize <= 0.5 * vertices.get(0).minus(vertices.get(1)).length()) {
      // Arrow head is OK
      return getStandardArrowHead(0, 0, arrowHeadSize, Angle.ZERO_RADIANS);
    }
    return null;
  }

  /**
   * Get an arrow head transformation for this leader using the given arrow head size.
   * <p>
   * If the leader has no vertices or does not have an arrow head, {@code null} is returned.
   *
   * @param arrowHeadSize the length of the arrow
   * @return the transformation to place the standard arrow head, or {@code null}
   */
  @Nullable
  public Transformation3D getArrowHeadTransformation(double arrowHeadSize) {
    return vertices != null && hasArrowHead() ? getArrowHeadTransformation(vertices, getHorizontalDirection(), getUpwardDirection(), arrowHeadSize) : null;
  }

  /**
   * Get the transformation for drawing an arrow head at the given location.
   * <p>
   * The list of points for the hook line should contain at least two points. The first point is the arrow head's
   * position, the second point determines the arrow position.
   * <br>
   * If the given size is zero or there are less than two points, {@code null} is returned.
   *
   * @param hookLinePoints   the points of the hookline (including the arrow point)
   * @param hookLineDir      the direction of the horizontal part (of a hookline)
   * @param upwardDir        the upward direction (normal) of the hookline
   * @param arrowHeadSize    the desired arrow head length
   * @return the transformation to place the standard arrow head, or {@code null}
   */
  @Nullable
  public static Transformation3D getArrowHeadTransformation(@NotNull List<IPoint3D> hookLinePoints,
                                                            @NotNull IVector3D hookLineDir,
                                                            @NotNull IVector3D upwardDir, double arrowHeadSize) {
    // Builds translate * scale * base-frame * z-rotation, so a standard arrow drawn at the origin
    // pointing along +x lands at the first point, sized and turned to face along the first
    // segment. Null for zero size or fewer than two points.
    if (arrowHeadSize != 0 && hookLinePoints.size() >= 2) {
      final Vector3D hookLineDirWorking = new Vector3D(hookLineDir);
      final Vector3D upwardDirWorking = new Vector3D(upwardDir);
      hookLineDirWorking.normalize();
      upwardDirWorking.normalize();
      // Third axis of the local frame; the columns of the matrix below are hookline direction,
      // this normal and the upward direction, mapping local x, y and z to world space.
      final Vector3D normalDir = upwardDirWorking.cross(hookLineDirWorking);
      normalDir.normalize();
      final Matrix3X3 basicInverseTrafo = new Matrix3X3(hookLineDirWorking.x, normalDir.x, upwardDirWorking.x,
              hookLineDirWorking.y, normalDir.y, upwardDirWorking.y,
              hookLineDirWorking.z, normalDir.z, upwardDirWorking.z);
      final IPoint3D leaderPoint = hookLinePoints.get(0);
      final IPoint3D hookLinePoint = hookLinePoints.get(1);
      /*
       * Determine arrow head orientation
       */
      Vector3D arrowHeadLine = new Vector3D(leaderPoint.minus(hookLinePoint));
      Angle arrowHeadLineAngle;
      // When the two directions are near perpendicular the matrix is close to orthonormal, so the
      // transpose stands in for the inverse; otherwise a real inverse is used. A singular matrix
      // leaves the segment untransformed.
      if (hookLineDirWorking.mult(upwardDirWorking) < 1e-06) {
        basicInverseTrafo.getTransposed().transform(arrowHeadLine);
      } else {
        final Transformation3D rotation = basicInverseTrafo.getInverse();
        if (rotation != null) {
          rotation.transform(arrowHeadLine);
        }
      }
      // Angle of the first segment within the local x-y plane, pointing from the second point back
      // to the tip.
      arrowHeadLineAngle = Angle.atan2(arrowHeadLine.y, arrowHeadLine.x);
      /*
       * Compose the complete transformation
       */
      return TrafoUtil.createTranslation3D(leaderPoint)
              .mult(TrafoUtil.createScaling3D(arrowHeadSize))
              .mult(basicInverseTrafo)
              .mult(TrafoUtil.createZRotation3D(arrowHeadLineAngle));
    }
    return null;
  }

  /**
   * Get an arrow head transformation for this leader with a unit arrow head size.
   * <p>
   * If the leader has no vertices or does not have an arrow head, {@code null} is returned.
   *
   * @return the transformation to place the standard arrow head, or {@code null}
   * @see #getArrowHeadTransformation(double)
   */
  @Nullable
  public Transformation3D getArrowHeadTransformation() {
    return getArrowHeadTransformation(1);
  }

  /**
   * Get an arrow head transformation for this leader, based on the given dimension style.
   * <p>
   * If the arrow size is bigger than half the first leader segment, the arrow size is zero and
   * {@code null} is returned.
   * <p>
   * If the leader has no vertices or does not have an arrow head, {@code null} is returned.
   *
   * @param dimStyle the dimension style settings for arrow info
   * @return the transformation to place the standard arrow head, or {@code null}
   * @see #getArrowHeadTransformation(double)
   */
  @Nullable
  public Transformation3D getArrowHeadTransformation(@NotNull ExtendedDimStyleSettings dimStyle) {
    return getArrowHeadTransformation(getArrowSize(dimStyle));
  }

  /**
   * Get the display block of the leader's arrow head.
   *
   * @return the leader block or {@code null}
   * @see #getEffectiveArrowSize()
   */
  @Override
  @Nullable
  public AcBlock getArrowHeadBlock() {
    return getDimensionStyleAccess().getLeaderArrowBlock();
  }

  @Override
  public double getEffectiveArrowSize() {
    return getArrowSize(getDimensionStyleAccess());
  }

  public double getArrowSize(@NotNull ExtendedDimStyleSettings dimStyle) {
    return getArrowSize(new DimensionStyleAccess(dimStyle, this.getDrawing(), false));
  }

  public double getArrowSize(@NotNull DimensionStyleAccess dimStyle) {
    if (hasArrowHead() && vertices != null && vertices.size() >= 2) {
      return getArrowSize(dimStyle, vertices.get(0).distTo(vertices.get(1)));
    }
    return 0;
  }

  /**
   * Returns the style arrow size times the overall scale, or 0 when that is not positive or
   * exceeds half the segment length. Example: size 0.18, scale 10 and segment 5 give 1.8, which is
   * at most 2.5 and so is kept; with a segment of 3 it exceeds 1.5 and gives 0.
   */
  public static double getArrowSize(@NotNull DimensionStyleAccess dimStyle, double segLength) {
    assert segLength >= 0;
    final double maxVal = 0.5 * segLength;
    double arrowHeadSize = dimStyle.getArrowSize();
    double overallScale = dimStyle.getOverallScaleFactor();
    // An overall scale of 0 is treated as 1.
    if (overallScale == 0) {
      overallScale = 1;
    }
    arrowHeadSize *= overallScale;
    if (arrowHeadSize > 0 && arrowHeadSize <= maxVal) {
      return arrowHeadSize;
    }
    return 0;
  }

  @NotNull
  public ExtendedDimStyleSettings getDimStyleSettings() {
    return new DimStyleOverride(dimensionStyle, this.getEED(), this.getVersion());
  }

  @NotNull
  public DimensionStyleAccess getDimensionStyleAccess() {
    return new DimensionStyleAccess(getDimStyleSettings(), this.getDrawing(), false);
  }

  /**
   * Get a simple arrow head to be used with the transformation given by
   * {@link #getArrowHeadTransformation(ExtendedDimStyleSettings)} for drawing an arrow.
   *
   * @param arrowPointX the X coordinate of the arrow tip
   * @param arrowPointY the Y coordinate of the arrow tip
   * @param arrowSize   the arrow size
   * @param arrowOrientation the arrow orientation
   * @return the outline of the standard arrow, positioned by the given point and orientation
   */
  @NotNull
  public static Shape getStandardArrowHead(double arrowPointX, double arrowPointY, double arrowSize, @NotNull Angle arrowOrientation) {
    // Triangle with its tip at the given point and the base arrowSize behind it along the
    // orientation; the half width of the base is a sixth of the length, so size 6 gives a base 2
    // wide.
    final PolygonShape result = GeometryTool.createPolygon(3);
    final double arrowHeadLength = arrowSize;
    final double arrowHeadWidth = arrowHeadLength / 6;
    final double cosX = arrowOrientation.cos();
    final double sinX = arrowOrientation.sin();
    result.addVertex(arrowPointX, arrowPointY);
    result.addVertex(arrowPointX - arrowHeadLength * cosX - arrowHeadWidth * sinX, arrowPointY + arrowHeadLength * sinX - arrowHeadWidth * cosX);
    result.addVertex(arrowPointX - arrowHeadLength * cosX + arrowHeadWidth * sinX, arrowPointY + arrowHeadLength * sinX + arrowHeadWidth * cosX);
    return result;
  }

  @NotNull
  @Override
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  @NotNull
  @Override
  public Transformation3D getBasicInsertionTransformation() {
    return Transformation3D.IDENTITY;
  }

  @Override
  public void translate(double x, double y, double z) throws AcException {
    // With no vertex list there is nothing to move. The list is updated in place through its
    // iterator, without a vertices change event.
    if (vertices == null) {
      return;
    }
    final Transformation3D trafo = Transformation3D.createTranslation(x, y, z);
    final ListIterator<IPoint3D> iterator = vertices.listIterator();
    while (iterator.hasNext()) {
      final IPoint3D oldVertex = iterator.next();
      final IPoint3D newVertex = trafo.mult(oldVertex);
      iterator.set(newVertex);
    }
  }

  @Override
  protected void onActivation() {
    super.onActivation();
    if (isChangeableModel()) {
      // Follows the dimension style table so that removing the used style clears the reference and
      // replacing it switches to the replacement. The marker lets onDeactivation remove exactly
      // this listener.
      getDrawing().getTables().getTableDIMSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcDimStyle>() {
        @Override
        public void objectAdded(@NotNull AcObjectSet<? extends AcDimStyle> collection, @NotNull AcDimStyle dimStyle) {
          // no need to change the dimension style
        }

        @Override
        public void objectRemoved(@NotNull AcObjectSet<? extends AcDimStyle> collection, @NotNull AcDimStyle dimStyle) {
          if (dimStyle == dimensionStyle) {
            setDimensionStyle(null);
          }
        }

        @Override
        public void objectReplaced(@NotNull AcObjectSet<? extends AcDimStyle> collection, @NotNull AcDimStyle oldDimStyle, @NotNull AcDimStyle newDimStyle) {
          if (oldDimStyle == dimensionStyle) {
            setDimensionStyle(newDimStyle);
          }
        }

        @NotNull
        @Override
        public Object getMarker() {
          return AcLeader.this;
        }
      });
    }
  }

  @Override
  protected void onDeactivation() {
    if (isChangeableModel()) {
      getDrawing().getTables().getTableDIMSTYLE().removeObjectCollectionListenerByMarker(this);
    }
    super.onDeactivation();
  }

  /**
   * Builds the working vertex list and fills the two out-parameters: leaderDir0 gets the unit
   * direction from the first to the second vertex, normDirOrUp the normalized hookline direction.
   * With fewer than two vertices an empty list is returned and neither out-parameter is touched.
   */
  @NotNull
  private static List<IPoint3D> getVertices(@NotNull Leader leader, boolean vertexChop, @NotNull Vector3D leaderDir0, @NotNull Vector3D normDirOrUp) {
    final List<IPoint3D> vertices = leader.getVertices();
    if (vertices.size() < 2) {
      // first calculation step for valid line: at least 2 vertices
      return Collections.emptyList();
    }
    // A copy is needed because the first point may be replaced below, and the leader's own list
    // must stay unchanged.
    final List<IPoint3D> leaderPoints = new ArrayList<>(vertices);
    double arrowHeadSize = leader.getEffectiveArrowSize();
    final IPoint3D vert0 = leaderPoints.get(0);
    final IVector3D firstLineDir = leaderPoints.get(1).minus(vert0);
    final double firstLineLen = firstLineDir.length();
    // Two identical first vertices give a zero length here, so the direction becomes NaN or
    // infinite rather than raising an error.
    leaderDir0.setFrom(firstLineDir.mult(1 / firstLineLen));
    final Vector3D hookLineDir = new Vector3D(leader.getHorizontalDirection());
    // The horizontal direction is flipped when the hookline flag is set, the same sign rule used
    // for the hookline extension in getProtoLine.
    if (leader.isHooklineDirHorizontal()) {
      hookLineDir.scale(-1);
    }
    normDirOrUp.setFrom(hookLineDir.getNormalized());

    // The tip is only pulled back for the built-in arrow; with an arrow block from the dimension
    // style the line keeps its full length. Example: first segment of length 10 and arrow size 2
    // moves vertex 0 by 2 units toward vertex 1, so the line starts where the triangle's base
    // sits.
    if (vertexChop
            && leaderPoints.size() >= 2
            && leader.hasArrowHead()
            && arrowHeadSize > 0
            && arrowHeadSize <= 0.5 * firstLineLen
            && leader.getArrowHeadBlock() == null
            && firstLineLen >= arrowHeadSize) {
      // standard arrow head: trim line start by the arrow head size
      leaderPoints.set(0, vert0.plus(firstLineDir.mult(arrowHeadSize / firstLineLen)));
    }
    return leaderPoints;
  }

  @Override
  public boolean hasVertices() {
    return vertices != null && !vertices.isEmpty();
  }

  /**
   * Returns the offset between the first vertex and the annotation block/MText reference point.
   *
   * @return the offset
   */
  @NotNull
  public IVector3D getAnnotationOffset() {
    // Block reference annotations use the block offset; all other creation types use the
    // annotation point offset.
    return creationType == CreationType.WithBlockReferenceAnnotation ? offsetFromBlockReference : offsetFromAnnotationPoint;
  }

  @NotNull
  @Override
  public Bounds3D getAnnotationBounds(@NotNull Transformation3D transformation) {
    // Without a resolvable annotation entity the bounds are invalid, which makes getProtoLine skip
    // the hookline point.
    final AcEntity annotation = AcHandle.getReferenceAs(getAnnotationHandle(), AcEntity.class);
    if (annotation == null)
      return Bounds3D.INVALID;
    final BoundingBox3D annotationBounds = new BoundingBox3D();
    annotation.addBounds(annotationBounds, transformation);
    return annotationBounds;
  }

  @Override
  public boolean isTextAboveLine() {
    return getDimStyleSettings().getShortValue("DIMTAD") != 0;
  }

  @Override
  public double getTextVerticalOffset() {
    return getDimStyleSettings().getDoubleValue("DIMTVP");
  }

  @Override
  public double getDimensionScaling() {
    return getDimStyleSettings().getDoubleValue("DIMSCALE", 1.0);
  }

  @Override
  public double getDimensionLineGap() {
    return getDimStyleSettings().getDoubleValue("DIMGAP");
  }

  @Nullable
  @Override
  public ProtoLine3D getProtoLine() {
    return getProtoLine(this);
  }

  /**
   * Returns the points the leader line is drawn through: the vertices with the tip trimmed for a
   * standard arrow, or fit points of a chord-parametrized cubic NURBS when a spline path is set.
   * Empty when there are fewer than two vertices.
   */
  @NotNull
  static Indexable<IPoint3D> getLeaderPoints(@NotNull Leader leader) {
    if (!leader.hasVertices())
      return Indexable.emptyIndexable();
    final Vector3D leaderDir0 = new Vector3D();
    final Vector3D normDirOrUp = new Vector3D();
    final List<IPoint3D> leaderPoints = getVertices(leader, true, leaderDir0, normDirOrUp);
    if (leaderPoints.isEmpty())
      return Indexable.emptyIndexable();
    if (leader.isSplinePath() && leaderPoints.size() >= 2) {
      // Create NURBS so we can use it to calculate the fitpoints directly
      final CubicKnotParametrizationType knotType = CubicKnotParametrizationType.Chord;
      final Indexable<IPoint3D> points = knotType.toNurbs(leaderPoints, leaderDir0, normDirOrUp)
              .calcFitPoints3D(AcSpline.MIN_PROTOLINE_FIT_ACCURACY, AcSpline.MIN_PROTOLINE_KNOT_ACCURACY);
      // Falls back to the straight polyline when the curve yields no fit points, so the leader is
      // still drawn.
      if (points.isEmpty()) {
        // The call returned an empty list => use the non-smooth access
        return Indexable.viewList(leaderPoints);
      }
      return points;
    } else {
      return Indexable.viewList(leaderPoints);
    }
  }

  /**
   * Builds the drawable line, adding one extra point for the hookline whose length depends on the
   * annotation's extent. Returns null when there are no leader points; the extra point is left out
   * when the annotation has no valid bounds.
   */
  @Nullable
  public static ProtoLine3D getProtoLine(@NotNull XLeader leader) {
    final Indexable<IPoint3D> leaderPoints = getLeaderPoints(leader);
    if (leaderPoints.isEmpty())
      return null;
    // Capacity reserves room for the optional hookline end point.
    final int protolineSize = leader.hasHookline() ? leaderPoints.size() + 1 : leaderPoints.size();
    final ProtoLine3D result = new ProtoLine3D(protolineSize, leader.getUpwardDirection());
    for (IPoint3D pt : leaderPoints) {
      result.addVertex(pt);
    }
    if (leader.hasHookline()) {
      // extend the last point along the hookline direction depending on the annotation bounds
      IVector3D hookLineUnitDir = leader.getHorizontalDirection();
      hookLineUnitDir = hookLineUnitDir.getNormalized();
      if (leader.isHooklineDirHorizontal()) {
        hookLineUnitDir = hookLineUnitDir.mult(-1);
      }
      final IPoint3D lastPoint = leaderPoints.get(leaderPoints.size() - 1);
      // The annotation is measured in a frame whose z axis is the hookline direction and whose
      // origin is the last leader point, so its z range is the distance along the hookline.
      final Matrix3X3 leader2Wcs = new Matrix3X3(getArbitraryAxisTransformation(hookLineUnitDir));
      final Bounds3D annotationBounds = leader.getAnnotationBounds(
              leader2Wcs.getTransposed().mult(TrafoUtil.createInverseTranslation3D(lastPoint))
      );
      if (annotationBounds.isValid()) {
        final double mTextMinZ = annotationBounds.getMinimalCorner().getZ();
        final double mTextMaxZ = annotationBounds.getMaximalCorner().getZ();
        final double mTextMidZ = 0.5 * (mTextMinZ + mTextMaxZ);
        final boolean textAboveLine = leader.isTextAboveLine();
        final double dimTvp = leader.getTextVerticalOffset();
        // The gap-based rule applies only when text is not above the line and DIMTVP lies within
        // plus or minus 0.7; otherwise the line runs to the annotation's nearer or farther end.
        final boolean dimGapForRendering = !textAboveLine && dimTvp >= -0.7 && dimTvp <= 0.7;
        double dimScaleEx = leader.getDimensionScaling();
        // A zero DIMSCALE is treated as 1 so the gap is not wiped out.
        if (dimScaleEx == 0) {
          dimScaleEx = 1;
        }
        double dimGap = leader.getDimensionLineGap();
        dimGap *= dimScaleEx;
        final double annoZ;
        if (dimGapForRendering) {
          // Example: text spanning z 3 to 8 with gap 0.5 and scale 2 gives max(3 - 1, 0) = 2, so
          // the hookline ends 2 units out; it never goes behind the last point.
          annoZ = Math.max(mTextMinZ - dimGap, 0.0);
        } else {
          // Picks the far end on the side the text's middle lies on: middle at or beyond the last
          // point uses the maximum, otherwise the minimum.
          annoZ = mTextMidZ >= 0 ? mTextMaxZ : mTextMinZ;
        }
        final IPoint3D pt = lastPoint.plus(hookLineUnitDir.mult(annoZ));
        result.addVertex(pt);
      }
    }
    return result;
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Substantial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
  {
    return getBasicPrivacyLeakFlagsDwg();
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
  {
    return getBasicPrivacyLeakFlagsDxf();
  }

  /**
   * Returns the annotation scale setups for the entity.
   * <p>
   * Contains:
   * <ul>
   *   <li>A setup for the original entity and one using the decomposition scale, if the entity is recomposed</li>
   *   <li>A setup for the definition scale (if the annotation is always visible) and one for every
   *       annotation scale contained in the entity, if the entity is annotative</li>
   * </ul>
   *
   * @return the setups, or {@code null} if the entity is not annotative or no setup is available
   */
  @Nullable
  public Countable<AnnotationScaleSetup<AcLeader, XLeader>> getAnnotationScaleSetups() {
    // Non-annotative entities have no setups. Without a definition scale, setups exist only for a
    // recomposed entity whose layer carries decomposition info.
    if (!isAnnotative()) {
      return null;
    }
    final AcScale scale = getDefinitionScale();
    if (scale == null) {
      if (isRecomposed()) {
        final AcLayer.AnnotativeRecomposition recomposition = getLayer().getAnnotativeDecompositionSetup();
        if (recomposition != null) {
          return Countable.viewArray(
                  new AnnotationScaleSetup<>(
                          this, recomposition.getOriginalLayer(), this
                  ),
                  new AnnotationScaleSetup<>(
                          this, recomposition.getOriginalLayer(), recomposition.getScale(),
                          recomposition.getScale(), IPoint3D.INVALID, this
                  )
          );
        }
      }
      return null;
    }
    final Dict<AcScale, AcLeaderContextData> annotationScales = getAnnotationScales();
    final List<AnnotationScaleSetup<AcLeader, XLeader>> list;
    // When the annotation is always visible, the setup for the definition scale comes first; the
    // assert expects the scale dictionary to hold an entry for it.
    if (isAnnotationAlwaysVisible()) {
      list = new ArrayList<>(annotationScales.size() + 1);
      final AcLeaderContextData acLeaderContextData = annotationScales.get(scale);
      assert acLeaderContextData != null;
      list.add(new AnnotationScaleSetup<>(this, new AnnotationScaleOverride(this, acLeaderContextData)));
    } else {
      list = new ArrayList<>(annotationScales.size());
    }
    Types.map(list, annotationScales.entries(), entry -> {
      final AnnotationScaleOverride item = new AnnotationScaleOverride(this, entry.getValue());
      return new AnnotationScaleSetup<>(this, entry.getKey(), scale, IPoint3D.INVALID, item);
    });
    return Countable.viewCollection(list);
  }

  @Override
  @Nullable
  public ScaledAccess<AcLeader> byScale(@NotNull final AcScale scale) {
    // For annotative leaders, scale-specific vertices are used for bounds. An unknown scale yields
    // null unless the annotation is always visible, in which case the generic access is used.
    if (isAnnotative()) {
      final AcLeaderContextData scaleSpecificData = getAnnotationScales().get(scale);
      if (scaleSpecificData != null) {
        final LeaderContextData data = scaleSpecificData.getContextData().getEntityData();
        return new ScaledAccess<AcLeader>() {
          @NotNull
          @Override
          public AcLeader getEntity() {
            return AcLeader.this;
          }

          @NotNull
          @Override
          public AcScale getScale() {
            return scale;
          }

          @Override
          public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo) {
            data.getVertices().forEach(pt -> bounds.add(trafo.mult(pt)));
          }
        };
      } else if (!isAnnotationAlwaysVisible()) {
        return null;
      }
    }
    return super.byScale(scale);
  }

  /**
   * Returns the collection of annotation scales of the entity.
   *
   * @return the dictionary, maybe empty, but not {@code null}
   */
  @NotNull
  public Dict<AcScale, AcLeaderContextData> getAnnotationScales() {
    return getAnnotationScales(AcLeaderContextData.class);
  }

  /**
   * XLeader view of one annotation scale: vertices, horizontal direction, hookline side and
   * offsets come from the scale's context data, all other settings from the leader itself.
   */
  static class AnnotationScaleOverride implements XLeader {
    @NotNull
    private final AcLeader leader;
    @NotNull
    private final AcScale scale;
    @NotNull
    private final LeaderContextData contextData;

    AnnotationScaleOverride(@NotNull AcLeader leader, @NotNull AcLeaderContextData acLeaderContextData) {
      this.leader = leader;
      final AnnotationScaleContextData wrapper = (AnnotationScaleContextData) acLeaderContextData.getContextData();
      this.scale = wrapper.getScale();
      contextData = (LeaderContextData) wrapper.getEntityData();
    }

    @Override
    public boolean hasVertices() {
      return contextData.hasVertices();
    }

    @Override
    public boolean hasArrowHead() {
      return leader.hasArrowHead();
    }

    @Override
    public boolean isSplinePath() {
      return leader.isSplinePath();
    }

    @Override
    public boolean isHooklineDirHorizontal() {
      return contextData.isHooklineDirHorizontal();
    }

    @Override
    public boolean hasHookline() {
      return leader.hasHookline();
    }

    @NotNull
    @Override
    public List<IPoint3D> getVertices() {
      return contextData.getVertices();
    }

    @NotNull
    @Override
    public IVector3D getHorizontalDirection() {
      return contextData.getHorizontalDirection();
    }

    @Nullable
    @Override
    public AcBlock getArrowHeadBlock() {
      return leader.getArrowHeadBlock();
    }

    @Override
    public double getEffectiveArrowSize() {
      return leader.getEffectiveArrowSize();
    }

    @NotNull
    @Override
    public IVector3D getOffsetFromBlockReference() {
      return contextData.getOffsetFromBlockReference();
    }

    @NotNull
    @Override
    public IVector3D getOffsetFromAnnotationPoint() {
      return contextData.getOffsetFromAnnotationPoint();
    }

    @NotNull
    @Override
    public IVector3D getUpwardDirection() {
      return leader.getUpwardDirection();
    }

    @NotNull
    @Override
    public Bounds3D getAnnotationBounds(@NotNull Transformation3D leaderTo3DSpace) {
      final AcEntity annotationEntity = AcHandle.getReferenceAs(leader.getAnnotationHandle(), AcEntity.class);
      if (annotationEntity == null) {
        return Bounds3D.INVALID;
      }
      // The annotation's bounds are taken at the same scale; when the annotation has no data for
      // that scale the bounds are invalid.
      final ScaledAccess<? extends AcEntity> byScale = annotationEntity.byScale(scale);
      if (byScale != null) {
        final BoundingBox3D boundingBox3D = new BoundingBox3D();
        byScale.addBounds(boundingBox3D, leaderTo3DSpace);
        return boundingBox3D;
      }
      return Bounds3D.INVALID;
    }

    @Override
    public boolean isTextAboveLine() {
      return leader.isTextAboveLine();
    }

    @Override
    public double getTextVerticalOffset() {
      return leader.getTextVerticalOffset();
    }

    @Override
    public double getDimensionScaling() {
      return leader.getDimensionScaling();
    }

    @Override
    public double getDimensionLineGap() {
      return leader.getDimensionLineGap();
    }
  }
}
