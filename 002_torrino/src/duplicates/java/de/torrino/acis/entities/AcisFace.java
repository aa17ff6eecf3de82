/*
 * Reads, writes and dumps an ACIS face record, which links to the next face, the first bounding
 * loop, the owning shell and subshell and the carrier surface, and holds the normal-reversal and
 * double-sided flags. For display it collects wires and graphical items from its loop chain. When
 * the collector asks for prepared surfaces, it also turns the face into a trimmed NURBS surface.
 * Planes get a 2D region built from their loops in UV space. Cones cut by two matching ellipses or
 * points get a cone patch limited along the axis. Other surfaces get their loop curves mapped onto
 * the full NURBS patch, and getNurbsMappingData exposes that same loop mapping for callers doing
 * their own evaluation.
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
import de.torrino.acis.entities.primitives.curves.AcisEllipsePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisConePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisPlanePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.Winding;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.MapCurveProvider;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.ShapeBasedTailoring;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.geom.param.LineSegment3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * ACIS face.
 * <p>
 * A face can be visualized as boundary representation, and as a NURBS surface (with mapped boundaries).
 */
public class AcisFace extends AcisPatternedEntity implements AcisChainedEntity<AcisFace> {
    /////////////////////////////////////////////////////////////// members

    private AcisFace nextFace;
    /**
     * Head of the loop chain that bounds the face; getLoops turns it into the list of all bounding
     * loops, and null means the face has no boundary data.
     */
    private AcisLoop firstLoop;
    private AcisShell shell;
    private AcisSubshell subshell;
    /**
     * Carrier surface; when null, collectGraphicalItems builds no prepared surface and
     * getNurbsMappingData returns null.
     */
    private AcisSurface<?> surface;
    /**
     * Stored and written as read; the general mapping path in collectGraphicalItems passes its
     * negation to mapMixedLoops as the orientation flag.
     */
    private boolean faceNormalReversed;
    /**
     * Present in the file only from format version TWOSIDE_VERSION on; older files leave this and
     * doubleSidedIn false.
     */
    private boolean doubleSided;
    /**
     * Read and written only when doubleSided is true; otherwise it is forced to false on read.
     */
    private boolean doubleSidedIn;

    /**
     * Same tag for every textual version, as getTag ignores its argument.
     */
    public static final String TAG_NAME = "face";

    /**
     * Tolerance for matching a loop ellipse to the cone's base ellipse, used against cross-product
     * lengths of normals and of major axes and against the difference of aspect ratios.
     */
    private static final double ELLIPSE_MATCH_EPS = 1.0e-6;

    /////////////////////////////////////////////////////////////// construction

    public AcisFace(@NotNull AcisFile owner) {
        super(owner);
    }

    /////////////////////////////////////////////////////////////// read from raw version

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The field order below must mirror writeOwnDataTo exactly, because both sides handle the
        // same positional record after the superclass data.
        super.readOwnDataFrom(reader);
        // Each link is read as an index and handed to a callback that assigns the matching field.
        reader.readIndexAndBind(AcisFace.class, face -> nextFace = face);
        reader.readIndexAndBind(AcisLoop.class, loop -> firstLoop = loop);
        reader.readIndexAndBind(AcisShell.class, shell -> this.shell = shell);
        reader.readIndexAndBind(AcisSubshell.class, subshell -> this.subshell = subshell);
        reader.readIndexAndBind(AcisSurface.class, surface -> this.surface = surface);
        faceNormalReversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
        // Older formats carry no double-sided flags, so both default to false; the
        // inside-containment flag follows only when the double-sided flag was true.
        if (reader.getFileFormatVersion() >= TWOSIDE_VERSION) {
            doubleSided = reader.readBool(AcisBooleanEnum.DOUBLE_SIDED);
            if (doubleSided) {
                doubleSidedIn = reader.readBool(AcisBooleanEnum.INSIDE_CONTAINMENT);
            } else {
                doubleSidedIn = false;
            }
        } else {
            doubleSided = false;
            doubleSidedIn = false;
        }
    }

    /////////////////////////////////////////////////////////////// write as raw version

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Uses the same order as readOwnDataFrom, so the two methods have to change together.
        super.writeOwnDataTo(writer);
        writer.writeIndex(nextFace);
        writer.writeIndex(firstLoop);
        writer.writeIndex(shell);
        writer.writeIndex(subshell);
        writer.writeIndex(surface);
        writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, faceNormalReversed);
        // The version gate and the nested doubleSided check match the read side; writing
        // doubleSidedIn for a single-sided face would shift every later field for the reader.
        if (writer.getFileFormatVersion() >= TWOSIDE_VERSION) {
            writer.writeBool(AcisBooleanEnum.DOUBLE_SIDED, doubleSided);
            if (doubleSided) {
                writer.writeBool(AcisBooleanEnum.INSIDE_CONTAINMENT, doubleSidedIn);
            }
        }
    }

    /////////////////////////////////////////////////////////////// dump

    @Override
    public @NotNull
    NamedPropertyList dumpProperties(int textualVersion) {
        // Double-sided properties are listed only for textual versions that know them; containment
        // is shown even when the face is single-sided, where it is always false.
        final NamedPropertyList result = super.dumpProperties(textualVersion);
        result.addLink("Next Face", nextFace, NamedProperty.LinkType.Next);
        result.addLink("First Loop", firstLoop, NamedProperty.LinkType.Down);
        result.addLink("Shell", shell, NamedProperty.LinkType.Up);
        result.addLink("Subshell", subshell, NamedProperty.LinkType.Up);
        result.addLink("Surface", surface, NamedProperty.LinkType.Down);
        result.add("Normal Reversed?", faceNormalReversed);
        if (textualVersion >= TWOSIDE_VERSION) {
            result.add("Double-sided?", doubleSided);
            result.add("Double-sided Face Containment", doubleSidedIn);
        }
        return result;
    }

    /////////////////////////////////////////////////////////////// access

    /** The next face. */
    public AcisFace getNextFace() { return nextFace; }

    /** The first loop of the face. */
    public AcisLoop getFirstLoop() { return firstLoop; }

    /** The shell to which the face belongs. */
    public AcisShell getShell() { return shell; }

    /** The subshell to which the face belongs. */
    public AcisSubshell getSubshell() { return subshell; }

    /** The surface base of the face. */
    public AcisSurface<?> getSurface() { return surface; }

    /** True if the "official" face normal is reversed. */
    public boolean isFaceNormalReversed() { return faceNormalReversed; }

    /** True if the face can be seen on both sides. */
    public boolean isDoubleSided() { return doubleSided; }

    /** True if a double-sided face uses inside containment;
     * always false if {@link #isDoubleSided()} is false. */
    public boolean isDoubleSidedIn() { return doubleSidedIn; }

    /** Returns the list of bounding loops. */
    public @NotNull
    Collection<AcisLoop> getLoops() { return AcisChainedEntity.chainAsList(firstLoop); }

    /////////////////////////////////////////////////////////////// implementation of AcisEntity

    @Override
    public @NotNull
    String getTag(int textualVersion) {return TAG_NAME; }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        // Double dispatch: passing this selects the visitor's overload for AcisFace.
        visitor.visit(this);
    }

    /////////////////////////////////////////////////////////////// implementation of AcisChainedEntity

    @Override
    public @Nullable AcisFace getNext() { return getNextFace(); }

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection iwfc, @NotNull AcColor colorParent, @NotNull AcColor defaultColor) {
        // Attribute colors on the face take precedence over the parent color, and the resulting
        // color is handed down to the loop chain.
        final AcColor ourColor = updateColorFromAttributes(colorParent, defaultColor);
        collectWiresForList(getFirstLoop(), iwfc, ourColor, defaultColor);
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector gfxItemCollector, @NotNull AcColor colorParent, @NotNull AcColor defaultColor) {
        final AcColor ourColor = updateColorFromAttributes(colorParent, defaultColor);
        AcisLoop loop = getFirstLoop();
        // Loop items are collected first, whether or not a surface exists.
        collectGraphicalItemsForList(loop, gfxItemCollector, ourColor, defaultColor);
        if (surface != null) {
            surface.collectGraphicalItems(gfxItemCollector, ourColor, defaultColor);
            // Prepared surfaces are tried in a fixed order: plane, then cone, then general loop
            // mapping, then the untrimmed patch. The first branch that handles the face ends the
            // method.
            if (gfxItemCollector.collectsPreparedSurfaces()) {
                try {
                    // plane: build 2D boundary
                    AcisPlane plane = relaxedAs(surface, AcisPlane.class);
                    // Planes skip NURBS loop mapping and are trimmed by a region built in the
                    // plane's own UV coordinates.
                    if (plane != null) {
                        collectPreparedPlane(gfxItemCollector, plane, ourColor);
                        return;
                    }

                    // cone: build nurbs surface from ellipse shape
                    AcisCone cone = relaxedAs(surface, AcisCone.class);
                    // collectPreparedCone returns false when the loops do not fit the cone
                    // pattern, so the face falls through to general mapping.
                    if (cone != null && collectPreparedCone(gfxItemCollector, cone, ourColor)) {
                        return;
                    }

                    // mixed boundary mapping
                    NurbsSurface<?,?,?,?,?> fullPatch = surface.getSurfacePrimitive().toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
                    // A surface primitive without a NURBS form yields no prepared surface and no
                    // error.
                    if (fullPatch == null) {
                        return;
                    }
                    if (loop != null) {
                        // The knot vectors supply the tailoring intervals: the period for a
                        // periodic direction, otherwise unbound.
                        BasicNurbsSurface<?,?,?> basicSurface = fullPatch.toBasicSurface();
                        KnotVector knotU = basicSurface.getKnotVectorU();
                        KnotVector knotV = basicSurface.getKnotVectorV();
                        final Interval intervalU = getBoundingInterval(knotU);
                        final Interval intervalV = getBoundingInterval(knotV);
                        // Loops are mapped onto the patch at a relative accuracy of 1e-3, with the
                        // orientation flag set to the negation of faceNormalReversed.
                        final Shape area = basicSurface.mapMixedLoops(Countable.viewCollection(getNurbsLoops(loop, basicSurface)), 0.0, !isFaceNormalReversed(), Accuracy.relative(1.0e-3), true);
                        // A null area still ends the method, so a face with loops never falls back
                        // to the untrimmed patch.
                        if (area != null) {
                            // The trimmed surface reuses the full patch's control mesh and knot
                            // vectors and only adds the shape-based tailoring.
                            ConcreteNurbsSurface<?, ?, ?, ?, ?> ns =
                                    new ConcreteNurbsSurface<>(
                                            fullPatch.getControlMesh(),
                                            fullPatch.getKnotVectorU(),
                                            fullPatch.getKnotVectorV(),
                                            new ShapeBasedTailoring(area, intervalU, intervalV, false));
                            gfxItemCollector.addPreparedSurface(this, ns, ourColor);
                        }
                        return;
                    }

                    // just the full surface as we have nothing else
                    gfxItemCollector.addPreparedSurface(this, fullPatch, ourColor);
                } catch (Throwable ex) {
                    // Any Throwable from the branches above, including the AcisRuntimeExceptions
                    // of the helpers, is reported to the collector instead of propagating.
                    gfxItemCollector.registerError(this, ex);
                }
            }
        }
    }

    /**
     * Helper method used in {@link #getNurbsLoops(AcisLoop, BasicNurbsSurface)}.
     * <p>
     * For periodic parameter directions of the surface a curve may lie outside the
     * parameter range. If so, it is shifted by an integer multiple of the parameter range
     * so that its center is in range.
     *
     * @param curve     the 2D curve on the UV patch of the surface
     * @param basicSurf the shape/NURBS surface where UV curves
     *                  are attached to
     * @return the curve, possibly shifted onto the surface; or null
     */
    private static NurbsCurve<?,?,?,IPoint2D,IVector2D>
    ensureCurveIsOnSurface(@Nullable NurbsCurve<?,?,?,IPoint2D,IVector2D> curve,
                           @NotNull BasicNurbsSurface<?, ?, ?> basicSurf)
    {
        // A null curve is returned as is, and simple planar surfaces need no shift.
        if (curve == null) return null;
        if (basicSurf.isSimplePlanar()) return curve;
        KnotVector knotU = basicSurf.getKnotVectorU();
        boolean uPer = knotU.isPeriodic();
        KnotVector knotV = basicSurf.getKnotVectorV();
        boolean vPer = knotV.isPeriodic();
        // Example: a periodic direction has interval [0, 6.28] and the control-polygon center is
        // 7.0. The center exceeds the maximum, so the offset is -6.28. One step gives probe 0.72,
        // which is inside, so gapU becomes -6.28.
        if (uPer || vPer) {
            // ugly. but we have to fix the curve :-(
            final Bounds2D box2D = curve.getControlPolygon().getBounds3D().asBounds2D();
            boolean needsFix = false;
            double gapU = 0;
            double gapV = 0;
            if (uPer) {
                // Only the center of the control polygon's bounding box is tested, so a curve that
                // crosses the seam but is centered inside is not moved.
                if (!knotU.getParameterInterval().contains(box2D.getCenterX())) {
                    // try harder!
                    needsFix = true;
                    double currentOffset = (box2D.getCenterX() > knotU.getMaxParameterValue())
                            ? -knotU.getParameterRange() : knotU.getParameterRange();
                    double probe = box2D.getCenterX();
                    // The probe advances by whole periods, so the resulting gap is always an
                    // integer multiple of the parameter range.
                    do {
                        probe += currentOffset;
                    } while (!knotU.getParameterInterval().contains(probe));
                    gapU = probe - box2D.getCenterX();
                }
            }
            if (vPer) {
                if (!knotV.getParameterInterval().contains(box2D.getCenterY())) {
                    // try harder!
                    needsFix = true;
                    double currentOffset = (box2D.getCenterY() > knotV.getMaxParameterValue())
                            ? -knotV.getParameterRange() : knotV.getParameterRange();
                    double probe = box2D.getCenterY();
                    do {
                        probe += currentOffset;
                    } while (!knotV.getParameterInterval().contains(probe));
                    gapV = probe - box2D.getCenterY();
                }
            }
            // Both directions are shifted by one translation, and the curve is replaced only if at
            // least one center was out of range.
            if (needsFix) {
                Transformation2D t = Transformation2D.createTranslation(gapU, gapV);
                curve = curve.transformed(t);
            }
        }
        return curve;
    }

    /**
     * Helper method used for NURBS mapping of this face.
     *
     * @param outerLoop the first chained loop
     * @param basicSurf the shape/NURBS surface where UV curves
     *                  are attached to; see {@link #ensureCurveIsOnSurface(NurbsCurve, BasicNurbsSurface)}
     * @return a Collection knowing all the chained loops of the outerLoop
     */
    private @NotNull
    List<Countable<MapCurveProvider>> getNurbsLoops(final @NotNull AcisLoop outerLoop,
                                                    final @NotNull BasicNurbsSurface<?,?,?> basicSurf)
    {
        // Holds one boundary entry per loop in chain order. Each entry has at most one map-curve
        // provider per coedge, in coedge order, tagged with the coedge index.
        final @NotNull List<Countable<MapCurveProvider>> result = new LinkedList<Countable<MapCurveProvider>>();
        for (AcisLoop sl : AcisChainedEntity.chainAsIterable(outerLoop)) {
            final List<MapCurveProvider> boundary = new LinkedList<MapCurveProvider>();
            // The wrapper is added to the result before the boundary list is filled.
            result.add(Countable.<MapCurveProvider>viewCollection(boundary));
            for (AcisCoedge coedge : sl.getCoedges()) {
                // This is the UV curve the coedge predefines for this face's surface primitive; a
                // null curve stays null after the shift helper.
                NurbsCurve<?, ?, ?, IPoint2D, IVector2D> uv = coedge.getPredefinedParameterCurve(surface.getSurfacePrimitive());
                uv = ensureCurveIsOnSurface(uv, basicSurf);

                final AcisEdge edge = coedge.getEdge();
                // An edge without a curve is accepted only as a pole, meaning its start and end
                // vertex are the same object; otherwise an AcisRuntimeException is thrown.
                if (edge.getCurve() == null) {
                    // boundary
                    if (edge.getStartVertex() == edge.getEndVertex()) {
                        // pole!
                        IPoint3D loc = edge.getStartVertex().getPoint().getLocation();
                        // The singularity nearest to the vertex location is used for the pole and
                        // mapped as a zero-length line at that singular point.
                        double minDist = Double.MAX_VALUE;
                        Singularity s = null;
                        for (Singularity singularity : basicSurf.getSingularities()) {
                            final double dist = singularity.getPoint().minus(loc).length();
                            if (dist < minDist) {
                                minDist = dist;
                                s = singularity;
                            }
                        }
                        // If the surface has no singularities, the pole is logged and left out of
                        // the boundary.
                        if (s == null) {
                            Debug.error("Discarding edge with no length: %0, %1, %2", AcisFace.this, sl, coedge);
                        } else {
                            boundary.add(MapCurveProvider.view(NurbsCurve.createLine3D(s.getPoint(), s.getPoint()), uv, coedge.getIndex()));
                        }
                    } else {
                        throw new AcisRuntimeException(String.format("Edge w/o curve, but with differing vertices! (%s, %s, %s)", AcisFace.this, sl, coedge));
                    }
                } else {
                    // An edge with geometry needs a parametric curve with a valid, bounded
                    // interval. A missing curve or a bad interval aborts the mapping with an
                    // AcisRuntimeException.
                    ParametricCurve curveGeom = coedge.getParamCurve();
                    if (curveGeom == null) {
                        throw new AcisRuntimeException(String.format("Null curve met when needing intermediate point! (%s, %s, %s)", AcisFace.this, sl, coedge));
                    }
                    final Interval intvCurve = curveGeom.getParameterInterval();
                    if (!intvCurve.isValid() || intvCurve.isUnbound()) {
                        throw new AcisRuntimeException(String.format("Broken curve interval! (%s, %s, %s)", AcisFace.this, sl, coedge));
                    }
                    boundary.add(MapCurveProvider.view(curveGeom, uv, coedge.getIndex()));
                }
            }
        }
        return result;
    }

    /**
     * Returns the data needed for parametric evaluation of this surface.<ul>
     * <li>The surface data is returned in the first member of
     * the OrderedPair.</li>
     * <li>All boundaries are returned in the second member of
     * the OrderedPair.</li>
     * </ul>
     *
     * @return (surface, boundaries)
     */
    public @Nullable
    OrderedPair<BasicNurbsSurface<?, ?, ?>, Indexable<Countable<MapCurveProvider>>> getNurbsMappingData() {
        // The method needs both a surface and a first loop. Missing data, or a surface without
        // NURBS form, is logged and yields null, while loop errors from getNurbsLoops still
        // propagate as AcisRuntimeException.
        if (surface == null || firstLoop == null) {
            Debug.error("Face has no surface or no loop data: %0", this);
            return null;
        }
        NurbsSurface<?,?,?,?,?> fullPatch = surface.getSurfacePrimitive().toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
        if (fullPatch == null) {
            Debug.error("Cannot get NURBS surface from %0", surface);
            return null;
        }
        // The returned surface is the same one used to shift the UV curves, so the boundaries fit
        // its parameter ranges.
        BasicNurbsSurface<?,?,?> basicSurface = fullPatch.toBasicSurface();
        return OrderedPair.<BasicNurbsSurface<?, ?, ?>, Indexable<Countable<MapCurveProvider>>>create(
                basicSurface, Indexable.<Countable<MapCurveProvider>>viewList(getNurbsLoops(firstLoop, basicSurface)));
    }

    /**
     * Naive area computation.
     *
     * @param shape some shape
     * @return the summed area of its polygons (accuracy: 0.01)
     */
    private static double getArea(@NotNull Shape shape) {
        // The shape is flattened into polygons at relative accuracy 0.01, and their areas are
        // added.
        double sum = 0;
        for (PolygonShape polyShape : GeometryTool.createPolygonShapes(shape, Accuracy.relative(0.01))) {
            sum += polyShape.getArea();
        }
        return sum;
    }

    /**
     * Returns how far rawParam, measured in units of the interval extent, lies from the nearest
     * whole multiple, a value from 0 to 0.5. For rawParam 7.0 and extent 2.0 the ratio is 3.5,
     * which rounds to 4, giving 0.5.
     */
    private static double relativeModularDelta(double rawParam, @Nullable Interval intv) {
        assert intv != null;
        final double param = rawParam / intv.getExtent();
        return Math.abs(Math.round(param) - param);
    }

    private static double max(double a, double b, double c) {
        return Math.max(Math.max(a,b),c);
    }

    /**
     * Try to add this face as a cone surface cut off by its two loops,
     * which have to be points or ellipses matching the cone's base ellipse.
     *
     * @return {@code true} if the face was handled as cone, {@code false} otherwise
     */
    private boolean collectPreparedCone(final @NotNull GraphicalItemCollector gfxItemCollector,
                                           final @NotNull AcisCone cone,
                                           final @NotNull AcColor ourColor)
    {
        final AcisConePrimitive conePrim = cone.getSurfacePrimitive();
        final List<IPoint3D> cutLocations = new ArrayList<IPoint3D>(2);
        Collection<AcisLoop> loops = getLoops();
        // Exactly two loops are required, one for each cut across the cone.
        if (loops.size() != 2) return false;
        AcisEllipsePrimitive baseEllip = conePrim.getBaseEllipse();
        // The base normal and major axis are normalized before they enter the cross-product tests
        // below.
        IVector3D baseNormal = baseEllip.getNormal().getNormalized();
        assert baseNormal.isSane();
        IVector3D majorAxis = baseEllip.getMajorAxis().getNormalized();
        assert majorAxis.isSane();
        final double baseAspect = baseEllip.getAspectRatio();
        for (AcisLoop loop : loops) {
            List<AcisCoedge> coedges = loop.getCoedges();
            // Each loop must consist of a single coedge to fit the cone pattern.
            if (coedges.size() > 1) return false;
            AcisEdge edge = coedges.get(0).getEdge();
            // A degenerate edge contributes its vertex point as the cut location.
            if (edge.definesPoint()) {
                // degenerate edge! get the point :-)
                cutLocations.add(edge.getStartVertex().getPoint());
            } else {
                AcisEllipse acisEllipse = relaxedAs(edge.getCurve(), AcisEllipse.class);
                if (acisEllipse == null) return false;
                AcisEllipsePrimitive ellip = acisEllipse.getCurvePrimitive();
                // The loop ellipse must be parallel to the base ellipse. Both the cross product of
                // its normal with the base normal and the difference of the absolute aspect ratios
                // must stay within ELLIPSE_MATCH_EPS.
                if (ellip.getNormal().cross(baseNormal).length() > ELLIPSE_MATCH_EPS) return false;
                if (Math.abs(Math.abs(baseAspect) - Math.abs(ellip.getAspectRatio())) > ELLIPSE_MATCH_EPS)
                    return false;
                // Major axes are compared only when the absolute base aspect ratio exceeds 1 by
                // more than the tolerance. With a ratio near 1 the ellipse is a circle, and its
                // axis direction carries no orientation.
                if (Math.abs(Math.abs (baseAspect)) - 1 > ELLIPSE_MATCH_EPS) {
                    if (ellip.getMajorAxis().cross(majorAxis).length() > ELLIPSE_MATCH_EPS) return false;
                }
                // Only the ellipse center is kept as the cut location.
                cutLocations.add(ellip.getCenter());
            }
        }
        if (cutLocations.size() != 2) {
            return false;
        }

        // project both cut locations onto the cone axis to get the parameter range
        final Transformation3D xtrInverse = conePrim.calculateTopTrafo(1.0).getInverse();
        final IPoint3D axisStart = baseEllip.getCenter();
        // The axis runs from the base center along calculateDeltaPerp(1.0), so projection
        // parameter 0 is the base center and 1 is the end of that vector.
        final IVector3D axisDirection = conePrim.calculateDeltaPerp(1.0);
        final LineSegment3D conicAxis = new LineSegment3D(axisStart, axisStart.plus(axisDirection));
        assert xtrInverse != null;
        // sorted list of values along (left, right)
        DoubleIndexable param = DoubleIndexable.viewList(cutLocations,
                arg -> Objects.requireNonNull(conicAxis.projectUnbound(arg)).getU()).frozen().ordered();
        // The cut locations are projected onto the unbounded axis line and sorted. For cuts at 0.8
        // and 0.2 the patch spans [0.2, 0.8] in the first direction and is unbound in the second;
        // equal parameters would give a zero-length patch.
        if (param.get(0) == param.get(1)) {
            // just a point (0 length) ... cannot have that
            return false;
        }
        final NurbsSurface<?,?,?,?,?> coneSurface = conePrim.toNurbsSurface(
                Interval.create(param.get(0), param.get(1)),
                Interval.UNBOUND
        );
        // The method returns true even when the primitive yields no NURBS surface, in which case
        // the face gets no prepared surface at all.
        if (coneSurface != null) {
            gfxItemCollector.addPreparedSurface(this, coneSurface, ourColor);
        }
        return true;
    }

    private void collectPreparedPlane(@NotNull GraphicalItemCollector gfxItemCollector,
                                      @NotNull AcisPlane plane,
                                      @NotNull AcColor ourColor)
    {
        AcisPlanePrimitive planePrim = plane.getSurfacePrimitive();
        final NurbsSurface<?,?,?,?,?> fullPatch = planePrim.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
        if (fullPatch == null) return;
        // All loop curves are moved into the plane's UV frame, so the region and the patch share
        // coordinates.
        final Transformation3D trafo3D = planePrim.getToUVTransform();
        Area region = null;
        for (AcisLoop loop : getLoops()) {
            // build a GeneralShape of all curves and transform it.
            // then convert that into a shape and build a NURBS surface
            // to map the whole complex area.
            final GeneralShape completeShape = GeometryTool.createGeneralShape(Winding.EvenOdd);
            for (AcisCoedge coedge : loop.getCoedges()) {
                ParametricCurve pc = coedge.getParamCurve();
                // A coedge without a parametric curve ends the method without adding a surface or
                // raising an error.
                if (pc == null) return;
                final ParametricCurve pcTrafo = pc.transformed(trafo3D);
                // Each curve is flattened at relative accuracy 1e-3 and appended with the connect
                // flag set.
                final Shape curveShape = pcTrafo.toShape(Accuracy.relative(1.0e-3));
                completeShape.append(curveShape, true);
            }
            if (!completeShape.isEmpty()) {
                // Closing the path and the tiny gaps between the flattened curves keeps each loop
                // one closed outline before it becomes an Area.
                completeShape.closePath();
                completeShape.closeZeroGaps();
                // Loops are combined by exclusive-or, so a loop lying inside the first one cuts a
                // hole, and overlapping parts cancel out.
                if (region == null) {
                    region = new Area(completeShape);
                } else {
                    Area newShapeArea = new Area(completeShape);
                    region.exclusiveOr(newShapeArea);
                }
            } else {
                Debug.warn("Loop creates empty shape (%0, %1)", loop, this);
            }
        }
        // A missing or empty region throws, and collectGraphicalItems catches that and registers
        // it as an error for this face.
        if (region != null && !region.isEmpty()) {
            ConcreteNurbsSurface<?, ?, ?, ?, ?> ns =
                    new ConcreteNurbsSurface<>(
                            fullPatch.getControlMesh(),
                            fullPatch.getKnotVectorU(),
                            fullPatch.getKnotVectorV(),
                            new ShapeBasedTailoring(region, Interval.UNBOUND, Interval.UNBOUND, false));
            gfxItemCollector.addPreparedSurface(this, ns, ourColor);
        } else throw new AcisRuntimeException("Cannot create valid area for plane mapping!");
    }

    @NotNull
    private static Interval getBoundingInterval(final @NotNull KnotVector knots) {
        // the period of the knot vector if there is one, otherwise unbound
        return Types.notNull(knots.getPeriod(), Interval.UNBOUND);
    }

    /**
     * Walks the coedge chain and pairs each coedge with a flag saying whether to traverse it
     * backwards, so that consecutive coedges meet vertex to vertex. The first coedge keeps its own
     * reversal flag. The exit vertex of the previous pair is its start vertex when flagged, else
     * its end vertex. A coedge starting there keeps its flag, and one ending there gets the
     * negated flag. Example: A is unreversed and ends at V, and B is unreversed and also ends at
     * V, so B is paired with true.
     */
    @NotNull
    private static List<OrderedPair<AcisCoedge, Boolean>> prepareCoedges(@NotNull AcisLoop loop) {
        final LinkedList<OrderedPair<AcisCoedge, Boolean>> result = new LinkedList<OrderedPair<AcisCoedge, Boolean>>();
        AcisChainedEntity.consumeChain(loop.getFirstCoedge(), coedge -> {
            if (result.isEmpty()) {
                result.add(OrderedPair.create(coedge, coedge.isDirectionReversed()));
            } else {
                // find next usable point
                final OrderedPair<AcisCoedge,Boolean> lastCoedge = result.getLast();
                final AcisVertex testVertex = lastCoedge.second ? lastCoedge.first.getStartVertex() : lastCoedge.first.getEndVertex();
                if (coedge.getStartVertex() == testVertex) {
                    result.add(OrderedPair.create(coedge, coedge.isDirectionReversed()));
                } else if (coedge.getEndVertex() == testVertex) {
                    result.add(OrderedPair.create(coedge, coedge.isDirectionReversed() ? Boolean.FALSE : Boolean.TRUE));
                } else {
                    throw new AcisRuntimeException(String.format("Unexpected chaining of coedges for loop %s!", loop));
                }
            }
        });
        return result;
    }
}
