/*
 * Represents a face of an ACIS solid model. It reads and writes the face record and exposes the
 * face's links to its next face, first loop, shell, subshell and surface, plus its sense and
 * double-sided flags. It also turns the face into wireframes and graphical items. When reading,
 * each link index is handed to the reader with a callback that assigns the field from the entity
 * it receives. For prepared surfaces, planes are trimmed by combining their loops in the plane's
 * own (u,v) frame. Other surfaces have each coedge mapped into the surface's (u,v) space, split
 * into sub-loops, joined across periodic seams and stitched into one tailoring shape.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisRuntimeException;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.surfaces.AcisPlanePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.ReversePathIterator;
import de.torrino.geom.Winding;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.ShapeBasedTailoring;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A link in a chain of faces: getNext returns nextFace, so the AcisChainedEntity chain helpers can
 * walk every face that follows this one.
 */
public class AcisFace extends AcisPatternedEntity implements AcisChainedEntity<AcisFace> {
    public static final String TAG_NAME = "face";
    private @Nullable AcisFace nextFace;
    private @Nullable AcisLoop firstLoop;
    private @Nullable AcisShell shell;
    private @Nullable AcisSubshell subshell;
    private @Nullable AcisSurface<?> surface;
    /**
     * Face sense, read and written as the DIRECTION_REVERSED boolean; it is dumped but not used by
     * the graphics code here.
     */
    private boolean faceNormalReversed;
    /**
     * This field is only present since {@code TWOSIDE_VERSION}.
     */
    private boolean doubleSided;
    /**
     * This field is only present since {@code TWOSIDE_VERSION} if {@link #doubleSided} is true
     */
    private boolean doubleSidedIn;

    public AcisFace(@NotNull AcisFile file) {
        super(file);
    }

    /**
     * Fields must be read in exactly the order writeOwnDataTo writes them, after the parent's
     * data. A negative index for next, shell, subshell or surface means no link and nulls the
     * field. The loop index is passed to the reader without that check.
     */
    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // 'next':
        int index = reader.readIndex();
        if (index < 0) {
            this.nextFace = null;
        } else {
            // The lambda runs only when the reader calls back with the entity for this index;
            // entityAs converts it to the expected face type.
            reader.registerEntityBinder(index, entity -> this.nextFace = entityAs(entity, AcisFace.class));
        }
        // 'loop'
        reader.registerEntityBinder(reader.readIndex(), entity -> this.firstLoop = entityAs(entity, AcisLoop.class));
        // 'shell':
        index = reader.readIndex();
        if (index < 0) {
            this.shell = null;
        } else {
            reader.registerEntityBinder(index, entity -> this.shell = entityAs(entity, AcisShell.class));
        }
        // 'subshell':
        index = reader.readIndex();
        if (index < 0) {
            this.subshell = null;
        } else {
            reader.registerEntityBinder(index, entity -> this.subshell = entityAs(entity, AcisSubshell.class));
        }
        // 'surface'
        index = reader.readIndex();
        if (index < 0) {
            this.surface = null;
        } else {
            reader.registerEntityBinder(index, entity -> this.surface = entityAs(entity, AcisSurface.class));
        }
        // 'face sense':
        this.faceNormalReversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);

        // Older formats have neither flag, so both are forced false. The write path then skips
        // them for the same versions, which keeps the stream layout symmetric.
        if (reader.getFileFormatVersion() < TWOSIDE_VERSION) {
            this.doubleSided = false;
            this.doubleSidedIn = false;
        } else {
            // 'sides?'
            this.doubleSided = reader.readBool(AcisBooleanEnum.DOUBLE_SIDED);
            if (this.doubleSided) {
                // 'in?'
                this.doubleSidedIn = reader.readBool(AcisBooleanEnum.INSIDE_CONTAINMENT);
            } else {
                this.doubleSidedIn = false;
            }
        }
    }

    /**
     * Writes the same sequence that readOwnDataFrom expects, in the same order. When writing to a
     * format older than TWOSIDE_VERSION, any double-sided state is dropped.
     */
    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // 'next':
        writer.writeIndex(this.nextFace);
        // 'loop'
        writer.writeIndex(this.firstLoop);
        // 'shell':
        writer.writeIndex(this.shell);
        // 'subshell':
        writer.writeIndex(this.subshell);
        // 'surface'
        writer.writeIndex(this.surface);
        // 'face sense':
        writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, this.faceNormalReversed);
        if (writer.getFileFormatVersion() >= TWOSIDE_VERSION) {
            // 'sides?'
            writer.writeBool(AcisBooleanEnum.DOUBLE_SIDED, this.doubleSided);
            // Mirrors the read side: the containment flag follows only a true double-sided flag.
            if (this.doubleSided) {
                // 'in?'
                writer.writeBool(AcisBooleanEnum.INSIDE_CONTAINMENT, this.doubleSidedIn);
            }
        }
    }

    /**
     * Adds this face's links, tagged as Next, Down or Up for navigation, to the parent's property
     * list. The two double-sided entries are listed only for versions that store them.
     */
    @Override
    public @NotNull NamedPropertyList dumpProperties(int formatVersion) {
        NamedPropertyList retval = super.dumpProperties(formatVersion);
        retval.addLink("Next Face", this.nextFace, NamedProperty.LinkType.Next);
        retval.addLink("First Loop", this.firstLoop, NamedProperty.LinkType.Down);
        retval.addLink("Shell", this.shell, NamedProperty.LinkType.Up);
        retval.addLink("Subshell", this.subshell, NamedProperty.LinkType.Up);
        retval.addLink("Surface", this.surface, NamedProperty.LinkType.Down);
        retval.add("Normal Reversed?", this.faceNormalReversed);
        if (formatVersion >= TWOSIDE_VERSION) {
            retval.add("Double-sided?", this.doubleSided);
            retval.add("Double-sided Face Containment", this.doubleSidedIn);
        }

        return retval;
    }

    public AcisFace getNextFace() {
        return this.nextFace;
    }

    public AcisLoop getFirstLoop() {
        return this.firstLoop;
    }

    public AcisShell getShell() {
        return this.shell;
    }

    public AcisSubshell getSubshell() {
        return this.subshell;
    }

    public AcisSurface<?> getSurface() {
        return this.surface;
    }

    public boolean isFaceNormalReversed() {
        return this.faceNormalReversed;
    }

    public boolean isDoubleSided() {
        return this.doubleSided;
    }

    public boolean isDoubleSidedIn() {
        return this.doubleSidedIn;
    }

    @NotNull
    public Collection<AcisLoop> getLoops() {
        // Walks the loop chain starting at firstLoop; the chain helper receives null when the face
        // has no loop.
        return AcisChainedEntity.chainAsList(this.firstLoop);
    }

    @Override
    public @Nullable AcisFace getNext() {
        // Delegates to getNextFace so chain traversal follows the stored next link.
        return getNextFace();
    }

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection result,
                                  @NotNull AcColor solidColor,
                                  @NotNull AcColor defaultColor) {

        // Resolves the face colour from its attributes, falling back to the given colours. That
        // colour is passed to every loop in the chain, so each wire inherits the face colour.
        final AcColor color = updateColorFromAttributes(solidColor, defaultColor);

        // Collect connected loop wireframes:
        final AcisLoop firstLoop = getFirstLoop();
        collectWiresForList(firstLoop, result, color, defaultColor);
    }

    @Override
    public void collectGraphicalItems(final @NotNull GraphicalItemCollector result,
                                      final @NotNull AcColor solidColor,
                                      final @NotNull AcColor defaultColor) {
        // Same colour resolution as collectWireframes; loop items are always collected, even when
        // the face has no surface or no prepared surface is wanted.
        final AcColor color = updateColorFromAttributes(solidColor, defaultColor);
        // Collect connected loop wireframes:
        final AcisLoop firstLoop = getFirstLoop();
        collectGraphicalItemsForList(firstLoop, result, color, defaultColor);

        // get surface (if any):
        final AcisSurface<?> surface = this.surface;
        if (surface == null) {
            return;
        }
        surface.collectGraphicalItems(result, color, defaultColor);
        // Everything below builds a trimmed NURBS surface, so it is skipped unless the collector
        // asks for prepared surfaces.
        if (!result.collectsPreparedSurfaces()) {
            return;
        }

        // Any Throwable thrown in the building steps below, including the AcisRuntimeExceptions
        // they raise and failed assertions, is reported through registerError. It is not passed
        // back to the caller.
        try {
            // relaxedAs gives null for non-plane surfaces. Planes take a separate path that maps
            // loops through the plane's own (u,v) transform rather than through mapCurve.
            AcisPlane plane = relaxedAs(surface, AcisPlane.class);
            if (plane != null) {
                collectPreparedPlane(result, plane, color);
                return;
            }

            // Unbound intervals request the whole surface. A null result means the primitive has
            // no NURBS form, and then nothing is prepared.
            NurbsSurface<?, ?, ?> deflate = surface.getSurfacePrimitive().toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
            if (deflate == null) {
                return;
            }


            // With no loops the untrimmed surface is added as is; see the else branch at the end.
            if (firstLoop != null) {
                /*
                 Create a graphical item from wire frame:
                  Easy case: rectangular domain with loop either counter clock wise ... like the usual
                  uses.
                 */
                BasicNurbsSurface<?, ?, ?> basic = deflate.toBasicSurface();
                KnotVector knotsU = basic.getKnotVectorU();
                KnotVector knotsV = basic.getKnotVectorV();
                int version = result.getFileVersion();
                // Signed loop areas are summed only when several conditions hold. Either the
                // version is below 0x320 or there are several loops, and the version is at least
                // SORTCOED_VERSION, and one direction is periodic while the other is bounded.
                // Example: version 0x400 with a single loop gives false, so the tailoring keeps
                // the inside.
                final boolean addLoopAreas = (version < 0x320 || firstLoop.getNextLoop() != null && firstLoop.getNextLoop() != firstLoop)
                        && version >= SORTCOED_VERSION && (knotsU.isPeriodic() && !knotsV.isUnbound() || knotsV.isPeriodic() && !knotsU.isUnbound());
                // A periodic direction is bounded by its period interval; a non-periodic one is
                // UNBOUND (see getBoundingInterval).
                Interval boundsU = getBoundingInterval(knotsU);
                Interval boundsV = getBoundingInterval(knotsV);

                // Check if we have only a simple loop:
                // Ignore periodic loop parameter directions:
                final GeneralShape totalWfShape = GeometryTool.createGeneralShape();
                double countingLoops = 0;
                // Holds loops whose end misses their start by whole periods, together with the
                // coordinates along which they wrap, for stitching after all loops are read.
                List<OrderedPair<GeneralShape, List<Coordinate>>> loopList = new LinkedList<>();
                for (AcisLoop loop : AcisChainedEntity.chainAsIterable(firstLoop)) {
                    // A loop that traverses some edge twice in opposite directions is split into
                    // several coedge sub-loops; otherwise its coedge list comes back as a single
                    // group.
                    for (Collection<AcisCoedge> coedgeList : getCoedgeLoops(loop.getCoedges())) {

                        final GeneralShape loopShape = GeometryTool.createGeneralShape(Winding.EvenOdd);
                        for (AcisCoedge coedge : coedgeList) {
                            // A parameter curve stored on the coedge for this surface is
                            // preferred, since it is already in (u,v) and needs no mapping.
                            final NurbsCurve preCurve = coedge.getPredefinedParameterCurve(surface.getSurfacePrimitive());
                            final GeneralShape curveShape;
                            if (preCurve != null) {
                                curveShape = GeometryTool.createGeneralShape(NurbsCurve.toShape(preCurve, Accuracy.relative(0.001)));
                            } else {
                                final AcisEdge                     edge          = coedge.getEdge();
                                final AcisCurve<?>                 curve         = edge.getCurve();
                                final NurbsCurve                   curve2D;
                                // An edge without a curve is accepted only as a degenerate edge
                                // whose start and end vertex are the same object, which is read as
                                // a point on a surface singularity.
                                if (curve == null) {
                                    // No curve? Can it be a singularity?
                                    if (edge.getStartVertex() != edge.getEndVertex()) {
                                        throw new AcisRuntimeException(String.format("Edge w/o curve, but with differing vertices! (%s, %s, %S)", this, loop, coedge));
                                    }
                                    // Edge w/o curve have no parameter curve.
                                    // Assume that the curve runs from the needed singularity to the same singularity (similar to counterclock-wise uv-direction)
                                    // Try finding the singularity closest to the vertex:
                                    final IPoint3D                     pos           = edge.getStartVertex().getPoint().getLocation();
                                    Singularity                        bestSingul       = null;
                                    double                             bestSingulDist      = Double.MAX_VALUE;
                                    // Picks the singularity whose 3D point is closest to the
                                    // vertex; on equal distances the first one found is kept.
                                    for (Singularity singul : basic.getSingularities()) {
                                        double dist = singul.getPoint().minus(pos).length();
                                        if (dist < bestSingulDist) {
                                            bestSingulDist = dist;
                                            bestSingul = singul;
                                        }
                                    }
                                    if (bestSingul == null) {
                                        throw new AcisRuntimeException(String.format("Found no best singularity! (%s, %s, %s)", this, loop, coedge));
                                    }
                                    // The singularity's (u,v) intervals span a segment in
                                    // parameter space. The line runs from their starts to their
                                    // ends, and is flipped when exactly one of edge and coedge is
                                    // reversed. Example: both reversed gives p1 to p2.
                                    ImmutablePoint2D p1 = new ImmutablePoint2D(bestSingul.getIntervalU().getStart(), bestSingul.getIntervalV().getStart());
                                    ImmutablePoint2D p2 = new ImmutablePoint2D(bestSingul.getIntervalU().getEnd(), bestSingul.getIntervalV().getEnd());
                                    curve2D = edge.isReversed() ^ coedge.isDirectionReversed() ? NurbsCurve.createLine2D(p2, p1) : NurbsCurve.createLine2D(p1, p2);
                                } else {
                                    // The 3D curve is oriented by the coedge first, then mapped
                                    // into the surface's (u,v) space by mapCurve with a relative
                                    // accuracy of 0.01.
                                    final NurbsCurve<?, ?, ?, IPoint3D, IVector3D> intermediateCurve = curve.toNurbsCurve(edge, coedge.isDirectionReversed());
                                    if (intermediateCurve == null) {
                                        throw new AcisRuntimeException(String.format("Null curve met when needing intermediate point! (%s, %s, %s)", this, loop, coedge));
                                    }
                                    Interval curveDomain = intermediateCurve.getParameterInterval();
                                    // An invalid or unbound domain cannot be mapped, so the face
                                    // is rejected here before mapCurve runs.
                                    if (!curveDomain.isValid() || curveDomain.isUnbound()) {
                                        throw new AcisRuntimeException(String.format("Broken curve interval! (%s, %s, %s)", this, loop, coedge));
                                    }
                                    curve2D = basic.mapCurve(intermediateCurve.toBasicNurbsCurve(), Accuracy.relative(0.01));
                                    if (curve2D == null) {
                                        throw new AcisRuntimeException(String.format("Curve mapping failed! (%s, %s, %s)", this, loop, coedge));
                                    }
                                }
                                curveShape = GeometryTool.createGeneralShape(NurbsCurve.toShape(curve2D, Accuracy.relative(0.001)));
                            }
                            // Joins each piece to the loop so far. A jump of a whole period is
                            // moved back, and if the jump is not near a whole period the piece is
                            // retried reversed once. The tolerance is 1% of the parameter range or
                            // period.
                            if (!checkedAppend(loopShape, curveShape, false,
                                    knotsU, knotsV, 0.01, false)) {
                                throw new AcisRuntimeException(String.format("Couldn't attach edge to loop! (%s, %s, %s)", this, loop, coedge));
                            }
                        }

                        if (!loopShape.isEmpty()) {
                            // A null result means the loop is unclosed. An empty list means it
                            // closes in place. A non-empty list gives the periodic coordinates the
                            // loop wraps along, and such loops are kept for stitching.
                            final List<Coordinate> loopDir = getLoopDirections(loopShape, knotsU, knotsV, basic, 1.e-3);
                            if (loopDir == null) {
                                throw new AcisRuntimeException(String.format("Unclosed loop! (%s, %s)", this, loop));
                            }
                            if (!loopDir.isEmpty()) {
                                // non-closed loop.
                                loopList.add(OrderedPair.create(loopShape, loopDir));
                            } else {
                                // A closed loop is closed explicitly and zero-length gaps are
                                // merged before its area is taken and it is added to the total.
                                loopShape.closePath();
                                loopShape.closeZeroGaps();
                                if (addLoopAreas) {
                                    countingLoops += getArea(loopShape);
                                }

                                totalWfShape.append(loopShape, false);
                            }
                        }
                    }
                }


                // Shift loops to match directions:
                if (!loopList.isEmpty()) {
                    // shift persists across all open loops and accumulates, so each following loop
                    // is placed relative to where the stitched shape has already moved.
                    final Point2D shift = new Point2D();
                    // swap starts from the surface orientation. For single-direction wraps along X
                    // it is toggled again each time through, which flips the clamping direction
                    // used below.
                    boolean swap = basic.hasInverseOrientation();
                    final GeneralShape closedLoopShape = GeometryTool.createGeneralShape(Winding.EvenOdd);
                    for (OrderedPair<GeneralShape, List<Coordinate>> p : loopList) {
                        // The first open loop is taken unchanged; each later one is oriented and
                        // translated so that its start meets the current end of the stitched
                        // shape.
                        if (!closedLoopShape.isEmpty()) {
                            GeneralShape         shape    = p.first;
                            List<Coordinate>     loopDirs = p.second;
                            for (Coordinate c : loopDirs) {

                                // Check if both points are in the same (u,v) direction:
                                final IPoint2D piEnd = closedLoopShape.getCurrentPoint2D();
                                assert piEnd != null;
                                final IPoint2D piStart = closedLoopShape.getStartPoint2D();
                                assert piStart != null;
                                IPoint2D piNewStart = shape.getStartPoint2D();
                                assert piNewStart != null;
                                IPoint2D piNewEnd = shape.getCurrentPoint2D();
                                assert piNewEnd != null;
                                // If the new loop runs the same way along c as the stitched shape,
                                // it is reversed so the two run in opposite directions, like the
                                // two sides of a band. Example: both run u from 0 to 2π, the
                                // product is positive, and the new loop is turned around.
                                if ((piEnd.get(c) - piStart.get(c)) * (piNewEnd.get(c) - piNewStart.get(c)) > 0.0) {
                                    shape = GeometryTool.createReversedShape(shape);
                                    final IPoint2D tmp = piNewStart;
                                    piNewStart = piNewEnd;
                                    piNewEnd = tmp;
                                }

                                // v is the offset along c that moves the (possibly reversed) new
                                // start onto the stitched end; it is added to shift after the
                                // clamping below.
                                final double v = piEnd.get(c) - piNewStart.get(c);
                                // When a loop wraps along only one coordinate, the other
                                // coordinate d2 may also be periodic; then the new loop is moved
                                // by whole ranges along d2 to sit next to the stitched end.
                                if (loopDirs.size() == 1) {
                                    // Check if we are at singularities:
                                    final Coordinate d2;
                                    final KnotVector kv2;
                                    switch (c) {
                                        case X:
                                            d2 = Coordinate.Y;
                                            swap ^= true;
                                            kv2 = knotsV;
                                            break;
                                        case Y:
                                            d2 = Coordinate.X;
                                            kv2 = knotsU;
                                            break;
                                        default:
                                            throw new AcisRuntimeException("Should not get here!");
                                    }
                                    if (kv2.isPeriodic()) {
                                        final double range = kv2.getParameterRange();
                                        // Can we clamp the segment?
                                        final IVector2D diff = piNewEnd.minus(piNewStart);
                                        // Positive branch: the shifted new start ends up in
                                        // [piEnd, piEnd + range]; the other branch gives [piEnd −
                                        // range, piEnd]. Example: range 2π, piEnd.d2 = 7, start 0,
                                        // shift 0: the shift becomes 4π, and the start lands at
                                        // 12.57.
                                        if (diff.get(c) > 0.0 ^ swap) {
                                            while (piEnd.get(d2) > piNewStart.get(d2) + shift.get(d2)) {
                                                shift.set(d2, shift.get(d2) + range);
                                            }
                                            while (piEnd.get(d2) < piNewStart.get(d2) + shift.get(d2) - range) {
                                                shift.set(d2, shift.get(d2) - range);
                                            }
                                        } else {
                                            while (piEnd.get(d2) < piNewStart.get(d2) + shift.get(d2)) {
                                                shift.set(d2, shift.get(d2) - range);
                                            }
                                            while (piEnd.get(d2) > piNewStart.get(d2) + shift.get(d2) + range) {
                                                shift.set(d2, shift.get(d2) + range);
                                            }
                                        }
                                    }
                                }

                                shift.set(c, shift.get(c) + v);
                            }
                            // The translated copy is appended connected, so its start joins the
                            // previous end with a line segment.
                            closedLoopShape.append(shape.getPathIterator(AffineTransform.getTranslateInstance(shift.x, shift.y)), true);
                        } else {
                            closedLoopShape.append(p.first, true);
                        }
                    }
                    // All open loops together form one closed boundary, which joins the closed
                    // loops as a separate subpath.
                    closedLoopShape.closePath();
                    totalWfShape.append(closedLoopShape, false);
                }

                if (!totalWfShape.isEmpty()) {
                    final boolean outsideShape;
                    if (!addLoopAreas) {
                        outsideShape = false;
                    } else {
                        // The summed area is compared with zero against the surface orientation.
                        // Example: without inverse orientation, a sum of −3.1 sets outsideShape,
                        // so the tailoring keeps the region outside the loops.
                        outsideShape = basic.hasInverseOrientation() ? countingLoops > 0. : countingLoops < 0.;
                    }
                    // The prepared surface reuses the original control mesh and knot vectors; only
                    // the tailoring, built from the loop shape and period bounds, is new.
                    result.addPreparedSurface(
                            this,
                            new ConcreteNurbsSurface<>(
                                    deflate.getControlMesh(),
                                    deflate.getKnotVectorU(),
                                    deflate.getKnotVectorV(),
                                    new ShapeBasedTailoring(totalWfShape, boundsU, boundsV, outsideShape)),
                            color);
                }
            } else {
                result.addPreparedSurface(this, deflate, color);
            }
        } catch (Throwable e) {
            // Failures of this face are reported against it, and nothing is added for it.
            result.registerError(this, e);
        }
    }

    /**
     * Collects coedge loops. If the original loop has no canceling parts,
     * the same coedge list will be returned.
     *
     * @param origCoedges the original coedges list
     * @return a collection of coedges
     */
    private static Collection<Collection<AcisCoedge>> getCoedgeLoops(final @NotNull List<AcisCoedge> origCoedges) {
        // Maps each edge index to the positions and direction flags of its coedges, and maxPos
        // records the largest count. If no edge repeats, the list is returned unchanged as one
        // group. Otherwise the first repeated edge reached in the map's iteration order splits the
        // list into runs between its occurrences, and each run is split again recursively.
        // Example: [a, X, b, c, X', d] gives [b, c] and the wrapped run [d, a].
        final Map<Integer, Collection<OrderedPair<Integer, Boolean>>> mapping = new HashMap<>();
        int index = 0;
        int maxPos = 0;
        for (AcisCoedge coedge : origCoedges) {
            Collection<OrderedPair<Integer, Boolean>> edges = mapping.computeIfAbsent(
                    coedge.getEdge().getIndex(),
                    k -> new LinkedList<>());
            edges.add(OrderedPair.create(index++, coedge.isDirectionReversed()));
            maxPos = Math.max(edges.size(), maxPos);
        }
        // maxPos at most 1 means every edge occurs once, so there is nothing to cancel.
        if (maxPos <= 1) {
            // easy case: no duplicate edges i.e. no overlapping coedges:
            return Collections.singleton(origCoedges);
        }
        // Look for repeated edges and edge groups:
        // search coedge loops:
        for (Collection<OrderedPair<Integer, Boolean>> itemsP : mapping.values()) {
            if (itemsP.size() < 2) {
                continue;
            }
            if (itemsP.size() % 2 != 0) {
                // should not happen!
                throw new AcisRuntimeException("Odd number of canceling edges!");
            }
            // The cast holds because every bucket is created as a LinkedList above; removing from
            // the front walks the occurrences in list order.
            final LinkedList<OrderedPair<Integer, Boolean>> items = (LinkedList<OrderedPair<Integer, Boolean>>) itemsP;
            final Collection<Collection<AcisCoedge>> loops = new LinkedList<>();

            OrderedPair<Integer, Boolean> lastOp = items.remove(0);
            OrderedPair<Integer, Boolean> firstOp = lastOp;
            while (!items.isEmpty()) {
                final OrderedPair<Integer, Boolean> e = items.remove(0);
                // Successive occurrences must have opposite direction flags, otherwise the pair
                // would not cancel.
                if (e.second == lastOp.second) {
                    throw new AcisRuntimeException("Successive canceling edges don't cancel!");
                }
                // Now we have a loop from 'lastOp.pos + 1' until 'e.pos'.
                loops.addAll(getCoedgeLoops(origCoedges.subList(lastOp.first + 1, e.first)));
                lastOp = e;
            }
            // The remaining list to append:
            if (lastOp.first + 1 < origCoedges.size()) {
                // Remaining list has "length":
                if (firstOp.first > 0) {
                    // from 'last + 1' to the end, followed by '0' ... 'first'
                    final List<AcisCoedge> copy = new LinkedList<>();
                    copy.addAll(origCoedges.subList(lastOp.first + 1, origCoedges.size()));
                    copy.addAll(origCoedges.subList(0, firstOp.first));
                    loops.addAll(getCoedgeLoops(copy));
                } else {
                    // Append from 'last + 1' ... end
                    loops.addAll(getCoedgeLoops(origCoedges.subList(lastOp.first + 1, origCoedges.size())));
                }
            } else {
                // If the last occurrence is at the end and the first at position 0, no coedges
                // remain outside the cancelling pairs.
                if (firstOp.first == 0) {
                    throw new AcisRuntimeException("Empty coedge loop!");
                }
                // Just append from '0' ... 'first'
                loops.addAll(getCoedgeLoops(origCoedges.subList(0, firstOp.first)));
            }
            return loops;
        }
        // should not happen!
        throw new AcisRuntimeException("Not expected to reach here!");
    }

    /**
     * Flattens the shape into polygons with a relative accuracy of 1e-2 and sums their areas; the
     * caller only uses the sum's sign relative to zero.
     */
    private static double getArea(@NotNull Shape shape) {
        double area = 0.0;
        for (PolygonShape ps : GeometryTool.createPolygonShapes(shape, Accuracy.relative(1.e-2))) {
            area += ps.getArea();
        }
        return area;
    }

    /**
     * Compares the shape's start and end in each periodic direction, with the tolerance taken as a
     * fraction of that direction's parameter range. A gap of about a whole number of ranges adds
     * that coordinate. A gap that is not near a whole number of ranges is accepted only when both
     * ends lie on the same type of singularity fixing the other coordinate; otherwise the result
     * is null.
     */
    private static @Nullable List<Coordinate> getLoopDirections(final @NotNull GeneralShape shape,
                                                                final @NotNull KnotVector knotsU,
                                                                final @NotNull KnotVector knotsV,
                                                                final @NotNull BasicNurbsSurface<?, ?, ?> basic,
                                                                final double relTolerance) {
        // An empty shape is treated as closed.
        if (shape.isEmpty()) {
            return Collections.emptyList();
        }
        // Check delta start/end:
        IPoint2D pStart = shape.getStartPoint2D();
        IPoint2D pEnd = shape.getCurrentPoint2D();
        assert pStart != null && pEnd != null;
        IVector2D delta = pEnd.minus(pStart);
        List<Coordinate> directions = new ArrayList<>(2);
        if (knotsU.isPeriodic() && Math.abs(delta.getX()) > relTolerance * knotsU.getParameterRange()) {
            // Example: range 2π and tolerance 1e-3. delta.x = 6.2832 rounds to one range and
            // leaves about 0, so X is added. delta.x = 3.0 leaves 3.0 > 0.00628, so the
            // singularity check runs.
            final double parDeltaU = Math.round(delta.getX() / knotsU.getParameterRange()) * knotsU.getParameterRange();
            final double uDelta = Math.abs(parDeltaU - delta.getX());
            if (uDelta > knotsU.getParameterRange() * relTolerance) {
                // check for singularities:
                // If we have a path running around the singularities, the loop is closed after all ...
                // first: start point:
                final Accuracy accuracy = Accuracy.relative(relTolerance);
                Singularity.Type sCStart = basic.getSingularityType(pStart.getX(), pStart.getY(), accuracy);
                if (sCStart != null) {
                    Singularity.Type sCEnd = basic.getSingularityType(pEnd, accuracy);
                    // Both ends lie on the same singularity with Y fixed, so the path runs around
                    // it. The loop counts as closed in u, and X is not added.
                    if (sCEnd == sCStart && sCEnd.fixCoordinate == Coordinate.Y) {
                        // U is tracing around
                    } else {
                        Debug.error("Deviation of looping curve is too high: %0 > %1* %2", uDelta, relTolerance, knotsU.getParameterRange());
                        return null;
                    }
                } else {
                    Debug.error("Deviation of looping curve is too high: %0 > %1* %2", uDelta, relTolerance, knotsU.getParameterRange());
                    return null;
                }
            } else {
                directions.add(Coordinate.X);
            }
        }
        // Same test for v; here the singularity must fix the X coordinate.
        if (knotsV.isPeriodic() && Math.abs(delta.getY()) > relTolerance * knotsV.getParameterRange()) {
            final double parDeltaV = Math.round(delta.getY() / knotsV.getParameterRange()) * knotsV.getParameterRange();
            final double vDelta = Math.abs(parDeltaV - delta.getY());
            if (vDelta > knotsV.getParameterRange() * relTolerance) {
                // check for singularities:
                // If we have a path running around the singularities, the loop is closed after all ...
                // first: start point:
                final Accuracy accuracy = Accuracy.relative(relTolerance);
                Singularity.Type sCStart = basic.getSingularityType(pStart.getX(), pStart.getY(), accuracy);
                if (sCStart != null) {
                    Singularity.Type sCEnd = basic.getSingularityType(pEnd, accuracy);
                    if (sCEnd == sCStart && sCEnd.fixCoordinate == Coordinate.X) {
                        // V is tracing around
                    } else {
                        Debug.error("Deviation of looping curve is too high: %0 > %1 * %2", vDelta, relTolerance, knotsV.getParameterRange());
                        return null;
                    }
                } else {
                    Debug.error("Deviation of looping curve is too high: %0 > %1 * %2", vDelta, relTolerance, knotsV.getParameterRange());
                    return null;
                }
            } else {
                directions.add(Coordinate.Y);
            }
        }
        return directions;
    }

    /**
     * Appends a curve piece to the loop so far. Any gap from the loop's current end to the piece's
     * start must be within relTolerance of the parameter range in each bounded direction. In
     * periodic directions the gap may instead be a whole number of periods, and the piece is then
     * translated by that many periods. A gap in a bounded non-periodic direction fails. A gap that
     * is not near whole periods retries once with the piece reversed (swapsDirection marks the
     * retry). Example: period 2π and a gap of 6.28 gives a shift of 2π.
     */
    private static boolean checkedAppend(final @NotNull GeneralShape target,
                                         final @NotNull GeneralShape append,
                                         final boolean reverse,
                                         final @NotNull KnotVector knotsU,
                                         final @NotNull KnotVector knotsV,
                                         final double relTolerance, boolean swapsDirection
    ) {

        // An empty piece counts as success, so curves that flatten to nothing do not break the
        // loop.
        if (append.isEmpty()) {
            return true;
        }

        // The first piece of an empty loop is appended without any alignment check.
        if (!target.isEmpty()) {
            final IPoint2D curEnd = target.getCurrentPoint2D();
            assert curEnd != null;
            final IPoint2D shapeStart = reverse ? append.getCurrentPoint2D() : append.getStartPoint2D();
            assert shapeStart != null;
            final IVector2D delta = curEnd.minus(shapeStart);
            // Check alignment:
            final Point2D shift = new Point2D();

            if (!knotsU.isUnbound() && Math.abs(delta.getX()) > relTolerance * knotsU.getParameterRange()) {
                // We have to shift:
                if (!knotsU.isPeriodic()) {
                    // cont. mismatch:
                    return false;
                } else {
                    if (relativeModularDelta(delta.getX(), knotsU.getPeriod()) > relTolerance) {
                        if (!swapsDirection) {
                            // try reverse shape:
                            return checkedAppend(target, append, !reverse, knotsU, knotsV, relTolerance, true);
                        }
                        // still discontinuous ...
                        return false;
                    } else {
                        final Interval period = knotsU.getPeriod();
                        assert period != null;
                        double uPeriodLength = period.getExtent();
                        shift.x = Math.round(delta.getX() / uPeriodLength) * uPeriodLength;
                    }
                }
            }
            if (!knotsV.isUnbound() && Math.abs(delta.getY()) > relTolerance * knotsV.getParameterRange()) {
                // We have to shift:
                if (!knotsV.isPeriodic()) {
                    // cont. mismatch:
                    return false;
                } else {
                    if (relativeModularDelta(delta.getY(), knotsV.getPeriod()) > relTolerance) {
                        if (!swapsDirection) {
                            // try reverse shape:
                            return checkedAppend(target, append, !reverse, knotsU, knotsV, relTolerance, true);
                        }
                        // still discontinuous ...
                        return false;
                    } else {
                        final Interval period = knotsV.getPeriod();
                        assert period != null;
                        double uPeriodLength = period.getExtent();
                        shift.y = Math.round(delta.getY() / uPeriodLength) * uPeriodLength;
                    }
                }
            }
            // Only a non-zero shift needs a translated iterator; otherwise the plain append below
            // is used.
            if (!TrafoUtil.equals(shift, IPoint2D.ZERO)) {
                AffineTransform move = AffineTransform.getTranslateInstance(shift.x, shift.y);
                if (reverse) {
                    // When reversed, the piece is walked backwards from its current point, with
                    // the same translation applied.
                    target.append(ReversePathIterator.getReversePathIterator(append, move), true);
                } else {
                    target.append(append.getPathIterator(move), true);
                }
                return true;
            }
        }
        // default case: just append:
        if (reverse) {
            target.append(ReversePathIterator.getReversePathIterator(append), true);
        } else {
            target.append(append, true);
        }
        return true;
    }

    /**
     * Returns how far delta lies from a whole number of periods, as a fraction of one period
     * between 0 and 0.5. Example: delta 9.5 with period 2π gives quotient 1.512 and result 0.488.
     */
    private static double relativeModularDelta(double delta, @Nullable Interval period) {
        assert period != null;
        double quotient = delta / period.getExtent();
        return Math.abs(Math.round(quotient) - quotient);
    }

    private static double max(double a, double b, double c) {
        return Math.max(Math.max(a, b), c);
    }

    /**
     * Trims a plane. Each loop's coedge curves are moved into the plane's (u,v) frame by
     * getToUVTransform, then closed and combined with exclusive-or, so inner loops cut holes from
     * the outer one. The result is added with unbound tailoring. The method returns without adding
     * anything if the plane or any curve has no NURBS form.
     */
    private void collectPreparedPlane(final @NotNull GraphicalItemCollector result,
                                      final @NotNull AcisPlane plane,
                                      final @NotNull AcColor color) {
        final AcisPlanePrimitive pPlane = plane.getSurfacePrimitive();
        NurbsSurface<?, ?, ?> planeNurbs = pPlane.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
        if (planeNurbs == null) {
            return;
        }

        final Transformation3D x = pPlane.getToUVTransform();

        // area stays null until the first non-empty loop, which becomes the base that later loops
        // are combined with.
        java.awt.geom.Area area = null;
        for (AcisLoop loop : getLoops()) {
            final GeneralShape shape = GeometryTool.createGeneralShape(Winding.EvenOdd);
            for (AcisCoedge coedge : loop.getCoedges()) {
                final AcisEdge edge = coedge.getEdge();
                final NurbsCurve<?, ?, ?, IPoint3D, IVector3D> curve = edge.getCurve().toNurbsCurve(edge, coedge.isDirectionReversed());
                if (curve == null) {
                    return;
                }
                NurbsCurve curve2D = curve.transformed(x);
                shape.append(NurbsCurve.toShape(curve2D, Accuracy.relative(1.e-3)), true);
            }
            if (!shape.isEmpty()) {
                shape.closePath();
                shape.closeZeroGaps();
                if (area == null) {
                    area = new java.awt.geom.Area(shape);
                } else {
                    // Exclusive-or removes the overlap, so a loop lying inside the current area
                    // becomes a hole, while a disjoint loop adds a separate region.
                    area.exclusiveOr(new java.awt.geom.Area(shape));
                }
            } else {
                Debug.warn("Loop creates empty shape (%0, %1)", loop, this);
            }
        }
        if (area != null && !area.isEmpty()) {
            result.addPreparedSurface(
                    this,
                    new ConcreteNurbsSurface<>(
                            planeNurbs.getControlMesh(),
                            planeNurbs.getKnotVectorU(),
                            planeNurbs.getKnotVectorV(),
                            new ShapeBasedTailoring(area, Interval.UNBOUND, Interval.UNBOUND, false)), color);
        } else {
            // The exception reaches the catch in collectGraphicalItems and is recorded for this
            // face there.
            throw new AcisRuntimeException("Cannot create valid area for plane mapping!");
        }
    }

    private static @NotNull Interval getBoundingInterval(@NotNull KnotVector knotsU) {
        // Returns the knot vector's period when it has one, otherwise UNBOUND; used for both
        // directions.
        return Types.notNull(knotsU.getPeriod(), Interval.UNBOUND);
    }

    @NotNull
    private static List<OrderedPair<AcisCoedge, Boolean>> prepareCoedges(@NotNull AcisLoop loop) {
        final AcisCoedge firstCoedge = loop.getFirstCoedge();
        final LinkedList<OrderedPair<AcisCoedge, Boolean>> result = new LinkedList<>();
        AcisChainedEntity.consumeChain(firstCoedge,
                coedge -> {
                    if (result.isEmpty()) {
                        result.add(OrderedPair.create(coedge, coedge.isDirectionReversed()));
                    } else {
                        OrderedPair<AcisCoedge, Boolean> last = result.getLast();
                        final AcisVertex pEnd = last.second ? last.first.getStartVertex() : last.first.getEndVertex();
                        if (coedge.getStartVertex() == pEnd) {
                            result.add(OrderedPair.create(coedge, coedge.isDirectionReversed()));
                        } else if (coedge.getEndVertex() == pEnd){
                            result.add(OrderedPair.create(coedge, !coedge.isDirectionReversed()));
                        }  else {
                            throw new AcisRuntimeException(String.format("Unexpected chaining of coedges for loop %s!", loop));
                        }
                    }
                });
        return result;
    }

    @NotNull
    @Override
    public String getTag(int version) {
        // The tag is the same for every format version.
        return TAG_NAME;
    }

    @Override
    public void accept(final @NotNull AcisEntityVisitor visitor) {
        // Double dispatch: the visitor's overload for faces is chosen.
        visitor.visit(this);
    }

    @Override
    public @NotNull Collection<AcisEntity> getSubEntities() {
        // Adds the whole loop chain and the surface to the parent's sub-entities. The next face,
        // shell and subshell are not added, since they are not owned below this face.
        final Collection<AcisEntity> result = super.getSubEntities();

        AcisChainedEntity.consumeChain(this.firstLoop, result::add);
        if (this.surface != null) {
            result.add(this.surface);
        }
        return result;
    }
}
