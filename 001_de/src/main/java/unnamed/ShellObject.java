/*
 * Decodes a shell proxy record into vertices and faces, then lets the reader assign edge, face and
 * vertex attributes to them. Faces and edges refer to vertices by absolute index and reach them
 * through getVertex, and a vertex normal is the average of the corner normals of every face using
 * that vertex. accept hands the whole shell to the visitor, and dumpDetails prints vertices, edges
 * and faces.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Decoder for proxied SHELL objects.
 *
 * This proxy type gets any custom data for faces/edges set.
 */
public class ShellObject extends DumpableRecord {
    private final List<ShellVertex> vertices;
    private final List<ShellFace> faces;
    private Double orientationOverride;

    public ShellObject(final ProxyReader reader) {
        // Each vertex receives its own index, which it later uses to ask this shell for its
        // normal.
        final int vertexCount = reader.readInt();
        this.vertices = new ArrayList<>();

        for (int i = 0; i < vertexCount; i++) {
            vertices.add(new ShellVertex(this, i, reader.readVector3()));
        }

        this.faces = new LinkedList<>();

        // The count covers every int that follows: one count entry per face plus its indices. E.g.
        // 8 for two triangles 3,a,b,c,3,d,e,f goes 8 to 7 to 4 after the first face and 4 to 3 to
        // 0 after the second.
        int polygonIndexCount = reader.readInt();
        while (polygonIndexCount > 0) {
            polygonIndexCount--;
            // The sign of each count is dropped; only its size is used.
            final int indexCount = Math.abs(reader.readInt());

            // A count larger than the remaining entries throws instead of reading past the face
            // list.
            if (indexCount < 0 || polygonIndexCount < indexCount) {
                throw new CadRuntimeException(String.format("Not enough corner indices: %d vs %d", indexCount, polygonIndexCount));
            }
            polygonIndexCount -= indexCount;

            // The first allocation is capped by the vertex count and grows to 2i+1, capped at the
            // count, when more indices arrive; e.g. 2 vertices and 5 indices give length 2, then 5
            // at i=2.
            int[] faceIndices = new int[Math.min(indexCount, vertices.size())];
            for (int i = 0; i < indexCount; i++) {
                final int vIndex = reader.readInt();
                // Indices outside the vertex list throw, so every face corner can later be
                // resolved by getVertex.
                if (vIndex < 0 || vIndex >= vertices.size()) {
                    throw new CadRuntimeException(String.format("Corner index out of range: %d vs %d", vIndex, vertices.size()));
                }
                if (i == faceIndices.length) {
                    faceIndices = Arrays.copyOf(faceIndices, (int) Math.min(indexCount, 2L * i + 1));
                }
                faceIndices[i] = vIndex;
            }

            this.addFace(faceIndices);
        }

        // Attributes are assigned only after all faces exist, since edges are gathered from them,
        // in the order edges, faces, vertices; the vertex pass yields the orientation override.
        reader.assignAttributes(this.getEdges());

        reader.assignFaceAttributes(this.faces);

        final Double orientationOverride = reader.assignVertexAttributes(this.vertices);
        this.setOrientationOverride(orientationOverride);
    }

    @Override
    public int getTypeCode() {
        return 9;
    }

    @Override
    public String getName() {
        return "Shell";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void dumpDetails(PrintStream out, String indent) {
        out.printf("%s%20s: %s\n", indent, "# vertices", vertices.size());
        for (ShellVertex v : vertices) {
            v.print(out, indent);
        }

        final List<ShellEdge> edges = this.getEdges();
        out.printf("%s%20s: %s\n", indent, "# edges", edges.size());
        for (ShellEdge edge : edges) {
            edge.print(out, indent);
        }

        out.printf("%s%20s: %s\n", indent, "# faces", faces.size());
        for (ShellFace face : faces) {
            face.print(out, indent);
        }

        if (orientationOverride != null) {
            out.printf("%s%20s: %s\n", indent, "vertex orientation override", orientationOverride);
        }
    }

    public void setOrientationOverride(final Double orientationOverride) {
        this.orientationOverride = orientationOverride;
    }

    public ShellVertex getVertex(final int vIndex) {
        return vertices.get(vIndex);
    }

    /**
     * Builds a new list on every call by concatenating each face's edges in face order.
     */
    public List<ShellEdge> getEdges() {
        final List<ShellEdge> retval = new LinkedList<>();
        for (ShellFace face : faces) {
            retval.addAll(face.getEdgeList());
        }

        return (retval);
    }

    public void addFace(final int ... vIndices) {
        this.faces.add(new ShellFace(this, vIndices));
    }

    /**
     * Averages over faces the unit cross product of the corner's two adjacent edges; a vertex in
     * no face gets Vec3.ZERO. For corner 0 of a triangle the neighbours are corners 2 and 1.
     */
    public Vec3 getVertexNormal(final int vIndex) {
        final List<SortPair<ShellFace, Integer>> faces = this.findFacesUsingVertex(vIndex);
        if (faces.isEmpty()) {
            return (Vec3.ZERO);
        }

        final Point32 retval = new Point32();
        for (SortPair<ShellFace, Integer> face : faces) {
            final List<Point2> polygon = face.first.getVertexPositions();
            final int vIdx = face.second;
            final int vIdx0 = (vIdx + polygon.size() - 1) % polygon.size();
            final int vIdx1 = (vIdx + 1) % polygon.size();

            final Vec3 normal = polygon.get(vIdx).vectorTo(polygon.get(vIdx0)).cross(polygon.get(vIdx1).vectorTo(polygon.get(vIdx)));
            retval.translate(normal.normalize());
        }

        retval.scale(1.0/faces.size());
        return retval;
    }

    /**
     * Get a list of all faces and the related vertex index that use the vertex with the given absolute index.
     * @param vIndex absolute vertex index
     * @return a list, possibly empty, of face objects and index into face arrays where the given vertex is encountered
     */
    private List<SortPair<ShellFace, Integer>> findFacesUsingVertex(final int vIndex) {
        final List<SortPair<ShellFace, Integer>> retval = new LinkedList<>();
        for (ShellFace f : faces) {
            final int result = f.indexOfVertex(vIndex);
            if (result >= 0) {
                retval.add(SortPair.of(f, result));
            }
        }

        return (retval);
    }
}
