/*
 * Converts a parsed CAD drawing into a tree of Java2D shape objects built by a ShapeCreator.
 * convert(Drawing) resets the per-run state: the fill flag, the sort-table choice, font
 * availability, the line-style cache and the root group. It then hands each model- or paper-space
 * entity to its matching convert overload through double dispatch (entity.convert(this,
 * collector)). Each overload projects 3D geometry through the collector's transformation, asks the
 * ShapeCreator for paths, lines or groups, and adds them to the collector. Block-like entities
 * open a nested Collector with a combined transformation and their own color, layer and line style
 * as the inherited context. Settings are read during convert, so they must be set before it;
 * getRoot returns the result.
 */
package de.torrino.ac.model.java2d;

import de.torrino.ac.AcReporter;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AbstractExcludingAcConverter;
import de.torrino.ac.db.Ac3dFace;
import de.torrino.ac.db.Ac3dSolid;
import de.torrino.ac.db.AcAcisBasedEntity;
import de.torrino.ac.db.AcArc;
import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.db.AcAttributeBase;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBody;
import de.torrino.ac.db.AcCircle;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcEllipse;
import de.torrino.ac.db.AcEntities;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcEntitySet;
import de.torrino.ac.db.AcExtrudedSurface;
import de.torrino.ac.db.AcHatch;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.AcHelix;
import de.torrino.ac.db.AcIdBlockReference;
import de.torrino.ac.db.AcImage;
import de.torrino.ac.db.AcInsert;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLeader;
import de.torrino.ac.db.AcLight;
import de.torrino.ac.db.AcLine;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcLoftedSurface;
import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcMesh;
import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.db.AcPlaneSurface;
import de.torrino.ac.db.AcPoint;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcQuadrilinearBase;
import de.torrino.ac.db.AcRay;
import de.torrino.ac.db.AcRegion;
import de.torrino.ac.db.AcRevolvedSurface;
import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcSolid;
import de.torrino.ac.db.AcSpline;
import de.torrino.ac.db.AcSplineBase;
import de.torrino.ac.db.AcSurface;
import de.torrino.ac.db.AcSweptSurface;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcText;
import de.torrino.ac.db.AcTolerance;
import de.torrino.ac.db.AcTrace;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcWipeout;
import de.torrino.ac.db.AcXLine;
import de.torrino.ac.db.ComplexTextEntity;
import de.torrino.ac.db.EntitySortingFlags;
import de.torrino.ac.db.ExtendedDimStyleSettings;
import de.torrino.ac.db.FormattedProtoTexts;
import de.torrino.ac.db.LineStyle;
import de.torrino.ac.db.LineTypeDefinition;
import de.torrino.ac.db.LinearPolyline;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.db.ProtoLine;
import de.torrino.ac.db.ProtoLine2D;
import de.torrino.ac.db.ProtoLine3D;
import de.torrino.ac.db.ProtoText;
import de.torrino.ac.db.Vertex2D;
import de.torrino.ac.db.Vertex3D;
import de.torrino.ac.db.proxy.Arc3D;
import de.torrino.ac.db.proxy.Circle3D;
import de.torrino.ac.db.proxy.MeshCommand;
import de.torrino.ac.db.proxy.ProxyGraphicsDisplay;
import de.torrino.ac.db.proxy.ShellCommand;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontConstants;
import de.torrino.ac.fonts.AcFontFinder;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.acis.AcisException;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Indexable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BezierCurveSegment;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.FlatShape3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.Winding;
import de.torrino.i18n.I18n;
import de.torrino.math.MathUtil;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.StringCodePointIterator;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Most entity overloads call isExcludedFromConversion first and return early for excluded
 * entities. An instance keeps mutable per-run state (root, fill, haveFonts, line-style cache), so
 * it converts one drawing at a time.
 */
public class ShapeConverter extends AbstractExcludingAcConverter<ShapeConverter.ICollector> implements AcFontConstants {
    public static final String RELEASE_DATE = "2020-09-17 17:39";

    private static final boolean DISPLAY_CONTROL_POLYGON = false;

    static {
        // Registers this package's resource bundle with I18n once, when the class is loaded.
        I18n.addAppResourceBase("de.torrino.ac.model.java2d.Java2DResourceBundle");
    }

    /**
     * Default projection: keeps x and z and negates y, which matches Java2D's downward y axis so
     * y-up drawing geometry appears upright.
     */
    public final static Transformation3D PROJECTION_XY;
    static {
        PROJECTION_XY = new Matrix4X3(
                1, 0, 0, 0,
                0, -1, 0, 0,
                0, 0, 1, 0);
    }
    /**
     * Front view: output x = x, output y = -z, output z = y; e.g. point (1, 2, 3) maps to (1, -3,
     * 2), so height along z becomes screen up.
     */
    public final static Transformation3D PROJECTION_XZ;
    static {
        PROJECTION_XZ = new Matrix4X3(
                1, 0, 0, 0,
                0, 0, -1, 0,
                0, 1, 0, 0);
    }
    /**
     * Side view: output x = y, output y = -z, output z = x; e.g. point (1, 2, 3) maps to (2, -3,
     * 1).
     */
    public final static Transformation3D PROJECTION_YZ;
    static {
        PROJECTION_YZ = new Matrix4X3(
                0, 1, 0, 0,
                0, 0, -1, 0,
                1, 0, 0, 0);
    }

    // space settings
    public static final int CONVERT_MODEL_SPACE_ENTITIES = 1;
    public static final int CONVERT_PAPER_SPACE_ENTITIES = 2;
    /**
     * ALL is the bitwise union of the other two (1 | 2 = 3); setConversionSpace accepts only these
     * three values.
     */
    public static final int CONVERT_ALL_ENTITIES = 3;

    /**
     * When set, convertText and the text-content step of multileaders produce no shapes.
     */
    private boolean discardText = false;
    /**
     * Set at the start of each convert(Drawing) from fontsAvailable; while false, text entities
     * are skipped instead of being rendered without a font.
     */
    private boolean haveFonts = false;
    /**
     * When set, the widths of 2D and lightweight polylines are ignored and they are drawn as
     * narrow lines.
     */
    private boolean ignoringWidth = false;
    /**
     * Enables the proxy-graphics branch of the generic convert(AcEntity) overload.
     */
    private boolean usingProxyGraphics = false;
    /**
     * Transformation handed to the top-level collector; nested transformations are multiplied onto
     * its right, so they act on a point before this projection does.
     */
    @NotNull private Transformation3D projection = PROJECTION_XY;
    private int conversionSpace = CONVERT_MODEL_SPACE_ENTITIES;
    /**
     * Number of segments per full circle used when arcs, circles, ellipses and bulged polylines
     * are turned into proto lines for line-type patterns.
     */
    private int numberCircleSegments = 36;
    /**
     * Zero or less disables pattern rendering: the overloads then draw exact geometry with a
     * continuous stroke. A positive value sends non-continuous line styles through
     * ProtoLine.fitLineStyle, which receives it as the repetition limit.
     */
    private int maximumNumberOfLineTypeRepetitions = 0;

    /**
     * Top-level group created by convert(Drawing); it stays null before the first run, or when the
     * ShapeCreator declines to create it.
     */
    private ShapeGroup root;
    /**
     * The drawing's global line-type scale, multiplied by each entity's own scale when line styles
     * are resolved.
     */
    private double globalLineTypeScaling = 1.0;

    @NotNull private FillHandling fillHandling = FillHandling.FromModel;
    /**
     * Effective fill flag for the current run, derived from fillHandling in convert(Drawing). It
     * decides whether wide outlines, solids, traces, solid hatches and arrow heads are filled.
     */
    private boolean fill;

    /**
     * Line styles keyed by line-type name and total scale; cleared at the start of each run. Two
     * definitions with the same name and scale share one entry.
     */
    private final Map<OrderedPair<String, Double>, LineStyle> lineStyleCache = new HashMap<>();

    /**
     * Factory for every output object. Its create methods may return null, and each caller then
     * skips that shape or stops.
     */
    @NotNull
    private final ShapeCreator shapeCreator;

    /**
     * Static, so fonts loaded for one drawing stay cached for all converter instances and later
     * drawings; keyed by canonical font name.
     */
    @NotNull private static final HashMap<String, AcFontJava2D> fontHash;
    static {
        fontHash = new HashMap<>();
    }

    @Nullable
    protected AcFontLoadListener fontLoadListener = null;

    /**
     * Null means sort tables are always used; otherwise they are used only when the drawing header
     * has at least one of these flags set.
     */
    @Nullable
    private EnumBitMask<EntitySortingFlags> sortEntsEnableFlags = null;

    /**
     * Derived per run from sortEntsEnableFlags and the header. It is passed to every entity-list
     * and block-content query.
     */
    private boolean useSortEntsTables = true;

    public ShapeConverter(@NotNull ShapeCreator shapeCreator) {
        this.shapeCreator = shapeCreator;
    }

    @NotNull
    public ShapeCreator getShapeCreator() {
        return shapeCreator;
    }

    // sorting tables

    @Nullable
    public EnumBitMask<EntitySortingFlags> getSortEntsEnableFlags() {
        return sortEntsEnableFlags;
    }

    public void setSortEntsEnableFlags(@Nullable EnumBitMask<EntitySortingFlags> sortEntsEnableFlags) {
        this.sortEntsEnableFlags = sortEntsEnableFlags;
    }

    // font load listener

    @Nullable
    public AcFontLoadListener getFontLoadListener() {
        return fontLoadListener;
    }

    public void setFontLoadListener(@Nullable AcFontLoadListener fontLoadListener) {
        this.fontLoadListener = fontLoadListener;
    }

    // parameters

    public int getNumberCircleSegments() {
        return numberCircleSegments;
    }

    public void setNumberCircleSegments(int numberCircleSegments) {
        this.numberCircleSegments = numberCircleSegments;
    }

    public int getMaximumNumberOfLineTypeRepetitions() {
        return maximumNumberOfLineTypeRepetitions;
    }

    public void setMaximumNumberOfLineTypeRepetitions(int maximumNumberOfLineTypeRepetitions) {
        this.maximumNumberOfLineTypeRepetitions = maximumNumberOfLineTypeRepetitions;
    }

    public boolean isDiscardText() {
        return discardText;
    }

    public void setDiscardText(boolean discardText) {
        this.discardText = discardText;
    }

    @NotNull
    public FillHandling getFillHandling() {
        return fillHandling;
    }

    public void setFillHandling(@NotNull FillHandling fillHandling) {
        this.fillHandling = fillHandling;
    }

    @NotNull
    public Transformation3D getProjection() {
        return projection;
    }

    public void setProjection(@NotNull Transformation3D projection) {
        this.projection = projection;
    }

    public int getConversionSpace() {
        return conversionSpace;
    }

    public void setConversionSpace(int conversionSpace) {
        // Any value other than the three CONVERT_* constants throws and leaves the previous
        // setting in place.
        switch (conversionSpace) {
            case CONVERT_MODEL_SPACE_ENTITIES:
            case CONVERT_PAPER_SPACE_ENTITIES:
            case CONVERT_ALL_ENTITIES:
                this.conversionSpace = conversionSpace;
                break;
            default:
                throw new IllegalArgumentException("Invalid value " + conversionSpace + " for argument 'conversionSpace'!");
        }
    }

    public boolean isIgnoringWidth() {
        return ignoringWidth;
    }

    public void setIgnoringWidth(boolean ignoringWidth) {
        this.ignoringWidth = ignoringWidth;
    }

    public boolean isUsingProxyGraphics() {
        return usingProxyGraphics;
    }

    public void setUsingProxyGraphics(boolean usingProxyGraphics) {
        this.usingProxyGraphics = usingProxyGraphics;
    }

    /**
     * Returns the cached LineStyle for this line-type name and scale, creating and storing it on
     * the first request. For example, the same name asked with scale 2.0 after scale 1.0 creates a
     * second entry.
     */
    private LineStyle getLineStyle(@NotNull LineTypeDefinition lineTypeDefinition, double scale) {
        OrderedPair<String, Double> key = OrderedPair.create(lineTypeDefinition.getName(), scale);
        LineStyle result = lineStyleCache.get(key);
        if (result == null) {
            result = new LineStyle(lineTypeDefinition, scale);
            lineStyleCache.put(key, result);
        }
        return result;
    }

    /**
     * Runs one complete conversion and replaces any earlier root; settings changed afterwards take
     * effect on the next call.
     */
    @Override
    public void convert(@NotNull Drawing drawing) {
        final AcHeader header = drawing.getHeader();
        // With FromModel and no header, fill defaults to true; otherwise the header's FILLMODE
        // decides.
        switch (fillHandling) {
            case Unfilled:
                fill = false;
                break;
            case FromModel:
                fill = header == null || header.getFILLMODE();
                break;
            case Filled:
                fill = true;
                break;
        }
        // Example: a null mask gives true, a mask with no header gives false, and otherwise the
        // result is true only when the header's sorting flags share a bit with the mask.
        useSortEntsTables = sortEntsEnableFlags == null
                || (header != null && header.getEntitySortingFlags().isSetAny(sortEntsEnableFlags));
        // Computed once per run, so the text overloads need not search for fonts per entity.
        haveFonts = fontsAvailable(drawing);
        final AcLayer defaultLayer = drawing.getDefaultLayer();
        globalLineTypeScaling = drawing.getGlobalLtScale();
        // Entries are keyed only by name and scale, so styles built from an earlier drawing's line
        // types must not be reused.
        lineStyleCache.clear();
        // The default line style and layer form the outermost insert context, against which
        // entities resolve their inherited values.
        final LineStyle parentLineStyle = new LineStyle(drawing.getDefaultLineType(), globalLineTypeScaling);
        root = shapeCreator.createGroup(new AcProperties(AcColor.DEFAULT_COLOR, null, defaultLayer, parentLineStyle, null, null), false);
        // Without a root group nothing can be collected, so conversion stops and getRoot returns
        // null.
        if (root == null) return;

        final AcEntities entities = drawing.getEntities();
        Collection<? extends AcEntity<?>> entitiesToConvert = null;
        // The entity lists follow the sort tables when useSortEntsTables is set.
        switch (conversionSpace) {
            case CONVERT_MODEL_SPACE_ENTITIES:
                entitiesToConvert = entities.getModelSpaceEntities(useSortEntsTables);
                break;
            case CONVERT_PAPER_SPACE_ENTITIES:
                entitiesToConvert = entities.getPaperSpaceEntities(useSortEntsTables);
                break;
            case CONVERT_ALL_ENTITIES:
                // Model-space entities come first, then paper-space ones; the list is presized to
                // the drawing's total entity count.
                final List<AcEntity<?>> allEntities = new ArrayList<>(entities.getNrOfEntities());
                allEntities.addAll(entities.getModelSpaceEntities(useSortEntsTables));
                allEntities.addAll(entities.getPaperSpaceEntities(useSortEntsTables));
                entitiesToConvert = allEntities;
                break;
        }
        if (entitiesToConvert != null) {
            final int nrOfEntities = entitiesToConvert.size();
            int n = 0;
            // One collector serves all top-level entities; its transformation is the chosen
            // projection.
            final Collector collector = new Collector(root, projection, AcColor.DEFAULT_COLOR, defaultLayer, parentLineStyle);
            for (AcEntity entity : entitiesToConvert) {
                // Dispatches back to the convert overload of this class that matches the entity's
                // type.
                entity.convert(this, collector);
                // Progress counts from 1 up to the total and is reported after each entity.
                drawing.showProgress(++n, nrOfEntities);
            }
        }
    }

    /**
     * Draws a 3D face as a point, a line or an outline depending on its corner count. Per-edge
     * visibility is honored unless the header asks to show frames.
     */
    @Override
    public void convert(@NotNull Ac3dFace entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final List<? extends IPoint3D> vertices = entity.getCorners(true);
        // Only the four low bits are used: bit i hides the edge from corner i to the next corner.
        final int invisibleLines = entity.getInvisibleLines() & 0x0F;
        final AcHeader header = entity.getDrawing().getHeader();
        final boolean showFrames = header != null && header.isShowingFrames();
        final Transformation3D trafo = collector.getTrafo();
        // All edges are visible, or frames are forced on: the full outline is drawn as one closed
        // path. Corner counts outside 1 to 4 add nothing.
        if (invisibleLines == 0 || showFrames) {
            switch (vertices.size()) {
                // Collapsed faces: a single corner becomes a point, and two corners become a line.
                case 1:
                    collector.add(shapeCreator.createPoint(project(trafo, vertices.get(0)), collector.getProperties(entity, null, false)));
                    break;
                case 2:
                    collector.add(shapeCreator.createLine(project(trafo, vertices.get(0)), project(trafo, vertices.get(1)),
                            collector.getProperties(entity, null, false)));
                    break;
                case 3:
                case 4:
                    final GeneralPathShape s = shapeCreator.createGeneralPath(collector.getProperties(entity, null, false));
                    if (s == null) return;
                    s.moveTo(project(trafo, vertices.get(0)));
                    for (int i = 1; i < vertices.size(); i++) {
                        s.lineTo(project(trafo, vertices.get(i)));
                    }
                    s.closePath();
                    collector.add(s);
                    break;
            }
        } else {
            // All four bits set hides every edge, so nothing is added.
            if (invisibleLines == 0x0F) {
                // object is invisible!
                return;
            }
            final GeneralPathShape s = shapeCreator.createGeneralPath(collector.getProperties(entity, null, false));
            if (s == null) return;

            // visible tracks whether the pen is down. Example with four corners and mask 0b0010
            // (edge 1 hidden): moveTo c0, lineTo c1 and lift the pen, moveTo c2, lineTo c3, then
            // the final lineTo back to c0. This draws edges c0-c1, c2-c3 and c3-c0.
            boolean visible = false;
            for (int i = 0; i < vertices.size(); i++) {
                // A hidden edge that starts here still needs the previous visible edge to end at
                // this corner before the pen is lifted.
                if ((invisibleLines & (1 << i)) != 0) {
                    if (visible) {
                        s.lineTo(project(trafo, vertices.get(i)));
                        visible = false;
                    }
                    continue;
                }
                if (visible) {
                    s.lineTo(project(trafo, vertices.get(i)));
                } else {
                    s.moveTo(project(trafo, vertices.get(i)));
                    visible = true;
                }
            }
            // The last edge back to the first corner is drawn only if it is visible. A lineTo is
            // used because closePath would return to the last moveTo, which may not be c0.
            if (visible) {
                s.lineTo(project(trafo, vertices.get(0)));
            }
            collector.add(s);
        }
    }

    /**
     * Builds an arc of a circle in the local xy plane of trafo, centered at arcCenter, starting at
     * arcStart and spanning arcDelta radians; both angles are used negated. Returns null if the
     * creator declines or the control-point factor cannot be computed.
     */
    @Nullable
    private Object getArc(@NotNull AcProperties properties, @NotNull Transformation3D trafo, @NotNull IPoint3D arcCenter, double arcRadius, double arcStart,
                          double arcDelta) {
        // If the 2D linear part of trafo keeps the axes perpendicular, the creator can draw an
        // exact elliptical arc at the origin using that linear part plus a translation to the
        // projected center.
        final AffineTransform tfm = scaleAndRotate(trafo);
        if (tfm != null) {
            // this is a conformal transformation
            final Point2D center = project(trafo, arcCenter);
            final AffineTransform translate = new AffineTransform();
            translate.setToTranslation(center.getX(), center.getY());
            // preConcatenate makes the translation act after the scale and rotation, so the arc is
            // shaped at the origin and then moved.
            tfm.preConcatenate(translate);
            return shapeCreator.createEllipticalArc(new Point2D.Double(0, 0), arcRadius, arcRadius, -arcStart, -arcDelta, properties.withTransform(tfm));
        } else {
            // we need to generate the shape by hand...
            final double delta = -arcDelta;
            // The sweep is split into pieces of at most a quarter turn, each drawn as one cubic
            // Bézier; e.g. arcDelta = 3π/2 gives 3 pieces of -π/2.
            final int segments = (int) Math.ceil(2 * Math.abs(delta) / Math.PI);
            final double segment = delta / segments;
            // These terms reduce to arcParam = 4/3 · tan(segment / 4), the handle length of a
            // cubic arc on a unit circle; for a quarter turn it is about 0.5523.
            final double polarBisectorLength = 1 - Math.cos(segment / 2);
            final double tanSegment = Math.tan(segment / 2);
            final double denom = Math.sqrt(1 + tanSegment * tanSegment) - 1 + polarBisectorLength;
            // denom vanishes when the piece angle is zero, where the factor would be undefined.
            if (denom == 0) return null;
            final double arcParam = 4.0 / 3 * polarBisectorLength * tanSegment / denom;

            final GeneralPathShape s = shapeCreator.createGeneralPath(properties);
            if (s != null) {
                final IPoint3D ac = arcCenter;
                final Vector3D acv = new Vector3D(ac);
                // The start point is at angle -arcStart on the circle in the local plane, then
                // projected.
                s.moveTo(project(trafo, ac.plus(new Vector3D(arcRadius * Math.cos(-arcStart), arcRadius * Math.sin(-arcStart), 0))));
                for (int i = 0; i < segments; i++) {
                    final double iSegment = i * segment - arcStart;
                    final double cos = Math.cos(iSegment);
                    final double sin = Math.sin(iSegment);
                    // First handle: the start point plus arcParam times the unit tangent (-sin,
                    // cos), scaled by the radius. Second handle: the end point minus the same
                    // tangent offset at the end angle. Control points are transformed before
                    // drawing, which is exact under affine maps, since these map Bézier control
                    // points to those of the mapped curve.
                    final Point2D c1 = project(trafo, new Point3D(arcRadius * (cos - arcParam * sin), arcRadius * (sin + arcParam * cos), 0).plus(acv));
                    final double iSegmentEnd = iSegment + segment;
                    final double cosEnd = Math.cos(iSegmentEnd);
                    final double sinEnd = Math.sin(iSegmentEnd);
                    final Point2D c2 = project(trafo, new Point3D(arcRadius * (cosEnd + arcParam * sinEnd), arcRadius * (sinEnd - arcParam * cosEnd), 0).plus(acv));
                    final Point2D ce = project(trafo, new Point3D(arcRadius * cosEnd, arcRadius * sinEnd, 0).plus(acv));
                    s.curveTo(c1, c2, ce);
                }
            }
            return s;
        }
    }

    /**
     * Draws the arc exactly when the line style is continuous or patterns are disabled. Otherwise
     * a proto line with numberCircleSegments pieces per full circle carries the dash pattern.
     */
    @Override
    public void convert(@NotNull AcArc entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcProperties properties = collector.getProperties(entity, null, false);
        if (properties.getLineStyle().isContinuous() || maximumNumberOfLineTypeRepetitions <= 0) {

            double arcStart = entity.getStartAngle().radians();
            double arcEnd = entity.getEndAngle().radians();
            // Equal raw angles produce nothing.
            if (arcEnd == arcStart) return;
            arcStart = MathUtil.getNormalizedAngle(arcStart);
            arcEnd = MathUtil.getNormalizedAngle(arcEnd);
            // Makes the sweep positive; e.g. start 350° and end 10° become a 20° sweep across
            // zero.
            if (arcEnd <= arcStart) arcEnd += 2 * Math.PI;
            // The entity's arbitrary-axis transformation is combined with the collector's, so the
            // center and angles are read in the entity's own plane.
            collector.add(getArc(properties, includeArbitrayAxisTransformation(collector, entity),
                    entity.getCenter(), entity.getRadius(), arcStart, arcEnd - arcStart));
        } else {
            // The proto line is built in the entity's plane and transformed by the same combined
            // transformation.
            convertProtoLine(properties, entity.toProtoLine(numberCircleSegments),
                    includeArbitrayAxisTransformation(collector, entity), false, collector);
        }
    }

    /**
     * Adds the result, which may be null, to the collector; Collector.add drops null.
     */
    private void convertProtoLine(@NotNull AcProperties properties, @NotNull ProtoLine protoLine,
                                 @NotNull Transformation3D trafo, boolean lineTypeScalesOnEachSegment, @NotNull ICollector collector) {
        collector.add(convertProtoLine(properties, protoLine, trafo, lineTypeScalesOnEachSegment));
    }

    /**
     * Lays the line style along the proto line, then builds stroked and filled outlines. It
     * returns a group with a filled and a stroked path when fill is on and both kinds exist, a
     * single path otherwise, or null if the creator declines.
     */
    @Nullable
    private Object convertProtoLine(@NotNull AcProperties properties, @NotNull ProtoLine protoLine,
                                 @NotNull Transformation3D trafo, boolean lineTypeScalesOnEachSegment) {
        // A null style makes fitLineStyle produce continuous strips; lineTypeScalesOnEachSegment
        // is passed through unchanged.
        protoLine.fitLineStyle(maximumNumberOfLineTypeRepetitions <= 0 ? null : properties.getLineStyle(),
                trafo, maximumNumberOfLineTypeRepetitions, lineTypeScalesOnEachSegment);

        final ProtoLine.LineStrip[] lineStrips = protoLine.getFitStrips();
        final GeneralShape s = GeometryTool.createGeneralShape();
        // When fill is off, wide outlines go into the stroked path s itself, so they are drawn as
        // outlines.
        final GeneralShape fillShape = fill ? GeometryTool.createGeneralShape() : s;

        for (ProtoLine.LineStrip lineStrip : lineStrips) {
            final List<? extends IPoint3D> points = lineStrip.getPoints(Transformation3D.IDENTITY);
            // Wide strips hold two borders interleaved, with even indices on one side and odd
            // indices on the other. The outline runs forward along the even points, crosses to the
            // last point, and returns along the odd points; e.g. six points trace 0, 2, 4, 5, 3,
            // 1.
            if (lineStrip.isWide() && points.size() > 2) {
                fillShape.moveTo(trafo.mult(points.get(0)));
                for (int i = 2; i < points.size(); i += 2) {
                    fillShape.lineTo(trafo.mult(points.get(i)));
                }
                // A closed wide strip becomes two separate rings, one per border, traced in
                // opposite directions, so the area between them forms the band.
                if (lineStrip.isClosed()) {
                    fillShape.closePath();
                    fillShape.moveTo(trafo.mult(points.get(points.size() - 1)));
                } else {
                    fillShape.lineTo(trafo.mult(points.get(points.size() - 1)));
                }
                for (int i = points.size() - 3; i > 0; i -= 2) {
                    fillShape.lineTo(trafo.mult(points.get(i)));
                }
                fillShape.closePath();
            } else if (points.size() >= 2) {
                for (int i = 0; i < points.size(); i++) {
                    if (i == 0) {
                        s.moveTo(trafo.mult(points.get(i)));
                    } else {
                        s.lineTo(trafo.mult(points.get(i)));
                    }
                }
                if (lineStrip.isClosed()) {
                    s.closePath();
                }
            } else if (points.size() == 1) {
                final IPoint3D point = trafo.mult(points.get(0));
                s.moveTo(point);
                s.lineTo(point);
            }
        }
        // Extra flat shapes from the fitted style are routed by their filled flag into the filled
        // or the stroked path.
        for (FlatShape3D flatShape : protoLine.getFitShapes()) {
            if (flatShape.isFilled()) {
                fillShape.append(flatShape.getTransformed(trafo).getFlattenedTransformed(), false);
            } else {
                s.append(flatShape.getTransformed(trafo).getFlattenedTransformed(), false);
            }
        }
        // With fill on and something to fill: if stroked geometry also exists, both go into a
        // group whose own filled flag is left null, holding one filled and one stroked path.
        if (fill && !fillShape.isEmpty()) {
            if (!s.isEmpty()) {
                ShapeGroup sg = shapeCreator.createGroup(properties.withFilled(null), false);
                if (sg == null) return null;

                final GeneralPathShape filledShape = shapeCreator.createGeneralPath(properties.withFilled(true));
                final GeneralPathShape strokedShape = shapeCreator.createGeneralPath(properties.withFilled(false));
                // The group is returned even when only one of the two paths could be created; with
                // neither, the result is null.
                if (filledShape == null && strokedShape == null) {
                    return null;
                }
                if (filledShape != null) {
                    filledShape.append(fillShape, false);
                    sg.addShape(filledShape);
                }
                if (strokedShape != null) {
                    strokedShape.append(s, false);
                    sg.addShape(strokedShape);
                }
                return sg;
            } else {
                final GeneralPathShape filledShape = shapeCreator.createGeneralPath(properties.withFilled(true));
                if (filledShape != null) {
                    filledShape.append(fillShape, false);
                }
                return filledShape;
            }
        } else {
            final GeneralPathShape strokedShape = shapeCreator.createGeneralPath(properties.withFilled(false));
            if (strokedShape != null) {
                strokedShape.append(s, false);
            }
            return strokedShape;
        }
    }

    /**
     * Converts a block's entities into one group. The block's base-point transformation acts
     * before the caller's, and the new collector passes this block's resolved color, layer and
     * line style down as the context for its entities.
     */
    @Override
    public void convert(@NotNull AcBlock entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final Transformation3D trafo = collector.getTrafo().mult(entity.getBasePointTransformation());

        final AcProperties properties = collector.getProperties(entity, null, null);
        final ShapeGroup sg = shapeCreator.createGroup(properties, false);
        if (sg == null) return;
        // Nested collector: the entities inside the block resolve inherited values against this
        // block's properties, not the caller's.
        final Collector blockCollector = new Collector(sg, trafo, properties);
        for (final AcEntity entity1 : entity.getEntities(useSortEntsTables)) {
            entity1.convert(this, blockCollector);
        }
        // The group is added after its content is converted, even if it stayed empty.
        collector.add(sg);
    }

    /**
     * Draws a circle, choosing between exact geometry and a proto line in the same way as for
     * arcs.
     */
    @Override
    public void convert(@NotNull AcCircle entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcProperties properties = collector.getProperties(entity, null, false);
        if (properties.getLineStyle().isContinuous() || maximumNumberOfLineTypeRepetitions <= 0) {
            final double a = entity.getRadius();

            final Transformation3D trafo = includeArbitrayAxisTransformation(collector, entity);
            final AffineTransform tfm = scaleAndRotate(trafo);
            // Perpendicular axes: an exact ellipse of radius a at the origin, carried to the
            // projected center by the transform.
            if (tfm != null) {
                // this is a conformal transformation
                final Point2D center = project(trafo, entity.getCenter());
                final AffineTransform translate = new AffineTransform();
                translate.setToTranslation(center.getX(), center.getY());
                tfm.preConcatenate(translate);
                collector.add(shapeCreator.createEllipse(new Point2D.Double(0, 0), a, a, properties.withTransform(tfm)));
            } else {
                // Otherwise four cubic quarter arcs are built by hand with the same handle formula
                // as getArc. Here E = a · 4/3 · tan(π/8) ≈ 0.5523 a, e.g. about 5.523 for radius
                // 10.
                final double pi4 = Math.PI / 4;
                final double polarBisectorLength = 1 - Math.cos(pi4);
                final double Ea = Math.tan(pi4);
                final double denom = Math.sqrt(1 + Ea * Ea) - 1 + polarBisectorLength;
                // offset of the Bezier control points from the quadrant points
                final double E = a * (4.0 / 3 * polarBisectorLength * Ea / denom);

                final GeneralPathShape s = shapeCreator.createGeneralPath(properties);
                if (s != null) {
                    final IPoint3D ac = entity.getCenter();
                    final Vector3D acv = new Vector3D(ac);
                    // Starts at angle 0 and runs counterclockwise in the local plane through (0,
                    // a), (-a, 0) and (0, -a), back to (a, 0).
                    s.moveTo(project(trafo, ac.plus(new Vector3D(a, 0, 0))));
                    Point2D[] pts;
                    pts = projectToPointArray(trafo, new Point3D[] {new Point3D(a, E, 0).plus(acv),
                            new Point3D(E, a, 0).plus(acv), new Point3D(0, a, 0).plus(acv)});
                    s.curveTo(pts[0], pts[1], pts[2]);
                    pts = projectToPointArray(trafo, new Point3D[] {new Point3D(-E, a, 0).plus(acv),
                            new Point3D(-a, E, 0).plus(acv), new Point3D(-a, 0, 0).plus(acv)});
                    s.curveTo(pts[0], pts[1], pts[2]);
                    pts = projectToPointArray(trafo, new Point3D[] {new Point3D(-a, -E, 0).plus(acv),
                            new Point3D(-E, -a, 0).plus(acv), new Point3D(0, -a, 0).plus(acv)});
                    s.curveTo(pts[0], pts[1], pts[2]);
                    pts = projectToPointArray(trafo, new Point3D[] {new Point3D(E, -a, 0).plus(acv),
                            new Point3D(a, -E, 0).plus(acv), new Point3D(a, 0, 0).plus(acv)});
                    s.curveTo(pts[0], pts[1], pts[2]);
                    s.closePath();
                    collector.add(s);
                }
            }
        } else {
            convertProtoLine(properties, entity.toProtoLine(numberCircleSegments),
                    includeArbitrayAxisTransformation(collector, entity), false, collector);
        }
    }
    
    /**
     * Dimensions are drawn from their block, placed by the block insertion transformation combined
     * with the caller's transformation. A dimension without a block adds nothing.
     */
    @Override
    public void convert(@NotNull AcDimension<?> entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcBlock dimBlock = entity.getBlock();
        if (dimBlock != null) {
            final Transformation3D trafo = entity.getBlockInsertionTransformation();
            final AcProperties properties = collector.getProperties(entity, null, null);
            final ShapeGroup sg = shapeCreator.createGroup(properties, true);
            if (sg == null) return;
            dimBlock.convert(this, new Collector(sg, collector.getTrafo().mult(trafo), properties));
            collector.add(sg);
        }
    }

    /**
     * Draws a block reference either once or as a rectangular array, plus its attributes when they
     * follow it.
     */
    @Override
    public void convert(@NotNull AcInsert entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcBlock block = entity.getBlock();
        if (block != null) {
            final Matrix4X3 scale = Matrix4X3.createScaling(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());
            final Transformation3D rotation = Matrix4X3.createZRotation(entity.getRotation());
            final Transformation3D arbitraryAxis = entity.getArbitraryAxisTransformationOrUnity();
            final Transformation3D translation = TrafoUtil.createTranslation3D(entity.getInsertPoint());

            final AcProperties properties = collector.getProperties(entity, null, null);
            if (entity.getRows() <= 1 && entity.getColumns() <= 1) {
                // Matrices apply right to left: scale, then rotation, then translation to the
                // insertion point, then the arbitrary-axis transformation. Example: scale 2 and
                // rotation 90° map block point (1, 0) to (0, 2) before it is moved to the
                // insertion point.
                final Transformation3D trafo = arbitraryAxis.mult(translation.mult(rotation.mult(scale)));

                final ShapeGroup sg = shapeCreator.createGroup(properties, true);
                if (sg == null) return;
                block.convert(this, new Collector(sg, collector.getTrafo().mult(trafo), properties));
                collector.add(sg);

                // Attributes get only the caller's transformation, not the insert's, so their own
                // stored positions are used as they are.
                if (entity.attributesFollowing()) {
                    final AcEntitySet attributes = entity.getAttributes();
                    if (attributes != null) {
                        final ShapeGroup sgAttributes = shapeCreator.createGroup(properties, true);
                        if (sgAttributes != null) {
                            convert(attributes, new Collector(sgAttributes, collector.getTrafo(), properties));
                            collector.add(sgAttributes);
                        }
                    }
                }
            } else {
                final AcEntitySet attributes = entity.getAttributes();
                final boolean attributesPresent = entity.attributesFollowing() && attributes != null;

                final ShapeGroup sg = shapeCreator.createGroup(properties, true);
                if (sg == null) return;

                // The array is walked from the last row and column down to the first, and each
                // cell adds its own group to the outer group. Example: 2 rows by 3 columns create
                // 6 block groups.
                for (int row = entity.getRows() - 1; row >= 0; row--) {
                    for (int col = entity.getColumns() - 1; col >= 0; col--) {
                        // The cell offset is added after scaling and before rotation, so rows and
                        // columns follow the rotated block axes while the spacing is not scaled.
                        // Example: a column distance of 10 at rotation 90° moves column 1 by 10
                        // along y.
                        final Vector3D delta = new Vector3D(col * entity.getColumnDistance(), row * entity.getRowDistance(), 0);
                        final Transformation3D trafo = arbitraryAxis.mult(
                                translation.mult(
                                    rotation.mult(TrafoUtil.createTranslation3D(delta).mult(scale))));
                        final ShapeGroup sg1 = shapeCreator.createGroup(properties, false);
                        if (sg1 != null) {
                            block.convert(this, new Collector(sg1, collector.getTrafo().mult(trafo), properties));
                            sg.addShape(sg1);
                            if (attributesPresent) {
                                // Each cell's attributes are shifted by the same offset, rotated
                                // and passed through the arbitrary-axis transformation, without
                                // scaling.
                                final Transformation3D attribTrafo = TrafoUtil.createTranslation3D(arbitraryAxis.mult(rotation.mult(delta)));
                                final ShapeGroup sgAttributes = shapeCreator.createGroup(properties, false);
                                if (sgAttributes != null) {
                                    convert(attributes, new Collector(sgAttributes, collector.getTrafo().mult(attribTrafo), properties));
                                    sg.addShape(sgAttributes);
                                }
                            }
                        }
                    }
                }
                collector.add(sg);
            }
        }
    }

    @Override
    public void convert(@NotNull AcIdBlockReference entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        AcBlock block = entity.getBlock();
        if (block != null) {
            //IMPLEMENTME ShapeConverter.convert(AcIdBlockReference)
        }
    }

    /**
     * OLE frames only log an error and add no shape.
     */
    @Override
    public void convert(@NotNull AcOleFrame entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        Debug.error("OLEFRAME not supported!");
    }

    @Override
    public void convert(@NotNull AcOle2Frame entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        Debug.error("OLE2FRAME not supported!");
    }

    /**
     * Each face becomes its own closed path and each edge a separate line, all inside one group.
     * Faces with no vertices are skipped, and a one-vertex face becomes a zero-length segment.
     */
    @Override
    public void convert(@NotNull AcMesh entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcProperties properties = collector.getProperties(entity, null, false);
        final ShapeGroup sg = shapeCreator.createGroup(properties, false);
        if (sg == null) return;

        final Indexable<AcMesh.Face> faces = entity.getFaces();
        final Indexable<AcMesh.Edge> edges = entity.getEdges();

        final Transformation3D trafo = collector.getTrafo();

        for (final AcMesh.Face face : faces) {
            final IPoint3D[] vertices = face.getVertices();
            if (vertices.length > 0) {
                final GeneralPathShape gps = shapeCreator.createGeneralPath(properties);
                // A declined path skips just this face.
                if (gps == null) continue;

                if (vertices.length == 1) {
                    final Point2D p = project(trafo, vertices[0]);
                    gps.moveTo(p);
                    gps.lineTo(p);
                } else {
                    gps.moveTo(project(trafo, vertices[0]));
                    for (int i = 1; i < vertices.length; i++) {
                        gps.lineTo(project(trafo, vertices[i]));
                    }
                    gps.closePath();
                }
                sg.addShape(gps);
            }
        }
        for (AcMesh.Edge edge : edges) {
            final Object line = shapeCreator.createLine(project(trafo, edge.getVertex1()), project(trafo, edge.getVertex2()), properties);
            if (line != null) {
                sg.addShape(line);
            }
        }
        collector.add(sg);
    }

    /**
     * Prepares the text, the block content and the leader lines as deferred tasks, so the
     * multileader style's global drawing order decides whether text and block come before or after
     * the leaders.
     */
    @Override
    public void convert(@NotNull final AcMLeader entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcProperties properties = collector.getProperties(entity, null, null);

        Runnable convertTextTask = null;
        if (!discardText && haveFonts) {
            final FormattedProtoTexts formattedProtoTexts = entity.getTextContentProtoTexts(fontLoadListener);
            if (formattedProtoTexts != null) {
                // The lambda runs later, but the formatted texts are fetched now, while the text
                // flags are checked.
                convertTextTask = () -> convertFormattedText(formattedProtoTexts, entity, collector);
            }
        }

        Runnable convertBlockTask = null;
        final AcMLeader.BlockContentInfo blockContentInfo = entity.getBlockContentInfo();
        if (blockContentInfo != null) {
            final List<FormattedProtoTexts> attributeProtoTexts = blockContentInfo.getAttributeProtoTexts(fontLoadListener);
            final Transformation3D blockInsertionTransformation = blockContentInfo.getBlockInsertionTransformation();
            final AcBlock block = blockContentInfo.getBlock();

            convertBlockTask = () -> {
                final ShapeGroup sg = shapeCreator.createGroup(properties, true);
                if (sg == null) return;

                block.convert(this, new Collector(sg, collector.getTrafo().mult(blockInsertionTransformation), properties));

                // The attribute texts get the block's base-point transformation on top of the
                // insertion transformation that the block content uses.
                final Transformation3D basePointShift = block.getBasePointTransformation();
                final Collector attribCollector = new Collector(sg, collector.getTrafo().mult(blockInsertionTransformation).mult(basePointShift), properties);
                // haveFonts is checked here because the attribute texts go straight to
                // convertFormattedText, bypassing convertText.
                if (haveFonts && !attributeProtoTexts.isEmpty()) {
                    for (final FormattedProtoTexts fpt : attributeProtoTexts) {
                        convertFormattedText(fpt, entity, attribCollector);
                    }
                }
                collector.add(sg);
            };
        }

        // Merges the optional text and block tasks into one, running text before block; the result
        // is null when neither exists.
        final Runnable convertTextAndBlockTask;
        if (convertTextTask != null) {
            if (convertBlockTask != null) {
                final Runnable rft = convertTextTask;
                final Runnable rfb = convertBlockTask;
                convertTextAndBlockTask = () -> {
                    rft.run();
                    rfb.run();
                };
            } else {
                convertTextAndBlockTask = convertTextTask;
            }
        } else {
            convertTextAndBlockTask = convertBlockTask;
        }

        Runnable convertLeaderTask = () -> {
            final List<AcMLeader.LeaderInfo> leaderInfos = entity.getLeaderInfos();

            final ShapeGroup sg = shapeCreator.createGroup(properties, false);
            if (sg == null) return;

            final double totalLineTypeScale = entity.getLineTypeScale() * entity.getDrawing().getGlobalLtScale();
            for (final AcMLeader.LeaderInfo leaderInfo : leaderInfos) {
                final List<AcMLeader.LeaderLineInfo> leaderLines = leaderInfo.getLeaderLines();
                // For each leader, line shapes and arrow heads are collected into separate groups,
                // so the style's leader drawing order can stack them.
                final ShapeGroup leaderSg = shapeCreator.createGroup(properties, false);
                assert leaderSg != null;
                final Collector leaderCollector = new Collector(leaderSg, Transformation3D.IDENTITY, properties);
                final ShapeGroup arrowHeadsSg = shapeCreator.createGroup(properties, false);
                assert arrowHeadsSg != null;
                for (final AcMLeader.LeaderLineInfo leaderLine : leaderLines) {
                    leaderLine.getLineType().getEffectiveLineType(properties.getLayer(), properties.getLineStyle().getBasicLineType());
                    // Leader lines carry their own color. Their geometry stays untransformed
                    // (IDENTITY), and the caller's transformation travels as the properties' 2D
                    // transform from project(Transformation3D).
                    final AcProperties leaderLineProperties = new AcProperties(
                            leaderLine.getColor(), false, properties.getLayer(),
                            properties.getLineStyle(),
                            entity, project(collector.getTrafo()));
                    convertProtoLine(leaderLineProperties, leaderLine.getLeaderProtoLine(), Transformation3D.IDENTITY, false, leaderCollector);
                    for (ProtoLine3D additionalProtoLine : leaderLine.getAdditionalProtoLines()) {
                        convertProtoLine(leaderLineProperties, additionalProtoLine, Transformation3D.IDENTITY, false, leaderCollector);
                    }
                    final AcMLeader.ArrowHeadInfo arrowHeadInfo = leaderLine.getArrowHeadInfo();
                    if (arrowHeadInfo != null) {
                        final AcBlock arrowHeadBlock = arrowHeadInfo.getArrowHeadBlock();
                        final Transformation3D transformation = arrowHeadInfo.getTransformation();
                        // Without a custom arrow block, a standard arrow head of size 1 at the
                        // origin is drawn, placed and sized only by the arrow head transformation
                        // in its properties, and filled when fill is on.
                        if (arrowHeadBlock == null) {
                            final AcProperties arrowHeadProperties = new AcProperties(
                                    leaderLine.getColor(), fill, properties.getLayer(),
                                    properties.getLineStyle(),
                                    entity, project(collector.getTrafo().mult(transformation)));
                            final Shape arrowHeadShape = AcLeader.getStandardArrowHead(0, 0, 1, Angle.ZERO_RADIANS);
                            if (arrowHeadShape != null) {
                                final GeneralPathShape ahs = shapeCreator.createGeneralPath(arrowHeadProperties);
                                if (ahs != null) {
                                    ahs.append(arrowHeadShape, false);
                                    arrowHeadsSg.addShape(ahs);
                                }
                            }
                        } else {
                            // A custom arrow block is converted straight into the arrow-head group
                            // under the caller's transformation combined with the arrow head
                            // transformation.
                            arrowHeadBlock.convert(this, new Collector(arrowHeadsSg, collector.getTrafo().mult(transformation),
                                    leaderLineProperties));
                        }
                    }
                }
                for (final ShapeGroup shapeGroup : entity.getMultiLeaderStyle().getLeaderDrawingOrder().order(arrowHeadsSg, leaderSg)) {
                    sg.addShape(shapeGroup);
                }
            }
            collector.add(sg);
        };

        final AcMLeaderStyle.GlobalDrawingOrder globalDrawingOrder = entity.getMultiLeaderStyle().getGlobalDrawingOrder();
        if (convertTextAndBlockTask != null) {
            // order returns the two tasks in the style's sequence. Each task adds its own group to
            // the collector, so this sequence is the stacking order.
            for (final Runnable r : globalDrawingOrder.order(convertTextAndBlockTask, convertLeaderTask)) {
                r.run();
            }
        } else {
            // No text or block: only the leaders are drawn.
            convertLeaderTask.run();
        }
    }

    /**
     * Rays have no finite shape here; an error is logged and nothing is added.
     */
    @Override
    public void convert(@NotNull AcRay entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        Debug.error("Cannot convert RAY to shape!");
    }

    /**
     * Construction lines are not converted either; an error is logged and nothing is added.
     */
    @Override
    public void convert(@NotNull AcXLine entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        Debug.error("Cannot convert XLINE to shape!");
    }

    /**
     * A continuous style or disabled patterns give one line between the projected end points;
     * otherwise a proto line carries the dash pattern.
     */
    @Override
    public void convert(@NotNull AcLine entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcProperties properties = collector.getProperties(entity, null, null);
        if (maximumNumberOfLineTypeRepetitions <= 0 || properties.getLineStyle().isContinuous()) {
            collector.add(shapeCreator.createLine(
                    project(collector.getTrafo(), entity.getStartPoint()), project(collector.getTrafo(), entity.getEndPoint()),
                    properties));
        } else {
            convertProtoLine(properties, entity.toProtoLine(), collector.getTrafo(), false, collector);
        }
    }

    @Override
    public void convert(@NotNull AcPoint entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        collector.add(shapeCreator.createPoint(project(collector.getTrafo(), entity.getPosition()),
                collector.getProperties(entity, null, null)));
    }

    @Override
    public void convert(@NotNull AcPolyline2D entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final boolean isSpline = entity.isSpline();
        final boolean isWide = !ignoringWidth && entity.hasWidth();
        final boolean closed = entity.isClosed();
        // The flag is the negation of isUsingContinuousLineType and is passed on to the proto-line
        // conversion.
        final boolean lineTypeScalesOnEachSegment = !entity.isUsingContinuousLineType();

        // Only open, narrow spline-fit polylines are drawn from their control vertices as a smooth
        // curve. Closed or wide ones use their vertex lists.
        if (isSpline && !closed && !isWide) {
            if (isWide) {
                convertWideSpline(entity, collector);
            } else {
                convertSpline(entity, collector);
            }
        } else {
            if (isWide) {
                // Wide: the non-control vertices with their widths. Narrow: the standard vertices
                // with their bulges.
                convertWideStandardPolyline(entity, closed, lineTypeScalesOnEachSegment, entity.getNonControlVertices(), collector);
            } else {
                convertStandardPolyline(entity, closed, lineTypeScalesOnEachSegment, entity.getStandardVertices3D(), collector);
            }
        }
    }

    @Override
    public void convert(@NotNull AcPolyline3D entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final boolean isSpline = entity.isSpline();
        final boolean closed = entity.isClosed();
        final boolean lineTypeScalesOnEachSegment = !entity.isUsingContinuousLineType();

        // Open spline-fit polylines become a smooth curve; all others, including closed splines,
        // become a polyline through the non-control vertices.
        if (isSpline && !closed) {
            convertSpline(entity, collector);
        } else {
            convertStandardPolyline(entity, closed, lineTypeScalesOnEachSegment, entity.getNonControlVertices(), collector);
        }
    }

    /**
     * Draws an M × N vertex grid as a wireframe in one path. Spline meshes use their approximation
     * vertices, the others their normal vertices.
     */
    @Override
    public void convert(@NotNull AcPolyMesh entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final GeneralPathShape s = shapeCreator.createGeneralPath(collector.getProperties(entity, null, false));
        if (s == null) return;

        final AcPolyMesh.VertexRect vra;
        if (entity.isSpline()) {
            vra = entity.getApproximationVertices();
        } else {
            vra = entity.getNormalVertices();
        }
        final int M = vra.getSizeM();
        final int N = vra.getSizeN();
        // An empty grid adds nothing, although the path has already been requested.
        if (M == 0 || N == 0) {
            return;
        }
        final boolean mClosed = entity.isClosedM();
        final boolean nClosed = entity.isClosedN();

        // create array
        final Transformation3D trafo = collector.getTrafo();
        // All vertices are projected once, since each one is visited by both a row line and a
        // column line.
        final Point2D[][] vertices = new Point2D[M][];
        for (int i = 0; i < M; i++) {
            vertices[i] = new Point2D[N];
            for (int j = 0; j < N; j++) {
                vertices[i][j] = project(trafo, vra.get(i, j));
            }
        }

        // Each row i joins its N vertices and is closed when the mesh is closed in N; each column
        // j then joins its M vertices and is closed when closed in M. Example: M = 3, N = 4 give 3
        // lines of 4 points and 4 lines of 3 points. A single row or column is drawn only in the
        // other direction.
        if (N > 1) {
            for (int i = 0; i < M; i++) {
                s.moveTo(vertices[i][0]);
                for (int j = 1; j < N; j++) {
                    s.lineTo(vertices[i][j]);
                }
                if (nClosed) {
                    s.closePath();
                }
            }
        }
        if (M > 1) {
            for (int j = 0; j < N; j++) {
                s.moveTo(vertices[0][j]);
                for (int i = 1; i < M; i++) {
                    s.lineTo(vertices[i][j]);
                }
                if (mClosed) {
                    s.closePath();
                }
            }
        }

        collector.add(s);
    }

    /**
     * One path per face, colored with the face's draw color resolved against the entity's,
     * gathered into one group. Faces without vertices are skipped.
     */
    @Override
    public void convert(@NotNull AcPolyFaceMesh entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        AcEntitySet<AcPolyFaceMesh.Face> faces =  entity.getFaces();
        if (faces.isEmpty()) {
            return;
        }

        final ShapeGroup sg = shapeCreator.createGroup(collector.getProperties(entity, null, false), false);
        if (sg == null) return;
        final Transformation3D trafo = collector.getTrafo();
        for (AcPolyFaceMesh.Face face : faces) {
            final GeneralPathShape s  = shapeCreator.createGeneralPath(collector.getProperties(entity, face.getDrawColor(), null, false));
            if (s == null) return;
            List<AcPolyFaceMesh.VertexRef> vertexRefs = face.getVertices();
            if (vertexRefs.isEmpty()) {
                continue;
            }
            final int numberOfVertices = vertexRefs.size();
            boolean firstPoint = true;
            // With invisible edges, a vertex's visibility decides whether the edge leaving it is
            // drawn: the pen goes down at a visible vertex, and a line is drawn to the next one.
            // Example: visibilities true, false, true for A, B, C draw only A-B, then move to C
            // without an edge back to A.
            if (face.hasInvisibleEdges()) {
                boolean connect = false;
                for (AcPolyFaceMesh.VertexRef vertexRef : vertexRefs) {
                    if (connect) {
                        s.lineTo(project(trafo, vertexRef));
                        connect = vertexRef.isVisible();
                    } else {
                        connect = vertexRef.isVisible();
                        if (connect) {
                            s.moveTo(project(trafo, vertexRef));
                        }
                    }
                }
            } else {
                for (AcPolyFaceMesh.VertexRef vertexRef : vertexRefs) {
                    if (firstPoint) {
                        firstPoint = false;
                        s.moveTo(project(trafo, vertexRef));
                    } else {
                        s.lineTo(project(trafo, vertexRef));
                    }
                }
                // Faces with three or more vertices are closed; two vertices form a single
                // segment.
                if (numberOfVertices > 2) s.closePath();
            }
            sg.addShape(s);
        }
        collector.add(sg);
    }

    /**
     * Draws a spline-fit polyline as a clamped uniform B-spline of degree 2 or 3 over its control
     * vertices, decomposed into Bézier pieces. If the curve is invalid, a polyline through the fit
     * vertices is used instead; other degrees add nothing.
     */
    private <T extends AcEntity<T> & LinearPolyline> void convertSpline(@NotNull T entity, ICollector collector) {
        final Transformation3D trafo = includeArbitrayAxisTransformation(collector, entity);

        final boolean closed = entity.isClosed();

        final AcProperties properties = collector.getProperties(entity, null, false);
        if (maximumNumberOfLineTypeRepetitions <= 0 || properties.getLineStyle().isContinuous()) {
            switch (entity.getSmoothingType().getDegree()) {
                case 2:
                case 3: {
                    final int degree = entity.getSmoothingType().getDegree();
                    final SplineCurve curve = createSplineCurveFromVertices(degree, entity.getControlVertices3D(), closed);

                    if (curve.isValid()) {
                        // Each Bézier piece continues from where the previous one ended, so only
                        // the first piece's start needs a moveTo.
                        final BezierCurveSegment[] segs = curve.decomposeCurve();
                        if (segs != null && segs.length > 0) {
                            final GeneralPathShape s = shapeCreator.createGeneralPath(properties);
                            if (s != null) {
                                s.moveTo(project(trafo, segs[0].getControlPoints()[0]));
                                for (BezierCurveSegment seg : segs) {
                                    HomCoords3D[] ctrl = seg.getControlPoints();
                                    switch (seg.getDegree()) {
                                        case 2:
                                            s.quadTo(project(trafo, ctrl[1]), project(trafo, ctrl[2]));
                                            break;
                                        case 3:
                                            s.curveTo(project(trafo, ctrl[1]), project(trafo, ctrl[2]), project(trafo, ctrl[3]));
                                            break;
                                    }
                                }
                                if (closed) {
                                    s.closePath();
                                }
                                collector.add(s);
                            }
                        }
                    } else {
                        // The fallback needs at least two fit vertices; with fewer, nothing is
                        // added.
                        boolean moveToDone = false;
                        boolean lineToDone = false;
                        final GeneralPathShape s = shapeCreator.createGeneralPath(properties);
                        if (s == null) return;
                        for (Vertex3D v : entity.getFitVertices3D()) {
                            if (moveToDone) {
                                s.lineTo(project(trafo, v));
                                lineToDone = true;
                            } else {
                                s.moveTo(project(trafo, v));
                                moveToDone = true;
                            }
                        }
                        if (lineToDone) {
                            if (closed) {
                                s.closePath();
                            }
                            collector.add(s);
                        }
                    }
                } break;
            }
        } else {
            // Patterned lines use the fit vertices as a proto line.
            convertProtoLine(properties, ProtoLine3D.createProtoLine(entity.getFitVertices3D(), closed, numberCircleSegments),
                    trafo, entity.isUsingContinuousLineType(), collector);
        }
    }

    /**
     * Builds a clamped uniform knot vector for n control points: degree + 1 zeros, the integers 1
     * to n - degree - 1, then n - degree repeated degree + 1 times. Example: 5 points at degree 3
     * give 0,0,0,0,1,2,2,2,2, which is nine knots = n + degree + 1.
     */
    @NotNull
    private static SplineCurve createSplineCurveFromVertices(int degree, @NotNull List<? extends Vertex3D> controls, boolean closed) {
        final SplineCurve curve = new SplineCurve(degree);
        int i = 0;
        Vertex3D firstControl = null;
        for (Vertex3D control : controls) {
            curve.addControlPoint(control);
            if (firstControl == null) firstControl = control;
            i++;
        }
        // Closing appends the first control point again, so the clamped curve ends where it
        // started and n grows by one; with no control points nothing is appended.
        if (closed && i > 0) {
            // close curve
            curve.addControlPoint(firstControl);
            i++; // 'i' is now number of control points
        }
        curve.addKnot(0.0, degree + 1);
        for (int j = 1; j < i - degree; j++) {
            double knotValue = j;
            curve.addKnot(knotValue);
        }
        curve.addKnot(i - degree, degree + 1);
        return curve;
    }

    /**
     * Draws a wide spline as a filled outline between two offset curves built from the control
     * vertices and their start widths. With a dash pattern active, a proto line through the
     * non-control vertices is used instead.
     */
    private void convertWideSpline(@NotNull AcPolyline2D entity, ICollector collector) {
        final List<? extends Vertex3D> controls = entity.getControlVertices3D();
        final Transformation3D trafo = includeArbitrayAxisTransformation(collector, entity);

        final boolean closed = entity.isClosed();

        final AcProperties properties = collector.getProperties(entity, null, null);
        if (maximumNumberOfLineTypeRepetitions > 0 && !properties.getLineStyle().isContinuous()) {
            // The pattern branch takes the vertices with widths, so the proto line yields the
            // two-border strips.
            convertProtoLine(properties,
                    ProtoLine2D.createProtoLine(entity.getNonControlVertices(), closed, numberCircleSegments),
                    trafo, entity.isUsingContinuousLineType(), collector);
        } else {
            final AcProperties filledProperties = properties.withFilled(fill);
            final BezierCurveSegment[] widthBordersLeft;
            final BezierCurveSegment[] widthBordersRight;
            switch (entity.getSmoothingType().getDegree()) {
                case 2:
                case 3:
                {
                    final int degree = entity.getSmoothingType().getDegree();
                    final SplineCurve curve = createSplineCurveFromVertices(degree, controls, closed);

                    if (!curve.isValid()) return;

                    // One width per control vertex, taken from each vertex's start width.
                    final double[] w = new double[controls.size()];
                    int i = 0;
                    for (Vertex3D vertex : controls) {
                        w[i++] = vertex.getStartWidth();
                    }
                    // createWideCurveBorders returns the two border curves; index 1 is traced
                    // forward and index 0 backward.
                    final SplineCurve[] widthBordersCurves = curve.createWideCurveBorders(w, closed);
                    widthBordersLeft = widthBordersCurves[0].decomposeCurve();
                    widthBordersRight = widthBordersCurves[1].decomposeCurve();
                } break;
                default:
                    return;
            }
            final GeneralPathShape sl = shapeCreator.createGeneralPath(filledProperties);
            if (sl != null && widthBordersRight != null && widthBordersLeft != null) {
                    final int degree = entity.getSmoothingType().getDegree();
                    Point2D firstPoint = null;
                    // The right border is traced forward piece by piece. Its first point is kept
                    // to close an open outline at the end.
                    for (int i = 0; i < widthBordersRight.length; i++) {
                        HomCoords3D[] ctrl = widthBordersRight[i].getControlPoints();
                        if (i == 0) {
                            sl.moveTo(firstPoint = project(trafo, ctrl[0].toPoint3D()));
                        }
                        switch (degree) {
                            case 2:
                                sl.quadTo(project(trafo, ctrl[1].toPoint3D()), project(trafo, ctrl[2].toPoint3D()));
                                break;
                            case 3:
                                sl.curveTo(project(trafo, ctrl[1].toPoint3D()), project(trafo, ctrl[2].toPoint3D()), project(trafo, ctrl[3].toPoint3D()));
                                break;
                        }
                    }
                    for (int i = widthBordersLeft.length - 1; i >= 0; i--) {
                        HomCoords3D[] ctrl = widthBordersLeft[i].getControlPoints();
                        // Switching to the left border at its end: a closed spline closes the
                        // right ring and starts a separate left ring, while an open one joins the
                        // borders with a straight line.
                        if (i == widthBordersLeft.length - 1) {
                            if (closed) {
                                sl.closePath();
                                sl.moveTo(project(trafo, ctrl[degree].toPoint3D()));
                            } else {
                                sl.lineTo(project(trafo, ctrl[degree].toPoint3D()));
                            }
                        }
                        // Control points are taken in reverse order, which traces the same Bézier
                        // piece backwards.
                        switch (degree) {
                            case 2:
                                sl.quadTo(project(trafo, ctrl[1].toPoint3D()), project(trafo, ctrl[0].toPoint3D()));
                                break;
                            case 3:
                                sl.curveTo(project(trafo, ctrl[2].toPoint3D()), project(trafo, ctrl[1].toPoint3D()), project(trafo, ctrl[0].toPoint3D()));
                                break;
                        }
                    }
                    // An open outline returns to the first right-border point, which closes the
                    // band.
                    if (closed) {
                        sl.closePath();
                    } else if (firstPoint != null) {
                        sl.lineTo(firstPoint);
                    }
                    collector.add(sl);
            }
        }
    }

    /**
     * Wide polylines always go through a proto line, which yields the two-border strips that
     * convertProtoLine fills or strokes. An empty vertex list adds nothing.
     */
    private void convertWideStandardPolyline(@NotNull AcEntity<?> entity, boolean closed, boolean lineTypeScalesOnEachSegment,
                                             List<? extends Vertex2D> vertices, ICollector collector) {
        if (vertices.isEmpty()) return;

        final Transformation3D trafo = includeArbitrayAxisTransformation(collector, entity);
        convertProtoLine(collector.getProperties(entity, null, null),
                ProtoLine2D.createProtoLine(vertices, closed, numberCircleSegments), trafo, lineTypeScalesOnEachSegment,
                collector);
    }

    /**
     * Draws a narrow polyline. Without bulges it is one path; with bulges, straight runs and
     * circular arcs become separate shapes in a connected group.
     */
    private void convertStandardPolyline(@NotNull AcEntity<?> entity, boolean closed, boolean lineTypeScalesOnEachSegment,
                                         @NotNull List<? extends Vertex3D> vertices, ICollector collector) {
        if (vertices.isEmpty()) return;

        Transformation3D trafo = includeArbitrayAxisTransformation(collector, entity);

        final AcProperties properties = collector.getProperties(entity, null, false);
        if (maximumNumberOfLineTypeRepetitions <= 0 || properties.getLineStyle().isContinuous()) {
            // A single nonzero bulge is enough to switch to the arc-aware drawing.
            boolean containsArc = false;
            for (final Vertex3D vertex : vertices) {
                if (vertex.getBulge() != 0.0) {
                    containsArc = true;
                    break;
                }
            }
            if (containsArc) {
                Vertex3D firstVertex = null;
                Vertex3D vertex = null;
                Vertex3D nextVertex;
                int i = 0;
                final ConnectedShapeGroup cg = shapeCreator.createConnectedGroup(properties);
                if (cg == null) return;
                GeneralPathShape currentPathShape = null;
                // The iterator is advanced by hand because each step needs the current and the
                // next vertex. The next vertex becomes the current one of the following step, and
                // in a closed polyline the last vertex pairs with the first.
                for (Iterator<? extends Vertex3D> iterator = vertices.iterator(); i < vertices.size();) {
                    if (vertex == null) {
                        vertex = iterator.next();
                    }
                    if (firstVertex == null) {
                        firstVertex = vertex;
                    }
                    if (i == vertices.size() - 1) {
                        if (closed) {
                            nextVertex = firstVertex;
                        } else {
                            nextVertex = null;
                        }
                    } else {
                        nextVertex = iterator.next();
                    }
                    i++;
                    if (vertex.getBulge() != 0.0 && nextVertex != null) {
                        final double[] v = new double[2];
                        final double[] c = new double[2];
                        // The arc sweeps 4 · atan(bulge); e.g. bulge 1 sweeps π, a half circle.
                        final double delta = 4* Math.atan(vertex.getBulge());

                        v[0] = nextVertex.getX() - vertex.getX();
                        v[1] = nextVertex.getY() - vertex.getY();
                        final double length = Math.sqrt(v[0]*v[0]+v[1]*v[1]);
                        // An open straight run first ends at this arc's start vertex.
                        if (currentPathShape != null) {
                            currentPathShape.lineTo(project(trafo, vertex));
                        }
                        // Coincident vertices give no arc and leave the current straight run open.
                        if (length != 0) {
                            currentPathShape = null;
                            v[0] /= length;
                            v[1] /= length;
                            // Radius from chord and sweep: rho = (length / 2) / sin(delta / 2).
                            // The center lies on the chord's perpendicular at distance rho - bulge
                            // · length / 2 from the midpoint. Example: (0, 0) to (2, 0) with bulge
                            // 1 gives rho = 1 and center (1, 0); bulge 0.5 gives rho = 1.25 and
                            // distance 0.75.
                            double rho = length / 2.0 / Math.sin(delta / 2.0);
                            c[0] = (vertex.getX() + nextVertex.getX()) / 2.0 - (rho - vertex.getBulge() * length / 2.0) * v[1];
                            c[1] = (vertex.getY() + nextVertex.getY()) / 2.0 + (rho - vertex.getBulge() * length / 2.0) * v[0];
                            // alpha is the start vertex's angle around the center. The sign of rho
                            // is dropped only after the center is found, since negative bulges
                            // give a negative rho.
                            double alpha = Math.atan2(vertex.getY() - c[1], vertex.getX() - c[0]);
                            if (rho < 0) {
                                rho = -rho;
                            }
                            Object s;
                            s = getArc(properties, trafo, new Point3D(c[0], c[1], vertex.getZ()), rho, alpha, delta);
                            if (s != null) {
                                cg.addShape(s);
                            }
                        }
                    } else {
                        // Vertices without a bulge extend or start a straight run. A new run
                        // begins with a moveTo and joins the group at once while it keeps
                        // receiving points.
                        if (currentPathShape == null) {
                            currentPathShape = shapeCreator.createGeneralPath(properties);
                            if (currentPathShape == null) return;
                            currentPathShape.moveTo(project(trafo, vertex));
                            cg.addShape(currentPathShape);
                        } else {
                            currentPathShape.lineTo(project(trafo, vertex));
                        }
                    }

                    vertex = nextVertex;
                }
                // Closing links the last straight run back to the first vertex, and setClosed
                // marks the whole group as closed.
                if (closed) {
                    if (currentPathShape != null) {
                        currentPathShape.lineTo(project(trafo, firstVertex));
                    }
                    cg.setClosed();
                }
                collector.add(cg);
            } else {
                // No bulges: one path through all projected vertices.
                final GeneralPathShape s = shapeCreator.createGeneralPath(properties);
                if (s != null) {
                    boolean firstPoint = true;
                    for (Vertex3D vertex : vertices) {
                        final Point2D p = project(trafo, vertex);
                        if (firstPoint) {
                            firstPoint = false;
                            s.moveTo(p);
                        } else {
                            s.lineTo(p);
                        }
                    }
                    if (closed) {
                        s.closePath();
                    }
                    collector.add(s);
                }
            }
        } else {
            convertProtoLine(properties, ProtoLine3D.createProtoLine(vertices, closed, numberCircleSegments),
                    trafo, lineTypeScalesOnEachSegment, collector);
        }
    }

    /**
     * Draws a trace or solid after reorderCorners: one corner gives a point, two a line, and three
     * or four a closed outline.
     */
    private void convertTraceOrSolid(@NotNull AcQuadrilinearBase<?> entity, ICollector collector) {
        final List<? extends IPoint2D> vertices = AcQuadrilinearBase.reorderCorners(entity.getCorners(true));
        final Transformation3D trafo = includeArbitrayAxisTransformation(collector, entity);
        switch (vertices.size()) {
            case 1:
                collector.add(shapeCreator.createPoint(project(trafo, vertices.get(0)),
                        collector.getProperties(entity, null, false)));
                break;
            case 2:
                collector.add(shapeCreator.createLine(project(trafo, vertices.get(0)), project(trafo, vertices.get(1)),
                        collector.getProperties(entity, null, false)));
                break;
            case 3:
            case 4:
                // Only the outline case takes the run's fill flag.
                final GeneralPathShape s = shapeCreator.createGeneralPath(collector.getProperties(entity, null, fill));
                if (s != null) {
                    s.moveTo(project(trafo, vertices.get(0)));
                    for (int i = 1; i < vertices.size(); i++) {
                        s.lineTo(project(trafo, vertices.get(i)));
                    }
                    s.closePath();
                    collector.add(s);
                }
                break;
        }
    }

    /**
     * The symbol is appended as it is; its placement comes from the symbol insertion
     * transformation, passed on as the path's 2D transform.
     */
    @Override
    public void convert(@NotNull AcShape entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final Shape symbol = entity.getSymbol();
        if (symbol != null) {
            final GeneralPathShape s = shapeCreator.createGeneralPath(collector.getProperties(entity,
                                                        project(collector.getTrafo().mult(entity.getSymbolInsertionTransformation())), false));
            if (s != null) {
                s.append(symbol, false);
                collector.add(s);
            }
        }
    }

    @Override
    public void convert(@NotNull AcSolid entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertTraceOrSolid(entity, collector);
    }

    @Override
    public void convert(@NotNull AcText entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertText(entity, entity, collector);
    }

    /**
     * Shared by text, multiline text, attributes and tolerances; it does nothing when text is
     * discarded or no fonts exist.
     */
    private void convertText(@NotNull AcEntity<?> entity, @NotNull ComplexTextEntity textEntity, ICollector collector) {
        if (discardText || !haveFonts) return;
        final FormattedProtoTexts protoTexts = textEntity.getProtoTexts(fontLoadListener);
        convertFormattedText(protoTexts, entity, collector);
    }

    /**
     * Renders each text chunk into its own path by appending glyph outlines; the chunk's lines go
     * into a separate stroked path.
     */
    private void convertFormattedText(@NotNull FormattedProtoTexts protoTexts, @NotNull AcEntity<?> entity, ICollector collector) {
        if (!protoTexts.isValid()) return;
        final Transformation3D insertionTransformation = protoTexts.getInsertionTransformation();
        final ProtoText[] protoTextChunks = protoTexts.getProtoTextChunks();
        if (protoTextChunks == null) return;
        for (ProtoText protoText : protoTextChunks) {
            // Text space: x is scaled by the width s = height · aspect ratio, slant shears x by y,
            // y and z are scaled by the height, and the start position is added. Example: height
            // 2.5, aspect 0.8 and slant 0.2 give x' = 2.0 x + 0.4 y + startX and y' = 2.5 y +
            // startY.
            final double h = protoText.getSize();
            final double s = h * protoText.getAspectRatio();
            final IPoint2D startPos = protoText.getStartPosition();
            final Transformation3D textTransformation =
                            insertionTransformation.mult(
                                new Matrix4X3(
                                    s, s * protoText.getSlant(), 0, startPos.getX(),
                                    0, h, 0, startPos.getY(),
                                    0, 0, h, 0));
            // Glyph geometry stays in text space; the full transformation goes to the path as its
            // 2D transform, together with the chunk's color and filled flag.
            final GeneralPathShape shape = shapeCreator.createGeneralPath(collector.getProperties(entity, protoText.getAcColor(),
                    project(collector.getTrafo().mult(textTransformation)), protoText.isFilled()));
            if (shape != null) {
                // The drawing also serves as the reporter, so a missing font is warned about there
                // before the default font is used.
                final AcFontJava2D font = getFont(protoText.getFont().getFontName(), entity.getDrawing(), entity.getDrawing());
                final StringCodePointIterator stringCodePointIterator = new StringCodePointIterator(protoText.getText());
                IVector2D nextPos = IVector2D.ZERO;
                final double charSpacingFactor = protoText.getCharSpacingFactor();
                final ImmutableVector2D spaceEigenvector = protoText.getDistributedSpace() == 0 ? null : new ImmutableVector2D(protoText.getDistributedSpace(), 0);
                for (int cp = stringCodePointIterator.first(); cp != -1; cp = stringCodePointIterator.next()) {
                    // addCharShape appends the glyph at nextPos and returns its advance. The
                    // advance is scaled by the character spacing factor, then any distributed
                    // space is added, all in text-space units.
                    final IVector2D o = font.addCharShape(shape, cp, nextPos, protoText.isVertical());
                    if (charSpacingFactor != 1.0) {
                        nextPos = nextPos.plus(new ImmutableVector2D(o.getX() * charSpacingFactor, o.getY() * charSpacingFactor));
                    } else {
                        nextPos = nextPos.plus(o);
                    }
                    if (spaceEigenvector != null) {
                        nextPos = nextPos.plus(spaceEigenvector);
                    }
                }
                if (spaceEigenvector != null) {
                    nextPos.minus(spaceEigenvector);
                }
                collector.add(shape);

                final Line2D[] lines = protoText.getLines();
                if (lines.length > 0) {
                    // The lines are placed in insertion space, not text space, so they get the
                    // insertion transformation only.
                    final GeneralPathShape lineShape = shapeCreator.createGeneralPath(collector.getProperties(entity, project(collector.getTrafo().mult(insertionTransformation)), false));
                    if (lineShape != null) {
                        for (Line2D line : lines) {
                            lineShape.append(line, false);
                        }
                        collector.add(lineShape);
                    }
                }
            }
        }
    }

    /**
     * Checks the fonts for this entity's drawing directly instead of relying on haveFonts, then
     * renders like other text.
     */
    @Override
    public void convert(@NotNull AcTolerance entity, ICollector collector) {
        if (discardText || !fontsAvailable(entity.getDrawing())) return;
        if (isExcludedFromConversion(entity, collector)) return;

        convertText(entity, entity, collector);
    }
    
    /**
     * Puts every element line of a multiline into one group: filled elements become an even-odd
     * filled region, and the others a stroked proto line whose 2D transform is the caller's
     * transformation.
     */
    @Override
    public void convert(@NotNull AcMLine entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcMLine.RichProtoLine[] protoLines = entity.getProtoLines();
        if (protoLines.length > 0) {
            final AcProperties properties = collector.getProperties(entity, null, null);
            final ShapeGroup sg = shapeCreator.createGroup(properties, false);
            if (sg == null) return;
            for (final AcMLine.RichProtoLine protoLine : protoLines) {
                if (protoLine.isFilled()) {
                    // Filled areas are flattened in a plane built from the first segment. The
                    // normal is the miter direction crossed with the segment direction, and the
                    // inverse basis brings the points into that plane.
                    final AcMLine.Segment segment = entity.getSegments().get(0);
                    final Transformation3D rotatedBasis = AcEntity.getArbitraryAxisTransformation(segment.getMiterDirection().cross(segment.getSegmentDirection()));
                    final Transformation3D invRotatedBasis = rotatedBasis.getInverse();
                    assert invRotatedBasis != null;
                    final IPoint3D trans = invRotatedBasis.mult(segment.getPosition());
                    final Transformation3D invTrafo = TrafoUtil.createInverseTranslation3D(trans).mult(invRotatedBasis);
                    final Transformation3D trafo = rotatedBasis.mult(TrafoUtil.createTranslation3D(trans));

                    final ProtoLine3D pl = protoLine.getProtoLine();

                    // The points are mapped into the plane and joined in order, using the even-odd
                    // winding rule.
                    final GeneralShape gs = GeometryTool.createGeneralShape(Winding.EvenOdd, pl.getNrVertices());
                    for (final IPoint3D point : pl.getOriginalPoints()) {
                        if (gs.isEmpty()) {
                            gs.moveTo(invTrafo.mult(point));
                        } else {
                            gs.lineTo(invTrafo.mult(point));
                        }
                    }
                    // FlatShape3D maps the plane back with trafo; its flattened result is appended
                    // to the path.
                    final FlatShape3D fs = new FlatShape3D<>(gs, trafo, fill);
                    final AcProperties shapeProperties = collector.getProperties(entity, protoLine.getAcColor(), project(collector.getTrafo()), fill);
                    final GeneralPathShape s = shapeCreator.createGeneralPath(shapeProperties);
                    if (s != null) {
                        s.append(fs.getFlattenedTransformed(), false);
                        sg.addShape(s);
                    }
                } else {
                    final Object lineShape = convertProtoLine(
                            collector.getProperties(entity, protoLine.getAcColor(), project(collector.getTrafo()), false),
                            protoLine.getProtoLine(), Transformation3D.IDENTITY, false);
                    if (lineShape != null) {
                        sg.addShape(lineShape);
                    }
                }
            }
            collector.add(sg);
        }
    }

    /**
     * Tables are drawn from their block, like dimensions; a table without a block adds nothing.
     */
    @Override
    public void convert(@NotNull AcTable entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcBlock tableBlock = entity.getBlock();
        if (tableBlock == null) {
            return;
        }
        
        final Transformation3D trafo = entity.getBlockInsertionTransformation();
        final AcProperties properties = collector.getProperties(entity, null, null);
        final ShapeGroup sg = shapeCreator.createGroup(properties, true);
        if (sg == null) return;
        tableBlock.convert(this, new Collector(sg, collector.getTrafo().mult(trafo), properties));
        collector.add(sg);
    }

    /**
     * Solid hatches append their boundary shape, filled only when fill is on; pattern hatches
     * append their hatch lines as a stroked shape. The arbitrary-axis transformation goes into the
     * path's 2D transform, and a null shape adds nothing.
     */
    @Override
    public void convert(@NotNull AcHatch entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final GeneralPathShape s = shapeCreator.createGeneralPath(collector.getProperties(entity,
                                    project(collector.getTrafo().mult(entity.getArbitraryAxisTransformation())), entity.isSolidFill() && fill));
        if (s == null) return;
        if (entity.isSolidFill()) {
            final Shape shape = entity.getStyleBoundaryShape();
            if (shape != null) {
                s.append(shape, false);
                collector.add(s);
            }
        } else {
            final Shape shape = entity.getHatchLines();
            if (shape != null) {
                s.append(shape, false);
                collector.add(s);
            }
        }
    }

    @Override
    public void convert(@NotNull AcImage entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        Debug.error("IMAGE not supported!");
    }

    @Override
    public void convert(@NotNull AcWipeout entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        Debug.error("WIPEOUT not supported!");
    }

    /**
     * Draws a leader line; leaders with an arrow head and at least two vertices get a group
     * holding the line and the arrow head.
     */
    @Override
    public void convert(@NotNull AcLeader entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final ProtoLine3D protoLine = entity.getProtoLine();
        if (protoLine == null) return; // we have no prototype line!
        final AcProperties properties = collector.getProperties(entity, null, null);
        if (!entity.hasArrowHead() || protoLine.getNrVertices() < 2) {
            // no arrow head or zero-length line
            convertProtoLine(properties, protoLine, includeArbitrayAxisTransformation(collector, entity), false, collector);
        } else {
            final ShapeGroup sg = shapeCreator.createGroup(properties, true);
            if (sg == null) return;

            final Collector shapeCollector = new Collector(sg, collector.getTrafo(), properties);
            convertProtoLine(properties, protoLine, shapeCollector.getTrafo(), false, shapeCollector);

            final ExtendedDimStyleSettings desc = entity.getDimStyleSettings();

            final AcBlock arrowHeadBlock = desc.getLeaderArrowHeadBlock(entity.getDrawing());
            if (arrowHeadBlock == null) {
                // the arrow head has size = 1
                final Shape arrowHeadShape = entity.getStandardArrowHead(desc);
                // getArrowHeadTransformation(1.0) fits the unit-size standard shape; block arrow
                // heads below use the transformation derived from the style settings instead.
                final Transformation3D arrowHeadTrafo = entity.getArrowHeadTransformation(1.0);
                if (arrowHeadShape != null && arrowHeadTrafo != null) {
                    final GeneralPathShape s = shapeCreator.createGeneralPath(
                            collector.getProperties(entity,
                                    project(shapeCollector.getTrafo().mult(arrowHeadTrafo)), fill));
                    if (s != null) {
                        s.append(arrowHeadShape, false);
                        sg.addShape(s);
                    }
                }
            } else {
                // A block arrow head gets its own group, converted under the caller's
                // transformation combined with the arrow head transformation.
                final Transformation3D arrowHeadTrafo = entity.getArrowHeadTransformation(desc);
                if (arrowHeadTrafo != null) {
                    final ShapeGroup sg1 = shapeCreator.createGroup(properties, true);
                    if (sg1 == null) return;
                    final Transformation3D trafo = collector.getTrafo().mult(arrowHeadTrafo);
                    arrowHeadBlock.convert(this, new Collector(sg1, trafo, properties));
                    sg.addShape(sg1);
                }
            }
            collector.add(sg);
        }
    }

    /**
     * Viewports only log a warning and add no shape.
     */
    @Override
    public void convert(@NotNull AcViewport entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        Debug.warn("VIEWPORT not supported!");
    }

    /**
     * Hands the light on to the generic AcEntity overload, which looks at proxy graphics.
     */
    @Override
    public void convert(@NotNull AcLight entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convert((AcEntity<?>) entity, collector);
    }

    /**
     * Draws a region as the wireframe from its ACIS data, sampled at accuracy 0.01; each wire
     * becomes one open subpath. The wire points' x and y are used as they are, and the caller's
     * and arbitrary-axis transformations are applied as the path's 2D transform.
     */
    @Override
    public void convert(@NotNull AcRegion entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final GeneralPathShape s = shapeCreator.createGeneralPath(collector.getProperties(entity,
                                    project(collector.getTrafo().mult(entity.getArbitraryAxisTransformation())), false));
        if (s == null) return;
        try {
            IndexedWireframeCollection wfc = entity.getAcisFile().getWires(new Accuracy(0.01, false), entity.getAcColor());
            IndexedWireframeCollection.Wire[] wires = wfc.getWires();
            IPoint3D[] ipts = wfc.getPoints();
            Point2D p = new Point2D.Double();
            for (IndexedWireframeCollection.Wire wire : wires) {
                int[] indices = wire.getIndexes();
                for (int j = 0; j < indices.length; j++) {
                    IPoint3D ac = ipts[indices[j]];
                    p.setLocation(ac.getX(), ac.getY());
                    if (j == 0) {
                        s.moveTo(p);
                    } else {
                        s.lineTo(p);
                    }
                } // for points in wire
            } // for wires
            collector.add(s);
        } catch (AcisException ex) {
            Debug.error("Exception when converting %0: %1", entity, ex);
        }
    }

    /**
     * Solids, bodies and surfaces add no shapes; this only logs an error when EARLY_SUPPORT is
     * set.
     */
    private void convertAcisSurface(@NotNull AcAcisBasedEntity<?> entity, ICollector collector) {
        if (AcAcisBasedEntity.EARLY_SUPPORT) {
            Debug.error("Support not yet implemented for %0", entity);
        }
    }

    @Override
    public void convert(@NotNull Ac3dSolid entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcBody entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcExtrudedSurface entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcLoftedSurface entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcPlaneSurface entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcRevolvedSurface entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcSurface entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcSweptSurface entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAcisSurface(entity, collector);
    }

    @Override
    public void convert(@NotNull AcTrace entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertTraceOrSolid(entity, collector);
    }

    /**
     * Uses the header's ATTMODE, defaulting to 1 without a header: 1 draws only visible
     * attributes, 2 draws all of them, and any other value draws none.
     */
    private void convertAttribOrAttdef(@NotNull AcAttributeBase<?> entity, ICollector collector) {
        final AcHeader header = entity.getDrawing().getHeader();
        final short attmode = header != null ? header.getATTMODE() : 1;
        switch (attmode) {
            case 1: // normal attribute display
                if (!entity.getVisibility()) break;
                // fall through
            case 2: // all attribute values
                convertText(entity, entity, collector);
                break;
            // default: attributes are not drawn
        }
    }

    @Override
    public void convert(@NotNull AcAttributeDefinition entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;
        if (!entity.isDisplayed()) return; // do not draw INVISIBLE ATTDEFs

        convertAttribOrAttdef(entity, collector);
    }

    @Override
    public void convert(@NotNull AcAttribute entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertAttribOrAttdef(entity, collector);
    }

    /**
     * The closed and continuous flags come from the type flags. A width sends the polyline to the
     * wide outline with its vertex list; otherwise its fit vertices are drawn as a narrow
     * polyline.
     */
    @Override
    public void convert(@NotNull AcLwPolyline entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final boolean closed = (entity.getType().isSet(AcLwPolyline.TypeFlags.Closed));
        final boolean lineTypeScalesOnEachSegment = (!entity.getType().isSet(AcLwPolyline.TypeFlags.ContinuousLineType));
        if (entity.hasLineWidth() && !ignoringWidth) {
            convertWideStandardPolyline(entity, closed, lineTypeScalesOnEachSegment, entity.getVertexList(), collector);
        } else {
            convertStandardPolyline(entity, closed, lineTypeScalesOnEachSegment, entity.getFitVertices3D(), collector);
        }
    }

    /**
     * Draws an ellipse or elliptical arc as a circular arc of radius a in a local frame whose
     * second axis is shortened by the aspect ratio.
     */
    @Override
    public void convert(@NotNull AcEllipse entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        final AcProperties properties = collector.getProperties(entity, null, false);
        if (maximumNumberOfLineTypeRepetitions > 0 && !properties.getLineStyle().isContinuous()) {
            convertProtoLine(properties, entity.toProtoLine(numberCircleSegments), collector.getTrafo(), false, collector);
            return;
        }

        final IPoint3D c = entity.getCenter();
        final IVector3D d = entity.getAxisDir();
        final double a = d.length();
        // A zero or NaN major axis adds nothing; !(a > 0) catches both.
        if (!(a > 0)) return;

        // Local frame: D is the unit major axis, x lies perpendicular to the upward direction and
        // D and is scaled to the aspect ratio, and y is a unit third axis. A local point (a·cos t,
        // a·sin t, 0) maps to center + a·cos t·D + a·sin t·x. Example: major axis (10, 0, 0) with
        // ratio 0.5 gives semi-axes 10 and 5.
        final IVector3D D = d.getScaled(1.0 / a);
        final Vector3D x = new Vector3D(entity.getUpwardDirection().cross(D));
        x.normalize();
        x.scale(entity.getAspectRatio());
        final IVector3D y = D.cross(x).getNormalized();

        double startAngle = MathUtil.getNormalizedAngle(entity.getStartAngle()).radians();
        double endAngle = MathUtil.getNormalizedAngle(entity.getEndAngle()).radians();
        // Raises the end angle until it is no longer below the start angle.
        while (endAngle < startAngle) {
            endAngle += Math.PI * 2;
        }
        // Nearly equal angles, or a sweep of a full turn or more, draw the whole ellipse.
        if (Math.abs(startAngle - endAngle) < 1e-14 || endAngle - startAngle >= Math.PI * 2) {
            // full ellipse
            startAngle = 0;
            endAngle = Math.PI * 2;
        }
        double delta = endAngle - startAngle;
        if (delta == 0) delta = Math.PI * 2;

        collector.add(getArc(properties,
                collector.getTrafo().mult(
                    new Matrix4X3(
                        D.getX(), x.x, y.getX(), c.getX(),
                        D.getY(), x.y, y.getY(), c.getY(),
                        D.getZ(), x.z, y.getZ(), c.getZ())),
                IPoint3D.ZERO, a, startAngle, delta));
    }

    @Override
    public void convert(@NotNull AcSpline entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertSplineBase(entity, collector);
    }

    @Override
    public void convert(@NotNull AcHelix entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertSplineBase(entity, collector);
    }

    /**
     * Draws a spline or helix from its Bézier decomposition. If that is null or empty, a polyline
     * through its fit points is drawn; with a dash pattern active, its proto line is used, if it
     * has one.
     */
    protected void convertSplineBase(@NotNull AcSplineBase<?> entity, ICollector collector) {
        final AcProperties properties = collector.getProperties(entity, null, false);
        if (maximumNumberOfLineTypeRepetitions <= 0 || properties.getLineStyle().isContinuous()) {
            final BezierCurveSegment[] segs = entity.getSplineCurve().decomposeCurve();
            if (segs != null && segs.length > 0) {
                final GeneralPathShape s = shapeCreator.createGeneralPath(properties);
                if (s != null) {
                    final Transformation3D trafo = collector.getTrafo();
                    s.moveTo(project(trafo, segs[0].getControlPoints()[0]));
                    for (BezierCurveSegment seg : segs) {
                        HomCoords3D[] ctrl = seg.getControlPoints();
                        switch (seg.getDegree()) {
                            case 2:
                                s.quadTo(project(trafo, ctrl[1]), project(trafo, ctrl[2]));
                                break;
                            case 3:
                                s.curveTo(project(trafo, ctrl[1]), project(trafo, ctrl[2]), project(trafo, ctrl[3]));
                                break;
                        }
                    }
                    if (entity.isClosed()) {
                        s.closePath();
                    }
                    collector.add(s);
                }
            } else {
                final IPoint3D[] pts = entity.getProtolineFitPoints();
                if (pts != null && pts.length > 0) {
                    final GeneralPathShape s = shapeCreator.createGeneralPath(properties);
                    if (s != null) {
                        final Transformation3D trafo = collector.getTrafo();
                        s.moveTo(project(trafo, pts[0]));
                        for (int i = 1; i < pts.length; i++) {
                            s.lineTo(project(trafo, pts[i]));
                        }
                        if (entity.isClosed()) {
                            s.closePath();
                        }
                        collector.add(s);
                    }
                }
            }
        } else {
            final ProtoLine3D protoLine = entity.toProtoLine();
            if (protoLine != null) {
                convertProtoLine(properties, protoLine, collector.getTrafo(), false, collector);
            }
        }
    }

    @Override
    public void convert(@NotNull AcMText entity, ICollector collector) {
        if (isExcludedFromConversion(entity, collector)) return;

        convertText(entity, entity, collector);
    }

    /**
     * Converts each member in turn with the same collector; the set itself gets no exclusion
     * check.
     */
    @Override
    public void convert(@NotNull AcEntitySet<?> set, ICollector collector) {
        for (AcEntity<?> entity : set.getEntities()) {
            entity.convert(this, collector);
        }
    }

    /**
     * Generic fallback. When proxy graphics are enabled and present, it builds a
     * ProxyGraphicsDisplay whose callbacks all ignore their input; no shape is added in either
     * case.
     */
    @Override
    public void convert(@NotNull AcEntity<?> entity, ICollector collector) {
        if (usingProxyGraphics && entity.getProxyGraphics() != null) {
            new ProxyGraphicsDisplay() {
                @Override
                @NotNull
                public Drawing getDrawing() {
                    return entity.getDrawing();
                }

                @Override
                public void setExtents(@NotNull Bounds3D bounds) {
                    // nothing
                }

                @Override
                public void drawCircle(@NotNull Circle3D circle) {
                    // nothing
                }

                @Override
                public void drawArc(@NotNull Arc3D arc) {
                    // nothing
                }

                @Override
                public void drawPolyline(@NotNull List<IPoint3D> points) {
                    // nothing
                }

                @Override
                public void drawPolygon(@NotNull List<IPoint3D> points) {
                    // nothing
                }

                @Override
                public void drawMesh(@NotNull MeshCommand command) {
                    // nothing
                }

                @Override
                public void drawShell(@NotNull ShellCommand command) {
                    // nothing
                }

                @Override
                public void drawText(@NotNull String s, @NotNull IPoint3D pt, @NotNull IVector3D normal, @NotNull IVector3D dir, double height, double rotX, @NotNull Angle rotation) {
                    // nothing
                }

                @Override
                public void drawText(@NotNull String s, boolean mTextFlag, @NotNull IPoint3D pt, @NotNull IVector3D normal, @NotNull IVector3D dir, double height, double rotX, @NotNull Angle rotation, @NotNull IVector3D ocsX, @NotNull String charset, @NotNull String styleName) {
                    // nothing
                }

                @Override
                public void drawXLine(@NotNull IPoint3D pt, @NotNull IVector3D dir) {
                    // nothing
                }

                @Override
                public void drawRay(@NotNull IPoint3D pt, @NotNull IVector3D dir) {
                    // nothing
                }

                @Override
                public void drawLwPolyline(@NotNull AcLwPolyline pl) {
                    // nothing
                }

                @Override
                public void setColor(@NotNull AcColor color) {
                    // nothing
                }

                @Override
                public void setLayer(@Nullable AcLayer layer) {
                    // nothing
                }

                @Override
                public void setLineType(@Nullable AcLineType lineType) {
                    // nothing
                }

                @Override
                public void setMarker(int marker) {
                    // nothing
                }

                @Override
                public void setFilled(boolean filled) {
                    // nothing
                }

                @Override
                public void setLineWeight(short lineWeight) {
                    // nothing
                }

                @Override
                public void setLineTypeScale(double lineTypeScale) {
                    // nothing
                }

                @Override
                public void setThickness(double thickness) {
                    // nothing
                }

                @Override
                public void setPlotStyle(@Nullable PlotSettings plotStyle) {
                    // nothing
                }

                @Override
                public void pushClip(@NotNull IVector3D normal, @NotNull IPoint3D origin, @NotNull List<IPoint2D> points, @NotNull Transformation3D transformationX, @NotNull Transformation3D transformationY, @Nullable Double minZ, @Nullable Double maxZ) {
                    // nothing
                }

                @Override
                public void popClip() {
                    // nothing
                }

                @Override
                public void pushTransformation(@NotNull Transformation3D trafo) {
                    // nothing
                }

                @Override
                public void popTransformation() {
                    // nothing
                }

                @Override
                public void setMaterial(@NotNull AcMaterial material) {
                    // nothing
                }
            };
        }
    }

    /**
     * A mutable straight piece used to join offset outlines. intersect trims or extends this piece
     * and the next one so that they meet, or inserts connectors into a list, and returns how many
     * pieces it inserted.
     */
    static class LineSegment implements Segment {
        private double x1, y1, x2, y2;

        public LineSegment(double x1, double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public boolean hasLength() {
            return x1 != x2 || y1 != y2;
        }

        /**
         * Double dispatch: the other segment's preIntersect calls back the typed intersect on this
         * segment, so the pair keeps its order.
         */
        public int intersect(Segment s, List<Segment> segments, int indexForNew) {
            return s.preIntersect(this, segments, indexForNew);
        }

        public int preIntersect(LineSegment s, List<Segment> segments, int indexForNew) {
            return s.intersect(this, segments, indexForNew);
        }

        public int preIntersect(ArcSegment s, List<Segment> segments, int indexForNew) {
            return s.intersect(this, segments, indexForNew);
        }

        /**
         * Before an arc, the arc's start line acts as the next piece; if this piece already ends
         * at the arc start, nothing changes. Otherwise this piece is joined to the start line,
         * which is inserted after the connectors that the join produced, and the count includes
         * it.
         */
        int intersect(ArcSegment s, List<Segment> segments, int indexForNew) {
            final LineSegment r = s.getStartLine();
            if (x2 == r.x2 && y2 == r.y2) return 0;
            final int n = intersect(r, segments, indexForNew);
            segments.add(indexForNew + n, r);
            return n + 1;
        }

        /**
         * Joins this piece's end to r's start; if they already touch, nothing changes. Otherwise
         * AB is where r's line crosses this line, as a fraction of this piece, found by Cramer's
         * rule on the two direction vectors.
         */
        private int intersect(LineSegment r, List<Segment> segments, int indexForNew) {
            if (x2 != r.x1 || y2 != r.y1) {
                final double abX = x2 - x1;
                final double abY = y2 - y1;
                final double cdX = r.x2 - r.x1;
                final double cdY = r.y2 - r.y1;
                final double acX = r.x1 - x1;
                final double acY = r.y1 - y1;
                final double denominator = abX * cdY - abY * cdX;
                // Parallel lines never meet, so a straight connector from this end to r's start is
                // inserted.
                if (denominator == 0) {
                    segments.add(indexForNew, new LineSegment(x2, y2, r.x1, r.y1));
                    return 1;
                }
                final double AB = (acX * cdY - acY * cdX) / denominator;
                // A crossing outside this piece is accepted only when the lines are not too
                // sharply angled; with a cosine at or below
                // AcPolyline2D.MIN_COSINE_FOR_MITER_JOINS, a connector is inserted instead.
                if (AB > 1 || AB < 0) {
                    final double oneOverABL = 1 / Math.sqrt(abX * abX + abY * abY) / Math.sqrt(cdX * cdX + cdY * cdY);
                    final double cosAngle = (abX * cdX + abY * cdY) * oneOverABL;
                    if (cosAngle <= AcPolyline2D.MIN_COSINE_FOR_MITER_JOINS) {
                        segments.add(indexForNew, new LineSegment(x2, y2, r.x1, r.y1));
                        return 1;
                    }
                }
                // Miter: both this end and r's start move to the crossing. Example: (0,0)-(2,0)
                // and (3,1)-(3,3) give AB = 1.5, and both points become (3,0) if the cosine 0
                // passes the check.
                r.x1 = x2 = x1+AB*abX;
                r.y1 = y2 = y1+AB*abY;
            }
            return 0;
        }

        /**
         * Appends this piece, reversed if asked. connect decides how the path reaches its start:
         * no step (the pen is already there), a line or a move; any other value throws.
         */
        public void addToGeneralPath(GeneralPathShape s, Transformation3D trafo, double z, int connect, boolean reverse) {
            Point3D p1;
            Point3D p2;
            if (reverse) {
                p1 = getEndPoint3D(z);
                p2 = getStartPoint3D(z);
            } else {
                p1 = getStartPoint3D(z);
                p2 = getEndPoint3D(z);
            }
            switch (connect) {
                case NO_CONNECT:
                    break;
                case LINE_CONNECT:
                    s.lineTo(project(trafo, p1));
                    break;
                case MOVE_CONNECT:
                    s.moveTo(project(trafo, p1));
                    break;
                default:
                    throw new RuntimeException("Wrong connect value: " + connect);
            }
            s.lineTo(project(trafo, p2));
        }

        public Point3D getStartPoint3D(double z) {
            return new Point3D(x1, y1, z);
        }

        public Point3D getEndPoint3D(double z) {
            return new Point3D(x2, y2, z);
        }
    }

    /**
     * An arc stored as a chain of cubic Béziers: controlPolygon holds 3n + 1 points for n pieces
     * that share their end points. perpStart and perpEnd are offsets at the two ends, used to
     * build short straight lines so neighbours can join the arc by line intersection.
     */
    static class ArcSegment implements Segment {
        private final Point3D[] controlPolygon;
        private final Vector2D perpStart;
        private final Vector2D perpEnd;

        public ArcSegment(Point3D[] controlPolygon, Vector2D perpStart, Vector2D perpEnd) {
            this.controlPolygon = controlPolygon;
            this.perpStart = perpStart;
            this.perpEnd = perpEnd;
        }

        /**
         * Reversed, the pieces run from last to first with each piece's control points swapped,
         * tracing the same curve backwards. NO_CONNECT and any other value add no initial step.
         */
        public void addToGeneralPath(GeneralPathShape s, Transformation3D trafo, double z, int connect, boolean reverse) {
            Point3D pt;
            if (reverse) {
                pt = getEndPoint3D(z);
            } else {
                pt = getStartPoint3D(z);
            }
            switch (connect) {
                case LINE_CONNECT:
                    s.lineTo(project(trafo, pt));
                    break;
                case MOVE_CONNECT:
                    s.moveTo(project(trafo, pt));
                    break;
            }
            // Example: 7 control points give n = 2 pieces, using points 0-3 and 3-6.
            final int n = controlPolygon.length / 3;
            if (reverse) {
                for (int i = n - 1; i >= 0; i--) {
                    s.curveTo(project(trafo, new Point3D(controlPolygon[3 * i + 2].x, controlPolygon[3 * i + 2].y, z)),
                        project(trafo, new Point3D(controlPolygon[3 * i + 1].x, controlPolygon[3 * i + 1].y, z)),
                        project(trafo, new Point3D(controlPolygon[3 * i].x, controlPolygon[3 * i].y, z)));
                }
            } else {
                for (int i = 0; i < n; i++) {
                    s.curveTo(project(trafo, new Point3D(controlPolygon[3 * i + 1].x, controlPolygon[3 * i + 1].y, z)),
                        project(trafo, new Point3D(controlPolygon[3 * i + 2].x, controlPolygon[3 * i + 2].y, z)),
                        project(trafo, new Point3D(controlPolygon[3 * i + 3].x, controlPolygon[3 * i + 3].y, z)));
                }
            }
        }

        Point3D getStartPoint3D(double z) {
            return new Point3D(controlPolygon[0].x, controlPolygon[0].y, z);
        }

        Point3D getEndPoint3D(double z) {
            return new Point3D(controlPolygon[controlPolygon.length-1].x, controlPolygon[controlPolygon.length-1].y, z);
        }

        public int intersect(Segment s, List<Segment> segments, int indexForNew) {
            return s.preIntersect(this, segments, indexForNew);
        }

        public int preIntersect(LineSegment s, List<Segment> segments, int indexForNew) {
            return s.intersect(this, segments, indexForNew);
        }

        public int preIntersect(ArcSegment s, List<Segment> segments, int indexForNew) {
            return s.intersect(this, segments, indexForNew);
        }

        /**
         * Arc followed by a line: the arc's end line is joined to the line, then inserted ahead of
         * the connectors that join produced, unless it has zero length; the count reflects what
         * was inserted.
         */
        public int intersect(LineSegment l, List<Segment> segments, int indexForNew) {
            final LineSegment r = getEndLine();
            final int n = r.intersect(l, segments, indexForNew);
            if (r.hasLength()) {
                segments.add(indexForNew, r);
                return n + 1;
            } else {
                return n;
            }
        }

        /**
         * Two arcs are joined by a straight connector when the first one's end and the second
         * one's start differ; z is set to 0 on both, so only x and y are compared.
         */
        private int intersect(ArcSegment s, List<Segment> segments, int indexForNew) {
            final Point3D pt1 = getEndPoint3D(0.0);
            final Point3D pt2 = s.getStartPoint3D(0.0);
            if (!pt1.equals(pt2)) {
                segments.add(indexForNew, new LineSegment(pt1.x, pt1.y, pt2.x, pt2.y));
                return 1;
            }
            return 0;
        }

        /**
         * Short line ending at the arc start, coming from perpStart behind it.
         */
        public LineSegment getStartLine() {
            Point3D pt = getStartPoint3D(0.0);
            return new LineSegment(pt.x - perpStart.x,
                    pt.y - perpStart.y,
                    pt.x,
                    pt.y);
        }

        /**
         * Short line starting at the arc end and running perpEnd ahead.
         */
        public LineSegment getEndLine() {
            Point3D pt = getEndPoint3D(0.0);
            return new LineSegment(pt.x,
                    pt.y,
                    pt.x + perpEnd.x,
                    pt.y + perpEnd.y);
        }
    }

    /**
     * Common protocol for line and arc pieces; the constants are the connect modes of
     * addToGeneralPath.
     */
    private interface Segment {
        int NO_CONNECT = 0;
        int MOVE_CONNECT = 1;
        int LINE_CONNECT = 2;
        
        void addToGeneralPath(GeneralPathShape s, Transformation3D trafo, double z, int connect, boolean reverse);
        int intersect(Segment s, List<Segment> segments, int indexForNew);
        int preIntersect(LineSegment s, List<Segment> segments, int indexForNew);
        int preIntersect(ArcSegment s, List<Segment> segments, int indexForNew);
    }

    /**
     * Collects shapes into one group under one transformation, and resolves each entity's layer,
     * line style and color against the insert context: the color, layer and line style of the
     * enclosing block or the drawing defaults.
     */
    private class Collector implements ICollector {
        @NotNull
        private final Transformation3D trafo;
        @NotNull
        private final ShapeGroup shapes;
        @NotNull
        private final AcColor insertColor;
        @NotNull
        private final AcLayer insertLayer;
        @NotNull
        private final LineStyle insertLineStyle;

        Collector(@NotNull ShapeGroup sg, @NotNull Transformation3D trafo, @NotNull AcColor insertColor, @NotNull AcLayer insertLayer, @NotNull LineStyle insertLineStyle) {
            this.shapes = sg;
            this.trafo = trafo;
            this.insertColor = insertColor;
            this.insertLayer = insertLayer;
            this.insertLineStyle = insertLineStyle;
        }

        Collector(@NotNull ShapeGroup sg, @NotNull Transformation3D trafo, @NotNull AcProperties properties) {
            this(sg, trafo, properties.getColor(), properties.getLayer(), properties.getLineStyle());
        }

        @NotNull
        @Override
        public Transformation3D getTrafo() {
            return trafo;
        }

        @Override
        public void add(@Nullable Object s) {
            // Null results from declined creations are dropped here, so converters may add without
            // checking.
            if (s != null) {
                shapes.addShape(s);
            }
        }

        @Override
        @NotNull
        public AcProperties getProperties(@NotNull AcEntity<?> entity, @Nullable AffineTransform tfm, @Nullable Boolean filled) {
            // The layer and line type are resolved with the insert layer and insert line type as
            // context. The line-type scale is the global scale times the entity's; e.g. 2.0 and
            // 0.5 give 1.0, sharing the cache entry of an unscaled entity with the same line type.
            final AcLayer lay = entity.getLayer(insertLayer);
            final LineTypeDefinition lineTypeDefinition = entity.getLineTypeDefinition(insertLayer, insertLineStyle.getBasicLineType());
            final LineStyle ls = getLineStyle(lineTypeDefinition, globalLineTypeScaling * entity.getLineTypeScale());
            final AcColor color = entity.getDrawColor();
            // The draw color is resolved against the layer color and the insert color.
            final AcColor effectiveColor = color.getEffectiveColor(lay.getAcColor(), insertColor);
            return new AcProperties(effectiveColor, filled, lay, ls, entity, tfm);
        }

        @NotNull
        @Override
        public AcProperties getProperties(@NotNull AcEntity<?> entity, @NotNull AcColor color, @Nullable AffineTransform tfm, @Nullable Boolean filled) {
            final AcLayer lay = entity.getLayer(insertLayer);
            final LineTypeDefinition lineTypeDefinition = entity.getLineTypeDefinition(insertLayer, insertLineStyle.getBasicLineType());
            final LineStyle ls = getLineStyle(lineTypeDefinition, globalLineTypeScaling * entity.getLineTypeScale());
            final AcColor effectiveColor = entity.getDrawColor().getEffectiveColor(lay.getAcColor(), insertColor);
            // The item's own color, such as a text chunk's or a face's, is resolved against the
            // layer color, with the entity's effective color as the fallback context.
            final AcColor itemColor = color.getEffectiveColor(lay.getAcColor(), effectiveColor);
            return new AcProperties(itemColor, filled, lay, ls, entity, tfm);
        }
    }

    /**
     * Target for converted shapes, passed through all convert overloads; it supplies the current
     * transformation and property resolution.
     */
    public interface ICollector {
        @NotNull
        Transformation3D getTrafo();
        void add(@Nullable Object s);
        @NotNull
        AcProperties getProperties(@NotNull AcEntity<?> entity, @Nullable AffineTransform tfm, @Nullable Boolean filled);
        @NotNull
        AcProperties getProperties(@NotNull AcEntity<?> entity, @NotNull AcColor color, @Nullable AffineTransform tfm, @Nullable Boolean filled);
    }

    //
    // tools
    //

    /**
     * Splits a given non-conformal transformation into a conformal transformation
     * and the extra scale/non-conformal part. The conformal part is stored in
     * a 4x4 transformation, and the extra scale/non-conformal part is returned
     * as an AffineTransform.
     */
    public static AffineTransform splitTransformation3D(@NotNull Transformation3D trafo4, @Nullable Matrix4X4 tfm4)
            throws NonFlatableTransformationException {
        // ww is the homogeneous scale; zero would make every division below undefined.
        final double ww = trafo4.getWW();
        if (ww == 0.0) {
            throw new NonFlatableTransformationException("Cannot flatten transformation because ww is 0");
        }
        // The x and y rows are reduced by the w row: nxw and nyw become the translation, and nxx,
        // nxy, nyx and nyy the 2D linear part.
        final double nxw = trafo4.getXW() / ww;
        final double nyw = trafo4.getYW() / ww;
        final double nxx = (trafo4.getXX() - trafo4.getWX() * trafo4.getXW() / ww);
        final double nxy = (trafo4.getXY() - trafo4.getWY() * trafo4.getXW() / ww);
        final double nyx = (trafo4.getYX() - trafo4.getWX() * trafo4.getYW() / ww);
        final double nyy = (trafo4.getYY() - trafo4.getWY() * trafo4.getYW() / ww);
        // A zero determinant makes the 2D part singular; it is also the divisor used to solve for
        // the z terms.
        final double deter = nxx * nyy - nxy * nyx;
        if (deter == 0.0) {
            throw new NonFlatableTransformationException("Cannot flatten transformation because resulting determinat is 0");
        }
        if (tfm4 != null) {
            final double wz = trafo4.getWZ();
            // nxz and nyz solve a 2 × 2 system by Cramer's rule with the determinant above, giving
            // the z column that tfm4 keeps while its x and y rows become identity.
            final double nxz = (nyy * (trafo4.getXZ() - nxw * wz) - nxy * (trafo4.getYZ() - nyw * wz)) / deter;
            final double nyz = (nxx * (trafo4.getYZ() - nyw * wz) - nyx * (trafo4.getXZ() - nxw * wz)) / deter;
            tfm4.setXX(1.0);
            tfm4.setXY(0.0);
            tfm4.setXZ(nxz);
            tfm4.setXW(0.0);
            tfm4.setYX(0.0);
            tfm4.setYY(1.0);
            tfm4.setYZ(nyz);
            tfm4.setYW(0.0);
            // When tfm4 is trafo4 itself, its z and w rows already hold these values.
            if (tfm4 != trafo4) {
                tfm4.setZX(trafo4.getZX());
                tfm4.setZY(trafo4.getZY());
                tfm4.setZZ(trafo4.getZZ());
                tfm4.setZW(trafo4.getZW());
                tfm4.setWX(trafo4.getWX());
                tfm4.setWY(trafo4.getWY());
                tfm4.setWZ(wz);
                tfm4.setWW(ww);
            }
        }
        System.out.println("xx = " + nxx);
        System.out.println("xy = " + nxy);
        System.out.println("yx = " + nyx);
        System.out.println("yy = " + nyy);
        // AffineTransform takes m00, m10, m01, m11, m02, m12, hence the order nxx, nyx, nxy, nyy.
        return new AffineTransform(nxx, nyx, nxy, nyy, nxw, nyw);
    }
        
    /**
     * Transforms the point and keeps x and y; z is dropped, which gives an orthographic projection
     * onto the output plane.
     */
    @NotNull
    protected static Point2D project(@NotNull Transformation3D trafo, @NotNull IPoint2D pt2) {
        final IPoint3D p = trafo.mult(pt2);
        return new Point2D.Double(
                p.getX(),
                p.getY());
    }

    @NotNull
    protected static Point2D project(@NotNull Transformation3D trafo, @NotNull IPoint3D pt3) {
        final IPoint3D p = trafo.mult(pt3);
        return new Point2D.Double(
                p.getX(),
                p.getY());
    }

    /**
     * When the transformed homogeneous point yields no Point3D, a NaN point is returned instead of
     * null.
     */
    @NotNull
    protected static Point2D project(@NotNull Transformation3D trafo, @NotNull HomCoords3D vec3) {
        final Point3D p = trafo.mult(vec3).toPoint();
        if (p == null) {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }
        return new Point2D.Double(
                p.x,
                p.y);
    }

    /**
     * Only the x and y rows' x, y and translation terms are used; z input and z output are
     * ignored. E.g. PROJECTION_XY yields the AffineTransform that flips y.
     */
    @NotNull
    protected static AffineTransform project(@NotNull Transformation3D trafo) {
        return new AffineTransform(
                trafo.getXX(), trafo.getYX(), trafo.getXY(), trafo.getYY(),
                trafo.getXW(), trafo.getYW());
    }

    /**
     * Projects each input point in order into the leading entries of the returned array.
     */
    @NotNull
    protected static Point2D[] projectToPointArray(@NotNull Transformation3D trafo, @NotNull IPoint3D[] pt3) {
        final Point2D[] p2 = new Point2D[2*pt3.length];
        for (int i = 0; i < pt3.length; i++) {
            p2[i] = project(trafo, pt3[i]);
        }
        return p2;
    }

    /**
     * Lets the entity put its arbitrary-axis transformation together with the collector's.
     */
    @NotNull
    protected static Transformation3D includeArbitrayAxisTransformation(@NotNull ICollector collector, @NotNull AcEntity<?> entity) {
        return entity.transformWithArbitraryAxisTransformation(collector.getTrafo());
    }

    /**
     * Returns the 2D linear part of trafo, without translation, when the images of the x and y
     * axes are perpendicular; otherwise null, and callers then build curves by hand.
     */
    @Nullable
    protected static AffineTransform scaleAndRotate(@NotNull Transformation3D trafo) {
        double xx = trafo.getXX();
        double xy = trafo.getXY();
        double yx = trafo.getYX();
        double yy = trafo.getYY();
        // conformal only if the transformed axes stay perpendicular (allowing for rounding errors)
        double deltaAngle = Math.abs(Math.atan2(yx, xx) - Math.atan2(-xy, yy));
        // atan2(yx, xx) is the angle of the x axis image, and atan2(-xy, yy) is the angle of the y
        // axis image turned back by 90°. They match for rotations and axis scalings and differ by
        // π for a mirror; e.g. PROJECTION_XY gives 0 and π, so it passes the small tolerance.
        if (deltaAngle <= 3.1415926535897933e-6
                || Math.abs(deltaAngle - Math.PI) <= 3.1415926535897933e-6
                || Math.abs(deltaAngle - Math.PI * 2) <= 3.1415926535897933e-6) {
            // A collapsed axis of zero length gives null.
            if (xx * xx + yx * yx == 0 || xy * xy + yy * yy == 0) {
                return null;
            } else {
                return new AffineTransform(xx, yx, xy, yy, 0, 0);
            }
        }
        return null;
    }

    //
    // getters for converted image
    //

    public ShapeGroup getRoot() {
        return root;
    }

    //
    // font handling
    //
    
    public static boolean fontsAvailable(@NotNull Drawing drawing) {
        // True when the default font txt.shx can be found for this drawing; no warning is reported
        // because no reporter is passed.
        return getFont("txt.shx", drawing, null) != null;
    }
    
    /**
     * Looks a font up by canonical name in the static cache and loads it from the drawing on a
     * miss. A font the drawing cannot supply is reported and replaced by the cached default; if
     * that default exists, it is also cached under the requested name, so later lookups neither
     * warn nor search again. The result is null when no default font has been cached.
     */
    protected static AcFontJava2D getFont(@NotNull String fontname, @NotNull Drawing drawing, @Nullable AcReporter reporter) {
        final String mangledName = AcFontFinder.getCanonicalFontName(fontname);
        AcFontJava2D result = fontHash.get(mangledName);
        if (result == null) {
            final AcFont acFont = drawing.getFont(mangledName);
            if (acFont == null) {
                if (reporter != null) {
                    reporter.showWarningRes("warnNoFont", fontname);
                }
                // The fallback is whatever is cached under "txt.shx", so it depends on an earlier
                // successful lookup of that name.
                result = fontHash.get("txt.shx");   // take default font
            } else {
                result = new AcFontJava2D(acFont);
            }
            if (result != null) {
                fontHash.put(mangledName, result);
            }
        }
        return result;
    }

}
