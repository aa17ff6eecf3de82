/*
 * Models a polyface mesh: a polyline whose vertex list holds shared 3D positions and whose
 * separate face collection holds records that point at those positions by 1-based index, where a
 * negative sign marks an invisible edge. When reading DXF, FACTORY turns every VERTEX record into
 * a ProtoVertex, which collects groups until group 70 or a subclass marker decides whether it
 * becomes a Face or a Vertex. addEntity then sends faces to the face collection and everything
 * else to the superclass. The add*Face methods build meshes in code by reusing equal points
 * through getOrAddPoint and storing signed indices. A listener on the face collection keeps each
 * face's owner set to this mesh, which Face.getVertices needs to resolve its references.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.Primitives;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class AcPolyFaceMesh extends AcPolyline<AcPolyFaceMesh, AcPolyFaceMesh.Vertex, IPoint3D>
  implements AcEntityCollector {
  public static final String AUTOCAD_CLASS_NAME = "AcDbPolyFace";

  /**
   * Only VERTEX and SEQEND are accepted as sub-entities. A VERTEX record always becomes a
   * ProtoVertex first, because the record may turn out to be either a mesh vertex or a face record
   * once its groups have been read.
   */
  private static final EntityFactory FACTORY = new EntityFactory() {

    @Override
    public boolean isSupportedEntity(@NotNull String entity) {
      switch (entity) {
        case "VERTEX":
        case "SEQEND":
          return true;
        default:
          return false;
      }
    }

    @Override
    @NotNull
    public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String entity) {
      switch (entity) {
        case "VERTEX":
          return new ProtoVertex(drawing);
        case "SEQEND":
          return new AcSeqEnd(drawing);
      }
      // Reached only for names that isSupportedEntity rejects.
      throw new AcRuntimeException("err!UnexpectedEntity4Polyline", entity);
    }
  };

  /**
   * Maximum number of vertex references per face; every Face reference array has exactly this many
   * slots.
   */
  public final static int PFACEVMAX = 4;

  /** All faces of this mesh */
  @NotNull
  private final AcEntityCollection<Face> faces;

  /**
   * Keeps Face.mesh in step with membership: it sets the owner on add, clears it on remove and
   * swaps it on replace. Face.getVertices and Face.addBounds throw for a face whose mesh is unset.
   */
  @NotNull
  private final AcObjectCollectionListener<Face> listener =
    new AcObjectCollectionListener<Face>() {
      @Override
      public void objectAdded(@NotNull AcObjectSet<? extends Face> collection,
                              @NotNull Face object) {
        object.setOwner(AcPolyFaceMesh.this);
      }

      @Override
      public void objectRemoved(@NotNull AcObjectSet<? extends Face> collection,
                                @NotNull Face object) {
        object.setOwner(null);
      }

      @Override
      public void objectReplaced(@NotNull AcObjectSet<? extends Face> collection,
                                 @NotNull Face oldObject,
                                 @NotNull Face newObject) {
        oldObject.setOwner(null);
        newObject.setOwner(AcPolyFaceMesh.this);
      }

      @Override
      public @NotNull Object getMarker() {
        return AcPolyFaceMesh.this;
      }
    };

  /**
   * The listener is attached before any face can be added, so every face that enters the
   * collection gets this mesh as its owner.
   */
  public AcPolyFaceMesh(@NotNull Drawing drawing) {
    super(drawing, TypeFlags.POLYFACE, FACTORY);
    faces = new AcEntityCollection<>(drawing, "SEQEND");
    faces.addObjectCollectionListener(listener);
  }

  /**
   * Builds the mesh from a generic polyline read earlier by replaying its recorded groups and
   * sub-entities onto this instance.
   */
  AcPolyFaceMesh(@NotNull ProtoPolyline polyline, @NotNull DxfReadState state) throws AcException {
    this(polyline.getDrawing());
    polyline.replayTo(this, state);
  }

  /**
   * The face list is cleared before cloning so that the copy holds only clones of the original's
   * faces. Face references are plain indices and are copied as they are, so they address the
   * copy's vertex list by position.
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext ctxt) {
    super.deepCopyFrom(original, ctxt);
    faces.clear();
    deepCloneEntities(faces, ((AcPolyFaceMesh)original).faces, ctxt);
  }

  @Override
  protected void collectReferences(@NotNull HandleCollector collector) {
    super.collectReferences(collector);
    collector.addObjects(faces);
  }

  @Override
  protected @NotNull AcPolyFaceMesh create(@NotNull Drawing drawing) {
    return new AcPolyFaceMesh(drawing);
  }

  /**
   * Only pre-sizes the face storage; it adds no faces.
   */
  public void setFaceCapacity(int capacity) {
    faces.ensureCapacity(capacity);
  }

  /** Get the point referenced by the specified index. The index can be positive or negative and is
   * 1 based! The absolute value of <var>index</var> can be 1 to <var>nrVertices</var>, so the *sign* of <var>index</var> is ignored. */
  public @NotNull IPoint3D getPointByRef(int index) {
    // A negative reference only marks an invisible edge, so -3 and 3 both resolve to vertices
    // entry 2.
    index = Math.abs(index);
    // Zero is Face.NO_VERTEX, an empty slot, and has no vertex behind it.
    if (index == 0) throw new IndexOutOfBoundsException("0 index not allowed here!");
    return vertices.getEntity(index - 1).getPosition();
  }

  @NotNull
  public AcEntitySet<Face> getFaces() {
    return faces;
  }

  public Face addQuadFace(@NotNull IPoint3D p0, @NotNull IPoint3D p1, @NotNull IPoint3D p2, @NotNull IPoint3D p3) {
    return addQuadFace(p0, true, p1, true, p2, true, p3, true);
  }
  /**
   * Each point is looked up or appended, then a false flag negates its index; per the DXF
   * convention, a negative index makes the edge that starts at that corner invisible. Example: p0
   * is appended as the fifth vertex and v0 is false, so the first slot stores -5. Equal points
   * collapse to one vertex, so a quad with two identical corners references the same index twice.
   */
  public @NotNull Face addQuadFace(@NotNull IPoint3D p0, boolean v0,  @NotNull IPoint3D p1, boolean v1,  @NotNull IPoint3D p2, boolean v2,  @NotNull IPoint3D p3, boolean v3) {
    final int i0 = getOrAddPoint(p0);
    final int i1 = getOrAddPoint(p1);
    final int i2 = getOrAddPoint(p2);
    final int i3 = getOrAddPoint(p3);

    final Face face = new Face(getDrawing(),
                               v0 ? i0 : -i0,
                               v1 ? i1 : -i1,
                               v2 ? i2 : -i2,
                               v3 ? i3 : -i3);
    faces.addEntity(face);
    return face;
  }


  public Face addTriangleFace(@NotNull IPoint3D p0, @NotNull IPoint3D p1, @NotNull IPoint3D p2) {
    return addTriangleFace(p0, true, p1, true, p2, true);
  }
  /**
   * The fourth slot gets NO_VERTEX, which ends the face's reference list.
   */
  public @NotNull Face addTriangleFace(@NotNull IPoint3D p0, boolean v0,  @NotNull IPoint3D p1, boolean v1,  @NotNull IPoint3D p2, boolean v2) {
    final int i0 = getOrAddPoint(p0);
    final int i1 = getOrAddPoint(p1);
    final int i2 = getOrAddPoint(p2);

    final Face face = new Face(getDrawing(),
                               v0 ? i0 : -i0,
                               v1 ? i1 : -i1,
                               v2 ? i2 : -i2,
                               Face.NO_VERTEX);
    faces.addEntity(face);
    return face;
  }

  public Face addLineFace(@NotNull IPoint3D p0, @NotNull IPoint3D p1) {
    return addLineFace(p0, true, p1);
  }
  /**
   * Only the first edge's visibility can be chosen; the second reference is always stored
   * positive.
   */
  public @NotNull Face addLineFace(@NotNull IPoint3D p0, boolean v0,  @NotNull IPoint3D p1) {
    final int i0 = getOrAddPoint(p0);
    final int i1 = getOrAddPoint(p1);

    final Face face = new Face(getDrawing(),
                               v0 ? i0 : -i0,
                               i1,
                               Face.NO_VERTEX,
                               Face.NO_VERTEX);
    faces.addEntity(face);
    return face;
  }

  /**
   * A single always-visible reference followed by three empty slots.
   */
  public Face addPointFace(@NotNull IPoint3D p0) {
    final int i0 = getOrAddPoint(p0);

    final Face face = new Face(getDrawing(),
                               i0,
                               Face.NO_VERTEX,
                               Face.NO_VERTEX,
                               Face.NO_VERTEX);
    faces.addEntity(face);
    return face;
  }

  /**
   * Linear scan that returns the 1-based position of the first vertex equal to p by
   * TrafoUtil.equals, or 0 when none matches. Zero cannot be a valid reference. Because each
   * lookup scans the whole list, building a mesh of n distinct points costs quadratic time.
   */
  private int getReferenceOf(@NotNull IPoint3D p) {
    int index = 1;
    for (final Vertex vertex : vertices) {
      if (TrafoUtil.equals(p, vertex.getPosition()))
        return index;
      ++index;
    }
    return 0;
  }

  /**
   * Returns an existing reference or appends the point and returns its new one.
   */
  private int getOrAddPoint(@NotNull IPoint3D p) {
    int index = getReferenceOf(p);

    if (index == 0) {
      // references are 1 based
      index = vertices.getNrOfEntities() + 1;
      vertices.addEntity(new Vertex(getDrawing(), p));
    }
    return index;
  }

  @Override
  public boolean addEntity(@NotNull AcEntity<?> entity) {
    // Faces go to the face collection, where the listener sets their owner; vertices, SEQEND and
    // anything else go to the superclass.
    @Nullable final Face face = entity.as(Face.class, LookupFlags.ALLOW_FAILURE);
    if (face != null) {
      faces.addEntity(face);
      return true;
    }
    return super.addEntity(entity);
  }

  @Override
  protected Vertex asVertex(@NotNull AcEntity<?> entity) {
    return entity.as(Vertex.class);
  }

  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public void addBounds(@NotNull VariableBounds3D                      bounds,
                        @NotNull Transformation3D constructionTrafo,
                        @NotNull RayBoundsHandling rayBoundsHandling,
                        boolean onlyLocalCS) {
    // Here positions are transformed by constructionTrafo, just as Face.addBounds does.
    // Vertices that no face references add nothing to the bounds.
    for (final Face face : faces) {
      for (final VertexRef p : face.getVertices()) {
        bounds.add(constructionTrafo.mult(p.getPosition()));
      }
    }
  }

  /**
   * Only vertices move. Faces store indices, not coordinates, so they follow automatically, which
   * is why Face.translate does nothing.
   */
  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
    for (final Vertex vertex : vertices) {
      vertex.translate(dx, dy, dz);
    }
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public boolean setGroup(short cc, short integer, @NotNull DxfReadState state) {
    // The DXF vertex and face counts serve only as capacity hints and are not stored; write
    // recomputes them from the actual collections. Both groups are reported as consumed even when
    // zero skips the pre-sizing.
    switch (cc) {
      case 71: // vertex count
        if (Primitives.unsigned(integer) > 0)
          vertices.ensureCapacity(integer);
        return true;
      case 72: // nr of Faces
        if (Primitives.unsigned(integer) > 0)
          faces.ensureCapacity(integer);
        return true;
    }
    return super.setGroup(cc, integer, state);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writePreamble(writer);
    // Group 66 announces that sub-entities follow, and the base point in group 10 is always
    // written as zero.
    writer.write(66, true);
    writer.write(10, IPoint3D.ZERO);
    writer.writeInt16(70, getTypeFlags().getBitMask().low32());
    // Counts come from the current collection sizes, so the header always matches the records
    // written below.
    writer.writeInt16(71, vertices.size());
    writer.writeInt16(72, faces.size());

    writeEEDAndUnknownEmbeddedObjects(writer);

    // Vertices come first, then face records, then SEQEND to close the sequence. This matches how
    // a reader numbers vertex references.
    writeVertices(writer);
    faces.write(writer);
    getSeqEnd().write(writer);
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S state) {
    converter.convert(this, state);
  }

  @Override
  public Collection<AcEntity<?>> getSubEntities() {
    // Sized exactly for all vertices, all faces and the single SEQEND.
    final List<AcEntity<?>> subEntities = new ArrayList<>(vertices.size()+faces.size()+1);
    subEntities.addAll(vertices.getEntities());
    subEntities.addAll(faces.getEntities());
    subEntities.add(getSeqEnd());
    return subEntities;
  }

  @Override
  public @NotNull EnumBitMask<TypeFlags> getPossibleTypeFlags() {
    return TypeFlags.ANY_POLY_FACE_MESH;
  }

  /**
   * Placeholder for a VERTEX record whose kind is not yet known. It records the groups it
   * receives, and specialize replays them onto a real Face or Vertex.
   */
  private static class ProtoVertex extends ProtoEntity<ProtoVertex> {
    /**
     * Null until a group 70 or a known subclass marker decides the kind; true means face record.
     * If both appear, the one read last wins.
     */
    private Boolean face;

    public ProtoVertex(@NotNull Drawing drawing) {
      super(drawing);
    }

    @Override
    protected @NotNull ProtoVertex create(@NotNull Drawing drawing) {
      // Copying a placeholder is not expected, so a warning is logged, but a fresh instance is
      // still returned.
      Debug.warn("Creation of proto vertex!");
      return new ProtoVertex(drawing);
    }

    @Override
    public @NotNull AcEntity<?> specialize(@NotNull DxfReadState state, boolean flushCache) throws AcException {
      // Neither group 70 nor a recognised subclass marker was seen, so the record's kind cannot be
      // chosen.
      if (face == null)
        throw new AcInternalException("Unknown vertex type!");
      return face
             ? new Face(this, state)
             : new Vertex(this, state);
    }

    @Override
    public boolean setGroup(short cc, short integer, @NotNull DxfReadState state) {
      switch (cc) {
        case 70: // vertex or face?
          // A record without the PolyMesh flag is taken as a face record, and one with it as a
          // mesh vertex. The group is still passed on below so it is recorded for replay.
          face = !AcVertex.TypeFlags.fromInternal(integer).isSet(AcVertex.TypeFlags.PolyMesh);
          state.setInNeedOfSpecialization();
          break;
      }
      return super.setGroup(cc, integer, state);
    }

    @Override
    public boolean setGroup(short cc, @NotNull String string, @NotNull DxfReadState state) {
      switch (cc) {
        // Only the two known subclass markers decide the kind; any other marker leaves face
        // unchanged.
        case 100:
          switch (string) {
            case Vertex.AUTOCAD_CLASS_NAME:
              face = false;
              state.setInNeedOfSpecialization();
              break;
            case Face.AUTOCAD_CLASS_NAME:
              face = true;
              state.setInNeedOfSpecialization();
              break;
          }
          break;
      }
      return super.setGroup(cc, string, state);
    }

    @Override
    public @NotNull String getEntityType() {
      // Face records and mesh vertices share the DXF entity name VERTEX.
      return "VERTEX";
    }
  }

  /**
   * A face record holding up to four signed 1-based references into the owning mesh's vertex list;
   * the slot after the last used one holds NO_VERTEX.
   */
  public static class Face extends AcEntity<Face> {
    public static final EnumBitMask<AcVertex.TypeFlags> FLAGS = AcVertex.TypeFlags.POLYFACE_FACE;

    public static final String AUTOCAD_CLASS_NAME = "AcDbFaceRecord";
    /**
     * Zero can mark an empty slot because real references are 1-based.
     */
    public static final int NO_VERTEX = 0;
    /**
     * Set only through setOwner, which the mesh's collection listener calls.
     */
    private AcPolyFaceMesh mesh;

    @NotNull
    private int[] references = new int[4];

    Face(@NotNull Drawing drawing) {
      super(drawing);
      references = new int[PFACEVMAX];
    }

    Face(@NotNull ProtoVertex pv, @NotNull DxfReadState state) throws AcException {
      this(pv.getDrawing());
      pv.replayTo(this, state);
    }

    Face(@NotNull Drawing drawing, int r0, int r1, int r2, int r3) {
      super(drawing);
      references = new int[] { r0, r1, r2, r3 };
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext ctxt) {
      super.deepCopyFrom(original, ctxt);
      references = ((Face) original).references.clone();
    }

    @Override
    protected @NotNull Face create(@NotNull Drawing drawing) {
      return new Face(drawing);
    }

    /**
     * Keeps the typed mesh link and the generic owner consistent.
     */
    void setOwner(AcPolyFaceMesh owner) {
      mesh = owner;
      super.setOwner(owner);
    }

    /** Return an array of the references up to the first unused one.
     * At most {@link #PFACEVMAX} references are returned. */
    public @NotNull int[] getReferences() {
      int nr = 0;
      // Counting stops at the first empty slot, so later non-zero slots are ignored. Example: {3,
      // -5, 0, 7} yields [3, -5].
      for (; nr < PFACEVMAX && references[nr] != NO_VERTEX; ++nr);
      if (nr == 0)
        return Empty.INT_ARRAY;

      final int[] result = new int[nr];
      System.arraycopy(references, 0, result, 0, nr);

      return result;
    }

    /**
     * This method checks if this face has at least <em>one</em> invisible edge.
     *
     * @return {@code true} if at least one edge in this face is invisible.
     */
    public boolean hasInvisibleEdges() {
      // Like getReferences, the scan ends at the first empty slot, so a negative value after a
      // zero is not counted.
      for (int i : references) {
        if (i < 0)  // invisible edge, found it
          return true;
        if (i == NO_VERTEX) // no more edges/invisible edge not found -> this is not a parametrization for an invisible edge!
          break;
      }

      return false;
    }

    /**
     * This method returns a list of <code>IPoint3D</code> objects, one for each vertex reference of the face.<br>
     * It makes use of the vertex list of the PolyFaceMesh to which this face belongs!
     *
     * @return list of IPoint3D objects for the face point
     */
    public @NotNull List<VertexRef> getVertices() {
      // The coordinates live in the owning mesh's vertex list, so an unowned face cannot resolve
      // its references.
      if (mesh == null)
        throw new AcInternalException("No MESH for FACE!");
      final int[] refs = getReferences();
      if (refs.length == 0)
        return Collections.emptyList();

      final List<VertexRef> result = new ArrayList<>(refs.length);

      // The signed reference is kept in each VertexRef so edge visibility survives. Example: -2
      // resolves to the second vertex, with index 1 and visible false.
      for (final int ref : refs) {
        final IPoint3D tmp = mesh.getPointByRef(ref);
        // create vertex ref
        result.add(new VertexRef(tmp, ref));
      }

      return result;
    }

    /**
     * No validation is done; a zero in an early slot truncates the face at that point for
     * getReferences and getVertices.
     */
    public void setReferences(int r0, int r1, int r2, int r3) {
      references[0] = r0;
      references[1] = r1;
      references[2] = r2;
      references[3] = r3;
    }

    public void setReferences(int r0, int r1, int r2) {
      setReferences(r0, r1, r2, NO_VERTEX);
    }

    public void setReferences(int r0, int r1) {
      setReferences(r0, r1, NO_VERTEX, NO_VERTEX);
    }

    public void setReferences(int r0) {
      setReferences(r0, NO_VERTEX, NO_VERTEX, NO_VERTEX);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
      visitor.visit(this);
    }

    @Override
    public @NotNull String getEntityType() {
      return "VERTEX";
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D                      bounds,
                          @NotNull Transformation3D constructionTrafo,
                          @NotNull RayBoundsHandling rayBoundsHandling,
                          boolean onlyLocalCS) {
      // Positions pass through constructionTrafo, as the mesh's own addBounds does; an unowned
      // face throws here via getVertices.
      for (final VertexRef p : getVertices()) {
        bounds.add(constructionTrafo.mult(p.getPosition()));
      }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion acdv) {
      return false;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
      return MissingSeverity.Substantial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
      return PrivacyLeakFlags.NONE;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
      return PrivacyLeakFlags.NONE;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
      return Face.AUTOCAD_CLASS_NAME;
    }

    @Override
    public boolean setGroup(short cc, short integer, @NotNull DxfReadState state) {
      switch (cc) {
        case 70: // flags
          // Flag values other than 128 only produce a warning. The flags are not stored, and write
          // always emits the face-record flags.
          if (integer != 128)
            Debug.warn("PolyFace SubFace with flags %0", integer);
          return true;
        case 71:  // first  vertex reference
        case 72:  // second vertex reference
        case 73:  // third  vertex reference
        case 74:  // forth  vertex reference
          // Maps codes 71 to 74 onto slots 0 to 3; for example, code 73 fills slot 2.
          references[cc - 71] = integer;
          return true;
      }
      return super.setGroup(cc, integer, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
      writePreamble(writer, false);
      writer.writeInt16(70, AcVertex.TypeFlags.POLYFACE_FACE.getBitMask().low32());
      // Pre-increment makes the first reference use code 71. All four slots are written, including
      // empty ones as zero.
      short cc = 70;
      for (final int ref : references)
        writer.writeInt16(++cc, ref);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> target) {
      super.collectProperties(target);

      // The FLAGS
      target.accept(ObjectPropertyInfo.get("infVERTEXtype",
                                           FLAGS,
                                           new EnumBitMaskPropertyInfoProvider<>(AcVertex.TypeFlags.values(),
                                                                                 FLAGS,
                                                                                 AcVertex.TypeFlags.POLYFACE_VERTEX),
                                           70));

      // The vertex references
      final StringBuilder value = new StringBuilder();
      // Only references up to the first empty slot are listed, each paired with its group code.
      // Example: refs {1, -2, 3} give the text "1, -2, 3" with related codes 71, 72, 73.
      final int[] refs = getReferences();
      final int[] relatedCodes = new int[refs.length];

      for (int i = 0; i < refs.length; i++) {
        if (i > 0)
          value.append(", ");
        value.append(refs[i]);
        relatedCodes[i] = 71 + i;
      }
      target.accept(ObjectPropertyInfo.get("infVERTEXreferences", value.toString(), relatedCodes));
    }
  }

  /**
   * A mesh vertex holding one position, always created with the polyface-vertex flags and
   * reporting the polygon-mesh-vertex subclass name.
   */
  public static class Vertex extends AcVertex3D<Vertex> {
    private static final long serialVersionUID = 2129268844473991334L;
    public static final String AUTOCAD_CLASS_NAME = "AcDbPolygonMeshVertex";

    Vertex(@NotNull Drawing drawing) {
      super(drawing, AcVertex.TypeFlags.POLYFACE_VERTEX);
    }

    Vertex(@NotNull ProtoVertex proto, @NotNull DxfReadState state) throws AcException {
      super(proto.getDrawing(), AcVertex.TypeFlags.POLYFACE_VERTEX);
      proto.replayTo(this, state);
    }
    Vertex(@NotNull Drawing drawing, @NotNull IPoint3D position) {
      super(drawing, position, AcVertex.TypeFlags.POLYFACE_VERTEX);
    }

    @Override
    protected @NotNull Vertex create(@NotNull Drawing drawing) {
      return new Vertex(drawing);
    }

    @Override
    public @NotNull String getVertexSubClassName() {
      return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
      visitor.visit(this);
    }

    @Override
    public @NotNull EnumBitMask<AcVertex.TypeFlags> getPossibleTypeFlags() {
      return AcVertex.TypeFlags.POLYFACE_VERTEX;
    }
  }

  /**
   * A resolved point together with its decoded reference. All point operations delegate to the
   * wrapped position, so a VertexRef can be used wherever an IPoint3D is expected.
   */
  public static class VertexRef implements IPoint3D {
    @NotNull
    private final IPoint3D vertex;
    private final int index;
    private final boolean visible;

    public VertexRef(@NotNull IPoint3D v, int ref) {
      vertex = v;
      visible = ref > 0;
      // Example: ref -3 gives index 2 (0-based) and visible false; getVertices never passes 0,
      // which has no vertex.
      index = Math.abs(ref)-1;
    }

    public @NotNull IPoint3D getPosition() {
      return vertex;
    }

    public int getIndex() {
      return index;
    }

    public boolean isVisible() {
      return visible;
    }

    @Override
    public @NotNull IPoint3D plus(@NotNull IVector3D v) {
      return vertex.plus(v);
    }

    @Override
    public @NotNull IPoint3D minus(@NotNull IVector3D d) {
      return vertex.minus(d);
    }

    @Override
    public @NotNull IVector3D minus(@NotNull IPoint3D q) {
      return vertex.minus(q);
    }

    @Override
    public @NotNull IPoint3D getTransformed(@NotNull Transformation3D t) {
      return vertex.getTransformed(t);
    }

    @Override
    public @NotNull IPoint3D getCopy() {
      return vertex.getCopy();
    }

    @Override
    public double getZ() {
      return vertex.getZ();
    }

    @Override
    public double getX() {
      return vertex.getX();
    }

    @Override
    public double getY() {
      return vertex.getY();
    }

    @Override
    public boolean isSane() {
      return vertex.isSane();
    }

    @Override
    public double get(@NotNull Coordinate c) {
      return vertex.get(c);
    }
  }
}
