/*
 * Face of a shell, kept as absolute vertex indices into the owning ShellObject, with one edge per
 * vertex built in the constructor. Positions are resolved through the shell when needed, and the
 * face normal is an average of corner normals unless ShellFaceBase holds an override.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ShellFace extends ShellFaceBase {
    private final int[] vertexIndices;
    final ShellObject shell;

    private final ShellEdge[] edges;

    ShellFace(final ShellObject shell, final int ... vertexIndices) {
        this.shell = shell;
        this.vertexIndices = vertexIndices;
        this.edges = new ShellEdge[vertexIndices.length];
        for (int i = 0; i < vertexIndices.length; i++) {
            // Edge i runs from vertex i to vertex i+1, wrapping at the end: indices (4, 7, 9) give
            // 4 to 7, 7 to 9 and 9 to 4.
            edges[i] = new ShellEdge(shell, vertexIndices[i], vertexIndices[(i + 1) % vertexIndices.length]);
        }
    }

    /**
     * @param vIndex the absolute vertex index to look for in the face
     * @return the relative index of the given vertex in the array of vertices of this face, or -1
     */
    int indexOfVertex(final int vIndex) {
        // Scans from the end, so a vertex listed twice yields its last position.
        for (int i = vertexIndices.length - 1; i >= 0; i--) {
            if (vertexIndices[i] == vIndex) {
                return (i);
            }
        }

        return -1;
    }

    public List<Point2> getVertexPositions() {
        final List<Point2> retval = new ArrayList<>(vertexIndices.length);
        for (int idx : vertexIndices) {
            retval.add(shell.getVertex(idx));
        }

        return (retval);
    }

    public List<ShellEdge> getEdgeList() {
        return CollectionUtil.asList(edges);
    }

    @Override
    protected Vec3 computeNormal() {
        final Point32 result = new Point32();
        final List<Point2> polygon = getVertexPositions();

        final int polySize = polygon.size();

        // Each consecutive triple adds one unit normal; a quad gives triples (0,1,2) and (1,2,3),
        // and the sum is then halved. Fewer than three vertices leave the fresh Point32 untouched.
        for (int i = 2; i < polySize; i++) {
            final Vec3 normal = polygon.get(i).vectorTo(polygon.get(i - 1)).cross(polygon.get(i - 2).vectorTo(polygon.get(i - 1)));
            result.translate(normal.normalize());
        }

        if (polySize > 3) {
            result.scale(1.0 / (polySize - 2));
        }

        return (result);
    }

    @Override
    protected String label() {
        final StringBuilder retval = new StringBuilder();
        retval.append("Face(");
        for (int i = 0; i < vertexIndices.length; i++) {
            if (i > 0) {
                retval.append(',');
            }
            retval.append(vertexIndices[i]);
        }
        retval.append(')');

        return retval.toString();
    }
}
