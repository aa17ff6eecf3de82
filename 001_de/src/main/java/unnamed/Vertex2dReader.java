/*
 * Reads a 2D polyline vertex: its type bits, a position reduced to 2D, one or two widths, a bulge,
 * an optional flags integer and a tangent angle in radians.
 */
package unnamed;

import de.torrino.ac.database.Vertex2d;
import de.torrino.ac.database.VertexType;
import de.torrino.ac.io.dwg.DwgFormatReader;

class Vertex2dReader extends AbstractObjectCodec<Vertex2d> {
    @Override
    protected Vertex2d create(DwgFormatReader reader) {
        return reader.createVertex2d();
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, Vertex2d vertex) {
        // The type char is decoded by VertexType.forBits and applied through the format reader.
        reader.applyVertexTypes(vertex, VertexType.forBits(reader.readChar()));
        // The stored 3D point is reduced to 2D by Transforms.asPoint2D.
        vertex.setPosition(Transforms.asPoint2D(reader.readPoint3d()));
        final double width = reader.readDouble();
        // a negative width means that start and end width are equal
        if (width < 0.) {
            vertex.setWidth(-width);
        } else {
            vertex.setStartWidth(width);
            vertex.setEndWidth(reader.readDouble());
        }
        vertex.setBulge(reader.readDouble());
        // The flags integer exists only when isR2010OrLater is set.
        if (reader.isR2010OrLater()) {
            vertex.setFlags(reader.readSignedInt());
        }
        vertex.setTangentDir(Angle.fromRadians(reader.readDouble()));
    }

    @Override
    public String getDxfName() {
        return "VERTEX(2D)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbVertex";
    }
}
