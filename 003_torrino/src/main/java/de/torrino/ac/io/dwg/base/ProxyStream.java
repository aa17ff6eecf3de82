/*
 * Decodes proxy entity data from an in-memory byte buffer by wrapping it in a positionable bit
 * stream whose bit length is the buffer length times eight. The drawing supplies the code page for
 * text mapping and the version that decides how vertex coordinates are encoded. readLwPolylineData
 * reads a light polyline from any ProxyBitStreamReader: a flag word selecting optional fields,
 * counts, the vertex points, then per-vertex bulges, ids and widths, each of which must not exceed
 * the vertex count.
 */
package de.torrino.ac.io.dwg.base;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProxyStream extends AbstractBasicProxyBitStreamReader {

  public ProxyStream(@NotNull Drawing drawing, @NotNull byte[] proxyBuffer) throws IOException {
    super(new PositionableBitStream(new PositionableBitStream.InputInfo(new ByteArrayPositionableInputStream(proxyBuffer), drawing.getCodePage().getMapper()), 0, proxyBuffer.length * 8));
    this.drawing = drawing;
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean isR13R14() {
    return drawing.getVersion().isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14);
  }

  public static void readLwPolylineData(@NotNull ProxyBitStreamReader reader, @NotNull AcLwPolyline lwPolyline) throws IOException {
    short flags = reader.readBitShort();
    // Flag bits 0x200 and 0x100 map to the closed and continuous line type settings; bits 4, 8, 2
    // and 1 decide whether constant width, elevation, thickness and the upward vector are present,
    // and are read in that fixed stream order.
    lwPolyline.setType(AcLwPolyline.TypeFlags.NONE.setTo(AcLwPolyline.TypeFlags.Closed, (flags & 0x200) != 0).setTo(AcLwPolyline.TypeFlags.ContinuousLineType, (flags & 0x100) != 0));
    if ((flags & 4) != 0) lwPolyline.setConstantWidth(reader.readBitDouble());
    if ((flags & 8) != 0) lwPolyline.setElevation(reader.readBitDouble());
    if ((flags & 2) != 0) lwPolyline.setThickness(reader.readBitDouble());
    if ((flags & 1) != 0) lwPolyline.setUpward(reader.readBitVector3D());

    int numberOfVertices = reader.readBitLong();
    if (numberOfVertices < 0) {
      throw new AcInternalException("Invalid number of vertices: " + numberOfVertices);
    }

    int numberOfBulges = 0;
    if ((flags & 0x10) != 0) {
      numberOfBulges = reader.readBitLong();
      if (numberOfBulges != numberOfVertices) {
        // A different count is only logged; checkCount then still rejects counts that are negative
        // or larger than the vertex count, so the indexed loops below stay in range.
        Debug.warn("Difference between #vertices %0 and #bulges %1", numberOfVertices, numberOfBulges);
      }
      checkCount("bulges", numberOfBulges, numberOfVertices);
    }

    int numberOfVertexIds = 0;
    if ((flags & 0x400) != 0) {
      numberOfVertexIds = reader.readBitLong();
      if (numberOfVertexIds != numberOfVertices) {
        Debug.warn("Difference between #vertices %0 and #vertexIds %1", numberOfVertices, numberOfVertexIds);
      }
      checkCount("vertexIds", numberOfVertexIds, numberOfVertices);
    }

    int numberOfWidths = 0;
    if ((flags & 0x20) != 0) {
      numberOfWidths = reader.readBitLong();
      if (numberOfWidths != numberOfVertices) {
        Debug.warn("Difference between #vertices %0 and #widths %1", numberOfVertices, numberOfWidths);
      }
      checkCount("widths", numberOfWidths, numberOfVertices);
    }

    final List<AcLwPolyline.LwVertex> vertexList = new ArrayList<>();

    // R13 and R14 store every point as two raw doubles; later versions store the first point raw
    // and each following coordinate as a bit double defaulting to the previous value.
    if (reader.isR13R14()) // XYData
    {
      for (int i = 0; i < numberOfVertices; i++) {
        vertexList.add(new AcLwPolyline.LwVertex(reader.readRawDouble(), reader.readRawDouble()));
      }
    } else { // DataX
      if (numberOfVertices > 0) {
        double pointX = reader.readRawDouble();
        double pointY = reader.readRawDouble();

        vertexList.add(new AcLwPolyline.LwVertex(pointX, pointY));
        for (int i = 1; i < numberOfVertices; i++) {
          pointX = reader.readBitDoubleWithDefault(pointX);
          pointY = reader.readBitDoubleWithDefault(pointY);

          vertexList.add(new AcLwPolyline.LwVertex(pointX, pointY));
        }
      }
    }

    AcLwPolyline.LwVertex[] vertices = vertexList.toArray(new AcLwPolyline.LwVertex[0]);

    // Per-vertex sections follow all points in this order: bulges, ids, widths. Bulged vertices
    // are rebuilt with zero widths, and the width pass copies the existing bulge and id, so
    // running widths last keeps all three values.
    for (int i = 0; i < numberOfBulges; i++) {
      AcLwPolyline.LwVertex vertex = vertices[i];
      vertices[i] = new AcLwPolyline.LwVertex(vertex.getX(), vertex.getY(), 0, 0, reader.readBitDouble());
    }

    for (int i = 0; i < numberOfVertexIds; i++) {
      vertices[i].setId(reader.readBitLong());
    }

    for (int i = 0; i < numberOfWidths; i++) {
      AcLwPolyline.LwVertex vertex = vertices[i];
      vertices[i] = new AcLwPolyline.LwVertex(vertex.getX(), vertex.getY(), reader.readBitDouble(), reader.readBitDouble(), vertex.getBulge(), vertex.getId());
    }

    lwPolyline.setVertices(vertices);
  }

  /**
   * Fails for counts below zero or above the vertex count; smaller counts are accepted and leave
   * the remaining vertices at their defaults.
   */
  private static void checkCount(@NotNull String what, int count, int numberOfVertices) {
    if (count < 0 || count > numberOfVertices) {
      throw new AcInternalException("Invalid number of " + what + ": " + count);
    }
  }

  @NotNull
  private final Drawing drawing;
}
