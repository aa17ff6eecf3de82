package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GroupCollector;
import unnamed.GroupHandler;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.Point2;
import unnamed.ReadContext;
import unnamed.Transform3D;

/**
 * Represents a mesh entity.
 */
public class SubDMesh extends AcadEntity<SubDMesh>
{
	private short version = 2;
	private boolean subdivisionFlag;
	private int subdivisionLevel;
	List<Point2> vertices = new LinkedList<Point2>();
	private List<FaceSet> faces = new LinkedList<FaceSet>();
	List<SubDMeshEdge> edges = new LinkedList<SubDMeshEdge>();
	private List<GroupValue> extensions = new LinkedList<GroupValue>();

	/**
	 * Creates a new entity with a given database
	 *
	 * @param document owning database
	 */
	public SubDMesh(final Document document) {
		super(document);
	}

	/**
	 * Copy handler.
	 * Copies all mesh information from the source object
	 *
	 * @param source the object to be copied
	 * @param copyContext the context for the copy operation
	 */
	@Override
	protected void copyFrom(DbObject<?> source, CopyContext copyContext) {
		super.copyFrom(source, copyContext);
		SubDMesh other = (SubDMesh)source;

		this.version = other.version;
		this.subdivisionFlag = other.subdivisionFlag;
		this.subdivisionLevel = other.subdivisionLevel;
		// Vertices are copied into an array list through Point2.COMPARATOR, and faces and edges
		// are rebuilt so that they point to this mesh as owner.
		this.vertices = Collections2.transform(new ArrayList<Point2>(other.vertices.size()), other.vertices, Point2.FACTORY);
		this.faces = new ArrayList<FaceSet>(other.faces.size());
		for (final FaceSet face : other.faces) {
			faces.add(new FaceSet(this, face.getIndices()));
		}
		this.edges = new ArrayList<SubDMeshEdge>(other.edges.size());
		for (final SubDMeshEdge edge : other.edges) {
			edges.add(new SubDMeshEdge(this, edge.getStart(), edge.getEnd(), edge.getCrease()));
		}
		this.extensions = new ArrayList<GroupValue>(other.extensions);
	}

	/**
	 * Creates a new instance of the same type with the same document as <b>this</b>
	 * object. Has to be overwritten in sub classes.
	 *
	 * @param document the document that will own the new instance
	 * @return a new instance
	 */
	@Override
	protected SubDMesh newCopy(Document document) {
		return new SubDMesh(document);
	}

	public void setVersion(final short version) {
		this.version = version;
	}

	public void setSubdivisionFlag(final boolean subdivisionFlag) {
		this.subdivisionFlag = subdivisionFlag;
	}

	public void setSubdivisionLevel(final int subdivisionLevel) {
		this.subdivisionLevel = subdivisionLevel;
	}

	/**
	 * The list is converted to an ArrayList with at least count capacity, and existing entries are
	 * kept.
	 */
	public void reserveVertices(int count) {
		if (vertices.isEmpty()) {
			vertices = new ArrayList<Point2>(count);
		} else if (!(vertices instanceof ArrayList)) {
			if (vertices.size() >= count) {
				vertices = new ArrayList<Point2>(vertices);
			} else {
				List<Point2> old = vertices;
				vertices = new ArrayList<Point2>(count);
				vertices.addAll(old);
			}
		}
	}

	public int addVertex(Point2 vertex) {
		// A copy of the vertex is stored, so later changes to the caller's point do not affect the
		// mesh.
		vertices.add(vertex.getCopy());
		return vertices.size() - 1;
	}

	public FaceSet addFace(int... indices) {
		FaceSet face = new FaceSet(this, indices);
		faces.add(face);
		return face;
	}

	public void reserveEdges(int count) {
		if (edges.isEmpty()) {
			edges = new ArrayList<SubDMeshEdge>(count);
		} else if (!(edges instanceof ArrayList)) {
			if (edges.size() >= count) {
				edges = new ArrayList<SubDMeshEdge>(edges);
			} else {
				List<SubDMeshEdge> old = edges;
				edges = new ArrayList<SubDMeshEdge>(count);
				edges.addAll(old);
			}
		}
	}

	public void addEdge(int start, int end) {
		edges.add(new SubDMeshEdge(this, start, end, 0));
	}

	public List<FaceSet> getFaces() {
		return faces;
	}

	public List<SubDMeshEdge> getEdges() {
		return edges;
	}

	/**
	 * Each face contributes its index count plus one for the leading count entry; for example
	 * faces of 3 and 4 indices give 9.
	 */
	private int countFaceIndices() {
		int total = 0;
		for (final FaceSet face: faces) {
			total += face.indices.length + 1;
		}
		return total;
	}

	@Override
	public boolean onShort(short groupCode, short value, ReadContext readContext) {
		switch (groupCode) {
		case 71: // version number
			version = value;
			return true;
		case 72: // Subdivision flag
			subdivisionFlag = value != 0;
			return true;
		default:
			return super.onShort(groupCode, value, readContext);
		}
	}

	@Override
	public boolean onInt(short groupCode, int value, ReadContext readContext) {
		// While a reader helper is registered, every int value goes to it first, including group
		// codes 91 to 95.
		GroupHandler helper = (GroupHandler)readContext.getAttribute("MESH:readHelper");
		if (helper != null) {
			return helper.onInt(groupCode, value, readContext);
		}
		switch (groupCode) {
		case 90: // additional data, kept as raw group values
			extensions.add(new Int32Value(groupCode, value));
			// A positive value means further raw groups follow, and they are collected into the
			// extensions.
			if (value > 0) {
				Debug.c("UNTESTED FEATURE!");
				readContext.putAttribute("MESH:readHelper", new GroupCollector(extensions));
			}
			return true;
		case 91: // Subdivision level
			subdivisionLevel = value;
			return true;
		case 92: // Number of vertices
			// A positive count starts a fresh list and a reader for that many vertices; a count of
			// zero leaves the current list unchanged.
			if (value > 0) {
				vertices = new ArrayList<Point2>();
				readContext.putAttribute("MESH:readHelper", new VertexReader(this, value));
			}
			return true;
		case 93: // Number of elements in face list
			if (value > 0) {
				faces = new ArrayList<FaceSet>();
				readContext.putAttribute("MESH:readHelper", new FaceIndexReader(this, value));
			}
			return true;
		case 94: // Number of edges
			if (value > 0) {
				edges = new ArrayList<SubDMeshEdge>();
				readContext.putAttribute("MESH:readHelper", new EdgeIndexReader(this, value));
			}
			return true;
		case 95: // Number of edge weights
			if (value > 0) {
				readContext.putAttribute("MESH:readHelper", new EdgeReader(this, value));
			}
			return true;
		default:
			return super.onInt(groupCode, value, readContext);
		}
	}

	@Override
	public boolean onDouble(short groupCode, double value, ReadContext readContext) {
		switch (groupCode) {
		case 10: // vertex coordinates
		case 20:
		case 30:
			{
				// Coordinates are claimed by the active helper only when it accepts them;
				// otherwise they fall through to the superclass.
				GroupHandler helper = (GroupHandler) readContext.getAttribute("MESH:readHelper");
				if (helper != null && helper.onDouble(groupCode, value, readContext)) {
					return true;
				}
			}
			break;
		case 140: // Edge weight
			{
				GroupHandler helper = (GroupHandler) readContext.getAttribute("MESH:readHelper");
				if (helper != null && helper.onDouble(groupCode, value, readContext)) {
					return true;
				}
			}
			break;
		}
		return super.onDouble(groupCode, value, readContext);
	}

	@Override
	public void visitTable(CountingWriter w) {
		writeNamedEntity(w, false);
		w.addShort(71, version);
		w.addBoolean(72, subdivisionFlag);
		w.addInt(91, subdivisionLevel);
		w.addInt(92, vertices.size());
		for (final Point2 vertex: vertices) {
			w.writePoint(10, vertex);
		}
		// The face count written here is the total number of index entries including the per-face
		// counts, not the number of faces.
		w.addInt(93, countFaceIndices());
		for (final FaceSet face: faces) {
			final int[] indices = face.getIndices();
			w.addInt(90, indices.length);
			for (final int index: indices) {
				w.addInt(90, index);
			}
		}
		w.addInt(94, edges.size());
		for (final SubDMeshEdge edge: edges) {
			w.addInt(90, edge.getStart());
			w.addInt(90, edge.getEnd());
		}
		// One weight is written per edge, so the weight count always equals the edge count.
		w.addInt(95, edges.size());
		for (final SubDMeshEdge edge: edges) {
			w.addDouble(140, edge.getCrease());
		}
		for (final GroupValue h: extensions) {
			h.writeTo(w);
		}
	}

	@Override
	public void render(final EntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public <S> void accept(final EntityTypes<S> architecture, final S state) {
		architecture.visit(this, state);
	}

	@Override
	public String getTypeName() {
		return "MESH";
	}

	@Override
	public EntityType getEntityType() {
		return EntityTypes.MESH;
	}

	@Override
	public void drawWithMode(BoundingBox parentBox, Transform3D transform, ReferenceLoadMode mode) {
		for (final Point2 vertex: vertices) {
			parentBox.add(transform.transform(vertex));
		}
	}

	@Override
	protected boolean isSupported(final de.torrino.autocad.DrawingVersion target) {
		return true;
	}

	/**
	 * Returns the severity of this instance, i.e. how much problems
	 * it could cause (especially if it is not supported).
	 *
	 * @return a severity value
	 */
	@Override
	public Severity getPersistence() {
		return Severity.Substantial;
	}

	/**
	 * Get all privacy leak flags that apply to <b>this</b> instance.
	 *
	 * @return an enumeration set
	 */
	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
		return getDefaultKeys().with(PrivacyLeakFlags.ComplexShape);
	}

	/**
	 * Returns the name of the AutoCAD class that represents
	 * the instance. Used for writing the file.
	 *
	 * @return the class name of the instance
	 */
	@Override
	public String getSubclassMarker() {
		return "AcDbSubDMesh";
	}

	/**
	 * Gets called when this object was fully loaded.
	 * This is a suitable point to process references.
	 *
	 * @param listener input source
	 */
	@Override
	public void visitEntity(ChangeListener listener) {
		super.visitEntity(listener);
		// This guarantees that at least one group 90 extension entry of 0 exists, so writeFields
		// always emits one.
		if (extensions.isEmpty()) {
			extensions.add(new Int32Value((short)90, 0));
		}
	}
}
