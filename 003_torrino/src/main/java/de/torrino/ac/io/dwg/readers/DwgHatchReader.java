/*
 * Reads a hatch entity from the DWG stream. readEntityData walks the fields strictly in stream
 * order: gradient data for R2004 and newer, elevation and normal, pattern name and fill flags,
 * then the boundary paths. Style and pattern type follow, then pattern data only for non-solid
 * fills, a pixel size only when a derived boundary was seen, and the seed points. The static
 * helpers read boundary paths by dispatching on the polyline flag and on each edge's type byte.
 * They register source handles through resolvers keyed to the owner handle.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHatch.BasicBoundaryPath;
import de.torrino.ac.db.AcHatch.BoundaryPath;
import de.torrino.ac.db.AcHatch.BoundaryTypeFlags;
import de.torrino.ac.db.AcHatch.ColorStop;
import de.torrino.ac.db.AcHatch.EdgeType;
import de.torrino.ac.db.AcHatch.GradientInfo;
import de.torrino.ac.db.AcHatch.HatchPatternType;
import de.torrino.ac.db.AcHatch.HatchStyle;
import de.torrino.ac.db.AcHatch.MultiEdgeBoundaryPath;
import de.torrino.ac.db.AcHatch.PatternLineData;
import de.torrino.ac.db.AcHatch.PolylineBoundaryPath;
import de.torrino.ac.db.AcHatch;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.generics.Primitives;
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
import java.util.function.Consumer;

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

    @Override
    public void readEntityData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcHatch acHatch) throws IOException {
        // The hatch's own handle value is the pivot for every source handle read inside the
        // boundary paths.
        final long hatchHandle = acHatch.getHandle().getValue();
        // Gradient data exists only from R2004 on; older files go straight to the elevation.
        if (dwgReader.isR2004AndNewer()) {
            GradientInfo gi = acHatch.ensureGradientInfo();
            // A value of 0 marks the gradient solid; any other value marks it as not solid.
            gi.setSolid(dwgReader.readBitLong() == 0);
            dwgReader.readBitLong();    // unknown value, skipped
            gi.setRotAngle(Angle.radians(dwgReader.readBitDouble()));
            gi.setGradientDefinition(dwgReader.readBitDouble());
            gi.setSingleColor(dwgReader.readBitLong() != 0);
            gi.setColorTint(dwgReader.readBitDouble());
            // Each color stop is a position followed by a color, read as pairs until the count is
            // reached; a count of zero or less adds no stops.
            final int numColorStops = dwgReader.readBitLong();
            final List<ColorStop> colorStops = gi.getColorStops();
            for (int i = 0; i < numColorStops; ++i) {
                final double position = dwgReader.readBitDouble();
                final AcColor color = dwgReader.readCmColor();
                colorStops.add(new ColorStop(position, color));
            }
            gi.setDescription(dwgReader.readVariableText());
        }
        //noinspection MagicNumber
        acHatch.setElevationPoint(new ImmutablePoint3D(0.0, 0.0, dwgReader.readBitDouble()));
        // Only the z coordinate of the elevation point, read just above, comes from the stream; x
        // and y are fixed at 0.
        acHatch.setUpward(dwgReader.readBitVector3D());
        acHatch.setPatternName(dwgReader.readVariableText());
        acHatch.setSolidFill(dwgReader.readBool());
        acHatch.setAssociative(dwgReader.readBool());
        // Boundaries are read here and handed to addBoundaryPath one by one. The returned flag is
        // kept because it decides whether a pixel size is read further down.
        final boolean hasDerivedPolyBoundary = readBoundaries(dwgReader, acHatch::addBoundaryPath, hatchHandle);
        acHatch.setHatchStyle(HatchStyle.fromInternal(dwgReader.readBitShort()));
        acHatch.setHatchPatternType(HatchPatternType.fromInternal(dwgReader.readBitShort()));
        // Solid fills carry no pattern angle, scaling, double flag or pattern lines, so these
        // reads are skipped for them.
        if (!acHatch.isSolidFill()) {
            acHatch.setHatchPatternAngle(Angle.radians(dwgReader.readBitDouble()));
            acHatch.setHatchPatternScaling(dwgReader.readBitDouble());
            acHatch.setHatchPatternDouble(dwgReader.readBool());

            final int numPatternLineData = Primitives.unsigned(dwgReader.readBitShort());
            for (int i = 0; i < numPatternLineData; ++i) {
                acHatch.addPatternLineData(readPatternLineData(dwgReader));
            }
        }
        // The pixel size is present only when at least one boundary had the Derived flag set.
        if (hasDerivedPolyBoundary) {
            acHatch.setPixelSize(dwgReader.readBitDouble());
        }
        final int seedCount = dwgReader.readBitLong();
        for (int i = 0; i < seedCount; ++i) {
            acHatch.addSeedPoint(dwgReader.readRawPoint2D());
        }
    }

    /**
     * Reads the boundary count, then for each boundary its flag word and its path, passing each
     * path to the consumer in stream order. Returns true if any boundary carried the Derived flag:
     * for example, flags of plain, Derived, plain give true, and a count of zero gives false.
     */
    static boolean readBoundaries(@NotNull DwgReader dwgReader, @NotNull Consumer<BoundaryPath> boundaryPathConsumer, long ownerHandle) throws IOException {
        boolean hasDerivedPolyBoundary = false;
        final int boundaryCount = dwgReader.readBitLong();
        for (int i = 0; i < boundaryCount; ++i) {
            final EnumBitMask<BoundaryTypeFlags> boundaryType = BoundaryTypeFlags.fromInternal(dwgReader.readBitLong());
            // Once a Derived boundary is seen the flag stays true; later boundaries are only
            // checked while it is still false.
            if (!hasDerivedPolyBoundary) {
                hasDerivedPolyBoundary = boundaryType.isSet(BoundaryTypeFlags.Derived);
            }
            boundaryPathConsumer.accept(readBoundaryPath(dwgReader, boundaryType, ownerHandle));
        }
        return hasDerivedPolyBoundary;
    }

    @NotNull
    static BoundaryPath readBoundaryPath(@NotNull DwgReader dwgReader, @NotNull EnumBitMask<BoundaryTypeFlags> boundaryType, long ownerHandle) throws IOException {
        final BasicBoundaryPath boundaryPath;
        // The Polyline flag selects the path layout; without it the path is a list of typed edges.
        if (!boundaryType.isSet(BoundaryTypeFlags.Polyline))
            boundaryPath = readMultiEdgeBoundaryPath(dwgReader, boundaryType);
        else
            boundaryPath = readPolylineBoundaryPath(dwgReader, boundaryType);
        // Source handles follow the geometry of both path kinds. Each one is added to the path
        // when its resolver runs, with the owner handle as pivot.
        final int sourceCount = dwgReader.readBitLong();
        for (int i = 0; i < sourceCount; ++i) {
            dwgReader.readHandleAndAddResolver(ownerHandle, boundaryPath::addSourceHandle);
        }
        return boundaryPath;
    }

    @NotNull
    static PolylineBoundaryPath readPolylineBoundaryPath(@NotNull DwgReader dwgReader, @NotNull EnumBitMask<BoundaryTypeFlags> boundaryType) throws IOException {
        // Both flags are read before the vertex count and apply to all vertices of this path.
        final boolean hasBulges = dwgReader.readBool();
        final boolean isClosed = dwgReader.readBool();
        final Collection<PolylineBoundaryPath.Vertex> vertexCollection;
        final int numSegments = dwgReader.readBitLong();
        vertexCollection = new ArrayList<>();
        for (int i = 0; i < numSegments; ++i) {
            final IPoint2D vertex = dwgReader.readRawPoint2D();
            // When hasBulges is false no bulge is stored per vertex, and each vertex gets 0.
            final double bulge = hasBulges ? dwgReader.readBitDouble() : 0;
            vertexCollection.add(new PolylineBoundaryPath.Vertex(vertex, bulge));
        }
        return new PolylineBoundaryPath(boundaryType, vertexCollection, isClosed);
    }

    @NotNull
    static MultiEdgeBoundaryPath readMultiEdgeBoundaryPath(@NotNull DwgReader dwgReader, @NotNull EnumBitMask<BoundaryTypeFlags> boundaryType) throws IOException {
        // Callers reach this method only with the Polyline flag clear, since readBoundaryPath
        // dispatches on it.
        assert !boundaryType.isSet(BoundaryTypeFlags.Polyline);

        final MultiEdgeBoundaryPath boundaryPath = new MultiEdgeBoundaryPath(boundaryType);
        final int edgeCount = dwgReader.readBitLong();
        for (int i = 0; i < edgeCount; ++i) {
            // Each edge starts with an 8-bit type code, and the layout of the data that follows
            // depends on the decoded type.
            final int edgeTypeInt = dwgReader.readBits(8);
            final EdgeType edgeType = EdgeType.fromInternal(edgeTypeInt);
            // An unknown type code aborts the read with an AcInternalException, since the layout
            // of the edge data that follows would be unknown.
            if (edgeType == null) {
                throw new AcInternalException("Unknown multi edge boundary edge type: " + edgeTypeInt);
            }
            final List<MultiEdgeBoundaryPath.PartialEdge> edges = boundaryPath.getEdges();
            switch (edgeType) {
                case Line: {
                    final IPoint2D startPoint = dwgReader.readRawPoint2D();
                    final IPoint2D endPoint = dwgReader.readRawPoint2D();
                    edges.add(new MultiEdgeBoundaryPath.LineEdge(startPoint, endPoint));
                    break;
                }
                case CircularArc: {
                    final IPoint2D center = dwgReader.readRawPoint2D();
                    final double radius = dwgReader.readBitDouble();
                    final Angle startAngle = Angle.radians(dwgReader.readBitDouble());
                    final Angle endAngle = Angle.radians(dwgReader.readBitDouble());
                    final boolean ccw = dwgReader.readBool();
                    edges.add(new MultiEdgeBoundaryPath.CircularArcEdge(center, radius, startAngle, endAngle, ccw));
                    break;
                }
                case EllipticalArc: {
                    // Elliptical arcs use the circular arc layout, with a major axis vector and an
                    // axis ratio in place of the radius.
                    final IPoint2D center = dwgReader.readRawPoint2D();
                    final IVector2D majorAxisEndPoint = dwgReader.readRawVector2D();
                    final double ratio = dwgReader.readBitDouble();
                    final Angle startAngle = Angle.radians(dwgReader.readBitDouble());
                    final Angle endAngle = Angle.radians(dwgReader.readBitDouble());
                    final boolean ccw = dwgReader.readBool();
                    edges.add(new MultiEdgeBoundaryPath.EllipticalArcEdge(center, majorAxisEndPoint, ratio, startAngle, endAngle, ccw));
                    break;
                }
                case Spline: {
                    // Spline edges store the degree and the rational and periodic flags, then both
                    // counts ahead of the knots and control points they describe.
                    final int degree = dwgReader.readBitLong();
                    final boolean isRational = dwgReader.readBool();
                    final boolean isPeriodic = dwgReader.readBool();
                    final int knotCount = dwgReader.readBitLong();
                    final int controlPointCount = dwgReader.readBitLong();
                    final double[] knots = readBitDoubles(dwgReader, knotCount);
                    final Collection<HomCoords2D> controlPoints = new ArrayList<>();
                    for (int k = 0; k < controlPointCount; ++k) {
                        final IPoint2D p2d = dwgReader.readRawPoint2D();
                        // Weights are stored only for rational splines; non-rational ones use 1.0.
                        final double weight = isRational ? dwgReader.readBitDouble() : 1.0;
                        final HomCoords2D p3d;
                        // A weight of exactly 1.0 keeps the plain point. Any other weight gives
                        // homogeneous coordinates with x and y scaled by it, so point (2, 3) with
                        // weight 0.5 becomes (1, 1.5, 0.5).
                        if (weight == 1.0) {
                            p3d = new HomCoords2D(p2d);
                        } else {
                            p3d = new HomCoords2D(p2d.getX() * weight, p2d.getY() * weight, weight);
                        }
                        controlPoints.add(p3d);
                    }
                    MultiEdgeBoundaryPath.FitInfo fitInfo = null;
                    // Fit data exists only from R2010 on; older files leave fitInfo null.
                    if (dwgReader.isR2010AndNewer()) {
                        final int fitDataCount = dwgReader.readBitLong();
                        // Tangents are stored only when there is at least one fit point; with a
                        // count of 0 the fit info stays null.
                        if (fitDataCount > 0) {
                            final Collection<IPoint2D> fitData = new ArrayList<>();
                            for (int k = 0; k < fitDataCount; ++k) {
                                fitData.add(dwgReader.readRawPoint2D());
                            }
                            final IVector2D startTangent = dwgReader.readRawVector2D();
                            final IVector2D endTangent = dwgReader.readRawVector2D();
                            fitInfo = new MultiEdgeBoundaryPath.FitInfo(fitData, startTangent, endTangent);
                        }
                    }
                    edges.add(new MultiEdgeBoundaryPath.SplineEdge(degree, isRational, isPeriodic, knots, controlPoints, fitInfo));
                    break;
                }
            }
        }
        return boundaryPath;
    }

    /**
     * Reads count bit doubles. The array starts at no more than 64 entries and doubles as values
     * are actually read, so a bogus huge count cannot force a huge allocation up front. For
     * example, a count of 200 grows the array 64 -> 128 -> 200.
     */
    @NotNull
    private static double[] readBitDoubles(@NotNull DwgReader dwgReader, int count) throws IOException {
        // A negative count cannot size the result array and is rejected before any value is read.
        if (count < 0) {
            throw new AcInternalException("Invalid number of values: " + count);
        }
        double[] values = new double[Math.max(0, Math.min(count, 64))];
        for (int k = 0; k < count; ++k) {
            if (k == values.length) {
                // The doubled size is computed in long arithmetic and capped at count before the
                // cast, so it cannot overflow int. For a count of 100 the array grows once, from
                // 64 to 100.
                values = Arrays.copyOf(values, (int) Math.min(count, 2L * k));
            }
            values[k] = dwgReader.readBitDouble();
        }
        return values;
    }

    @NotNull
    static PatternLineData readPatternLineData(@NotNull DwgReader dwgReader) throws IOException {
        // Reads one pattern line in stream order: angle in radians, base location, offset vector,
        // then a short count followed by that many dash lengths, which are wrapped in an
        // ExpandableDoubleIndexable.
        final Angle angle = Angle.radians(dwgReader.readBitDouble());
        final IPoint2D baseLocation = dwgReader.readBitPoint2D();
        final IVector2D offset = dwgReader.readBitVector2D();
        final short numDashLengthData = dwgReader.readBitShort();
        final double[] dashLengthData = new double[numDashLengthData];
        for (int i = 0; i < numDashLengthData; ++i) {
            dashLengthData[i] = dwgReader.readBitDouble();
        }
        return new PatternLineData(angle, baseLocation, offset, ExpandableDoubleIndexable.from(dashLengthData));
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

    /**
     * Unlike readers that return null here, the hatch reader reports its numeric DWG object type
     * constant.
     */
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
