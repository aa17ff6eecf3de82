/*
 * Holds a subdivision mesh entity that is read from and written to DXF groups: a vertex list,
 * faces given as vertex-index arrays, edges given as index pairs with a crease value, and raw
 * override groups. Reading is driven by the setGroup overloads. A count group (92 to 95) installs
 * a helper in the read state under KEY_READ_HELPER, and later groups go to that helper until it
 * has taken the announced count and removes itself. write emits the same sections in the same
 * order, and crease values can only be read after the edges they belong to. Face and Edge are
 * inner classes that look up their indices in the owning mesh's vertex list on each call.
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
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class AcMesh extends AcEntity<AcMesh> {

    public static final String ENTITY_TYPE = "MESH";
    public static final String AUTOCAD_CLASS_NAME = "AcDbSubDMesh";

    /**
     * Each Face is bound to one AcMesh. Its indices point into that mesh's vertex list and are not
     * range-checked when stored.
     */
    public class Face {
        private final int[] indices;

        public Face(int... indices) {
            // The array is cloned on the way in and on the way out, so callers cannot change a
            // face's indices after it is created.
            this.indices = indices.clone();
        }

        public int[] getIndices() {
            return indices.clone();
        }

        /**
         * Looks up each index in the vertex list at call time, so the result follows any later
         * replacement or translation of the vertices. An index outside the list makes List.get
         * throw IndexOutOfBoundsException.
         */
        public IPoint3D[] getVertices() {
            IPoint3D[] result = new IPoint3D[indices.length];
            for (int i = 0; i < indices.length; i++) {
                result[i] = vertices.get(indices[i]);
            }
            return result;
        }
    }

    /**
     * Holds two vertex indices of the owning mesh and a crease value that can still change after
     * creation. This is needed because the crease section is read after the edges.
     */
    public class Edge {
        private final int index1;
        private final int index2;
        private double creaseValue;

        public Edge(int index1, int index2) {
            this(index1, index2, 0.0);
        }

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
            // Resolved against the vertex list at call time. An invalid index throws an exception
            // instead of returning null.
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
     * Written as group 71 and replaced by the value the file supplies.
     */
    private short versionNumber = 2;

    private boolean blendCrease;
    private int subDivisionLevels;
    /**
     * These lists start as linked lists. The ensure...Capacity methods and the read helpers
     * replace them with ArrayLists. The getters hand out the live lists, so a reference taken
     * earlier is detached once a list is replaced.
     */
    @NotNull private List<IPoint3D> vertices = new LinkedList<IPoint3D>();
    @NotNull private List<Face> faces = new LinkedList<Face>();
    @NotNull private List<Edge> edges = new LinkedList<Edge>();
    /**
     * Holds raw groups as read and writes them back after the crease section. prepareWrite puts a
     * single 90 group with value 0 here when the list is empty.
     */
    @NotNull private List<DxfGroup> overrides = new LinkedList<DxfGroup>();

    @SuppressWarnings("UnusedDeclaration")
    public AcMesh(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
        super.deepCopyFrom(other, context);
        // Values are copied, not shared. New Face and Edge objects are created through this
        // instance, so their index lookups use the copied vertex list and not the source mesh's.
        AcMesh om = (AcMesh) other;
        this.versionNumber = om.versionNumber;
        this.blendCrease = om.blendCrease;
        this.subDivisionLevels = om.subDivisionLevels;
        // The vertex list is rebuilt as an ArrayList via Types.map with IPoint3D.COPIER.
        this.vertices = Types.map(new ArrayList<IPoint3D>(om.vertices.size()), om.vertices, IPoint3D.COPIER);
        this.faces = new ArrayList<Face>(om.faces.size());
        for (Face f : om.faces) {
            faces.add(new Face(f.getIndices()));
        }
        this.edges = new ArrayList<Edge>(om.edges.size());
        for (Edge e : om.edges) {
            edges.add(new Edge(e.getIndex1(), e.getIndex2(), e.getCreaseValue()));
        }
        // The override list is new, but it holds the same DxfGroup objects as the source.
        this.overrides = new ArrayList<DxfGroup>(om.overrides);
    }

    @NotNull
    @Override
    protected AcMesh create(@NotNull Drawing owner) {
        return new AcMesh(owner);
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
     * Prepares the vertex list for bulk adds. An empty list is replaced by an ArrayList with
     * capacity size. A non-empty LinkedList is copied into an ArrayList, which is presized only
     * when size exceeds its current length. A non-empty ArrayList is left as it is, with no
     * capacity change.
     */
    public void ensureVertexCapacity(int size) {
        if (vertices.isEmpty()) {
            vertices = new ArrayList<IPoint3D>(size);
        } else if (!(vertices instanceof ArrayList)) {
            if (vertices.size() >= size) {
                vertices = new ArrayList<IPoint3D>(vertices);
            } else {
                List<IPoint3D> old = vertices;
                vertices = new ArrayList<IPoint3D>(size);
                vertices.addAll(old);
            }
        }
    }

    /**
     * Stores a copy, so the caller may go on reusing its point; the vertex read helper relies on
     * this. Returns the new vertex's index, for example 3 when three vertices were already
     * present.
     */
    public int addVertex(@NotNull IPoint3D vertex) {
        vertices.add(vertex.getCopy());
        return vertices.size() - 1;
    }

    /**
     * Uses the same replacement rules as ensureVertexCapacity, applied to the face list.
     */
    public void ensureFaceCapacity(int size) {
        if (faces.isEmpty()) {
            faces = new ArrayList<Face>(size);
        } else if (!(faces instanceof ArrayList)) {
            if (faces.size() >= size) {
                faces = new ArrayList<Face>(faces);
            } else {
                List<Face> old = faces;
                faces = new ArrayList<Face>(size);
                faces.addAll(old);
            }
        }
    }

    @NotNull
    public Face addFace(int... indices) {
        Face face = new Face(indices);
        faces.add(face);
        return face;
    }

    /**
     * Uses the same replacement rules as ensureVertexCapacity, applied to the edge list.
     */
    public void ensureEdgeCapacity(int size) {
        if (edges.isEmpty()) {
            edges = new ArrayList<Edge>(size);
        } else if (!(edges instanceof ArrayList)) {
            if (edges.size() >= size) {
                edges = new ArrayList<Edge>(edges);
            } else {
                List<Edge> old = edges;
                edges = new ArrayList<Edge>(size);
                edges.addAll(old);
            }
        }
    }

    public void addEdge(@NotNull Edge edge) {
        edges.add(edge);
    }

    /**
     * New edges start with a crease value of 0.0.
     */
    public void addEdge(int i1, int i2) {
        edges.add(new Edge(i1, i2, 0.0));

    }

    @NotNull
    public List<IPoint3D> getVertices() {
        return vertices;
    }

    @NotNull
    public List<Face> getFaces() {
        return faces;
    }

    @NotNull
    public List<Edge> getEdges() {
        return edges;
    }

    @NotNull
    public List<DxfGroup> getOverrides() {
        return overrides;
    }

    /**
     * Counts the 90 groups that write emits for faces: one count group plus one group per index.
     * For example, two triangles and a quad give 4 + 4 + 5 = 13. The face reader compares against
     * this same total.
     */
    private int countFaceGroups() {
        int groups = 0;
        for (Face f : faces) {
            groups += f.indices.length + 1;
        }
        return groups;
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            // Group 71 holds the version number, and group 72 is nonzero when blend crease is set.
            case 71:
                versionNumber = value;
                return true;
            case 72:
                blendCrease = value != 0;
                return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        //noinspection ConstantConditions
        DxfReadInterface data = (DxfReadInterface) readState.getTemporaryData(KEY_READ_HELPER);
        if (data != null) {
            return data.setGroup(groupCode, value, readState);
        }
        switch (groupCode) {
            // A 90 group that arrives when no helper is active belongs to the overrides section.
            // It is stored, and a positive value installs a DxfGroupReader over the overrides list
            // for the groups that follow.
            case 90:
                overrides.add(new DxfInt32Group(groupCode, value));
                if (value > 0) {
                    Debug.warn("UNTESTED FEATURE!");
                    readState.setTemporaryData(KEY_READ_HELPER, new DxfGroupReader(overrides));
                }
                return true;
            case 91:
                subDivisionLevels = value;
                return true;
            // For 92, 93 and 94, the matching list is replaced by a fresh ArrayList before its
            // helper is installed. A count of zero or less installs no helper and leaves the
            // existing list as it was.
            case 92:
                if (value > 0) {
                    vertices = new ArrayList<IPoint3D>();
                    readState.setTemporaryData(KEY_READ_HELPER, new VertexReadHelper(value));
                }
                return true;
            case 93:
                if (value > 0) {
                    faces = new ArrayList<Face>();
                    readState.setTemporaryData(KEY_READ_HELPER, new FacesReadHelper(value));
                }
                return true;
            case 94:
                if (value > 0) {
                    edges = new ArrayList<Edge>();
                    readState.setTemporaryData(KEY_READ_HELPER, new EdgeReadHelper(value));
                }
                return true;
            // The crease helper walks whatever edge list exists when 95 arrives and does not
            // replace it.
            case 95:
                if (value > 0) {
                    readState.setTemporaryData(KEY_READ_HELPER, new CreaseValueReadHelper(value));
                }
                return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            // Only coordinate and crease codes are offered to the active helper. If there is no
            // helper, or it declines, the value falls through to the superclass.
            case 10:
            case 20:
            case 30:
                //noinspection ConstantConditions
                DxfReadInterface data = (DxfReadInterface) readState.getTemporaryData(KEY_READ_HELPER);
                if (data != null) {
                    if (data.setGroup(groupCode, value, readState)) {
                        return true;
                    }
                }
                break;
            case 140:
                //noinspection ConstantConditions
                data = (DxfReadInterface) readState.getTemporaryData(KEY_READ_HELPER);
                if (data != null) {
                    if (data.setGroup(groupCode, value, readState)) {
                        return true;
                    }
                }
                break;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Uses the two-argument preamble with false. Sections follow in a fixed order: 71, 72 and
        // 91, then each count group followed by its data, then the overrides.
        writePreamble(writer, false);
        writer.writeInt16(71, versionNumber);
        writer.write(72, blendCrease);
        writer.writeInt32(91, subDivisionLevels);
        writer.writeInt32(92, vertices.size());
        for (IPoint3D p : vertices) {
            // Writes the point under code 10. The vertex reader completes a vertex when its 30
            // group arrives.
            writer.write(10, p);
        }
        // The count for the face section is the total number of 90 groups that follow, not the
        // number of faces.
        writer.writeInt32(93, countFaceGroups());
        for (Face f : faces) {
            int[] indices = f.getIndices();
            writer.writeInt32(90, indices.length);
            for (int i : indices) {
                writer.writeInt32(90, i);
            }
        }
        writer.writeInt32(94, edges.size());
        for (Edge e : edges) {
            writer.writeInt32(90, e.getIndex1());
            writer.writeInt32(90, e.getIndex2());
        }
        // Writes one crease value per edge, so the 95 count always equals the 94 count when
        // written.
        writer.writeInt32(95, edges.size());
        for (Edge e : edges) {
            writer.writeFloat(140, e.getCreaseValue());
        }
        for (DxfGroup group : overrides) {
            group.write(writer);
        }
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S context) {
        converter.convert(this, context);
    }


    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Nullable
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_MESH;
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trans, @NotNull RayBoundsHandling handlingRays, boolean addInvisible) {
        // Only the vertex positions are added, under the transformation; ray handling and the
        // invisibility flag are not used.
        for (IPoint3D v : vertices) {
            bounds.add(trans.mult(v));
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // Each vertex is replaced in place through the iterator with p.plus(trans). Faces and
        // edges need no change because they hold indices, not points.
        ImmutableVector3D trans = new ImmutableVector3D(dx, dy, dz);
        ListIterator<IPoint3D> iterator = vertices.listIterator();
        while (iterator.hasNext()) {
            IPoint3D p = iterator.next();
            iterator.set(p.plus(trans));
        }
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Returns true for every version.
        return true;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }


    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Adds ComplexShape to the basic flags; the DXF variant below does the same.
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator prep) {
        super.prepareWrite(prep);
        // Makes sure at least one override group is written. When read back, a 90 group with value
        // 0 is stored but starts no DxfGroupReader.
        if (overrides.isEmpty()) {
            overrides.add(new DxfInt32Group((short) 90, 0));
        }
    }

    /**
     * All helpers share this one key, so at most one helper is active per read state. Each helper
     * removes itself under this key when its count is reached.
     */
    private static final String KEY_READ_HELPER = ENTITY_TYPE + ":readHelper";

    /**
     * Temporary class for reading vertex data
     */
    private class VertexReadHelper implements DxfReadInterface {
        private final int expectedVertices;
        private final Point3D p = new Point3D();

        VertexReadHelper(int size) {
            this.expectedVertices = size;
        }

        boolean add(short groupCode, double value) {
            // Every coordinate updates the shared point, but only the 30 group turns it into a
            // vertex. The 10 and 20 values of a vertex must therefore arrive before its 30.
            setCoordinate(p, groupCode, value);
            if (groupCode == 30) {
                // addVertex stores a copy, so reusing p for the next vertex does no harm. Indices
                // are zero-based: with 4 expected vertices, the fourth 30 group yields index 3 and
                // ends the section.
                int index = addVertex(p);
                return index == expectedVertices - 1;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
            // Only groups 10, 20 and 30 are claimed. Every other code and type returns false, so
            // the caller handles it.
            switch (groupCode) {
                case 10:
                case 20:
                case 30:
                    if (add(groupCode, value)) {
                        readState.removeTemporaryData(KEY_READ_HELPER);
                    }
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState readState) {
            return false;
        }
    }

    /**
     * Temporary class for reading face data
     */
    private class FacesReadHelper implements DxfReadInterface {
        private final int faceIndexCount;
        private int[] indices;
        private int expectedIndices;
        private int currentIndex;
        private int currentFaceIndex;

        FacesReadHelper(int size) {
            this.faceIndexCount = size;
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
            switch (groupCode) {
                case 90:
                    // For example, the groups 3,0,1,2,3,2,3,1 with a total of 8 give the faces
                    // [0,1,2] and [2,3,1]. After the eighth group the helper removes itself.
                    currentFaceIndex++;
                    if (indices == null) {
                        currentIndex = 0;
                        // A negative count is clamped to zero. A count of 0 completes at once and
                        // adds an empty face.
                        expectedIndices = Math.max(value, 0);
                        // Starts with at most four slots and grows to min(expected, 2n+1). A
                        // six-index face therefore goes from 4 slots to 6.
                        indices = new int[Math.min(expectedIndices, 4)];
                    } else {
                        if (currentIndex == indices.length) {
                            indices = Arrays.copyOf(indices, Math.min(expectedIndices, 2 * indices.length + 1));
                        }
                        indices[currentIndex++] = value;
                    }
                    if (currentIndex == expectedIndices) {
                        // addFace clones the array, so setting indices to null for the next face
                        // does not affect the stored face.
                        addFace(indices);
                        if (currentFaceIndex == faceIndexCount) {
                            readState.removeTemporaryData(KEY_READ_HELPER);
                        } else {
                            currentIndex = 0;
                            indices = null;
                        }
                    }
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState readState) {
            return false;
        }
    }

    /**
     * Temporary class for reading edge data
     */
    private class EdgeReadHelper implements DxfReadInterface {
        private final int edgeCount;
        private final int[] indices;
        private int currentIndex;

        EdgeReadHelper(int size) {
            this.edgeCount = size;
            this.indices = new int[2];
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
            switch (groupCode) {
                case 90:
                    indices[currentIndex++] = value;
                    if (currentIndex == 2) {
                        addEdge(indices[0], indices[1]);
                        // Resets the position so the two-slot array is reused for the next pair.
                        // addEdge copies the two values into a new Edge.
                        currentIndex = 0;
                        if (edges.size() == edgeCount) {
                            readState.removeTemporaryData(KEY_READ_HELPER);
                        }
                    }
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState readState) {
            return false;
        }
    }

    /**
     * Temporary class for reading edge crease values
     */
    private class CreaseValueReadHelper implements DxfReadInterface {
        @NotNull private final Iterator<Edge> edgeIterator;
        private final int edgeCount;
        private int currentEdge;

        @SuppressWarnings("UnusedDeclaration")
        public CreaseValueReadHelper(int edgeCount) {
            // A size mismatch is only logged, and reading goes on. If there are more values than
            // edges, the extra values are counted but dropped once the iterator runs out. If there
            // are fewer, the remaining edges keep their crease values.
            if (edgeCount != edges.size()) {
                Debug.error("Different sizes for edges (%0) and crease /%1)", edges.size(), edgeCount);
            }
            this.edgeCount = edgeCount;
            this.edgeIterator = edges.iterator();
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
            switch(groupCode) {
                case 140:
                    if (edgeIterator.hasNext()) {
                        Edge edge = edgeIterator.next();
                        edge.setCreaseValue(value);
                    }
                    // The helper ends after edgeCount 140 groups, however many edges exist.
                    if (++currentEdge == edgeCount) {
                        readState.removeTemporaryData(KEY_READ_HELPER);
                    }
                    break;
            }
            // Returns false even after using a 140 value, so AcMesh.setGroup then also passes that
            // value to its superclass.
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState readState) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState readState) {
            return false;
        }
    }
}
