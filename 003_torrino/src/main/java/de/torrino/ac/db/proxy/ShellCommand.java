/*
 * Parses a shell record, a vertex list plus faces given as lists of vertex indices, and builds an
 * indexed mesh from it. Face keeps index arrays and creates its Edge objects as a closed loop, and
 * both resolve points through the shell's vertex list. After the geometry, edge, face and vertex
 * overrides are read, in that order, onto the objects built here. Normals are computed on request:
 * a face normal from its corners, and a vertex normal by averaging the corner normals of every
 * face that uses the vertex.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.AcInternalException;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Vector3D;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 9: Shell
 * <code><pre>
 * Vertex count
 * Vertices
 * Face list size
 * Face list
 *   Face list item...
 *     size of polygon (i.e. 3 for triangle)
 *     Vertex indices...
 * Edge overrides
 * Face overrides
 * Vertex overrides
 * </pre></code>
 */
@SuppressWarnings({"UnusedDeclaration", "PublicInnerClass", "SameReturnValue", "ClassWithTooManyMethods"})
public class ShellCommand extends AbstractBasicProxyCommand {
    static final int ID = 9;

    // Position in this list equals each Vertex's stored index, which faces and edges use to look
    // vertices up.
    private final List<Vertex> vertices;
    private final List<Face> faces;
    private Double vertexOrientationOverride;

    public ShellCommand(@NotNull final ProxyGraphics g) {
        int numVertices = g.readInt();
        if (numVertices < 0) {
            throw new AcInternalException(String.format("Negative vertex count: %d", numVertices));
        }
        vertices = new ArrayList<Vertex>();
        for (int i = 0; i < numVertices; ++i) {
            vertices.add(new Vertex(i, g.readPoint3D()));
        }
        faces = new LinkedList<Face>();
        // Counts every int in the face list, including each face's own size entry, so each loop
        // pass subtracts one for the size and then the corner count. For example, two triangles
        // give 8, then 7 and 4 after the first face, then 3 and 0 after the second.
        int totalFaceIndices = g.readInt();
        while (totalFaceIndices > 0) {
            --totalFaceIndices;
            // The sign of a face size is dropped; the following check still catches
            // Integer.MIN_VALUE, whose absolute value remains negative in Java.
            int faceIndices = Math.abs(g.readInt());
            if (faceIndices < 0) {
                throw new AcInternalException(String.format("Invalid corner index count: %d", faceIndices));
            }
            // A face may not claim more corner indices than remain in the announced total.
            if (totalFaceIndices < faceIndices) {
                throw new AcInternalException(String.format("Not enough corner indices: %d vs %d", faceIndices, totalFaceIndices));
            }
            List<Integer> cornerIndices = new ArrayList<Integer>();
            for (int i = 0; i < faceIndices; ++i) {
                int index = g.readInt();
                // Each index must point into the vertex list just read, so later getVertex lookups
                // succeed for these faces.
                if (index < 0 || index >= numVertices) {
                    throw new AcInternalException(String.format("Vertex index out of range: %d (%d vertices)", index, numVertices));
                }
                cornerIndices.add(index);
            }
            int[] indices = new int[faceIndices];
            for (int i = 0; i < faceIndices; ++i) {
                indices[i] = cornerIndices.get(i);
            }
            addFace(indices);
            totalFaceIndices -= faceIndices;
        }
        // getEdges builds a new list, but its Edge objects are the ones held by the faces, so
        // overrides set through it stay on those edges; the three reads follow the record's layout
        // order.
        g.readEdgeOverrides(getEdges());
        g.readFaceOverrides(faces);
        setVertexOrientationOverride(g.readVertexOverrides(vertices));
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Shell";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        display.drawShell(this);
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    @Override
    protected void dumpData(@NotNull final PrintStream out, @NotNull final String indent) {
        out.printf("%s%20s: %s\n", indent, "# vertices", vertices.size());
        for (Vertex vertex : vertices) {
            vertex.dump(out, indent);
        }
        List<Edge> edges = getEdges();
        out.printf("%s%20s: %s\n", indent, "# edges", edges.size());
        for (Edge edge : edges) {
            edge.dump(out, indent);
        }
        out.printf("%s%20s: %s\n", indent, "# faces", faces.size());
        for (Face face : faces) {
            face.dump(out, indent);
        }
        if (vertexOrientationOverride != null) {
            out.printf("%s%20s: %s\n", indent, "vertex orientation override", vertexOrientationOverride);
        }
    }

    @Nullable
    public Double getVertexOrientationOverride() {
        return vertexOrientationOverride;
    }

    public void setVertexOrientationOverride(@Nullable final Double vertexOrientationOverride) {
        this.vertexOrientationOverride = vertexOrientationOverride;
    }

    public int getVertexCount() {
        return vertices.size();
    }

    @NotNull
    public Vertex getVertex(final int index) {
        return vertices.get(index);
    }

    @NotNull
    public List<Vertex> getVertices() {
        return Collections.unmodifiableList(vertices);
    }

    // Edges come face by face in corner order; an edge shared by two faces appears once for each,
    // as separate Edge objects.
    @NotNull
    public List<Edge> getEdges() {
        List<Edge> result = new LinkedList<Edge>();
        for (Face face : faces) {
            result.addAll(face.getEdges());
        }
        return result;
    }

    @NotNull
    public List<Face> getFaces() {
        return Collections.unmodifiableList(faces);
    }

    public void addFace(int... indices) {
        faces.add(new Face(indices));
    }

    // Maps each point to a vertex index, reusing an equal existing vertex or appending a new one,
    // then adds the face.
    public void addFace(IPoint3D... vertices) {
        int indices[] = new int[vertices.length];
        for (int i = 0; i < vertices.length; ++i) {
            indices[i] = getIndexOf(vertices[i]);
        }
        addFace(indices);
    }

    @SuppressWarnings({"SuspiciousMethodCalls"})
    @NotNull
    public IVector3D getVertexNormal(final int index) {
        // Averages, over every face containing the vertex, the unit normal of the corner formed by
        // the incoming and outgoing edges. For the triangle (0,0,0), (1,0,0), (1,1,0) and vertex
        // 1, the incoming edge is (1,0,0) and the outgoing edge is (0,1,0), giving (0,0,1). A
        // vertex used by no face yields the zero vector.
        List<OrderedPair<Face, Integer>> facesWithVertex = getFacesWithVertex(index);
        if (facesWithVertex.isEmpty()) {
            return IVector3D.ZERO;
        }
        Vector3D result = new Vector3D();
        for (OrderedPair<Face, Integer> faceWithVertex: facesWithVertex) {
            List<IPoint3D> corners = faceWithVertex.first.getCorners();
            int posOfVertex = faceWithVertex.second;

            // Adding the size before subtracting one keeps the modulo non-negative, so corner 0
            // wraps to the last corner.
            int posOfPreceedingVertex = (posOfVertex + corners.size() - 1) % corners.size();
            int posOfFollowingVertex = (posOfVertex + 1) % corners.size();

            IVector3D v1 = corners.get(posOfVertex).minus(corners.get(posOfPreceedingVertex));
            IVector3D v2 = corners.get(posOfFollowingVertex).minus(corners.get(posOfVertex));
            result.add(new Vector3D(v1.cross(v2).getNormalized()));
        }
        // The mean of unit vectors is not rescaled, so faces with differing normals give a result
        // shorter than one.
        return result.mult(1.0 / facesWithVertex.size());
    }

    private List<OrderedPair<Face, Integer>> getFacesWithVertex(final int index) {
        List<OrderedPair<Face, Integer>> result = new LinkedList<OrderedPair<Face, Integer>>();
        for (Face face : faces) {
            // Only the last position of the index in a face is recorded, since Face.indexOf
            // searches from the end.
            int posInFace = face.indexOf(index);
            if (posInFace >= 0) {
                result.add(OrderedPair.<Face, Integer>create(face, posInFace));
            }
        }
        return result;
    }

    // Linear search with TrafoUtil.equals; when nothing matches, i equals the list size and
    // becomes the new vertex's index, keeping index and position in step.
    private int getIndexOf(@NotNull final IPoint3D vertex) {
        // try to find same point in vertices of the shell
        int i = 0;
        for (Vertex point : vertices) {
            if (TrafoUtil.equals(vertex, point)) {
                return i;
            }
            ++i;
        }
        // In case same point not found, add new point to vertices
        vertices.add(new Vertex(i, vertex));
        return i;
    }

    //
    // Inner classes
    //

    public class Vertex extends SubVertex {
        private final int index;

        public Vertex(final int index, @NotNull final IPoint3D point) {
            super(point);
            this.index = index;
        }

        @SuppressWarnings("SuspiciousMethodCalls")
        @NotNull
        @Override
        protected IVector3D calculateNormal() {
            // Delegates to the enclosing shell, because the normal depends on all faces that use
            // this vertex.
            return getVertexNormal(index);
        }

        @NotNull
        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        protected String getBasicInfo() {
            return String.format("Vertex(%d)", index);
        }
    }

    public class Edge extends SubEdge {
        /**
         * Vertex indices into the enclosing shell, resolved to Vertex objects on each getStart or
         * getEnd call.
         */
        private final int start, end;

        Edge(final int start, final int end) {
            this.start = start;
            this.end = end;
        }

        @NotNull
        @Override
        public Vertex getStart() {
            return ShellCommand.this.getVertex(start);
        }

        @NotNull
        @Override
        public Vertex getEnd() {
            return ShellCommand.this.getVertex(end);
        }

        @NotNull
        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        protected String getBasicInfo() {
            return String.format("Edge(%d -> %d)", start, end);
        }
    }

    public class Face extends SubFace {
        private final int[] indices;
        private final Edge[] edges;

        Face(final int... corners) {
            indices = corners;
            edges = new Edge[corners.length];
            for (int i = 0; i < corners.length; ++i) {
                // The modulo closes the loop, so corners 0, 1, 2 yield edges 0->1, 1->2 and 2->0.
                edges[i] = new Edge(corners[i], corners[(i+1) % corners.length]);
            }
        }

        public int[] getIndices() {
            return indices.clone();
        }

        int indexOf(final int vertex) {
            for (int i = indices.length-1; i >= 0; --i) {
                if (indices[i] == vertex) {
                    return i;
                }
            }
            return -1;
        }

        @NotNull
        @Override
        public List<IPoint3D> getCorners() {
            List<IPoint3D> result = new ArrayList<IPoint3D>(indices.length);
            for (int corner : indices) {
                result.add(getVertex(corner));
            }
            return result;
        }

        @NotNull
        public List<Edge> getEdges() {
            return Types.asList(edges);
        }

        @NotNull
        @Override
        protected IVector3D calculateNormal() {
            // assume all corners are in plane:
            Vector3D result = new Vector3D();
            List<IPoint3D> corners = getCorners();
            int numCorners = corners.size();
            // For each run of three consecutive corners, crosses the vector to the next corner
            // with the vector back to the previous one, both taken from the middle corner. For the
            // triangle (0,0,0), (1,0,0), (1,1,0): v1 = (0,1,0), v2 = (-1,0,0), and the cross
            // product is (0,0,1).
            for (int i = 2; i < numCorners; ++i) {
                IVector3D v1 = corners.get(i).minus(corners.get(i - 1));
                IVector3D v2 = corners.get(i - 2).minus(corners.get(i - 1));
                result.add(new Vector3D(v1.cross(v2).getNormalized()));
            }
            // More than three corners give numCorners - 2 unit terms to average; a triangle has
            // one term, and fewer than three corners leave the zero vector.
            if (numCorners > 3) {
                return result.mult(1.0 / (numCorners - 2));
            }
            return result;
        }

        @NotNull
        @Override
        @SuppressWarnings("HardCodedStringLiteral")
        protected String getBasicInfo() {
            StringBuilder buf = new StringBuilder();
            buf.append("Face(");
            for (int i = 0; i < indices.length; ++i) {
                if (i > 0) {
                    buf.append(',');
                }
                buf.append(indices[i]);
            }
            buf.append(')');
            return buf.toString();
        }
    }

}
