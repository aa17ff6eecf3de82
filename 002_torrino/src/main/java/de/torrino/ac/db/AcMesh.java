/*
 * Holds a subdivision mesh entity and moves it to and from DXF. The mesh is a vertex list, faces
 * made of vertex indices, edges with crease values, and a list of raw override groups. Reading
 * happens in steps: the count groups 92, 93, 94 and 95 install one of the private read helpers
 * under a key in the read state. The int and double setGroup methods then route the following
 * groups to that helper, which removes itself once its count is reached. The write method emits
 * the same groups in the order the reader expects, and prepareWrite must run first so the override
 * count group is present.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.io.dxf.DxfGroupReader;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 3D polygon mesh
 */
public class AcMesh extends AcEntity<AcMesh> {

  /**
   * DXF entity name, returned by getEntityType.
   */
  public static final String ENTITY_TYPE = "MESH";
  /**
   * Returned by getMainAutocadClassName; needsClassRegister answers true for every version, so
   * this class is always registered.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbSubDMesh";

  /**
   * Read from and written as group 71; starts at 2 for meshes built in code rather than read.
   */
  private short versionNumber = 2;
  private boolean blendCrease;
  private int subDivisionLevels;
  /**
   * Starts as a LinkedList; the ensure...Capacity methods and the readers replace these lists with
   * ArrayLists. This matters because Edge and Face look vertices up by index, and List.get on a
   * LinkedList walks the list.
   */
  @NotNull
  private List<IPoint3D> vertices = new LinkedList<>();
  @NotNull
  private List<Face> faces = new LinkedList<>();
  @NotNull
  private List<Edge> edges = new LinkedList<>();
  /**
   * Groups kept unparsed, beginning with the 90 count group read in setGroup; they are written
   * back unchanged after the crease values.
   */
  @NotNull
  private List<DxfGroup> overrides = new LinkedList<>();

  /**
   * Creates a new mesh for the given drawing.
   *
   * @param drawing The drawing providing context for this drawing element
   */
  public AcMesh(@NotNull Drawing drawing) {
    super(drawing);
  }


  /**
   * Copies the scalar settings and rebuilds the vertex, face and edge lists, so the copy can be
   * edited without touching the source mesh.
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> object,
                              @NotNull CloneContext context) {
    super.deepCopyFrom(object, context);
    final AcMesh mesh = (AcMesh) object;

    this.versionNumber = mesh.versionNumber;
    this.blendCrease = mesh.blendCrease;
    this.subDivisionLevels = mesh.subDivisionLevels;
    // Copy the vertices
    this.vertices = Types.map(new ArrayList<>(mesh.vertices.size()), mesh.vertices, IPoint3D.COPIER);
    // Copy the faces
    this.faces = new ArrayList<>(mesh.faces.size());
    // Faces and edges are inner classes, so they are recreated with new rather than reused; each
    // new instance is bound to this mesh and resolves its indices against the copied vertex list,
    // not the source's.
    for (Face f : mesh.faces) {
      faces.add(new Face(f.getIndices()));
    }
    // Copy the edges
    this.edges = new ArrayList<>(mesh.edges.size());
    // The crease value is carried over together with the two indices. The override list that
    // follows is a new ArrayList, but it holds the same group instances as the source.
    for (Edge e : mesh.edges) {
      edges.add(new Edge(e.getIndex1(), e.getIndex2(), e.getCreaseValue()));
    }
    // And the overrides
    this.overrides = new ArrayList<>(mesh.overrides);
  }

  @Override
  protected void collectReferences(@NotNull HandleCollector collector) {
    // Passes the override groups to the collector so that handles inside them are tracked like the
    // entity's own references.
    super.collectReferences(collector);
    collector.addGroups(overrides, getDrawing());
  }

  @Override
  @NotNull
  protected AcMesh create(@NotNull Drawing drawing) {
    return new AcMesh(drawing);
  }


  public short getVersionNumber() {
    return versionNumber;
  }

  public void setVersionNumber(short versionNumber) {
    this.versionNumber = versionNumber;
  }

  public boolean isBlendCrease() {
    return blendCrease;
  }

  public void setBlendCrease(boolean blendCrease) {
    this.blendCrease = blendCrease;
  }

  public int getSubDivisionLevels() {
    return subDivisionLevels;
  }

  public void setSubDivisionLevels(int subDivisionLevels) {
    this.subDivisionLevels = subDivisionLevels;
  }

  /**
   * Ensures the vertex capacity.
   * Should be called before adding the first vertex
   *
   * @param size size of the vertex list,
   */
  public void ensureVertexCapacity(int size) {
    // Three cases: an empty list becomes an ArrayList with the requested capacity, and a non-empty
    // list of another type is copied into an ArrayList, pre-sized when it holds fewer than size
    // elements. An existing ArrayList is left as it is, so its capacity is not raised. Example: a
    // LinkedList with 3 vertices and size 10 becomes an ArrayList of capacity 10 holding those 3.
    if (vertices.isEmpty()) {
      vertices = new ArrayList<>(size);
    } else if (!(vertices instanceof ArrayList)) {
      if (vertices.size() >= size) {
        vertices = new ArrayList<>(vertices);
      } else {
        List<IPoint3D> v = vertices;
        vertices = new ArrayList<>(size);
        vertices.addAll(v);
      }
    }
  }

  /**
   * Adds a vertex at the end of the list.
   *
   * @param vertex the vertex to be added
   * @return the index of the new entry
   */
  public int addVertex(@NotNull IPoint3D vertex) {
    // Stores a copy, so the caller may reuse or change its point afterwards; the vertex reader
    // relies on this by passing the same Point3D for every vertex.
    vertices.add(vertex.getCopy());
    return vertices.size() - 1;
  }

  /**
   * Ensures the faces capacity.
   * Should be called before adding the first face
   *
   * @param size size of the face list,
   */
  public void ensureFaceCapacity(int size) {
    // Same three cases as ensureVertexCapacity, applied to the face list.
    if (faces.isEmpty()) {
      faces = new ArrayList<>(size);
    } else if (!(faces instanceof ArrayList)) {
      if (faces.size() >= size) {
        faces = new ArrayList<>(faces);
      } else {
        List<Face> f = faces;
        faces = new ArrayList<>(size);
        faces.addAll(f);
      }
    }
  }

  /**
   * Adds a new face at the end of the list.
   *
   * @param indices the vertex indices of the face
   * @return the new face
   * @see #addVertex(IPoint3D)
   * @see #getFaces()
   */
  @NotNull
  public Face addFace(int... indices) {
    // Indices are not checked against the vertex list here.
    Face face = new Face(indices);
    this.faces.add(face);
    return face;
  }

  /**
   * Ensures the edge capacity.
   * Should be called before adding the first edge
   *
   * @param size size of the edge list,
   */
  public void ensureEdgeCapacity(int size) {
    // Same three cases as ensureVertexCapacity, applied to the edge list.
    if (edges.isEmpty()) {
      edges = new ArrayList<>(size);
    } else if (!(edges instanceof ArrayList)) {
      if (edges.size() >= size) {
        edges = new ArrayList<>(edges);
      } else {
        List<Edge> e = edges;
        edges = new ArrayList<>(size);
        edges.addAll(e);
      }
    }
  }

  /**
   * Adds a new edge.
   *
   * @param edge the edge to be added, consists of two numbers and the crease value
   */
  public void addEdge(@NotNull Edge edge) {
    this.edges.add(edge);
  }

  /**
   * Adds a new edge.
   *
   * @param index1 the index of the first point
   * @param index2 the index of the second point
   */
  public void addEdge(int index1, int index2) {
    // New edges get crease value 0.0; the edge reader adds edges this way and the crease reader
    // fills in the values later.
    this.edges.add(new Edge(index1, index2, 0.0));
  }

  @NotNull
  public Indexable<IPoint3D> getVertices() {
    return Indexable.viewList(vertices);
  }

  @NotNull
  public Indexable<Face> getFaces() {
    return Indexable.viewList(faces);
  }

  @NotNull
  public Indexable<Edge> getEdges() {
    return Indexable.viewList(edges);
  }

  @NotNull
  public List<DxfGroup> getOverrides() {
    // The live list is returned, so groups the caller adds or removes change what write emits.
    return overrides;
  }

  /**
   * Computes the value of group 93, which counts every 90 group in the face block: one size group
   * per face plus one group per index. Example: two triangles give 3 + 3 + 2 = 8.
   */
  private int countFaceGroups() {
    int cnt = 0;
    for (Face f : faces) {
      cnt += f.indexes.size();
    }
    return cnt + faces.size();
  }

  @Override
  public boolean setGroup(short dxfCode, short value, @NotNull DxfReadState state) {
    // Group 72 stores any nonzero value as true.
    switch (dxfCode) {
      case 71:
        versionNumber = value;
        return true;

      case 72:
        blendCrease = (value != 0);
        return true;

      default:
        return super.setGroup(dxfCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short dxfCode, int value, @NotNull DxfReadState state) {
    // While a read helper is installed, every int group goes to it whatever its code, and the
    // helper's answer is returned. Only after the helper removes itself does the switch below see
    // int groups again.
    DxfReadInterface readHelper = (DxfReadInterface) state.getTemporaryData(KEY_READ_HELPER);
    if (readHelper != null) {
      return readHelper.setGroup(dxfCode, value, state);
    }
    switch (dxfCode) {
      // The first 90 group seen outside a helper is the override count. It is kept in overrides
      // itself so that write reproduces it, and a positive count hands the following groups to a
      // DxfGroupReader that appends to the same list.
      case 90:
        overrides.add(new DxfInt32Group(dxfCode, value));
        if (value > 0) {
          Debug.warn("UNTESTED FEATURE!");
          readHelper = new DxfGroupReader(overrides);
          state.setTemporaryData(KEY_READ_HELPER, readHelper);
        }
        return true;

      case 91:
        subDivisionLevels = value;
        return true;

      case 92:
        // A count of zero installs no helper and leaves the current vertex list unchanged. A
        // positive count replaces the list with an empty ArrayList that the helper fills; groups
        // 93 and 94 below follow the same pattern.
        if (value > 0) {
          vertices = new ArrayList<>();
          readHelper = new VertexReadHelper(value);
          state.setTemporaryData(KEY_READ_HELPER, readHelper);
        }
        return true;

      case 93:
        if (value > 0) {
          // The value here is the total number of 90 groups in the face block, as produced by
          // countFaceGroups, not the number of faces.
          faces = new ArrayList<>();
          readHelper = new FacesReadHelper(value);
          state.setTemporaryData(KEY_READ_HELPER, readHelper);
        }
        return true;

      case 94:
        if (value > 0) {
          // The edge count; each edge then arrives as two 90 groups.
          edges = new ArrayList<>();
          readHelper = new EdgeReadHelper(value);
          state.setTemporaryData(KEY_READ_HELPER, readHelper);
        }
        return true;

      case 95:
        if (value > 0) {
          // Crease values are assigned to the edges already read, so group 94 and its edges must
          // come before this count.
          readHelper = new CreaseValueReadHelper(value);
          state.setTemporaryData(KEY_READ_HELPER, readHelper);
        }
        return true;

      default:
        return super.setGroup(dxfCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short dxfCode, double value, @NotNull DxfReadState state) {
    // Only coordinate and crease codes are offered to the installed helper. Every other double
    // group, and any of these that the helper does not accept, goes to the superclass.
    switch (dxfCode) {
      // Vertex helper
      case 10:
      case 20:
      case 30: {
        DxfReadInterface readHelper = (DxfReadInterface) state.getTemporaryData(KEY_READ_HELPER);
        if (readHelper != null && readHelper.setGroup(dxfCode, value, state)) {
          return true;
        }
        // Fall to super method
        break;
      }
      // Crease helper
      case 140: {
        DxfReadInterface readHelper = (DxfReadInterface) state.getTemporaryData(KEY_READ_HELPER);
        if (readHelper != null && readHelper.setGroup(dxfCode, value, state)) {
          return true;
        }
        // Fall to super method
        break;
      }
    }
    return super.setGroup(dxfCode, value, state);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Group order mirrors the reader: the vertex count comes before the coordinates, and the face
    // group total before the faces. Likewise the edge count precedes the index pairs, and the
    // crease count precedes the 140 values.
    writePreamble(writer, false);

    writer.writeInt16(71, versionNumber);
    writer.write(72, blendCrease);
    writer.writeInt32(91, subDivisionLevels);
    writer.writeInt32(92, vertices.size());
    for (IPoint3D vec : vertices) {
      // Each vertex is written as one point at code 10, which the reader receives as separate 10,
      // 20 and 30 groups.
      writer.write(10, vec);
    }
    writer.writeInt32(93, countFaceGroups());
    for (Face face : faces) {
      IntIndexable faceVertices = face.getIndexes();
      // Each face is written as its index count followed by its indices, all at code 90, matching
      // what FacesReadHelper parses.
      writer.writeInt32(90, faceVertices.size());
      faceVertices.forEachIntFragile(index -> writer.writeInt32(90, index));
    }
    writer.writeInt32(94, edges.size());
    for (Edge edge : edges) {
      writer.writeInt32(90, edge.getIndex1());
      writer.writeInt32(90, edge.getIndex2());
    }
    // One crease value is written per edge, in edge order, so the crease count written always
    // equals the edge count.
    writer.writeInt32(95, edges.size());
    for (Edge edge : edges) {
      writer.writeFloat(140, edge.getCreaseValue());
    }

    // The overrides start with their own 90 count group, which prepareWrite adds when the list is
    // empty.
    for (DxfGroup g : overrides) {
      g.write(writer);
    }
  }

  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S source) {
    converter.convert(this, source);
  }

  @Override
  @NotNull
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  @Nullable
  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum() {
    return AcConverter.ENTITY_TYPE_MESH;
  }

  @Override
  public void addBounds(@NotNull VariableBounds3D bounds,
                        @NotNull Transformation3D objectTransformation,
                        @NotNull RayBoundsHandling rayBoundsHandling,
                        boolean hiddenPart) {
    // Only the vertex positions, transformed by the object transformation, contribute to the
    // bounds.
    for (IPoint3D p : vertices) {
      bounds.add(objectTransformation.mult(p));
    }
  }

  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
    ImmutableVector3D v = new ImmutableVector3D(dx, dy, dz);
    // ListIterator.set replaces each element in place, which works the same for the LinkedList and
    // ArrayList forms of the list.
    for (ListIterator<IPoint3D> it = vertices.listIterator(); it.hasNext(); ) {
      it.set(it.next().plus(v));
    }
  }


  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return true;
  }

  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Substantial;
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlagsDwg()
        .set(PrivacyLeakFlags.ComplexShape);
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlagsDxf()
        .set(PrivacyLeakFlags.ComplexShape);
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
    super.prepareWrite(writePreparator);
    // Adds a zero override count so that write always emits the group the reader treats as the
    // start of the override block.
    if (overrides.isEmpty()) {
      overrides.add(new DxfInt32Group((short) 90, 0));
    }
  }


  /**
   * Key under which the active read helper is stored in the DxfReadState; while it is present,
   * setGroup sends all int groups to the helper.
   */
  private static final String KEY_READ_HELPER = ENTITY_TYPE + ":readHelper";

  /**
   * Collects vertex coordinates from 10, 20 and 30 groups and completes a vertex on each 30 group.
   */
  private class VertexReadHelper implements DxfReadInterface {
    private final int expectedVertices;
    private final Point3D vertex = new Point3D();

    VertexReadHelper(int expectedVertices) {
      this.expectedVertices = expectedVertices;
    }

    /**
     * Returns true once the vertex just added has index expectedVertices - 1. Group 92 reset the
     * list, so indices count from 0 for this read: for 4 vertices, the fourth 30 group adds index
     * 3 and ends reading.
     */
    boolean add(short dxfCode, double value) {
      setCoordinate(vertex, dxfCode, value);
      if (dxfCode == 30) {
        int index = addVertex(vertex);
        return (index == expectedVertices - 1);
      } else {
        return false;
      }
    }

    @Override
    public boolean setGroup(short dxfCode, double value, @NotNull DxfReadState state) {
      switch (dxfCode) {
        case 10:
        case 20:
        case 30:
          // The helper removes itself after the last vertex, so later coordinate groups go to the
          // superclass.
          if (add(dxfCode, value)) {
            state.removeTemporaryData(KEY_READ_HELPER);
          }
          return true;

        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short dxfCode, short value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, int value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, long value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull String value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull byte[] value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
      return false;
    }
  }

  private class FacesReadHelper implements DxfReadInterface {
    private final int faceIndexCount;
    /**
     * Index buffer for the face being read; null means the next 90 group is a face size.
     */
    private int[] indices;
    private int currentIndex;
    /**
     * Counts every 90 group consumed so far, sizes and indices alike, and is compared with
     * faceIndexCount.
     */
    private int currentFaceIndex;

    FacesReadHelper(int faceIndexCount) {
      this.faceIndexCount = faceIndexCount;
    }

    @Override
    public boolean setGroup(short dxfCode, double value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, short value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, int value, @NotNull DxfReadState state) {
      switch (dxfCode) {
        case 90:
          currentFaceIndex++;
          if (indices == null) {
            // A size is rejected when it is negative or larger than the number of groups still
            // remaining after this one. Example: with a total of 8 and this as the fifth group, at
            // most 3 indices may follow. On rejection the helper is removed, so later 90 groups
            // reach the mesh's own switch.
            if (value < 0 || value > faceIndexCount - currentFaceIndex) {
              Debug.error("Invalid number of face vertices: %0", value);
              state.removeTemporaryData(KEY_READ_HELPER);
              return true;
            }
            currentIndex = 0;
            indices = new int[value];
            // A face with no indices is complete as soon as its size is read, so it is added here
            // rather than in the index branch.
            if (value == 0) {
              addFace(indices);
              if (currentFaceIndex == this.faceIndexCount) {
                state.removeTemporaryData(KEY_READ_HELPER);
              } else {
                indices = null;
              }
            }
          } else {
            indices[currentIndex++] = value;
            // Example for a total of 8 holding two triangles: groups 3, a, b, c finish the first
            // face at count 4, and groups 3, d, e, f finish the second at count 8. That equals the
            // total and removes the helper.
            if (currentIndex == indices.length) {
              addFace(indices);
              if (currentFaceIndex == this.faceIndexCount) {
                state.removeTemporaryData(KEY_READ_HELPER);
              } else {
                currentIndex = 0;
                indices = null;
              }
            }
          }
          return true;

        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short dxfCode, long value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull String value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull byte[] value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
      return false;
    }
  }

  private class EdgeReadHelper implements DxfReadInterface {
    private final int edgeCount;
    /**
     * Holds the two indices of the edge being read; the array is reused for every edge because
     * addEdge takes the values, not the array.
     */
    private final int[] indices;
    private int currentIndex;

    EdgeReadHelper(int edgeCount) {
      this.edgeCount = edgeCount;
      indices = new int[2];
    }

    @Override
    public boolean setGroup(short dxfCode, double value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, short value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, int value, @NotNull DxfReadState state) {
      switch (dxfCode) {
        case 90:
          indices[currentIndex++] = value;
          if (currentIndex == 2) {
            addEdge(indices[0], indices[1]);
            currentIndex = 0;
            // Completion is measured by the size of the edge list, which group 94 replaced with an
            // empty list before this helper began.
            if (edges.size() == edgeCount) {
              state.removeTemporaryData(KEY_READ_HELPER);
            }
          }
          return true;

        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short dxfCode, long value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull String value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull byte[] value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
      return false;
    }
  }

  private class CreaseValueReadHelper implements DxfReadInterface {
    @NotNull
    private final Iterator<Edge> edgeIterator;
    private final int edgeCount;
    private int currentEdge;

    public CreaseValueReadHelper(int edgeCount) {
      // A mismatch is logged but reading goes on: values are assigned to the edges in order while
      // edges remain, and any extra values are only counted.
      if (edgeCount != edges.size()) {
        Debug.error("Different sizes for edges (%0) and crease /%1)",
            edges.size(), edgeCount
        );
      }
      this.edgeCount = edgeCount;
      this.edgeIterator = edges.iterator();
    }

    @Override
    public boolean setGroup(short dxfCode, double value, @NotNull DxfReadState state) {
      switch (dxfCode) {
        case 140:
          if (edgeIterator.hasNext()) {
            edgeIterator.next().setCreaseValue(value);
          }
          currentEdge++;
          // The helper stays installed until exactly edgeCount 140 groups have been seen, even
          // when there are fewer edges than that.
          if (currentEdge == edgeCount) {
            state.removeTemporaryData(KEY_READ_HELPER);
          }
          break;
      }
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, short value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, int value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, long value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull String value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull byte[] value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
      return false;
    }
  }

  /**
   * Edge between two vertices given by index, with a crease value.
   */
  public class Edge {
    /**
     * The indices refer to the owning mesh's vertex list and are final. The crease value can still
     * change after construction, because the crease block is read after the edges.
     */
    private final int index1;
    private final int index2;
    private double creaseValue;

    /**
     * Creates an edge with given start and end points
     *
     * @param index1 the index of the first point
     * @param index2 the index of the second point
     */
    public Edge(int index1, int index2) {
      this(index1, index2, 0.0);
    }

    /**
     * Creates an edge with given start and end points and crease value
     *
     * @param index1      the index of the first point
     * @param index2      the index of the second point
     * @param creaseValue the crease value
     */
    public Edge(int index1, int index2, double creaseValue) {
      this.index1 = index1;
      this.index2 = index2;
      this.creaseValue = creaseValue;
    }

    public int getIndex1() {
      return index1;
    }

    public int getIndex2() {
      return index2;
    }

    @NotNull
    public IPoint3D getVertex1() {
      // Resolves against the vertex list of the mesh this edge was created in; an index outside
      // that list makes List.get throw IndexOutOfBoundsException.
      return vertices.get(index1);
    }

    @NotNull
    public IPoint3D getVertex2() {
      return vertices.get(index2);
    }

    public double getCreaseValue() {
      return creaseValue;
    }

    public void setCreaseValue(double creaseValue) {
      this.creaseValue = creaseValue;
    }
  }

  /**
   * An object of this class represents one face in the {@link AcMesh}.
   * It consists of <em>vertex indices</em>.
   */
  public class Face {
    @NotNull
    private final IntIndexable indexes;

    /**
     * Creates the face object with given indices.
     *
     * @param indices the indices
     */
    public Face(@NotNull int... indices) {
      this.indexes = IntIndexable.viewArray(indices).frozen();
    }

    /**
     * Creates the face object with given indices.
     *
     * @param indexes the indices
     */
    public Face(@NotNull IntIndexable indexes) {
      this.indexes = indexes.frozen();
    }

    /**
     * Returns the indices making up the face.
     *
     * @return the indices
     */
    @NotNull
    public IntIndexable getIndexes() {
      return indexes;
    }

    /**
     * Returns the vertices making up the face.
     *
     * @return the vertices
     */
    @NotNull
    public Indexable<IPoint3D> getVertexes() {
      // Maps each index to the owning mesh's vertex at that position.
      return indexes.view(i -> vertices.get(i));
    }

    @Deprecated
    public int[] getIndices() {
      // Returns the indices as an int array; deepCopyFrom uses this to rebuild faces for the copy.
      return indexes.toArray();
    }

    @Deprecated
    @NotNull
    public IPoint3D[] getVertices() {
      return vertices.toArray(new IPoint3D[0]);
    }
  }

}
