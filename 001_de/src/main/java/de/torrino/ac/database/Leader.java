/*
 * Models a leader line: a dim style, flags for arrow, spline and hookline, a vertex list, three
 * direction or offset vectors, and a handle to an annotation object. Reading fills the fields from
 * group-code callbacks (onShort, onDouble, onString), and visitTable writes them back out in a
 * fixed code order. The geometry methods build on that state: getLeaderPath turns the vertices
 * into the drawn path, and buildLeaderShape adds a hook point placed by the annotation's bounds.
 * The arrow methods derive a size, a shape or a transform from the first segment. Setters change a
 * field only when the value differs and then fire a property change naming the old and new value.
 */
package de.torrino.ac.database;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.autocad.DrawingVersion;
import de.torrino.i18n.I18n;
import unnamed.Angle;
import unnamed.BSplineCurve;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.BoundingBox;
import unnamed.ClipUtils;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.Contour;
import unnamed.EnumFlags;
import unnamed.ArcLengthMethod;
import unnamed.AffineTransform3D;
import unnamed.Point32;
import unnamed.Point2;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;
import unnamed.Vector3DMutable;

/**
 * The static path helpers take a LeaderPathSource rather than a Leader, so they work from the
 * interface's getters alone.
 */
public class Leader extends AcadEntity<Leader> implements LeaderPathSource {
  DimStyle dimStyle;
  private boolean arrowHead=true;
  private boolean splinePath;
  private LeaderCreationType creationType;
  private boolean hooklineHorizontal=true;
  private boolean hookline=true;
  private double annotationHeight;
  private double annotationWidth;
  /**
   * Stays null until read, copied or set; getVertexCount, getVertices, hasVertices and visitTable
   * all treat null the same as an empty list.
   */
  List<Vector3> vertices;
  private short specialColor=256;
  Handle annotationHandle;
  /**
   * These three vectors are final and changed in place through set and setCoordinate, so
   * getHorizontalDirection hands out the live object.
   */
  private final Point32 horizontalDir=new Point32(Vec3.UNIT_X);
  private final Point32 blockRefOffset=new Point32();
  private final Point32 annotationOffset=new Point32();

  public Leader(Document document) {
    super(document);
    // Starting as WithoutAnnotation means collect leaves out the annotation handle and both
    // offsets until the type is changed.
    creationType=LeaderCreationType.WithoutAnnotation;
  }

  @Override
  protected void copyFrom(DbObject<?> source, CopyContext context) {
    super.copyFrom(source, context);
    Leader other=(Leader)source;
    dimStyle=resolveCopyOf(other.dimStyle, context, CreateMode.SharedCreate, new DimStyleSharedListener(this));
    arrowHead=other.arrowHead;
    splinePath=other.splinePath;
    creationType=other.creationType;
    hooklineHorizontal=other.hooklineHorizontal;
    hookline=other.hookline;
    annotationHeight=other.annotationHeight;
    annotationWidth=other.annotationWidth;
    if (other.vertices!=null) {
      // Each vertex is copied into a new Vector3, so later edits to the copy's points do not reach
      // the source leader.
      vertices=new ArrayList<>(other.vertices.size());
      for (Vector3 vertex : other.vertices) {
        vertices.add(new Vector3(vertex));
      }
    }
    specialColor=other.specialColor;
    // The annotation handle is not assigned here; copyObject gets an
    // AnnotationHandleSharedListener for this leader instead.
    if (other.annotationHandle!=null) context.copyObject(other.annotationHandle, CreateMode.SharedCreate, new AnnotationHandleSharedListener(this));
    horizontalDir.set(other.horizontalDir);
    blockRefOffset.set(other.blockRefOffset);
    annotationOffset.set(other.annotationOffset);
  }

  @Override
  protected Leader newCopy(Document document) {
    return new Leader(document);
  }

  @Override
  protected boolean isSupported(DrawingVersion version) {
    return false;
  }

  public void setCreationType(LeaderCreationType creationType) {
    this.creationType=creationType;
  }

  public LeaderCreationType getCreationType() {
    return creationType;
  }

  public void setDimStyle(DimStyle style) {
    // Compares references; the old style is detached before the new one is attached, and the event
    // fires only after both steps.
    if (style!=dimStyle) {
      DimStyle oldStyle=dimStyle;
      if (oldStyle!=null) detach(oldStyle);
      this.dimStyle=style;
      if (style!=null) attach(style);
      firePropertyChange("AC.DIMSTYLE", oldStyle, style);
    }
  }

  @Override
  public boolean hasArrowHead() {
    return arrowHead;
  }

  public void setArrowHead(boolean arrowHead) {
    if (arrowHead!=this.arrowHead) {
      this.arrowHead=arrowHead;
      // The old value can be written as !arrowHead because this branch runs only when the flag
      // actually flips.
      firePropertyChange("AC.LEADER.arrowHead", !arrowHead, arrowHead);
    }
  }

  @Override
  public boolean isSplinePath() {
    return splinePath;
  }

  public void setSplinePath(boolean splinePath) {
    if (splinePath!=this.splinePath) {
      this.splinePath=splinePath;
      firePropertyChange("AC.LEADER.splinePath", !splinePath, splinePath);
    }
  }

  @Override
  public boolean isHooklineHorizontal() {
    return hooklineHorizontal;
  }

  public void setHooklineHorizontal(boolean hooklineHorizontal) {
    if (hooklineHorizontal!=this.hooklineHorizontal) {
      this.hooklineHorizontal=hooklineHorizontal;
      firePropertyChange("AC.LEADER.hooklineHorizontal", !hooklineHorizontal, hooklineHorizontal);
    }
  }

  public boolean isHookline() {
    return hookline;
  }

  public void setHookline(boolean hookline) {
    if (hookline!=this.hookline) {
      this.hookline=hookline;
      firePropertyChange("AC.LEADER.hookline", !hookline, hookline);
    }
  }

  public void setAnnotationHeight(double annotationHeight) {
    if (annotationHeight!=this.annotationHeight) {
      double h0=this.annotationHeight;
      this.annotationHeight=annotationHeight;
      firePropertyChange("AC.LEADER.annotationHeight", h0, annotationHeight);
    }
  }

  public void setAnnotationWidth(double annotationWidth) {
    if (annotationWidth!=this.annotationWidth) {
      double w0=this.annotationWidth;
      this.annotationWidth=annotationWidth;
      firePropertyChange("AC.LEADER.annotationWidth", w0, annotationWidth);
    }
  }

  public int getVertexCount() {
    return vertices==null ? 0 : vertices.size();
  }

  @Override
  public List<Point2> getVertices() {
    if (vertices==null) return Collections.emptyList();
    return Collections.unmodifiableList(vertices);
  }

  public void setVertices(Iterable<Point2> iterable) {
    modifyVertices(new VertexSetTask(this, iterable));
  }

  private void modifyVertices(Runnable runnable) {
    // Created lazily as a LinkedList, while reading and copying create ArrayLists.
    if (vertices==null) vertices=new LinkedList<>();
    if (getPropertyChangeSupport().hasListeners("AC.LEADER.vertices")) {
      // copy, as the unmodifiable view would reflect the changes
      List<Point2> list=new ArrayList<>(getVertices());
      runnable.run();
      firePropertyChange("AC.LEADER.vertices", list, getVertices());
    } else {
      runnable.run();
    }
  }

  public Colour resolveColor(DimStyleContext styles) {
    // A DIMCLRD of 0 means the entity's own colour; any other index, for example 1, becomes
    // Colour.indexedAlt(1).
    short index=styles.getShort("DIMCLRD");
    if (index==0) {
      return getColor();
    } else {
      return Colour.indexedAlt(index);
    }
  }

  @Override
  public Colour getResolvedColor() {
    return resolveColor(getDimStyleContext());
  }

  public Handle getAnnotationHandle() {
    return annotationHandle;
  }

  public void setAnnotationHandle(Handle annotationHandle) {
    if (annotationHandle!=this.annotationHandle) {
      Handle h0=this.annotationHandle;
      // The reactor must come off the old annotation's extension dictionary before the field is
      // overwritten, because this line reads the old handle from the field.
      if (this.annotationHandle!=null) this.annotationHandle.getObject().getXDictionary().removeReactor(getHandle());
      this.annotationHandle=annotationHandle;
      if (annotationHandle!=null) annotationHandle.getObject().getXDictionary().addReactor(getHandle());
      firePropertyChange("AC.LEADER.annotationHandle", h0, annotationHandle);
    }
  }

  @Override
  public Vec3 getHorizontalDirection() {
    return horizontalDir;
  }

  public void setHorizontalDir(Vec3 dir) {
    if (!Transforms.equals3D(dir, horizontalDir)) {
      // The old value is copied first because horizontalDir is mutated in place; passing the field
      // itself would make old and new look equal.
      Vector3DMutable old=new Vector3DMutable(horizontalDir);
      horizontalDir.set(dir);
      firePropertyChange("AC.LEADER.horizontalDirection", old, dir);
    }
  }

  public void setBlockRefOffset(Vec3 offset) {
    if (!Transforms.equals3D(offset, blockRefOffset)) {
      Vector3DMutable old=new Vector3DMutable(blockRefOffset);
      blockRefOffset.set(offset);
      firePropertyChange("AC.LEADER.offsetFromBlockReference", old, offset);
    }
  }

  public void setAnnotationOffset(Vec3 offset) {
    if (!Transforms.equals3D(offset, annotationOffset)) {
      Vector3DMutable old=new Vector3DMutable(annotationOffset);
      annotationOffset.set(offset);
      firePropertyChange("AC.LEADER.offsetFromAnnotationPoint", old, offset);
    }
  }

  @Override
  public boolean onString(short code, String value, ReadContext context) {
    switch (code) {
      case 3:
        // Looks the name up in the document after trimming; unlike setDimStyle, nothing is
        // attached or detached and no event fires.
        dimStyle=getDocument().getDimStyle(value.trim());
        return true;
      case 340:
        Long id=Handle.parse(value);
        // A parsed id of 0 leaves the handle unset. When the object is not yet known, resolution
        // is deferred to AnnotationHandleResolver, so the annotation may appear later in the file.
        if (id!=0) {
          Handle handle=context.findObject(id);
          if (handle!=null) {
            annotationHandle=handle;
          } else {
            context.awaitObject(id, new AnnotationHandleResolver(this));
          }
        }
        return true;
      default:
        return super.onString(code, value, context);
    }
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context) {
    switch (code) {
      case 71:
        arrowHead=value!=0;
        return true;
      case 72:
        splinePath=value!=0;
        return true;
      case 73:
        creationType=LeaderCreationType.fromCode(value);
        return true;
      case 74:
        hooklineHorizontal=value!=0;
        return true;
      case 75:
        hookline=value!=0;
        return true;
      case 76:
        // Code 76 only pre-sizes the list; a count of 0 or less leaves vertices untouched, and the
        // points themselves arrive as codes 10, 20 and 30.
        if (value>0) {
          vertices=new ArrayList<>(value);
        }
        return true;
      case 77:
        specialColor=value;
        return true;
      default:
        return super.onShort(code, value, context);
    }
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context) {
    switch (code) {
      case 10:
        // Each code 10 starts a new vertex, and codes 20 and 30 fill in the newest one. For
        // example 10=1, 20=2, 30=3, 10=4, 20=5 gives (1,2,3) and (4,5,0).
        if (vertices==null) vertices=new ArrayList<>();
        vertices.add(new Vector3(value, 0, 0));
        return true;
      case 20:
        // A y value arriving before any x creates its own vertex (0,y,0); a following code 10
        // would then start another vertex.
        if (vertices==null || vertices.isEmpty()) {
          if (vertices==null) vertices=new ArrayList<>();
          vertices.add(new Vector3(0, value, 0));
        } else {
          vertices.get(vertices.size()-1).y=value;
        }
        return true;
      case 30:
        if (vertices==null || vertices.isEmpty()) {
          if (vertices==null) vertices=new ArrayList<>();
          vertices.add(new Vector3(0, 0, value));
        } else {
          vertices.get(vertices.size()-1).z=value;
        }
        return true;
      case 40:
        annotationHeight=value;
        return true;
      case 41:
        annotationWidth=value;
        return true;
      case 211:
      case 221:
      case 231:
        // Codes 211, 221 and 231 each set one coordinate, the axis chosen by Coords.axisOf; codes
        // 212 to 232 and 213 to 233 follow the same pattern.
        horizontalDir.setCoordinate(Coords.axisOf(code), value);
        return true;
      case 212:
      case 222:
      case 232:
        blockRefOffset.setCoordinate(Coords.axisOf(code), value);
        return true;
      case 213:
      case 223:
      case 233:
        annotationOffset.setCoordinate(Coords.axisOf(code), value);
        return true;
      default:
        return super.onDouble(code, value, context);
    }
  }

  @Override
  public void drawWithMode(BoundingBox target, Transform3D transform, ReferenceLoadMode mode) {
    // The bounds use the computed path (possibly shifted at the start and spline-approximated),
    // not the raw vertices, and leave out the hook point.
    for (Point2 vertex : getLeaderPath(this)) {
      target.add(transform.transform(vertex));
    }
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbLeader";
  }

  @Override
  public void visitTable(CountingWriter writer) {
    // Nothing at all is written unless the document is in the new format.
    if (!getDocument().isNewFormat()) { return; }
    writeNamedEntity(writer, true);
    if (dimStyle!=null) writer.addString(3, dimStyle.getEntryName());
    writer.addBoolean(71, arrowHead);
    writer.addBoolean(72, splinePath);
    writer.addShort(73, creationType.ordinal());
    writer.addBoolean(74, hooklineHorizontal);
    writer.addBoolean(75, hookline);
    writer.addDouble(40, annotationHeight);
    writer.addDouble(41, annotationWidth);

    // The count goes out as code 76 and each vertex follows as point 10, matching the reader; a
    // null list writes a count of 0 and no points.
    if (vertices==null) {
      writer.addShort(76, 0);
    } else {
      writer.addShort(76, vertices.size());
      for (Vector3 vertex : vertices) {
        writer.writePoint3d(10, vertex);
      }
    }

    writer.writeIntIfChanged(77, specialColor, 0);
    writer.writeReferenceIfChanged(340, annotationHandle, null);
    writeUpwardDir(writer);
    writer.writePoint3d(211, horizontalDir);
    writer.writePoint3d(212, blockRefOffset);
    writer.writePoint3d(213, annotationOffset);
    writeExtras(writer);
  }

  @Override
  public <S> void accept(EntityTypes<S> visitor, S data) {
    visitor.visit(this, data);
  }

  @Override
  public void render(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public de.torrino.ac.database.EntityType getEntityType() {
    return EntityTypes.LEADER;
  }

  @Override
  public void collect(Collection<Node> collection) {
    super.collect(collection);
    collection.add(ValueEntry.create("infLEADERdimStyle", dimStyle!=null ? dimStyle.getEntryName() : "", dimStyle, 3));
    collection.add(ValueEntry.create("infLEADERarrowHead", arrowHead, 71));
    collection.add(ValueEntry.create("infLEADERsplinePath", splinePath, 72));
    collection.add(ValueEntry.create("infLEADERcreationFlag", creationType.getLabel(), new int[]{73}));
    collection.add(ValueEntry.create("infLEADERhasHookline", hookline, 75));
    collection.add(ValueEntry.create("infLEADERhookLineDir", I18n.getString(hooklineHorizontal ? "valLEADERhooklineParallelHorizontal" : "valLEADERhooklineOppositeHorizontal"), new int[]{74}));
    collection.add(ValueEntry.create("infLEADERannotationHeight", Double.valueOf(annotationHeight), new int[]{40}));
    collection.add(ValueEntry.create("infLEADERannotationWidth", Double.valueOf(annotationWidth), new int[]{41}));
    collection.add(ValueEntry.create("infLEADERnrVertices", Integer.valueOf(getVertexCount()), new int[]{76}));
    if (vertices!=null) {
      for (Vector3 vertex : vertices) {
        collection.add(ValueEntry.create("infLEADERvertex", vertex, 10));
      }
    }
    collection.add(ValueEntry.create("infLEADERspecialColor", Short.valueOf(specialColor), new int[]{77}));
    collection.add(ValueEntry.create("infLEADERhorizontalDir", horizontalDir, 211));
    // The handle and both offsets are listed only when the leader is created with an annotation.
    if (creationType!=LeaderCreationType.WithoutAnnotation) {
      collection.add(ValueEntry.create("infLEADERannotationHandle", annotationHandle, 340));
      collection.add(ValueEntry.create("infLEADERblockRefOffset", blockRefOffset, 212));
      collection.add(ValueEntry.create("infLEADERannotationOffset", annotationOffset, 213));
    }
  }

  public Shape getArrowShape(DimStyleContext styles) {
    // An arrow needs at least two vertices and must fit in half the first segment: with a segment
    // of length 10 the limit is 5, so a size of 3 gives a shape and a size of 6 gives null.
    if (hasArrowHead() && vertices!=null && vertices.size()>=2) {
      double len0=vertices.get(1).vectorTo(vertices.get(0)).length();
      double sz=0.5*len0;
      double ar=getArrowSize(styles);
      if (ar>0 && ar<=sz) {
        // The shape is built at the origin with no rotation; placing it is left to the caller.
        return makeArrowShape(0, 0, ar, Angle.ZERO_RADIANS);
      }
    }
    return null;
  }

  public Transform3D createArrowHead(double ar0) {
    if (ar0>0 && hasArrowHead() && vertices!=null && vertices.size()>=2) {
      // Builds a frame with x along the horizontal direction, z along the normalized block
      // reference offset, and y from their cross product.
      Point32 xd=new Point32(getHorizontalDirection());
      Point32 bd=new Point32(blockRefOffset);
      xd.normalizeInPlace();
      bd.normalizeInPlace();
      Point32 nx=bd.cross(xd);
      nx.normalizeInPlace();
      AffineTransform3D m=new AffineTransform3D(xd.x, nx.x, bd.x,
                                                xd.y, nx.y, bd.y,
                                                xd.z, nx.z, bd.z);
      Vector3 u0=vertices.get(0);
      Point32 dir=new Point32(u0.vectorTo(vertices.get(1)));
      // When x and z are perpendicular the frame is orthonormal and its transpose is its inverse;
      // otherwise the general inverse is used, and the direction stays as it is if there is none.
      if (Math.abs(xd.dot(bd))<1e-06) {
        m.transposed().transformDirectionInPlace(dir);
      } else {
        Transform3D inverse=m.inverse();
        if (inverse!=null) inverse.transformDirectionInPlace(dir);
      }
      // The first segment's angle in that frame sets the rotation; the result applies rotation,
      // then frame, then scale by ar0, then a move to the first vertex.
      double rot=Math.atan2(dir.y, dir.x);
      return Transforms.translation3DOf(u0).multiply(Transforms.uniformScale3D(ar0).multiply(m.multiply(Transforms.rotation3D(rot))));
    }
    return null;
  }

  public Transform3D createArrowHeadFor(DimStyleContext styles) {
    return createArrowHead(getArrowSize(styles));
  }

  @Override
  public Block getArrowHeadBlock() {
    return getDimParams().getLeaderBlock();
  }

  @Override
  public double getEffectiveArrowSize() {
    return computeArrowSize(getDimParams());
  }

  public double getArrowSize(DimStyleContext styles) {
    // Builds a writer from the given styles instead of the entity's own style context, unlike
    // getEffectiveArrowSize.
    return computeArrowSize(new DimStyleWriter(styles, getDocument(), false));
  }

  public double computeArrowSize(DimStyleWriter writer) {
    if (hasArrowHead() && vertices!=null && vertices.size()>=2) {
      double len0=vertices.get(1).vectorTo(vertices.get(0)).length();
      double sz=0.5*len0;
      double ds=writer.getScale();
      double dsz=writer.getScaledArrowSize();
      // A stored arrow size of 0 counts as 1, so the size becomes the scale alone. For example
      // scale 2 gives 2, which is returned only if the first segment is at least 4 long; otherwise
      // the result is 0.
      if (dsz==0) dsz=1;
      double ar=ds*dsz;
      if (ar>0 && ar<=sz) {
        return ar;
      }
    }
    return 0;
  }

  public DimStyleContext getDimStyleContext() {
    // Builds a new overrides object on every call, so each style getter below looks the value up
    // again.
    return new DimStyleOverrides(dimStyle, getExtendedData(), getVersion());
  }

  public DimStyleWriter getDimParams() {
    return new DimStyleWriter(getDimStyleContext(), getDocument(), false);
  }

  public static Shape makeArrowShape(double x0, double y0, double ar, Angle rot) {
    Contour bu=ClipUtils.createClosable(3);
    double rcos=rot.cos();
    double rsin=rot.sin();
    // The triangle has its tip at (x0,y0) and its back corners ar along the reversed rotation
    // direction, offset by ar/6 to each side. For example ar=6 at zero rotation gives (0,0),
    // (-6,-1) and (-6,1).
    double w=ar/6;
    bu.addCoordinates(x0, y0);
    bu.addCoordinates(x0-ar*rcos-w*rsin, y0+ar*rsin-w*rcos);
    bu.addCoordinates(x0-ar*rcos+w*rsin, y0+ar*rsin+w*rcos);
    return bu;
  }

  @Override
  public String getTypeName() {
    return "LEADER";
  }

  @Override
  public Transform3D getDefaultTransform() {
    return Transform3D.IDENTITY;
  }

  @Override
  protected void onActivate() {
    super.onActivate();
    // The removal listener is registered only for documents read for writing; onDeactivate removes
    // it under the same test.
    if (getDocument().isReadForWriting()) {
      getDocument().getTables().getDimStyleTable().addListener(new DimStyleRemovalListener(this));
    }
  }

  @Override
  protected void onDeactivate() {
    if (getDocument().isReadForWriting()) {
      getDocument().getTables().getDimStyleTable().removeListenersOf(this);
    }
    super.onDeactivate();
  }

  private static List<Point2> computeVertices(
      LeaderPathSource entity, boolean forArrow, Point32 dirVec, Point32 horzDir) {
    List<Point2> all=entity.getVertices();
    // The direction and horizontal vectors are returned through the two mutable parameters, which
    // getLeaderPath uses as spline end tangents.
    if (all.size()<2) return Collections.emptyList();
    List<Point2> vertices=new ArrayList<>(all);
    double ar=entity.getEffectiveArrowSize();
    Point2 p0=vertices.get(0);
    Point2 p1=vertices.get(1);
    Vec3 dv=p1.vectorTo(p0);
    double len0=dv.length();
    dirVec.set(dv.multiply(1.0/len0));
    Point32 hd=new Point32(entity.getHorizontalDirection());
    // The horizontal tangent is negated when hooklineHorizontal is set, the same sign rule
    // buildLeaderShape uses for the hook.
    if (entity.isHooklineHorizontal()) hd.scale(-1);
    horzDir.set(hd.toVector());
    // move the start point back by the arrow size
    if (forArrow && vertices.size()>=2 && entity.hasArrowHead() && ar>0 && ar<=0.5*len0 &&
        entity.getArrowHeadBlock()==null && len0>=ar) {
      // The first vertex is moved by ar along dv only when an arrow is drawn, the arrow fits in
      // half the first segment, and no arrow-head block is set.
      vertices.set(0, vertices.get(0).plus(dv.multiply(ar/len0)));
    }
    return vertices;
  }

  /**
   * Not-zero test.
   *
   * @return flag whether the entity has vertices
   */
  @Override
  public boolean hasVertices() {
    return vertices!=null && !vertices.isEmpty();
  }

  public Clip measureAnnotation(Transform3D transform) {
    AcadEntity annotation=Handle.resolve(getAnnotationHandle(), AcadEntity.class);
    if (annotation==null) return Clip.EMPTY;
    BoundingBoxImpl bounds=new BoundingBoxImpl();
    annotation.drawTo(bounds, transform);
    return bounds;
  }

  public boolean isTextAbove() {
    return getDimStyleContext().getShort("DIMTAD")!=0;
  }

  public double getTextVerticalPosition() {
    return getDimStyleContext().getDouble("DIMTVP");
  }

  public double getDimScale() {
    return getDimStyleContext().getDouble("DIMSCALE", 1.0);
  }

  public double getTextGap() {
    return getDimStyleContext().getDouble("DIMGAP");
  }

  public PathCommand createEntityShape() {
    return buildLeaderShape(this);
  }

  static List<Point2> getLeaderPath(LeaderPathSource entity) {
    if (!entity.hasVertices()) return Collections.emptyList();
    Point32 dirVec=new Point32();
    Point32 horzDir=new Point32();
    List<Point2> vertices=computeVertices(entity, true, dirVec, horzDir);
    if (vertices.isEmpty()) return Collections.emptyList();
    if (entity.isSplinePath() && vertices.size()>=2) {
      // Interpolates through the vertices with chord-length parameters and the two end tangents,
      // then approximates the curve; a null approximation falls back to the straight vertices.
      Vector3[] points=BSplineCurve.interpolateWithTangents(ArcLengthMethod.Chord, vertices, dirVec, horzDir)
          .approximate(Spline.DEFAULT_PRECISION, Spline.DEFAULT_SEGMENT_TOLERANCE);
      if (points!=null) {
        return Collections2.asList(points);
      }
    }
    return vertices;
  }

  public static PathCommand buildLeaderShape(Leader leader) {
    List<Point2> vertices=getLeaderPath(leader);
    if (vertices.isEmpty()) return null;
    // One extra slot is reserved for the hook point.
    int extra=leader.isHookline() ? 1 : 0;
    PathCommand path=new PathCommand(vertices.size()+extra);
    for (Point2 vertex : vertices) {
      path.addPoint(vertex);
    }
    if (leader.isHookline()) {
      // Add a last vertex
      Vec3 dir=leader.getHorizontalDirection().getCopy();
      if (leader.isHooklineHorizontal()) dir=dir.multiply(-1);
      Point2 last=vertices.get(vertices.size()-1);
      // Estimate location of text, and try to stay away from it
      Clip tb=leader.measureAnnotation(
          new AffineTransform3D(Transforms.axisRotation(dir))
              .transposed().multiply(Transforms.inverseTranslation3D(last))
      );
      // With invalid bounds, for example when there is no annotation, no hook point is added even
      // though hookline is set.
      if (tb.isValid()) {
        double top=tb.getMin().getY();
        double bottom=tb.getMax().getY();
        double middle=0.5*(top+bottom);
        boolean ta=leader.isTextAbove();
        double tvp=leader.getTextVerticalPosition();
        // Text counts as centred when it is not placed above and DIMTVP lies between -0.7 and 0.7.
        boolean tc= !ta && tvp>=-0.7 && tvp<=0.7;
        double dscale=leader.getDimScale();
        // A DIMSCALE of 0 is treated as 1, so the gap is never multiplied away.
        if (dscale==0) dscale=1;
        double tgap=leader.getTextGap()*dscale;
        double delta;
        // Centred text places the hook end at the lower y bound minus the gap, but never below 0.
        // For example a lower bound of 2 and a gap of 0.5 give 1.5; otherwise the hook ends at
        // whichever bound lies on the side of the middle.
        if (tc) {
          delta=Math.max(top-tgap, 0.0);
        } else if (middle>=0.0) {
          delta=bottom;
        } else {
          delta=top;
        }
        dir=dir.multiply(delta);
        path.addPoint(last.plus(dir));
      }
    }

    return path;
  }

  @Override
  public Severity getPersistence() {
    return Severity.Substantial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return getDefaultKeys();
  }

}
