/*
 * Reads HATCH entities. For R2004 and later files it first reads the gradient settings. Next come
 * the elevation, normal, pattern name and fill flags. Each boundary path is then read, either as a
 * vertex loop or as a list of edges, and is followed by its source entity handles. Pattern lines
 * follow only for non-solid hatches. The pixel size is present only when some path is flagged as
 * derived, and seed points come last.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.database.BoundaryPathFlag;
import de.torrino.ac.database.CircularArcEdge;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.EdgeType;
import de.torrino.ac.database.EllipticalArcEdge;
import de.torrino.ac.database.GradientStop;
import de.torrino.ac.database.HatchBoundary;
import de.torrino.ac.database.HatchBoundsCompound;
import de.torrino.ac.database.HatchBoundsSnapshot;
import de.torrino.ac.database.HatchGradient;
import de.torrino.ac.database.HatchPatternLine;
import de.torrino.ac.database.HatchPatternType;
import de.torrino.ac.database.HatchStyle;
import de.torrino.ac.database.HatchVertex;
import de.torrino.ac.database.LineEdge;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.SplineEdge;
import de.torrino.ac.database.VertexLoop;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class HatchReader extends AbstractObjectCodec<Hatch> {
  @Override
  protected Hatch create(DwgFormatReader reader) {
    return new Hatch(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord chunk, Hatch hatch) throws IOException {
    long handleValue = hatch.getHandle().getValue();
    if (reader.isR2004OrLater()) {
      HatchGradient gradientInfo = hatch.getGradientInfo();
      // A first int of zero marks the gradient as solid. The int after it is read only to keep the
      // stream position.
      gradientInfo.setSolid(reader.readSignedInt() == 0);
      reader.readSignedInt();
      gradientInfo.setRotation(Angle.fromRadians(reader.readDouble()));
      gradientInfo.setGradientDefinition(reader.readDouble());
      gradientInfo.setSingleColor(reader.readSignedInt() != 0);
      gradientInfo.setColorTint(reader.readDouble());
      int stopCount = reader.readSignedInt();
      List colorStops = gradientInfo.getColorStops();
      for (int i = 0; i < stopCount; i++) {
        double stopValue = reader.readDouble();
        Colour colour = reader.readColorValue();
        colorStops.add(new GradientStop(stopValue, colour));
      }

      gradientInfo.setDescription(reader.readStringValue());
    }

    // Only the Z value is stored in the stream, so the elevation becomes the point (0, 0, z).
    hatch.setElevation(new Point3(0.0D, 0.0D, reader.readDouble()));
    hatch.setUpwardDir(reader.readCoordinate());
    hatch.setPatternName(reader.readStringValue());
    hatch.setSolidFill(reader.readBit());
    hatch.setAssociative(reader.readBit());
    int pathCount = reader.readSignedInt();
    // hasDerivedPath stays true once any path has the Derived flag. It later decides whether a
    // pixel size is read.
    boolean hasDerivedPath = false;
    for (int k = 0; k < pathCount; k++) {
      EnumFlags enumFlags = BoundaryPathFlag.fromCode(reader.readSignedInt());
      if (!hasDerivedPath) {
        hasDerivedPath = enumFlags.contains(BoundaryPathFlag.Derived);
      }

      HatchBoundary boundary;
      // With the Polyline flag, the path is a vertex list. Otherwise it is a sequence of typed
      // edges.
      if (enumFlags.contains(BoundaryPathFlag.Polyline)) {
        boolean hasBulges = reader.readBit();
        boolean closed = reader.readBit();
        int vertexCount = reader.readSignedInt();
        ArrayList vertices = new ArrayList();
        for (int i = 0; i < vertexCount; i++) {
          ModelEvent vertexPoint = reader.readRawPoint2d();
          // Bulges are present only when the hasBulges bit is set. Otherwise every vertex gets
          // bulge 0.
          double bulge = hasBulges ? reader.readDouble() : 0.0D;
          vertices.add(new HatchVertex(vertexPoint, bulge));
        }

        VertexLoop loop = new VertexLoop(enumFlags, vertices, closed);
        hatch.addBoundaryPath(loop);
        boundary = loop;
      } else {
        HatchBoundsCompound multiEdgeBoundary = new HatchBoundsCompound(enumFlags);
        hatch.addBoundaryPath(multiEdgeBoundary);
        boundary = multiEdgeBoundary;
        int edgeCount = reader.readSignedInt();
        for (int i = 0; i < edgeCount; i++) {
          // The edge type is an 8-bit code. A code that EdgeType does not know stops the read with
          // a CadRuntimeException, because the size of the unknown edge cannot be determined.
          int edgeTypeCode = reader.readBits(8);
          EdgeType edgeType = EdgeType.fromCode(edgeTypeCode);
          if (edgeType == null) {
            throw new CadRuntimeException("Unknown multi edge boundary edge type: " + edgeTypeCode);
          }

          switch (edgeType) {
            case Line:
              ModelEvent lineStart = reader.readRawPoint2d();
              ModelEvent lineEnd = reader.readRawPoint2d();
              LineEdge lineEdge = new LineEdge(lineStart, lineEnd);
              multiEdgeBoundary.getEdges().add(lineEdge);
              break;

            case CircularArc:
              ModelEvent arcCenter = reader.readRawPoint2d();
              double arcRadius = reader.readDouble();
              Angle arcStart = Angle.fromRadians(reader.readDouble());
              Angle arcEnd = Angle.fromRadians(reader.readDouble());
              boolean arcFlag = reader.readBit();
              CircularArcEdge arcEdge = new CircularArcEdge(arcCenter, arcRadius, arcStart, arcEnd, arcFlag);
              multiEdgeBoundary.getEdges().add(arcEdge);
              break;

            case Spline:
              int degree = reader.readSignedInt();
              boolean rational = reader.readBit();
              boolean periodic = reader.readBit();
              int knotCount = reader.readSignedInt();
              int controlPointCount = reader.readSignedInt();
              double[] knots = readDoubles(reader, knotCount);

              Collection controlPoints = new ArrayList();
              for (int j = 0; j < controlPointCount; j++) {
                ModelEvent controlPoint = reader.readRawPoint2d();
                double weight = rational ? reader.readDouble() : 1.0D;
                // Rational control points are stored in homogeneous form, with the coordinates
                // multiplied by the weight. For example, point (2, 3) with weight 0.5 becomes (1,
                // 1.5, 0.5). A weight of exactly 1 keeps the plain point.
                controlPoints.add(weight == 1.0D ? new HomogeneousPoint2D(controlPoint) : new HomogeneousPoint2D(controlPoint.getX() * weight, controlPoint.getY() * weight, weight));
              }

              HatchBoundsSnapshot fitData = null;
              // Fit data exists only in R2010 and later files. It is built only when at least one
              // fit point is present, and in that case the two tangents follow the points.
              if (reader.isR2010OrLater()) {
                int fitPointCount = reader.readSignedInt();
                if (fitPointCount > 0) {
                  Collection fitPoints = new ArrayList();
                  for (int j = 0; j < fitPointCount; j++) {
                    fitPoints.add(reader.readRawPoint2d());
                  }

                  ShapeData startTangent = reader.readVector2dAlt();
                  ShapeData endTangent = reader.readVector2dAlt();
                  fitData = new HatchBoundsSnapshot(fitPoints, startTangent, endTangent);
                }
              }

              SplineEdge splineEdge = new SplineEdge(degree, rational, periodic, knots, controlPoints, fitData);
              multiEdgeBoundary.getEdges().add(splineEdge);
              break;

            case EllipticalArc:
              ModelEvent ellipseCenter = reader.readRawPoint2d();
              ShapeData majorAxis = reader.readVector2dAlt();
              double axisRatio = reader.readDouble();
              Angle ellipseStart = Angle.fromRadians(reader.readDouble());
              Angle ellipseEnd = Angle.fromRadians(reader.readDouble());
              boolean ellipseFlag = reader.readBit();
              multiEdgeBoundary.getEdges().add(new EllipticalArcEdge(ellipseCenter, majorAxis, axisRatio, ellipseStart, ellipseEnd, ellipseFlag));
              break;

            default:
              break;
          }
        }

      }

      // Each path, of either kind, ends with its own count of source handles. Every collector made
      // for it adds to that path.
      int sourceCount = reader.readSignedInt();
      for (int i = 0; i < sourceCount; i++) {
        reader.resolveReference(handleValue, new HatchBoundaryCollector(this, boundary));
      }
    }

    hatch.setHatchStyle(HatchStyle.fromCode(reader.readShort()));
    hatch.setHatchPatternType(HatchPatternType.fromCode(reader.readShort()));
    // The pattern angle, scale, double flag and line definitions are present only for non-solid
    // hatches.
    if (!hatch.isSolidFill()) {
      hatch.setPatternAngle(Angle.fromRadians(reader.readDouble()));
      hatch.setPatternScale(reader.readDouble());
      hatch.setPatternDouble(reader.readBit());
      short lineCount = reader.readShort();
      for (int i = 0; i < lineCount; i++) {
        Angle lineAngle = Angle.fromRadians(reader.readDouble());
        ModelEvent linePoint = reader.readPoint2d();
        ShapeData lineOffset = reader.readVector2d();
        // The dash count is a short. A negative value reaches readDoubles and raises an exception.
        short dashCount = reader.readShort();
        double[] dashes = readDoubles(reader, dashCount);

        hatch.addPatternLine(new HatchPatternLine(lineAngle, linePoint, lineOffset, dashes));
      }

    }
    if (hasDerivedPath) {
      hatch.setPixelSize(reader.readDouble());
    }
    // Seed points are read for every hatch, after all other optional blocks.
    int seedCount = reader.readSignedInt();
    for (int i = 0; i < seedCount; i++) {
      hatch.addSeedPoint(reader.readRawPoint2d());
    }

  }

  /**
   * Reads count doubles into an array of exactly that length. The array starts at no more than
   * 1024 entries and doubles only as values are actually read, so a large count does not reserve
   * memory until the data is there. For example, count 3000 grows 1024 to 2048 to 3000. A negative
   * count throws; zero returns an empty array.
   */
  private static double[] readDoubles(DwgFormatReader reader, int count) throws IOException {
    if (count < 0) {
      throw new CadRuntimeException("Invalid value count: " + count);
    }
    double[] values = new double[Math.min(count, 1024)];
    for (int i = 0; i < count; i++) {
      if (i == values.length) {
        values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * values.length));
      }
      values[i] = reader.readDouble();
    }
    return values;
  }

  @Override
  public String getDxfName() {
    return "HATCH";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbHatch";
  }
}
