package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHatch;
import de.torrino.ac.db.AcHatch.BasicBoundaryPath;
import de.torrino.ac.db.AcHatch.BoundaryTypeFlags;
import de.torrino.ac.db.AcHatch.ColorStop;
import de.torrino.ac.db.AcHatch.EdgeType;
import de.torrino.ac.db.AcHatch.GradientInfo;
import de.torrino.ac.db.AcHatch.HatchPatternType;
import de.torrino.ac.db.AcHatch.HatchStyle;
import de.torrino.ac.db.AcHatch.MultiEdgeBoundaryPath;
import de.torrino.ac.db.AcHatch.PatternLineData;
import de.torrino.ac.db.AcHatch.PolylineBoundaryPath;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.EnumBitMask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Specialized reader for hatch entities
 */
class DwgHatchReader extends DwgEntityReader<AcHatch> {
    /**
     * The internally used object type: {@value}
     */
    public static final int DWG_OBJECT_TYPE = 0x4E;

    static final String AC_CLASS = "AcDbHatch";

    @Override
    @NotNull
    public AcHatch create(@NotNull DwgReader dwgReader) {
        return new AcHatch(dwgReader.getDrawing());
    }

    /**
     * The hatch body is read in stream order: gradient data, elevation, normal, name, flags,
     * boundary paths, style and pattern, pixel size, then seed points. Several blocks are present
     * only under a flag read earlier, so moving a read changes which later blocks get parsed.
     */
    @Override
    public void readEntityData(
        @NotNull DwgReader dwgReader,
        @NotNull ObjectReadInfo objectInfo,
        @NotNull AcHatch object
    ) throws IOException {
        // The hatch's own handle is the base for the source boundary handle references of every
        // path.
        final long entityHandle = object.getHandle().getValue();

        // Gradient data exists only in R2004 and newer files. Older files start directly with the
        // elevation.
        if (dwgReader.isR2004AndNewer()) {
            final GradientInfo gradientInfo = object.ensureGradientInfo();

            // Is solid fill?
            gradientInfo.setSolid(dwgReader.readBitLong() == 0);

            // Is gradient fill? (ignored)
            dwgReader.readBitLong();

            // Gradient fill rotation angle (in rad)
            gradientInfo.setRotAngle(Angle.radians(dwgReader.readBitDouble()));

            // Gradient fill definition
            gradientInfo.setGradientDefinition(dwgReader.readBitDouble());

            // Gradient single color flag
            gradientInfo.setSingleColor(dwgReader.readBitLong() != 0);

            // Gradient color tint
            gradientInfo.setColorTint(dwgReader.readBitDouble());

            // Color stops
            final int numColorStops = dwgReader.readBitLong();
            // Color stops are appended to the gradient info's list, each read as a position
            // followed by a color.
            final List<ColorStop> colorStops = gradientInfo.getColorStops();
            for (int i = 0; i < numColorStops; i++) {
                final double position = dwgReader.readBitDouble();
                final AcColor color = dwgReader.readCmColor();
                colorStops.add(new ColorStop(position, color));
            }

            // Gradient description (text)
            gradientInfo.setDescription(dwgReader.readVariableText());
        }

        // Z of elevation point
        object.setElevationPoint(new ImmutablePoint3D(0, 0, dwgReader.readBitDouble()));

        // Upward vector
        object.setUpward(dwgReader.readBitVector3D());

        // Pattern name (text)
        object.setPatternName(dwgReader.readVariableText());

        // Solid fill flag
        object.setSolidFill(dwgReader.readBool());

        // Associative flag
        object.setAssociative(dwgReader.readBool());

        // Boundary paths
        final int numberOfBoundaryPaths = dwgReader.readBitLong();
        // This is set once any boundary path carries the Derived flag and is never cleared. It
        // decides whether the pixel size is read after the pattern data.
        boolean hasDerivedBoundary = false;
        for (int i = 0; i < numberOfBoundaryPaths; i++) {
            // The boundary path flag
            final EnumBitMask<AcHatch.BoundaryTypeFlags> boundaryFlags = BoundaryTypeFlags.fromInternal(dwgReader.readBitLong());

            // Derived boundary information
            if (!hasDerivedBoundary) {
                hasDerivedBoundary = boundaryFlags.isSet(BoundaryTypeFlags.Derived);
            }

            // This is assigned in either branch so that the source boundary handles read after the
            // path data attach to the right path.
            final BasicBoundaryPath<?> currentBoundary;
            // A path without the Polyline flag is read as a list of typed edges.
            final boolean multiEdgeBoundary = !boundaryFlags.isSet(BoundaryTypeFlags.Polyline);

            // If the polyline flag is set, this is a polyline boundary path
            if (!multiEdgeBoundary) {
                // Bulge data (1)? 0 = straight segments.
                final boolean hasBulgeData = dwgReader.readBool();

                // Is closed? (1)
                final boolean isClosed = dwgReader.readBool();

                // Number of polyline points
                final int numberOfPoints = dwgReader.readBitLong();

                // Read the point data
                final Collection<PolylineBoundaryPath.Vertex> polylineBoundaryData = new ArrayList<>();
                for (int j = 0; j < numberOfPoints; j++) {
                    // Raw point coordinates
                    final IPoint2D rawPoint = dwgReader.readRawPoint2D();

                    // Bulge data (2): Bulge factor; only exists if bulge data (1) is set.
                    // 0 = straight segments.
                    final double bulgeFactor = hasBulgeData
                        ? dwgReader.readBitDouble()
                        : 0;

                    // Without bulge data each vertex gets bulge 0, which means a straight segment
                    // to the next vertex.
                    polylineBoundaryData.add(new PolylineBoundaryPath.Vertex(rawPoint, bulgeFactor));
                }

                // Only the polyline path takes the closed flag. Its vertices keep file order.
                final PolylineBoundaryPath polyBoundary = new PolylineBoundaryPath(boundaryFlags, polylineBoundaryData, isClosed);
                currentBoundary = polyBoundary;
                object.addBoundaryPath(polyBoundary);
            } else {
                // The path is added to the hatch before its edges are read, and edges are appended
                // to it as they arrive.
                final MultiEdgeBoundaryPath multiEdgeBoundary1 = new MultiEdgeBoundaryPath(boundaryFlags);
                currentBoundary = multiEdgeBoundary1;
                object.addBoundaryPath(multiEdgeBoundary1);

                // Number of edges
                final int numberOfEdges = dwgReader.readBitLong();
                for (int j = 0; j < numberOfEdges; j++) {
                    // Edge type
                    final int rawEdgeType = dwgReader.readBits(8);
                    // The edge type is a raw 8-bit value, not a bit-coded one.
                    final EdgeType edgeType = EdgeType.fromInternal(rawEdgeType);
                    // An unknown type stops the read, because the size of that edge's data, and so
                    // the position of everything after it, cannot be determined.
                    if (edgeType == null) {
                        throw new AcInternalException("Unknown multi edge boundary edge type: " + rawEdgeType);
                    }

                    switch (edgeType) {
                        case Line: {
                            // Raw point 1 (RPOINT)
                            final IPoint2D rawPoint1 = dwgReader.readRawPoint2D();

                            // Raw point 2 (RPOINT)
                            final IPoint2D rawPoint2 = dwgReader.readRawPoint2D();

                            multiEdgeBoundary1.getEdges().add(new MultiEdgeBoundaryPath.LineEdge(
                                rawPoint1,
                                rawPoint2
                            ));
                        }
                        break;

                        case CircularArc: {
                            // Raw point of center (RPOINT)
                            final IPoint2D point = dwgReader.readRawPoint2D();

                            // BD Radius
                            final double radius = dwgReader.readBitDouble();

                            // BD Start angle (in radian)
                            final Angle startAngle = Angle.radians(dwgReader.readBitDouble());

                            // BD End angle (in radian)
                            final Angle endAngle = Angle.radians(dwgReader.readBitDouble());

                            // BB Is counter clockwise
                            final boolean isCounterClockwise = dwgReader.readBool();

                            multiEdgeBoundary1.getEdges().add(new MultiEdgeBoundaryPath.CircularArcEdge(
                                point,
                                radius,
                                startAngle,
                                endAngle,
                                isCounterClockwise
                            ));
                        }
                        break;

                        case EllipticalArc: {
                            // Raw point of center (RPOINT)
                            final IPoint2D point = dwgReader.readRawPoint2D();

                            // Raw end point with respect to center point (RPOINT)
                            final IVector2D endPoint = dwgReader.readRawVector2D();

                            // BD Length of minor axis
                            final double minorAxis = dwgReader.readBitDouble();

                            // BD Start angle (in radian)
                            final Angle startAngle = Angle.radians(dwgReader.readBitDouble());

                            // BD End angle (in radian)
                            final Angle endAngle = Angle.radians(dwgReader.readBitDouble());

                            // BB Is counter clockwise
                            final boolean isCounterClockwise = dwgReader.readBool();

                            multiEdgeBoundary1.getEdges().add(new MultiEdgeBoundaryPath.EllipticalArcEdge(
                                point,
                                endPoint,
                                minorAxis,
                                startAngle,
                                endAngle,
                                isCounterClockwise
                            ));
                        }
                        break;

                        case Spline: {
                            // BL Degree of Spline
                            final int degree = dwgReader.readBitLong();

                            // Is rational
                            final boolean isRational = dwgReader.readBool();

                            // Is periodic
                            final boolean isPeriodic = dwgReader.readBool();

                            // BL Number of knots
                            final int numberOfKnots = dwgReader.readBitLong();

                            // BL Number of control points
                            final int numberOfControlPoints = dwgReader.readBitLong();

                            // BD Knots
                            // Repeated <number of knots> times.
                            final double[] knots = readBitDoubles(dwgReader, numberOfKnots);

                            // Control points (2RD per control point, plus weight for rational splines)
                            final Collection<HomCoords2D> controlPoints = new ArrayList<>();
                            for (int k = 0; k < numberOfControlPoints; k++) {
                                // Raw point coordinates
                                final IPoint2D point = dwgReader.readRawPoint2D();

                                // Non-rational splines carry no weights in the stream, so their
                                // weight is taken as 1.
                                final double weight = (isRational)
                                    ? dwgReader.readBitDouble()
                                    : 1;

                                // Weighted points are stored homogeneously, with x and y
                                // multiplied by the weight. For example, point (2, 3) with weight
                                // 0.5 becomes (1, 1.5, 0.5). Weight 1 uses the plain point.
                                controlPoints.add((weight == 1)
                                    ? new HomCoords2D(point)
                                    : new HomCoords2D(point.getX() * weight, point.getY() * weight, weight)
                                );
                            }

                            MultiEdgeBoundaryPath.FitInfo fitInfo = null;
                            // Fit data is stored only from R2010 on. Older files leave fitInfo
                            // null.
                            if (dwgReader.isR2010AndNewer()) {
                                // BL Number of fit data (0 or more)
                                final int numberOfFitData = dwgReader.readBitLong();

                                // Start and end tangents follow only when at least one fit point
                                // exists. A count of 0 reads nothing more and keeps fitInfo null.
                                if (numberOfFitData > 0) {
                                    // Fit data
                                    // Repeated <number of fit data> times.
                                    final Collection<IPoint2D> fitData = new ArrayList<>();
                                    for (int k = 0; k < numberOfFitData; k++) {
                                        fitData.add(dwgReader.readRawPoint2D());
                                    }

                                    // Start tangent (2RD)
                                    final IVector2D startTangent = dwgReader.readRawVector2D();

                                    // End tangent (2RD)
                                    final IVector2D endTangent = dwgReader.readRawVector2D();

                                    fitInfo = new MultiEdgeBoundaryPath.FitInfo(fitData, startTangent, endTangent);
                                }
                            }

                            multiEdgeBoundary1.getEdges().add(new MultiEdgeBoundaryPath.SplineEdge(
                                degree,
                                isRational,
                                isPeriodic,
                                knots,
                                controlPoints,
                                fitInfo
                            ));
                        }
                        break;
                    }
                }
            }

            // BL Number of source boundary objects
            final int numberOfBoundaryObjects = dwgReader.readBitLong();

            // Source boundary objects
            for (int j = 0; j < numberOfBoundaryObjects; j++) {
                // Soft-pointer ID/handle to associative boundary object (H)
                dwgReader.readHandleAndAddResolver(entityHandle, currentBoundary::addSourceHandle);
            }
        }

        // Hatch style
        object.setHatchStyle(HatchStyle.fromInternal(dwgReader.readBitShort()));

        // Hatch pattern type
        object.setHatchPatternType(HatchPatternType.fromInternal(dwgReader.readBitShort()));

        // Read the rest of the data if it is not solid filled
        if (!object.isSolidFill()) {
            // Pattern angle (pattern fill only) (in radians)
            object.setHatchPatternAngle(Angle.radians(dwgReader.readBitDouble()));

            // Pattern scale or spacing (pattern fill only)
            object.setHatchPatternScaling(dwgReader.readBitDouble());

            // Pattern fill double flag
            object.setHatchPatternDouble(dwgReader.readBool());

            // BS Number of pattern definition lines (pattern fill only)
            final int numberOfPatternDefinitions = dwgReader.readBitShort();
            // This loop sits in the block read only when the solid fill flag read earlier is
            // false. Solid hatches store no angle, scale, double flag or pattern lines. Pattern
            // lines use bit-coded points, not raw ones, and a dash count of 0 gives an empty
            // array.
            for (int i = 0; i < numberOfPatternDefinitions; i++) {
                // BD Pattern line angle (in radians)
                final Angle patternLineAngle = Angle.radians(dwgReader.readBitDouble());

                // 2BD Pattern line base point
                final IPoint2D patternLineBasePoint = dwgReader.readBitPoint2D();

                // 2BD Pattern line offset vector
                final IVector2D patternLineOffset = dwgReader.readBitVector2D();

                // BS Number of dash length items
                final int numberOfDashItems = dwgReader.readBitShort();

                // BD Dash length items (array of doubles): repeated <number of dash length items> times
                final double[] dashLengths = readBitDoubles(dwgReader, numberOfDashItems);

                object.addPatternLineData(new PatternLineData(
                    patternLineAngle,
                    patternLineBasePoint,
                    patternLineOffset,
                    dashLengths
                ));
            }
        }

        // Only present if any boundary is derived
        if (hasDerivedBoundary) {
            // Pixel size
            object.setPixelSize(dwgReader.readBitDouble());
        }

        // BL Number of seed points
        final int numberOfSeedPoints = dwgReader.readBitLong();
        // Seed points are read in every case, after the optional pixel size. A count of 0 adds
        // none.
        for (int i = 0; i < numberOfSeedPoints; i++) {
            // 2RD Raw seed point X and Y values
            final IPoint2D seedPoint = dwgReader.readRawPoint2D();
            object.addSeedPoint(seedPoint);
        }
    }

    /**
     * Read a number of bit doubles, growing the result while reading.
     *
     * @param dwgReader the DWG reader used
     * @param count     number of values to read
     * @return the values read
     * @throws IOException in case of trouble while reading the data
     */
    @NotNull
    private static double[] readBitDoubles(@NotNull DwgReader dwgReader, int count) throws IOException {
        // A negative count can only come from corrupt data, and it aborts the read.
        if (count < 0) {
            throw new AcInternalException("Invalid number of values: " + count);
        }
        // The array starts at no more than 16 slots and doubles as values arrive, so a huge count
        // from corrupt data does not reserve memory before the reads fail. For count 40 the sizes
        // are 16, 32, then 40.
        double[] values = new double[Math.min(count, 16)];
        for (int i = 0; i < count; i++) {
            if (i == values.length) {
                // The long multiplication keeps the doubling from overflowing int, and the min
                // keeps the final length exactly equal to count.
                values = Arrays.copyOf(values, (int) Math.min(count, 2L * values.length));
            }
            values[i] = dwgReader.readBitDouble();
        }
        return values;
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "HATCH";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public Class<AcHatch> getDecaffClass() {
        return AcHatch.class;
    }
}
