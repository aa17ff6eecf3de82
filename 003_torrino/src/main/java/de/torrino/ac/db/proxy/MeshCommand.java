/*
 * Reads a grid of points, rows by columns, from the graphics stream and builds a mesh topology
 * from it. Vertices are stored row by row, edges run along rows and along columns, and each grid
 * cell becomes one four-cornered face. After the geometry, the stream supplies override data for
 * edges, faces and vertices, in that order, which is read into the lists just built. The inner
 * vertex, edge and face classes reach back into the shared vertex list through getPoint, so their
 * positions and normals are computed on demand from the grid.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Vector3D;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MeshCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 8;
  
  private final int rows;
  private final int columns;
  @NotNull
  private final List<Vertex> vertices;
  @NotNull
  private final List<Edge> edges;
  @NotNull
  private final List<Face> faces;
  
  /**
   * Stays null unless the vertex override read returns a value; dumpData prints it only when it is
   * set.
   */
  @Nullable
  private Double vertexOrientationOverride;

  MeshCommand(@NotNull final ProxyGraphics graphics)
  {
    this.rows = graphics.readInt();
    this.columns = graphics.readInt();
    // Vertex i sits at row i / columns and column i % columns; with 3 columns, i = 7 is row 2,
    // column 1. With zero columns no vertex is created, so the division never runs.
    final int nbrVertices = getNumberVertices(rows, columns);
    vertices = new ArrayList<>(nbrVertices);
    for (int i = 0; i < nbrVertices; i++)
    {
      final IPoint3D vertex = graphics.readPoint3D();
      vertices.add(new Vertex(i / columns, i % columns, vertex));
    }

    // Edges with rowOrientation true come first and run from row r to row r+1; the edges with
    // false follow and run from column c to column c+1. A 3 by 4 grid gives 2*4 + 3*3 = 17 edges,
    // matching getNumberEdges.
    edges = new ArrayList<>(getNumberEdges(rows, columns));
    for (int r = 0; r < rows-1; r++)
    {
      for (int c = 0; c < columns; c++)
      {
        edges.add(new Edge(r, c, true));
      }
    }
    for (int c = 0; c < columns-1; c++)
    {
      for (int r = 0; r < rows; r++)
      {
        edges.add(new Edge(r, c, false));
      }
    }

    // There is one face per cell, keyed by its top-left vertex; a 3 by 4 grid gives 2*3 = 6 faces.
    faces = new ArrayList<>(getNumberFaces(rows, columns));
    for (int r = 0; r < rows-1; r++)
    {
      for (int c = 0; c < columns-1; c++)
      {
        faces.add(new Face(r, c));
      }
    }
    // The three override reads receive the lists built above, so they must come after the loops
    // and keep this order to match the stream.
    graphics.readEdgeOverrides(edges);
    graphics.readFaceOverrides(faces);
    setVertexOrientationOverride(graphics.readVertexOverrides(vertices));
  }

  static int getNumberVertices(final int rows, final int columns)
  {
    return rows * columns;
  }

  static int getNumberFaces(final int rows, final int columns)
  {
    return (rows-1) * (columns-1);
  }

  static int getNumberEdges(final int rows, final int columns)
  {
    return (rows-1) * columns + (columns-1) * rows;
  }

  @Nullable
  public Double getVertexOrientationOverride()
  {
    return vertexOrientationOverride;
  }

  public void setVertexOrientationOverride(@Nullable final Double vertexOrientationOverride)
  {
    this.vertexOrientationOverride = vertexOrientationOverride;
  }

  public int getRows()
  {
    return rows;
  }

  public int getColumns()
  {
    return columns;
  }

  @NotNull
  public List<Vertex> getVertices()
  {
    // The getters return read-only views of the live lists: callers cannot add or remove elements,
    // but the views reflect the underlying lists.
    return Collections.unmodifiableList(vertices);
  }

  @NotNull
  public List<Edge> getEdges()
  {
    return Collections.unmodifiableList(edges);
  }

  @NotNull
  public List<Face> getFaces()
  {
    return Collections.unmodifiableList(faces);
  }

  @NotNull
  public IVector3D getFaceNormal(final int row, final int column)
  {
    // faces exist only up to the next to last row and column
    if (row < 0 || row >= rows-1 || column < 0 || column >= columns-1)
    {
      throw new IllegalArgumentException(String.format("No face for %s,%s!", row, column));
    }
    final IPoint3D o = getPoint(row, column);
    final IVector3D v1 = getPoint(row + 1, column).minus(o);
    final IVector3D v2 = getPoint(row, column + 1).minus(o);
    // v1 points to the next row and v2 to the next column from the cell's first corner. The normal
    // is v1 × v2, normalized, so swapping the operands would flip its direction.
    return v1.cross(v2).getNormalized();
  }

  @NotNull
  public IVector3D getPointNormal(final int row, final int column)
  {
    // Collects the normal of each face that touches the point: four for an interior point, two on
    // a border, one at a corner. For example, row 0, column 0 uses only face (0,0). The sum is
    // normalized instead of divided by the count, which gives the same direction as averaging.
    final List<IVector3D> faceNormals = new ArrayList<>(4);
    if (row > 0)
    {
      if (column > 0)
      {
        faceNormals.add(getFaceNormal(row-1, column-1));
      }
      if (column < columns-1)
      {
        faceNormals.add(getFaceNormal(row-1, column));
      }
    }
    if (row < rows-1)
    {
      if (column > 0)
      {
        faceNormals.add(getFaceNormal(row, column-1));
      }
      if (column < columns-1)
      {
        faceNormals.add(getFaceNormal(row, column));
      }
    }

    final Vector3D normal = new Vector3D();
    for (final IVector3D faceNormal : faceNormals)
    {
      normal.add(new Vector3D(faceNormal));
    }
    return normal.getNormalized();
  }

  @NotNull
  public IPoint3D getPoint(final int row, final int column)
  {
    return vertices.get(getIndex(row, column));
  }

  public int getIndex(final int row, final int column)
  {
    // The row-major index matches the constructor's vertex order: row 2, column 1 with 3 columns
    // gives 7.
    return row*this.columns + column;
  }

  @Override
  public int getID()
  {
    return ID;
  }

  @Override
  @NotNull
  public String getName()
  {
    return "Mesh";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.drawMesh(this);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "# rows", rows);
   stream.printf("%s%20s: %s\n", indent, "# columns", columns);

   stream.printf("%s%20s: %s\n", indent, "# vertices", vertices.size());
   for (Vertex vertex : vertices)
   {
     vertex.dump(stream, indent);
   }

   stream.printf("%s%20s: %s\n", indent, "# edges", edges.size());
   for (Edge edge : edges)
   {
     edge.dump(stream, indent);
   }

   stream.printf("%s%20s: %s\n", indent, "# faces", faces.size());
   for (Face face : faces)
   {
     face.dump(stream, indent);
   }

   if (vertexOrientationOverride != null)
   {
     stream.printf("%s%20s: %s\n", indent, "vertex orientation override", vertexOrientationOverride);
   }
  }

  private class Vertex extends SubVertex
  {
    private final int row;
    private final int column;

    Vertex(final int row, final int column, @NotNull final IPoint3D p)
    {
      super(p);
      this.row = row;
      this.column = column;
    }

    @NotNull
    @Override
    protected IVector3D calculateNormal()
    {
      return getPointNormal(row, column);
    }

    @NotNull
    @Override
    protected String getBasicInfo()
    {
      return String.format("Vertex[%s,%s]", row, column);
    }
  }

  private class Edge extends SubEdge
  {
    private final int row;
    private final int column;
    private final boolean rowOrientation;

    Edge(final int row, final int column, final boolean rowOrientation)
    {
      this.row = row;
      this.column = column;
      this.rowOrientation = rowOrientation;
    }

    @Override
    @NotNull
    public IPoint3D getStart()
    {
      return getPoint(row, column);
    }

    @Override
    @NotNull
    public IPoint3D getEnd()
    {
      // rowOrientation true ends the edge at the next row; false ends it at the next column of the
      // same row.
      return rowOrientation ? getPoint(row+1, column) : getPoint(row, column+1);
    }

    @Override
    @NotNull
    protected String getBasicInfo()
    {
      final int r2, c2;
      if (rowOrientation)
      {
        r2 = row+1;
        c2 = column;
      }
      else
      {
        r2 = row;
        c2 = column+1;
      }
      return String.format("Edge(%d,%s -> %d,%d)", row, column, r2, c2);
    }

  }

  public class Face extends SubFace
  {
    private final int row;
    private final int column;

    private Face(final int row, final int column)
    {
      this.row = row;
      this.column = column;
    }

    public int getRow()
    {
      return row;
    }

    public int getColumn()
    {
      return column;
    }

    @Override
    @NotNull
    public List<IPoint3D> getCorners()
    {
      // Corners run (r,c), (r+1,c), (r+1,c+1), (r,c+1), the same order as getIndices, so both
      // methods describe the same quad.
      return Arrays.asList(getPoint(row, column), getPoint(row+1, column), getPoint(row+1, column+1), getPoint(row, column+1));
    }

    public int[] getIndices()
    {
      return new int[] { getIndex(row, column), getIndex(row+1, column), getIndex(row+1, column+1), getIndex(row, column+1) };
    }

    @Override
    @NotNull
    protected IVector3D calculateNormal()
    {
      return getFaceNormal(row, column);
    }

    @Override
    @NotNull
    protected String getBasicInfo()
    {
      return String.format("Face(%d,%d)", row, column);
    }
  }
}
