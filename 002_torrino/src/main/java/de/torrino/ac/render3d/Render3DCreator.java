package de.torrino.ac.render3d;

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
import de.torrino.ac.db.AcSurface;
import de.torrino.ac.db.AcSweptSurface;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcText;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.AcTolerance;
import de.torrino.ac.db.AcTrace;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcWipeout;
import de.torrino.ac.db.AcXLine;
import de.torrino.ac.db.AttributeVisibility;
import de.torrino.ac.db.ComplexTextEntity;
import de.torrino.ac.db.EntityTraits;
import de.torrino.ac.db.ExtendedDimStyleSettings;
import de.torrino.ac.db.FormattedProtoTexts;
import de.torrino.ac.db.LineStyle;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.db.ProtoLine;
import de.torrino.ac.db.ProtoLine2D;
import de.torrino.ac.db.ProtoLine3D;
import de.torrino.ac.db.ProtoText;
import de.torrino.ac.db.ProtoTextProvider;
import de.torrino.ac.db.TextLayouter;
import de.torrino.ac.db.proxy.Arc3D;
import de.torrino.ac.db.proxy.Circle3D;
import de.torrino.ac.db.proxy.MeshCommand;
import de.torrino.ac.db.proxy.ProxyGraphics;
import de.torrino.ac.db.proxy.ProxyGraphicsDisplay;
import de.torrino.ac.db.proxy.ShellCommand;
import de.torrino.ac.db.proxy.SubFace;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontConstants;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.fonts.BigFontWrapper;
import de.torrino.acis.AcisException;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Line3D;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.ShapeTriangulator;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * This converter traverses (blocks of) entity sets of drawings and yields a list of renderable node elements.
 */
public class Render3DCreator extends AbstractExcludingAcConverter<Render3DCreator.Env> implements AcFontConstants
{
    /**
     * This user data key identifies the name of the layer in {@link GroupRenderNode}s belonging to a layer.
     */
    public static final String USER_DATA_LAYER_NAME = "layerName";

    /**
     * This format is used to build the layer group names
     */
    public static final String FORMAT_LAYER_GROUP_NAME = "layer_%04d"; // name of the group's node
    /**
     * This user data key holds the {@link AcEntity} from which a render node was derived. Only nonnull, if {@link #setAttachingEntityName(boolean)} was set to true.
     */
    public static final String USER_DATA_ENTITY = "entityName";
    /**
     * This user data key holds the path of entities as an {@link Indexable} with the base drawing entity being the first.
     */
    public static final String USER_DATA_ENTITY_PATH = "entityPath";

    /**
     * Traverses a drawing and collects all renderable elements as render nodes in this collection.
     */
    @NotNull
    private final List<RenderNode> nodes = new LinkedList<>();
    /**
     * The accuracy used for display.
     */
    @NotNull
    private Accuracy accuracy = ProtoLine.DEFAULT_ACCURACY;

    /**
     * The accuracy used to triangulate polygon-based entities (like {@link AcHatch}) or {@link GeometryTool#toFlattenedGeneralShape(Shape, Accuracy)}.
     */
    @NotNull
    private Accuracy triangulationAccuracy = new Accuracy(0.05, false);

    /**
     * The maximum number of hatch lines requested from a hatch.
     */
    private int maxHatchLines = AcHatch.DEFAULT_MAXIMUM_HATCH_SEGMENTS;
    /**
     * Whether to use the optional proxy graphics of {@link AcEntity}s if no explicit conversion is present. Defaults to true.
     */
    private boolean useProxyGraphics = true;
    /**
     * The optional font load listener.
     */
    private AcFontLoadListener fontLoadListener = null;

    /**
     * Whether to sort the nodes into groups of layers. Defaults to true.
     */
    private boolean sortingByLayer = true;
    /**
     * Whether the original {@link AcEntity} for the generated node (or one of its ancestors) in the block tree should be attached to the node.
     * Defaults to false.
     */
    private boolean attachingEntityName = false;
    /**
     * Whether the original {@link AcEntity} path starting from the block referenced in {@link #convert(Drawing)} to the original entity be attached.
     * Defaults to false.
     */
    private boolean attachingEntityPath = false;

    /**
     * Maps a layer's display name to its generated group name and group node. The case-insensitive
     * ordering makes names that differ only in letter case, such as Walls and WALLS, share one
     * group, labelled with whichever spelling came first. The map's size also numbers new groups,
     * so it has to be cleared together with the node list.
     */
    private final Map<String, OrderedPair<String, GroupRenderNode>> layerNodes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Applied by addNode to every valid node after user data has been attached; it may return the
     * same node, a replacement, or null to drop the node entirely.
     */
    @NotNull
    private final Function<? super AbstractGeometryRenderNode, ? extends AbstractGeometryRenderNode> prepareFilter;

    // CONSTRUCTORS
    // ============

    /**
     * Creates a new instance with an identity filter.
     */
    public Render3DCreator()
    {
        // The identity filter keeps every valid node unchanged.
        this(node -> node);
    }

    /**
     * Creates a new instance with the specified filter.
     *
     * @param prepareFilter the filter to apply in {@link #addNode(Env, AbstractGeometryRenderNode)}
     */
    public Render3DCreator(@NotNull Function<? super AbstractGeometryRenderNode, ? extends AbstractGeometryRenderNode> prepareFilter)
    {
        this.prepareFilter = prepareFilter;
    }

    /**
     * Central sink for all generated geometry. The order of steps matters: invalid nodes are
     * dropped before anything else, user data is attached before filtering so the filter can read
     * it, and the layer used for grouping is read from the node the filter returns. A filter that
     * returns a node with other traits therefore also moves it into another layer group.
     */
    private void addNode(@NotNull Env env, @NotNull AbstractGeometryRenderNode node)
    {
        if (!node.isValid())
            return;

        if (attachingEntityName)
        {
            // Walks up the Env chain to the nearest level that has an entity, so nodes made in
            // colour-only or transform-only Envs still point at the entity they came from.
            AcEntity<?> entity = env.getAssociatedEntity();
            if (entity != null)
            {
                node.putUserData(USER_DATA_ENTITY, entity);
            }
        }

        if (attachingEntityPath)
        {
            // The path lists entities from the outermost inward, for example [insert, block, line]
            // for a line inside an inserted block, because each Env level prepends its own entity
            // while walking towards the root.
            node.putUserData(USER_DATA_ENTITY_PATH, env.getInsertionPath());
        }

        AbstractGeometryRenderNode r = this.prepareFilter.apply(node);
        // A null result from the filter discards the node without adding anything.
        if (r == null)
            return;

        if (this.sortingByLayer)
        {
            // The grouping key is the display name of the layer in the filtered node's own traits,
            // not in the Env.
            String layerName = r.getTraits().getLayer().getDisplayName();
            OrderedPair<String, GroupRenderNode> layerNode = this.layerNodes.get(layerName);
            if (layerNode == null)
            {
                // New groups are numbered by how many layers were seen before, so the first layer
                // gets layer_0000 and the second layer_0001. getLayerNodeNames relies on this
                // sequence.
                String name = String.format(FORMAT_LAYER_GROUP_NAME, this.layerNodes.size());
                GroupRenderNode layerGroup = new GroupRenderNode(name);
                layerGroup.putUserData(USER_DATA_LAYER_NAME, layerName);
                // A group is appended to the output when its layer first shows up, so groups keep
                // first-appearance order in the node list even though the map itself is sorted by
                // name.
                this.nodes.add(layerGroup);

                layerNode = OrderedPair.create(name, layerGroup);
                this.layerNodes.put(layerName, layerNode);
            }
            layerNode.second.addNode(r);
        }
        else
            this.nodes.add(r);
    }

    @NotNull
    public Indexable<RenderNode> getNodes()
    {
        // With layer sorting on, this view holds one group node per layer rather than the geometry
        // nodes themselves.
        return Countable.viewCollection(this.nodes).frozen();
    }

    /**
     * Requests the names of the layer group nodes created so far.
     *
     * @return a non-null possible empty list
     */
    @NotNull
    public Indexable<String> getLayerNodeNames()
    {
        final int size = this.layerNodes.size();
        // Names are rebuilt from the index rather than read from the map, matching the sequential
        // numbering used in addNode; three layers seen so far give layer_0000, layer_0001 and
        // layer_0002.
        return size == 0 ? Indexable.emptyIndexable() : Indexable.viewByIndex(size, i -> String.format(FORMAT_LAYER_GROUP_NAME, i));
    }

    public void clearNodes()
    {
        // Both collections must be cleared together: if the map stayed filled, later nodes would
        // go into groups that are no longer in the node list, and new group numbers would not
        // start at zero.
        this.nodes.clear();
        this.layerNodes.clear();
    }

    // GETTERS/SETTERS
    // ===============

    /**
     * Returns the accuracy the converter uses to approximate arcs, splines and ellipses.
     *
     * @return a non-null accuracy
     */
    @NotNull
    public Accuracy getAccuracy()
    {
        // Read each time a proto line or polyline shape is created, so changing it during a
        // conversion gives different entities different accuracies.
        return this.accuracy;
    }

    /**
     * Allows to set the accuracy the converter uses to approximate arcs, splines and ellipses.
     * Make sure to call the setter before all the convert stuff.
     *
     * @param accuracy the new accuracy, must not be null
     */
    public void setAccuracy(@NotNull Accuracy accuracy)
    {
        this.accuracy = accuracy;
    }

    /**
     * Returns the accuracy the converter uses while triangulating a polygon shape.
     *
     * @return a non-null accuracy
     */
    @NotNull
    public Accuracy getTriangulationAccuracy()
    {
        // Used for flattening and triangulating filled shapes and hatch patterns, separately from
        // the display accuracy.
        return this.triangulationAccuracy;
    }

    /**
     * Allows to set the accuracy the converter uses while triangulating a polygon shape.
     * Make sure to call the setter before all the convert stuff.
     *
     * @param triangulationAccuracy the new accuracy, must not be null
     */
    public void setTriangulationAccuracy(@NotNull Accuracy triangulationAccuracy)
    {
        this.triangulationAccuracy = triangulationAccuracy;
    }

    /**
     * @return the maximum number of hatch lines
     */
    public int getMaxHatchLines()
    {
        // Passed to getHatchLines for each pattern hatch; solid fills do not use it.
        return this.maxHatchLines;
    }

    /**
     * Allows to override the maximum number of hatch lines. Beware of memory limitations!
     *
     * @param maxHatchLines the new maximum number of hatch lines
     */
    public void setMaxHatchLines(int maxHatchLines)
    {
        this.maxHatchLines = maxHatchLines;
    }

    /**
     * @return true, if proxy graphics should be used, false otherwise
     */
    public boolean isUseProxyGraphics()
    {
        // Checked only in the generic fallback overload; entity types with their own overload
        // never use proxy graphics.
        return this.useProxyGraphics;
    }

    /**
     * Allows to disable or enable the proxy graphics handling. If disabled, no attempt for conversion will take place.
     *
     * @param useProxyGraphics whether to use proxy graphics
     */
    public void setUseProxyGraphics(boolean useProxyGraphics)
    {
        this.useProxyGraphics = useProxyGraphics;
    }

    /**
     * @return the currently set font load listener, or perhaps null
     */
    public AcFontLoadListener getFontLoadListener()
    {
        // Handed to every text formatting and font lookup call; null is passed on unchanged.
        return this.fontLoadListener;
    }

    /**
     * Allows to set a font load listener to handle messages when fonts are not found and cannot be replaced.
     *
     * @param fontLoadListener the optional font load listener or null to use the default instead.
     */
    public void setFontLoadListener(AcFontLoadListener fontLoadListener)
    {
        this.fontLoadListener = fontLoadListener;
    }

    /**
     * @return true, if the nodes should be sorted by layer, false otherwise
     */
    public boolean isSortingByLayer()
    {
        // Read in addNode for every node, so changing it during a conversion splits nodes between
        // layer groups and the top level.
        return this.sortingByLayer;
    }

    /**
     * Allows to set whether the nodes should be sorted by layer. If enabled, layer groups will contain the geometry nodes.
     * If disabled, no group nodes will be created.
     *
     * @param sortingByLayer the new sorting by layer mode
     */
    public void setSortingByLayer(boolean sortingByLayer)
    {
        this.sortingByLayer = sortingByLayer;
    }

    /**
     * @return true, if a reference to the entity should be attached under the key {@link #USER_DATA_ENTITY}, false otherwise
     */
    public boolean isAttachingEntityName()
    {
        // Read in addNode; the attached value is the nearest entity in the Env chain, not always
        // the leaf entity.
        return this.attachingEntityName;
    }

    /**
     * Allows to set whether a reference to the entity the node was derived from should be attached under the key {@link #USER_DATA_ENTITY}.
     * Defaults to disabled.
     *
     * @param attachingEntityName the new name attaching behaviour
     */
    public void setAttachingEntityName(boolean attachingEntityName)
    {
        this.attachingEntityName = attachingEntityName;
    }

    /**
     * @return true, if the entity path should be attached under the key {@link #USER_DATA_ENTITY_PATH}, false otherwise
     */
    public boolean isAttachingEntityPath()
    {
        // Read in addNode; the path is built freshly for each node.
        return this.attachingEntityPath;
    }

    /**
     * Allows to set whether the path of entities the node was derived from should be attached under the key {@link #USER_DATA_ENTITY_PATH}.
     * Defaults to disabled.
     *
     * @param attachingEntityPath the new path attaching behaviour
     */
    public void setAttachingEntityPath(boolean attachingEntityPath)
    {
        this.attachingEntityPath = attachingEntityPath;
    }

    /**
     * Returns the statistics for all nodes at the time of evaluation.
     *
     * @return a new instance with the requested statistics.
     */
    @NotNull
    public Statistics getStatistics()
    {
        // Each top-level node adds its own counts to one shared Statistics instance, so the result
        // reflects only the nodes present when this is called.
        final Statistics stats = new Statistics();
        this.nodes.forEach(node -> node.requestStatistics(stats));
        return stats;
    }

    @Override
    public void convert(@NotNull Drawing drawing)
    {
        // The root Env starts from the drawing's insertion traits and the identity transformation;
        // only the model space entity set is visited.
        Env root = new Env(drawing);
        convert(drawing.getEntities().getModelSpaceEntitySet(), root);
    }

    @Override
    public void convert(@NotNull Ac3dFace entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        final Env sub = env.sub(entity);

        // The corner count decides the node type: four or three give a filled strip, two an edge,
        // one a point; any other count adds nothing.
        List<IPoint3D> corners = entity.getCorners(true);
        switch (corners.size())
        {
            // Strip order visits corners 0, 1, 3, 2, so the strip triangles (0, 1, 3) and (1, 3,
            // 2) cover the quad instead of crossing it. The list is copied first so the one
            // returned by getCorners is left unchanged.
            case 4:
                // swap the last two corners to get strip order
                corners = new ArrayList<>(corners);
                IPoint3D sw = corners.get(2);
                corners.set(2, corners.get(3));
                corners.set(3, sw);
            // Reached from the four-corner case by fall-through; three corners form one strip
            // triangle. The strip node takes the sub Env as its traits.
            case 3:
                addNode(sub, new TriangleMeshNode(env.transform(corners), sub, TriangleMeshMode.Strip));
                break;
            // Two corners give just an edge, drawn as a two-point polyline with the face's traits.
            case 2:
                addNode(sub, new PolylineGeometryNode(env.transform(corners), env.subTraits(entity)));
                break;
            case 1:
                addNode(sub, new PointsGeometryNode(env.transform(corners), env.subTraits(entity)));
                break;
        }
    }

    @Override
    public void convert(@NotNull AcArc entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // The arc is built in its own plane as a 2D proto line; the child Env adds the arbitrary
        // axis transformation so the 2D points are lifted into world space, and a nonzero
        // thickness turns each strip into an extruded wall.
        final ProtoLine2D protoLine2D = entity.createProtoLine(accuracy);
        convertProtoLine(
                env.sub(entity, entity, entity.getArbitraryAxisTransformationOrUnity()),
                protoLine2D,
                entity.getThickness());
    }

    @Override
    public void convert(@NotNull AcBlock entity, Env env)
    {
        // Blocks skip the exclusion check. The block's base point transformation is added to the
        // Env before its entities are visited, so every entity inside is placed relative to that
        // base point.
        convert(entity.getEntities(), env.sub(entity, entity, entity.getBasePointTransformation()));
    }

    @Override
    public void convert(@NotNull AcCircle entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Same path as arcs: 2D proto line, plane transformation in the Env, optional extrusion by
        // thickness.
        final ProtoLine2D protoLine2D = entity.createProtoLine(accuracy);
        convertProtoLine(
                env.sub(entity, entity, entity.getArbitraryAxisTransformationOrUnity()),
                protoLine2D,
                entity.getThickness());
    }

    @Override
    public void convert(@NotNull AcDimension<?> entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Dimensions are drawn only through their generated block; a dimension whose block is null
        // adds no geometry.
        final AcBlock block = entity.getBlock();
        if (block != null)
        {
            block.convert(this, env.sub(entity, entity, entity.getBlockInsertionTransformation()));
        }
    }

    @Override
    public void convert(@NotNull AcInsert entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Inserts without a resolvable block add nothing, including their attributes.
        final AcBlock block = entity.getBlock();
        if (block != null)
        {
            final AcEntitySet attributes = entity.getAttributes();
            // For each pair of insertion transformations, the first places the block content and
            // the second places the attribute entities, so attributes are positioned separately
            // from the block. A null attribute set is skipped.
            for (Pair<Transformation3D> trafo : entity.getInsertionTransformations().linearized())
            {
                block.convert(this, env.sub(entity, entity, trafo.first));
                if (attributes != null)
                {
                    convert(attributes, env.sub(entity, entity, trafo.second));
                }
            }
        }
    }

    @Override
    public void convert(@NotNull AcLine entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // One child Env serves both the geometry and the node's user data.
        final Env sub = env.sub(entity);
        if (entity.getThickness() != 0.0d)
        {
            // Line with thickness is a rectangle
            IVector3D extrude = entity.getUpwardDirection().getNormalized().mult(entity.getThickness());
            Indexable<IPoint3D> points = Indexable.viewArray(new IPoint3D[] {
                    entity.getStartPoint(),
                    entity.getEndPoint(),
                    entity.getStartPoint().plus(extrude),
                    entity.getEndPoint().plus(extrude)
            });
            addNode(sub, new TriangleMeshNode(env.transform(points), sub, TriangleMeshMode.Strip));
        }
        else
        {
            // A line without thickness becomes a two-point polyline.
            Indexable<IPoint3D> points = Indexable.viewArray(new IPoint3D[] {entity.getStartPoint(), entity.getEndPoint()});
            addNode(sub, new PolylineGeometryNode(env.transform(points), env.subTraits(entity)));
        }
    }

    @Override
    public void convert(@NotNull AcPoint entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        final Env sub = env.sub(entity);
        if (entity.getThickness() != 0.0d)
        {
            // A point with thickness becomes a segment from its position to the position offset by
            // the upward direction times the thickness; without thickness it stays a single point.
            IVector3D offset = entity.getUpwardDirection().mult(entity.getThickness());
            addNode(sub, new PolylineGeometryNode(
                    env.transform(Indexable.viewArray(new IPoint3D[]{entity.getPosition(), entity.getPosition().plus(offset)})),
                    env.subTraits(entity)));
        }
        else
        {
            addNode(sub, new PointsGeometryNode(env.transform(Indexable.singleton(entity.getPosition())), env.subTraits(entity)));
        }
    }

    @Override
    public void convert(@NotNull AcPolyline2D entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Like arcs and circles, the plane transformation goes into the Env, and thickness is
        // handled by convertProtoLine.
        final Env sub = env.sub(entity, entity, entity.getArbitraryAxisTransformationOrUnity());
        final ProtoLine2D proto = entity.createProtoLine(this.accuracy, new FitAccuracy(this.accuracy));
        convertProtoLine(sub, proto, entity.getThickness());
    }

    @Override
    public void convert(@NotNull AcPolyline3D entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // 3D polylines carry no plane transformation or thickness, so the 3D proto line overload
        // is used directly.
        convertProtoLine(env.sub(entity), entity.getProtoLine());
    }

    /**
     * The cross product of the two edges meeting at q is zero exactly when the three points are
     * collinear or two of them coincide, so such triangles count as invalid. The zero test uses
     * TrafoUtil.equals rather than an exact comparison.
     */
    private static boolean isValidTriangle(@NotNull final IPoint3D p, @NotNull final IPoint3D q, @NotNull final IPoint3D r)
    {
        IVector3D u = p.minus(q).cross(r.minus(q));
        return !TrafoUtil.equals(u, IVector3D.ZERO);
    }

    @NotNull
    private static int[] canonizePoints(@NotNull List<IPoint3D> points, @NotNull int... indexes)
    {
        List<OrderedPair<Integer, IPoint3D>> cIndexes = new ArrayList<>(indexes.length);
        for (int index : indexes)
        {
            IPoint3D p = points.get(index);
            boolean consist = false;
            for (OrderedPair<Integer, IPoint3D> cIndex : cIndexes)
            {
                if (TrafoUtil.equals(p, cIndex.second))
                {
                    consist = true;
                    break;
                }
            }

            if (!consist)
                cIndexes.add(OrderedPair.create(index, p));
        }

        int[] result = new int[cIndexes.size()];
        int i = 0;
        for (OrderedPair<Integer, IPoint3D> cIndex : cIndexes)
        {
            result[i++] = cIndex.first;
        }

        return result;
    }

    private void convertQuadMesh(
            @NotNull AcEntity<?> entity,
            @NotNull Env env,
            @NotNull QuadMesh mesh)
    {
        // Builds the entity's own Env first, so the mesh carries the entity's traits and the
        // combined transformation.
        convertQuadMesh(env.sub(entity), mesh);
    }

    private void convertQuadMesh(
            @NotNull Env env,
            @NotNull QuadMesh mesh)
    {
        // Turns a grid of points into triangles, one cell between neighbouring grid points at a
        // time. Vertex (m, n) is stored at index m * sizeN + n.
        final Transformation3D tr = env.transform;
        final boolean closedM = mesh.isClosedX();
        final boolean closedN = mesh.isClosedY();
        final int sizeM = mesh.getSizeX();
        final int sizeN = mesh.getSizeY();
        // A closed direction gets one extra cell that wraps from the last row or column back to
        // the first; for example sizeM = 3 gives 2 cells in m when open and 3 when closed.
        final int fillM = sizeM + (closedM ? 1 : 0);
        final int fillN = sizeN + (closedN ? 1 : 0);
        final int umn = (fillM - 1) * (fillN - 1);
        // A non-planar cell can produce four triangles, so this is an upper bound; the collector
        // trims unused space at the end.
        final int numberTriangles = 4 * umn;

        // Extra capacity for one centre point per cell, which addQuadIndices appends for
        // non-planar cells.
        List<IPoint3D> vertices = new ArrayList<>(sizeM * sizeN + umn);
        for(int m = 0; m < sizeM; m++)
        {
            for (int n = 0; n < sizeN; n++)
            {
                IPoint3D p = mesh.get(m, n);
                // Vertices are transformed into world space here, so the planarity and degeneracy
                // checks work on final positions.
                vertices.add(tr.mult(p));
            }
        }

        // Three indexes per triangle, sized for the upper bound above.
        ArrayIndexCollector collector = new ArrayIndexCollector(3 * numberTriangles);
        for (int m = 0; m < fillM - 1; m++)
        {
            for (int n = 0; n < fillN - 1; n++)
            {
                // Corners of the quad, wrapping around for closed directions
                int i = (m + 0) % sizeM * sizeN + (n + 0);
                // The modulo wraps only when an index reaches the grid size, which happens only in
                // the extra cell of a closed direction. With sizeM = 3, sizeN = 2 and m closed,
                // cell m = 2 gives ii = 0 * 2 + n, the first row again. Corner iv needs no modulo
                // on m because m never reaches sizeM.
                int ii = (m + 1) % sizeM * sizeN + (n + 0);
                int v = (m + 1) % sizeM * sizeN + (n + 1) % sizeN;
                int iv = (m + 0) * sizeN + (n + 1) % sizeN;

                // Corners are passed in cyclic order i, ii, v, iv, which addQuadIndices assumes
                // for its diagonal split.
                addQuadIndices(collector, vertices, i, ii, v, iv);
            }
        }

        // The collected indexes form independent triples, one per triangle, and index into the
        // vertex list that addQuadIndices may have extended.
        addNode(env, new IndexedTriangleMeshNode(vertices, collector.getIndices(), env, TriangleMeshMode.Simple));
    }

    /**
     * Adds the triangles of one quad with corners in cyclic order. Coinciding corners are merged
     * first: fewer than three distinct points add nothing, exactly three add one triangle unless
     * it is degenerate. A planar quad is split along the diagonal from i to iii; a non-planar one
     * gets its centre appended to vertices and is split into a fan of four triangles around it, so
     * vertices must be a growable list.
     */
    private static void addQuadIndices(
            @NotNull IndexCollector collector,
            @NotNull List<IPoint3D> vertices,
            int i,
            int ii,
            int iii,
            int iv)
    {
        final int[] canonized = canonizePoints(vertices, i, ii, iii, iv);
        if (canonized.length < 3)
            return;

        if (canonized.length == 3)
        {
            final boolean a = isValidTriangle(vertices.get(canonized[0]), vertices.get(canonized[1]), vertices.get(canonized[2]));
            if (a) collector.addIndices(canonized);
            return;
        }

        IPoint3D p0 = vertices.get(i);
        IPoint3D p1 = vertices.get(ii);
        IPoint3D p2 = vertices.get(iii);
        IPoint3D p3 = vertices.get(iv);
        // n0 is the normal of triangle (p0, p1, p2) taken at p1 and n1 the normal of (p2, p3, p0)
        // taken at p3; for a flat convex quad both point the same way and their dot product is 1.
        final IVector3D n0 = p0.minus(p1).cross(p2.minus(p1)).getNormalized();
        final IVector3D n1 = p2.minus(p3).cross(p0.minus(p3)).getNormalized();
        final double planar = n0.mult(n1);
        final double a = Math.abs(1.0d - planar);
        // The tolerance only absorbs rounding; a folded quad, or one whose halves face opposite
        // ways with a dot product near -1, goes to the centre split instead.
        if (a < 1E-8)
        {
            // Planar
            // Add indices as: I II III | III IV I
            if (isValidTriangle(p0, p1, p2)) collector.addIndices(i, ii, iii);
            if (isValidTriangle(p2, p3, p0)) collector.addIndices(iii, iv, i);
            return;
        }

        // Non-Planar
        // Find center point of quadrilinear and add as vertex and reference to triangles
        // Quad mesh is split as:
        // (I II C) (II III C) (III IV C) (IV I C)
        IPoint3D centerPoint = GeometryTool.getCenter(p0, p1, p2, p3);
        // step is the index the centre point will have, read before it is appended.
        final int step = vertices.size();
        vertices.add(centerPoint);
        // Each fan triangle is checked on its own, so a quad with three collinear corners still
        // keeps its valid triangles.
        if (isValidTriangle(p0, p1, centerPoint)) collector.addIndices(i, ii, step);
        if (isValidTriangle(p1, p2, centerPoint)) collector.addIndices(ii, iii, step);
        if (isValidTriangle(p2, p3, centerPoint)) collector.addIndices(iii, iv, step);
        if (isValidTriangle(p3, p0, centerPoint)) collector.addIndices(iv, i, step);
    }

    private void convertProtoLine(@NotNull Env env, @NotNull ProtoLine3D proto)
    {
        // 3D proto lines are fitted with a continuous line style, so line types are not
        // reproduced.
        proto.fitLineStyle(LineStyle.CONTINUOUS_LINE_STYLE, 10);
        final ProtoLine3D.LineStrip3D[] strips = proto.getFitStrips();
        // A null strip array adds nothing; otherwise each strip becomes one polyline through the
        // Env transformation.
        if (strips != null)
        {
            for(ProtoLine3D.LineStrip3D lineStrip3D : strips)
            {
                addNode(env, new PolylineGeometryNode(env.transform(lineStrip3D.getPoints()), env));
            }
        }
    }

    /**
     * 2D overload: fitting receives the Env transformation, then each strip is either extruded by
     * thickness, filled as a wide band, or drawn as a plain polyline. Wide strips store two points
     * per station, one per edge, interleaved as P0_0, P0_1, P1_0, P1_1.
     */
    private void convertProtoLine(@NotNull Env env, @NotNull ProtoLine2D proto, double thickness)
    {
        Transformation3D trafo = env.getTransform();
        proto.fitLineStyle(LineStyle.CONTINUOUS_LINE_STYLE, trafo, 10);
        final ProtoLine2D.LineStrip2D[] strips = proto.getFitStrips();

        if (thickness != 0.0d)
        {
            // With thickness each strip is extruded along the z axis into a quad mesh
            final ImmutableVector3D up = new ImmutableVector3D(0.0d, 0.0d, thickness);
            for (ProtoLine2D.LineStrip2D strip : strips)
            {
                final Indexable<IPoint2D> points = strip.getPoints2D();
                if (strip.isWide())
                {
                    // [ [P0_0, P0_1], [P1_0, P1_1] ]
                    convertQuadMesh(env, new QuadMesh()
                    {
                        @Override
                        @NotNull
                        public IPoint3D get(int m, int n)
                        {
                            // Each wide station has four points, the edge pair at the bottom and
                            // then at the top in reverse, so n = 0 to 3 goes round the rectangular
                            // cross section. Closing y joins n = 3 back to n = 0, giving side
                            // walls plus top and bottom faces between stations.
                            switch (n)
                            {
                                case 0: return points.get(2 * m + 0).as3D();
                                case 1: return points.get(2 * m + 1).as3D();
                                case 2: return points.get(2 * m + 1).as3D().plus(up);
                                case 3: return points.get(2 * m + 0).as3D().plus(up);
                                default: throw new IllegalArgumentException("y is out of range [0, 3]");
                            }
                        }

                        @Override
                        public int getSizeX()
                        {
                            // Two points per station in wide strips; 10 points give 5 stations.
                            return points.size() / 2;
                        }

                        @Override
                        public int getSizeY()
                        {
                            return 4;
                        }

                        @Override
                        public boolean isClosedX()
                        {
                            // A closed proto line also closes the mesh along the line, joining the
                            // last station to the first.
                            return proto.isClosed();
                        }

                        @Override
                        public boolean isClosedY()
                        {
                            return true;
                        }
                    });
                    continue;
                }

                convertQuadMesh(env, new QuadMesh()
                {
                    @Override
                    @NotNull
                    public IPoint3D get(int m, int n)
                    {
                        // Each station has a bottom point and the same point raised by the
                        // thickness, giving one extruded wall; y stays open because the wall has
                        // only two edges.
                        switch (n)
                        {
                            case 0: return points.get(m).as3D();
                            case 1: return points.get(m).as3D().plus(up);
                            default: throw new IllegalArgumentException("y is out of range [0, 3]");
                        }
                    }

                    @Override
                    public int getSizeX()
                    {
                        return points.size();
                    }

                    @Override
                    public int getSizeY()
                    {
                        return 2;
                    }

                    @Override
                    public boolean isClosedX()
                    {
                        return proto.isClosed();
                    }

                    @Override
                    public boolean isClosedY()
                    {
                        return false;
                    }
                });
            }
            return;
        }

        for(ProtoLine2D.LineStrip2D strip : strips)
        {
            final Indexable<IPoint2D> points2D = strip.getPoints2D();
            // Wide means, we'll have two points at each place
            if (strip.isWide())
            {
                convertQuadMesh(env, new QuadMesh()
                {
                    @Override
                    @NotNull
                    public IPoint3D get(int n, int n1)
                    {
                        // Wide strip without thickness: the two edge points of station n sit at 2n
                        // and 2n + 1, forming a flat band of quads.
                        return points2D.get(2 * n + n1).as3D();
                    }

                    @Override
                    public int getSizeX()
                    {
                        return points2D.size() / 2;
                    }

                    @Override
                    public int getSizeY()
                    {
                        return 2;
                    }

                    @Override
                    public boolean isClosedX()
                    {
                        return proto.isClosed();
                    }

                    @Override
                    public boolean isClosedY()
                    {
                        return false;
                    }
                });
                continue;
            }

            // Not thick and not wide: just draw the line
            int length = proto.isClosed() ? points2D.size() + 1 : points2D.size();
            // Each 2D point is mapped straight into world space by the Env transformation, since
            // plain strips do not go through convertQuadMesh.
            ArrayList<IPoint3D> points = Types.map(new ArrayList<>(length), points2D, trafo::mult);
            // Repeat the first point for closed lines
            if (proto.isClosed() && !points.isEmpty())
                points.add(points.get(0));
            // The node takes the Env itself as its traits.
            addNode(env, new PolylineGeometryNode(points, env));
        }
    }

    @Override
    public void convert(@NotNull AcPolyMesh entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        AcPolyMesh.VertexRect vertices;
        // Spline-fitted meshes use the approximation grid rather than the defining vertices.
        if (entity.isSpline())
        {
            vertices = entity.getApproximationVertices();
        }
        else
        {
            vertices = entity.getNormalVertices();
        }

        // The grid and its closed flags in M and N map straight onto the QuadMesh x and y
        // directions; convertQuadMesh adds another entity level to the Env.
        convertQuadMesh(entity, env.sub(entity),
                new QuadMesh() {
                    @Override
                    @NotNull
                    public IPoint3D get(int n, int n1)
                    {
                        return vertices.get(n, n1);
                    }

                    @Override
                    public int getSizeX()
                    {
                        return vertices.getSizeM();
                    }

                    @Override
                    public int getSizeY()
                    {
                        return vertices.getSizeN();
                    }

                    @Override
                    public boolean isClosedX()
                    {
                        return entity.isClosedM();
                    }

                    @Override
                    public boolean isClosedY()
                    {
                        return entity.isClosedN();
                    }
                });
    }

    @Override
    public void convert(@NotNull AcPolyFaceMesh entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        final AcEntitySet faces = entity.getFaces();
        final AcEntitySet ppvs = entity.getVertices();

        // Each vertex entity is itself a point, so the vertex set is cast into a list whose
        // positions match face vertex indexes. addQuadIndices may append centre points to this
        // same list.
        final List<IPoint3D> vertices = Types.map(new ArrayList<>(ppvs.getNrOfEntities()), ppvs, vertex -> (IPoint3D) vertex);

        Env sub = env.sub(entity);
        // Faces are grouped by effective colour so each colour yields at most one points node, one
        // line node and one triangle node; the LinkedHashMap keeps colours in first-appearance
        // order.
        Map<AcColor, Collection<AcPolyFaceMesh.Face>> colorMap = new LinkedHashMap<>();
        for(AcPolyFaceMesh.Face face : (Iterable<AcPolyFaceMesh.Face>) faces)
        {
            AcColor color = face.getEffectiveAcColor(sub);
            Collection<AcPolyFaceMesh.Face> sortedFaces = colorMap.computeIfAbsent(color, (x) -> new LinkedList<>());
            sortedFaces.add(face);
        }

        for(Map.Entry<AcColor, Collection<AcPolyFaceMesh.Face>> e : colorMap.entrySet())
        {
            final List<Integer> lineIndexes = new LinkedList<>();
            final List<Integer> triangleIndexes = new LinkedList<>();
            final List<IPoint3D> points = new LinkedList<>();

            // Collectors for line and triangle indexes
            IndexCollector collectLines = (int[] i) -> {
                for(int idx : i)
                    lineIndexes.add(idx);
            };
            IndexCollector collectTriangles = (int[] i) -> {
                for(int idx : i)
                    triangleIndexes.add(idx);
            };

            for(AcPolyFaceMesh.Face face : e.getValue())
            {
                List<AcPolyFaceMesh.VertexRef> vs = face.getVertices();
                // One vertex reference becomes a point, two an edge, three a triangle unless it is
                // degenerate, four are split by addQuadIndices; faces with any other count are
                // ignored.
                switch (vs.size())
                {
                    case 1:
                        // The vertex reference itself is stored as the point.
                        points.add(vs.get(0));
                        break;
                    case 2:
                        collectLines.addIndices(vs.get(0).getIndex(), vs.get(1).getIndex());
                        break;
                    case 3:
                        if (isValidTriangle(vs.get(0).getPosition(), vs.get(1).getPosition(), vs.get(2).getPosition()))
                            for (AcPolyFaceMesh.VertexRef vr : vs)
                            {
                                triangleIndexes.add(vr.getIndex());
                            }
                        break;
                    case 4:
                        // Split into triangles, depending on whether the quad is planar
                        int idx0 = vs.get(0).getIndex();
                        int idx1 = vs.get(1).getIndex();
                        int idx2 = vs.get(2).getIndex();
                        int idx3 = vs.get(3).getIndex();
                        addQuadIndices(collectTriangles, vertices, idx0, idx1, idx2, idx3);
                        break;
                }
            }

            // Points are transformed on their own, while lines and triangles index into the full
            // vertex list, transformed again for each colour group.
            if (!points.isEmpty())
                addNode(sub, new PointsGeometryNode(sub.transform(points), sub.traitsWithColor(e.getKey())));
            if (!lineIndexes.isEmpty())
                addNode(sub, new IndexedLineSegmentsGeometryNode(sub.transform(vertices), Types.toIntArray(lineIndexes), sub.traitsWithColor(e.getKey())));
            if (!triangleIndexes.isEmpty())
                addNode(sub, new IndexedTriangleMeshNode(sub.transform(vertices), Types.toIntArray(triangleIndexes), sub.traitsWithColor(e.getKey()), TriangleMeshMode.Simple));
        }
    }

    @Override
    public void convert(@NotNull AcShape entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        final Env sub = env.sub(entity);
        final Shape symbol = entity.getSymbol();
        if (symbol != null)
        {
            // The symbol outline is flattened into polylines at display accuracy. Vertex and edge
            // totals are counted first so the flat case can size its index array exactly: a closed
            // polyline with n vertices has n edges, an open one n - 1.
            final List<PolylineShape> polylineShapes = GeometryTool.createPolylineShapes(symbol, accuracy);
            int numberVertices = 0;
            int numberEdges = 0;
            for (PolylineShape polyline : polylineShapes)
            {
                int polySize = polyline.getNumberVertices();
                numberVertices += polySize;
                numberEdges += polySize - 1;
                if (polyline.isClosed())
                    numberEdges++;
            }

            if (numberVertices > 0)
            {
                // Shape geometry lies in the entity's plane; this transformation lifts it before
                // the Env transformation is applied.
                final Transformation3D trafo = entity.getArbitraryAxisTransformationOrUnity();
                if (entity.getThickness() != 0.0)
                {
                    // With thickness each polyline becomes a two-row quad mesh: its points in the
                    // shape plane and the same points shifted by the upward direction times
                    // thickness.
                    final IVector3D up = entity.getUpwardDirection().mult(entity.getThickness());
                    for (PolylineShape poly : polylineShapes)
                    {
                        convertQuadMesh(entity, sub, new QuadMesh()
                        {
                            @Override
                            @NotNull
                            public IPoint3D get(int n, int n1)
                            {
                                switch (n1)
                                {
                                    case 0:
                                        return trafo.mult(IPoint2D.viewAwtPoint(poly.getVertex(n)));
                                    case 1:
                                        return trafo.mult(IPoint2D.viewAwtPoint(poly.getVertex(n))).plus(up);
                                }
                                throw new IllegalArgumentException("y has to be 0 or 1, but is " + n1);
                            }

                            @Override
                            public int getSizeX()
                            {
                                return poly.getNumberVertices();
                            }

                            @Override
                            public int getSizeY()
                            {
                                return 2;
                            }

                            @Override
                            public boolean isClosedX()
                            {
                                return poly.isClosed();
                            }

                            @Override
                            public boolean isClosedY()
                            {
                                return false;
                            }
                        });
                    }
                }
                else
                {
                    // Without thickness all polylines share one vertex list and one line segment
                    // node; each segment is a pair of indexes into that list.
                    final List<IPoint3D> vertices = new ArrayList<>(numberVertices);
                    for (PolylineShape poly : polylineShapes)
                    {
                        Types.map(vertices, poly, point -> trafo.mult(IPoint2D.viewAwtPoint(point)));
                    }
                    final int[] indexes = new int[2 * numberEdges];
                    int idx = 0;
                    int polyIdx = 0;
                    for (PolylineShape polyline : polylineShapes)
                    {
                        int polySize = polyline.getNumberVertices();
                        for(int i = 0; i < polySize - 1; i++)
                        {
                            // idx is where the current polyline's segments start in the index
                            // array and polyIdx the running vertex index; an open polyline of 3
                            // vertices starting at vertex 0 writes the pairs (0, 1) and (1, 2).
                            indexes[2 * i + idx] = polyIdx++;
                            indexes[2 * i + idx + 1] = polyIdx;
                        }
                        if (polyline.isClosed())
                        {
                            // The closing segment joins the last vertex to the first vertex index
                            // written for this polyline.
                            indexes[2 * (polySize - 1) + idx] = polyIdx;
                            indexes[2 * (polySize - 1) + idx + 1] = indexes[idx];
                        }
                        // Steps past the last vertex so the next polyline starts at its own first
                        // vertex.
                        polyIdx++;
                        // Advances two slots per segment, including the closing one; a closed
                        // 4-vertex polyline uses 8 slots.
                        idx += 2 * (polySize - 1) + (polyline.isClosed() ? 2 : 0);
                    }

                    addNode(sub, new IndexedLineSegmentsGeometryNode(sub.transform(vertices), indexes, sub));
                }
            }
        }
    }

    /**
     * Shared by solids and traces, whose corners are 2D points in the entity's plane. trafo
     * combines the Env transformation with the plane transformation; mult with a second argument t
     * gives a corner at height t, used for top faces. One corner gives a point or vertical line,
     * two an edge or wall, three a triangle or prism, four a quad or box; other counts add
     * nothing.
     */
    private void convertQuadrilinear(@NotNull AcQuadrilinearBase<?> entity, Env env)
    {
        Env sub = env.sub(entity);

        final List<IPoint2D> points = entity.getCorners(true);
        final double t = entity.getThickness();
        final Transformation3D axisTrafo = entity.getArbitraryAxisTransformationOrUnity();
        final Transformation3D trafo = sub.transform.mult(axisTrafo);

        switch (points.size())
        {
            case 1:
                if (t != 0.0d)
                {
                    addNode(sub, new PolylineGeometryNode(
                                    Indexable.viewArray(new IPoint3D[] {
                                            trafo.mult(points.get(0)),
                                            trafo.mult(points.get(0), t)
                                    }),
                                    sub)
                    );
                }
                else
                {
                    addNode(sub, new PointsGeometryNode(Indexable.singleton(trafo.mult(points.get(0))), sub));
                }
                break;
            case 2:
                if (t != 0.0d)
                {
                    // Extrude the edge into a quad
                    convertQuadMesh(entity,
                            sub,
                            new QuadMesh() {
                                @NotNull
                                @Override
                                public IPoint3D get(int m, int n)
                                {
                                    switch (n)
                                    {
                                        // Only the plane transformation is applied here because
                                        // convertQuadMesh applies the Env transformation itself.
                                        case 0: return axisTrafo.mult(points.get(m));
                                        case 1: return axisTrafo.mult(points.get(m), t);
                                        default: throw new IllegalArgumentException("y has to be 0 or 1, but is " + n);
                                    }
                                }

                                @Override
                                public int getSizeX()
                                {
                                    return 2;
                                }

                                @Override
                                public int getSizeY()
                                {
                                    return 2;
                                }

                                @Override
                                public boolean isClosedX()
                                {
                                    return false;
                                }

                                @Override
                                public boolean isClosedY()
                                {
                                    return false;
                                }
                            });
                }
                else
                {
                    addNode(sub, new PolylineGeometryNode(
                                    Indexable.viewArray(new IPoint3D[] {
                                            trafo.mult(points.get(0)),
                                            trafo.mult(points.get(1))
                                    }),
                                    sub
                            ));
                }
                break;
            case 3:
                if (t != 0.0d)
                {
                    // Create a prism
                    // Base triangle: ( I, II, III )
                    // + at height t: ( IV, V, VI )
                    //   i.e. TT all: ( I, II, III, IV, V, VI )
                    // Triangles: ( 0, 2, 1 ) ( 3, 4, 5 ) ( 0, 1, 3 ) ( 4, 3, 1 )
                    // ( 1, 2, 4 ) ( 5, 4, 2 ) ( 0, 3, 2 ) ( 5, 2, 3 )
                    List<IPoint3D> vertices = new ArrayList<>(6);
                    // The first three vertices are the base corners and the next three the same
                    // corners at height t, so vertex k + 3 sits above vertex k.
                    Types.map(vertices, points, trafo::mult);
                    Types.map(vertices, points, point -> trafo.mult(point, t));

                    int[] indexes = new int[] {
                            0, 2, 1, 3, 4, 5, //< Bottom and top triangles
                            0, 1, 3, 4, 3, 1, //< The rectangle to the right
                            1, 2, 4, 5, 4, 2, //< The rectangle to the rear left
                            0, 3, 2, 5, 2, 3  //< The rectangle to the front left
                    };

                    addNode(sub, new IndexedTriangleMeshNode(vertices, indexes, sub, TriangleMeshMode.Simple));
                }
                else
                {
                    // Without thickness the first three corners form one triangle.
                    addNode(sub, new TriangleMeshNode(Indexable.viewList(points).headSet(3).view(trafo::mult), sub, TriangleMeshMode.Simple));
                }
                break;
            case 4:
                if (t != 0.0d)
                {
                    // Create a box of 12 triangles
                    // Base corners: ( I, II, III, IV )
                    // + at height t: ( V, VI, VII, VIII )
                    //   i.e. TT all: ( I, II, III, IV, V, VI, VII, VIII )
                    // Triangles: ( 0, 3, 1 ), ( 2, 1, 3 )
                    //            ( 6, 7, 5 ), ( 4, 5, 7 )
                    //            ( 0, 1, 4 ), ( 5, 4, 1 )
                    //            ( 1, 2, 5 ), ( 6, 5, 2 )
                    //            ( 2, 3, 6 ), ( 7, 6, 3 )
                    //            ( 3, 0, 7 ), ( 4, 7, 0 )
                    List<IPoint3D> vertices = new ArrayList<>(8);
                    // Vertex k + 4 sits above base corner k, so each side face with base corners k
                    // and k + 1 is split into two triangles using k + 4 and k + 5.
                    Types.map(vertices, points, trafo::mult);
                    Types.map(vertices, points, point -> trafo.mult(point, t));

                    int[] indexes = new int[] {
                        // Bottom
                        0, 3, 1, 2, 1, 3,
                        // Top
                        6, 7, 5, 4, 5, 7,
                        // Side
                        0, 1, 4, 5, 4, 1,
                        1, 2, 5, 6, 5, 2,
                        2, 3, 6, 7, 6, 3,
                        3, 0, 7, 4, 7, 0
                    };

                    addNode(sub, new IndexedTriangleMeshNode(vertices, indexes, sub, TriangleMeshMode.Simple));
                }
                else
                {
                    // Flat quadrilaterals are split into the triangles (0, 1, 2) and (2, 3, 1),
                    // along the diagonal between corners 1 and 2, in the corner order getCorners
                    // returns.
                    int[] indexes = new int[] {
                            0, 1, 2, 2, 3, 1
                    };
                    addNode(sub, new IndexedTriangleMeshNode(
                            Types.map(new ArrayList<>(4), points, trafo::mult),
                            indexes,
                            sub,
                            TriangleMeshMode.Simple));
                }
                break;
        }
    }

    @Override
    public void convert(@NotNull AcSolid entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        convertQuadrilinear(entity, env);
    }

    @Override
    public void convert(@NotNull AcText entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Text goes through the shared text path with the entity's own thickness.
        convertProtoTexts(entity, env);
    }

    private <T extends AcEntity<T> & ComplexTextEntity> void convertProtoTexts(
            @NotNull T entity,
            @NotNull Env env)
    {
        // The entity serves both as the source of traits and as the text provider.
        convertProtoTexts(entity, entity, entity.getThickness(), env.sub(entity));
    }

    /**
     * Turns formatted text into geometry. Each proto text chunk is turned into shapes: filled
     * shapes are triangulated, outline shapes become polylines, and a nonzero thickness adds a top
     * copy and side walls. The entity supplies the upward direction and the Env level, ct the
     * texts, so callers can pass a wrapper for text that has no entity of its own.
     */
    private void convertProtoTexts(
            @NotNull AcEntity<?> entity,
            @NotNull ComplexTextEntity ct,
            double thickness,
            @NotNull Env env)
    {
        Env sub = env.sub(entity);
        // The converter's font load listener, possibly null, is passed on so missing fonts are
        // reported through it.
        final FormattedProtoTexts ptInfos = ct.getProtoTexts(this.fontLoadListener);
        if (!ptInfos.isValid())
            return;

        final ProtoText[] protoTexts = ptInfos.getProtoTextChunks();
        // Nothing is drawn when formatting fails or yields no chunks.
        if (protoTexts == null || protoTexts.length == 0)
            return;

        // Per ProtoText (grouped by color, with text thickness)
        // Fill: Simply transform image to plane
        // Otherwise, line shapes, with text thickness: For each line, create a quad (possibly split into triangles) per polyline
        final Transformation3D trafo = ptInfos.getInsertionTransformation();
        final Transformation3D entityTrafo = sub.transform;
        // totalTrafo combines the Env transformation with the text insertion transformation and
        // maps text-local shapes into world space.
        final Transformation3D totalTrafo = entityTrafo.mult(trafo);
        final AcLayer layer = sub.getLayer();
        final Transformation3D upwardTrafo;
        final IVector3D extrude;
        if (thickness != 0.0d)
        {
            // Attach a shape extrusion, when extrudable
            extrude = entity.getUpwardDirection().mult(thickness);
            // The top face uses the same transformation plus a shift of thickness along local z;
            // extrude is the matching offset along the entity's upward direction, used for the
            // side walls.
            upwardTrafo = totalTrafo.mult(TrafoUtil.createTranslation3D(0.0d, 0.0d, thickness));
        }
        else
        {
            upwardTrafo = null;
            extrude = null;
        }

        for(ProtoText pt : protoTexts)
        {
            // Chunk colour is resolved against the layer colour and the Env colour.
            AcColor color = pt.getAcColor().getEffectiveColor(layer.getAcColor(), sub.getAcColor());
            pt.toShapes((shape, filled) -> {
                if (filled)
                {
                    // Filled glyphs are flattened and triangulated at triangulation accuracy; each
                    // triangulation gives a bottom mesh and, with thickness, a top mesh.
                    final GeneralShape f = GeometryTool.toFlattenedGeneralShape(shape, this.triangulationAccuracy);
                    final List<ShapeTriangulator.Triangulation> triangulations = ShapeTriangulator.triangulate(f, this.triangulationAccuracy);
                    if (triangulations != null)
                    {
                        for(ShapeTriangulator.Triangulation triangulation : triangulations)
                        {
                            addNode(sub, new IndexedTriangleMeshNode(triangulation, totalTrafo, sub.traitsWithColor(color)));
                            if (upwardTrafo != null)
                            {
                                addNode(sub, new IndexedTriangleMeshNode(triangulation, upwardTrafo, sub.traitsWithColor(color)));
                            }
                        }
                    }
                    if (extrude != null)
                    {
                        // Side walls come from the same flattened outline, so filled text with
                        // thickness gets bottom, top and walls.
                        addExtrudedFlattenedShape(f, extrude, trafo, color, sub);
                    }
                }
                else
                {
                    if (extrude != null)
                    {
                        // Outline glyphs with thickness get walls only, with no top or bottom
                        // faces.
                        final Shape f = GeometryTool.toFlattenedGeneralShape(GeometryTool.toFlattenedGeneralShape(shape, this.triangulationAccuracy), this.triangulationAccuracy);
                        addExtrudedFlattenedShape(f, extrude, trafo, color, sub);
                    }
                    else
                    {
                        // Outline glyphs without thickness are drawn as polylines at display
                        // accuracy.
                        final List<PolylineShape> polylineShapes = GeometryTool.createPolylineShapes(shape, accuracy);
                        convertPolylines(sub, polylineShapes, totalTrafo, color);
                    }
                }
            });
        }
    }

    /**
     * simplify changes each polyline in place before its vertex count is read. Single-vertex
     * polylines are gathered into one shared points node; the others become one polyline node
     * each, closed ones ending with a copy of the first point.
     */
    private void convertPolylines(@NotNull Env sub, @NotNull List<? extends PolylineShape> polylines, @NotNull Transformation3D trafo, @NotNull AcColor color)
    {
        List<IPoint3D> points = new LinkedList<>();
        for(PolylineShape poly : polylines)
        {
            poly.simplify();
            final int vertexCount = poly.getNumberVertices();
            if (vertexCount == 1)
            {
                // Add point node
                points.add(trafo.mult(IPoint2D.viewAwtPoint(poly.getFirstVertex())));
            }
            else
            {
                // Add line node
                final List<IPoint3D> polyPoints = new ArrayList<>(vertexCount + 1);
                Types.map(polyPoints, poly, vertex -> trafo.mult(IPoint2D.viewAwtPoint(vertex)));
                // Repeat the first point for closed polylines
                if (poly.isClosed() && !polyPoints.isEmpty())
                    polyPoints.add(polyPoints.get(0));
                addNode(sub, new PolylineGeometryNode(polyPoints, sub.traitsWithColor(color)));
            }
        }

        if (!points.isEmpty()) addNode(sub, new PointsGeometryNode(points, sub.traitsWithColor(color)));
    }

    /**
     * Builds side walls for an outline: each polyline vertex is paired with its copy offset by
     * extrude, giving a band of quads. Points go through trafo first, which for text is the
     * insertion transformation, and then through the Env transformation in env.transform.
     */
    private void addExtrudedFlattenedShape(
            @NotNull Shape flattened,
            @NotNull IVector3D extrude,
            @NotNull Transformation3D trafo,
            @NotNull AcColor color,
            @NotNull Env env)
    {
        final List<PolylineShape> polys = GeometryTool.createPolylineShapes(flattened);
        List<Line3D> singleLines = new LinkedList<>();
        // Builds a rectangular strip for each polyline
        for(PolylineShape poly : polys)
        {
            poly.simplify();
            // Polylines are handled by vertex count after simplifying: none are skipped, one
            // becomes a vertical segment, more become a wall band.
            switch (poly.getNumberVertices())
            {
                case 0:
                    continue;
                case 1:
                    // Simple vertical line
                    IPoint3D pt = trafo.mult(IPoint2D.viewAwtPoint(poly.getFirstVertex()));
                    singleLines.add(new Line3D(pt, pt.plus(extrude)));
                    break;
                default:
                    // Points are interleaved bottom and top: vertex k is at 2k and its raised copy
                    // at 2k + 1.
                    List<IPoint3D> points = new ArrayList<>(2 * poly.getNumberVertices());
                    for(Point2D p : poly)
                    {
                        IPoint3D p0 = trafo.mult(IPoint2D.viewAwtPoint(p));
                        points.add(p0);
                        points.add(p0.plus(extrude));
                    }
                    // Only polylines with at least three vertices get a closing wall; with two
                    // vertices it would lie on the same edge as the only side wall.
                    final boolean closed = poly.isClosed() && poly.getNumberVertices() >= 3;
                    final int ptSize = points.size();
                    int idx = 0;
                    final int[] indexes;
                    if (closed)
                    {
                        // Closed: n vertices give n quads of 6 indexes, 6n = 3 * points.size();
                        // for example 3 vertices give 6 points and 18 indexes. The closing quad
                        // joins the last pair at ptSize - 2 and ptSize - 1 to the first pair at 0
                        // and 1.
                        indexes = new int[3 * points.size()];
                        // Quad closing the strip from the last to the first vertex
                        indexes[idx++] = ptSize - 2;
                        indexes[idx++] = 0;
                        indexes[idx++] = ptSize - 1;
                        indexes[idx++] = 1;
                        indexes[idx++] = ptSize - 1;
                        indexes[idx++] = 0;
                    } else indexes = new int[3 * points.size() - 6];
                    // Open: n - 1 quads, so 3 * points.size() - 6 indexes. Each quad between
                    // bottom points i - 2 and i uses the triangles (i - 2, i, i - 1) and (i + 1, i
                    // - 1, i).
                    for (int i = 2; i < ptSize; i += 2)
                    {
                        // Two triangles for the quad between consecutive vertices
                        indexes[idx++] = i - 2;
                        indexes[idx++] = i;
                        indexes[idx++] = i - 1;
                        indexes[idx++] = i + 1;
                        indexes[idx++] = i - 1;
                        indexes[idx++] = i;
                    }
                    // Checks that the precomputed size matches the number of indexes written.
                    assert idx == indexes.length;
                    addNode(env, new IndexedTriangleMeshNode(env.transform(points), indexes, env.traitsWithColor(color), TriangleMeshMode.Simple));
                    break;
            }
        }
        if (!singleLines.isEmpty())
        {
            // Single-vertex polylines became vertical segments; they are merged into one line
            // segment node with indexes 0, 1, 2 and so on, because each segment owns its two
            // points.
            final List<IPoint3D> points = new ArrayList<>(2 * singleLines.size());
            final int[] indexes = new int[2 * singleLines.size()];
            int i = 0;
            for (Line3D line : singleLines)
            {
                points.add(line.getStart());
                points.add(line.getEnd());
                // The array index is evaluated before the i++ on the right, so each slot receives
                // its own position: indexes[0] = 0, then indexes[1] = 1.
                indexes[i] = i++;
                indexes[i] = i++;
            }
            addNode(env, new IndexedLineSegmentsGeometryNode(env.transform(points), indexes, env.traitsWithColor(color)));
        }
    }

    @Override
    public void convert(@NotNull AcTrace entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Traces share the solid path, including extrusion by thickness.
        convertQuadrilinear(entity, env);
    }

    @Override
    public void convert(@NotNull AcAttributeDefinition entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Attribute definitions that are not displayed are skipped before the drawing's visibility
        // mode is checked.
        if (!entity.isDisplayed())
            return;

        convertAttribOrAttdef(entity, env);
    }

    private <T extends AcAttributeBase<T>> void convertAttribOrAttdef(@NotNull T entity, Env env)
    {
        AcHeader header = entity.getDrawing().getHeader();
        // Without a header, each attribute's own visibility flag decides.
        final AttributeVisibility vis = header != null ? header.getAttributeVisibility() : AttributeVisibility.VisibleByAttribute;

        switch (vis)
        {
            // Any mode other than the two handled below draws nothing.
            default:
                break;
            case AllVisible:
                // Always display
                convertProtoTexts(entity, env);
                break;
            case VisibleByAttribute:
                if (entity.getVisibility())
                    convertProtoTexts(entity, env);
                break;
        }
    }

    @Override
    public void convert(@NotNull AcAttribute entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Attributes use the same visibility rules as definitions, but without the displayed
        // check.
        convertAttribOrAttdef(entity, env);
    }

    @Override
    public void convert(@NotNull AcEntitySet<?> entitySet, Env env)
    {
        // Each entity dispatches back to its matching convert overload, with the same Env as
        // parent for every entity in the set.
        for(AcEntity<?> e : entitySet)
        {
            e.convert(this, env);
        }
    }

    /**
     * Fallback for entity types without their own overload: proxy graphics are drawn through the
     * inner display when enabled and present; otherwise, or if drawing throws, a warning is
     * logged. Nodes added before an exception stay in the output.
     */
    @Override
    public void convert(@NotNull AcEntity<?> entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        if (this.useProxyGraphics)
        {
            try
            {
                ProxyGraphics proxyGraphics = entity.getProxyGraphics();
                if (proxyGraphics != null)
                {
                    Debug.message("Trying proxy graphics for unknown entity %0 (type %1)", entity, entity.getEntityType());
                    // Returning on success skips the warning below; any Throwable, errors
                    // included, is caught and logged so one failing entity does not stop the
                    // traversal.
                    proxyGraphics.draw(new Render3DProxyGraphicsDisplay(entity, env));
                    return;
                }
            }
            catch (Throwable t)
            {
                Debug.error(t);
            }
        }
        Debug.warn("Cannot convert unknown entity %0 (type %1)", entity, entity.getEntityType());
    }

    @Override
    public void convert(@NotNull AcLwPolyline entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        final ProtoLine2D protoLine2D = entity.createProtoLine(accuracy);
        // The plane transformation is added with transformed, which keeps the entity Env's traits
        // and only composes the transformation; an identity transformation reuses the Env itself.
        convertProtoLine(
                env.sub(entity).transformed(entity.getArbitraryAxisTransformationOrUnity()),
                protoLine2D,
                entity.getThickness());
    }

    @Override
    public void convert(@NotNull AcEllipse entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Ellipses come as 3D proto lines and take no thickness.
        convertProtoLine(env.sub(entity), entity.createProtoLine(this.accuracy));
    }

    @Override
    public void convert(@NotNull AcSpline entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Splines are approximated with a FitAccuracy built from the display accuracy.
        convertProtoLine(env.sub(entity), entity.createProtoLine(new FitAccuracy(this.accuracy)));
    }

    @Override
    public void convert(@NotNull AcHelix entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Helices use the same approximation as splines.
        convertProtoLine(env.sub(entity), entity.createProtoLine(new FitAccuracy(this.accuracy)));
    }

    @Override
    public void convert(@NotNull AcMText entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        convertProtoTexts(entity, env);
    }

    @Override
    public void convert(@NotNull AcHatch entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // trafo lifts the hatch's 2D boundary and pattern lines out of its plane into world space.
        Env sub = env.sub(entity);
        Transformation3D trafo = sub.transform.mult(entity.getArbitraryAxisTransformationOrUnity());
        AcColor color = sub.getAcColor();
        final AcHatch.BackgroundColorEED bgColor = entity.getBackgroundColorData();
        // Solid fills are triangulated from the boundary shape; pattern hatches first draw an
        // optional background fill and then the pattern lines, capped by maxHatchLines.
        if (entity.isSolidFill())
        {
            Shape shape = entity.getStyleBoundaryShape();
            if (shape != null)
            {
                convertShape(sub, shape, trafo, color);
            }
        }
        else
        {
            if (bgColor != null)
            {
                // The background fill is created in an Env flagged as in background and coloured
                // by the background colour data.
                final Shape bgShape = entity.getStyleBoundaryShape();
                if (bgShape != null)
                    convertShape(env.inBackground(), bgShape, trafo, bgColor.getAcColor());
            }

            Shape shape = entity.getHatchLines(this.maxHatchLines);
            if (shape != null)
            {
                // Hatch lines are split into polylines at triangulation accuracy, not display
                // accuracy.
                final List<PolylineShape> polylineShapes = GeometryTool.createPolylineShapes(shape, this.triangulationAccuracy);
                convertPolylines(sub, polylineShapes, trafo, color);
            }
        }
    }

    @Override
    public void convert(@NotNull AcLeader entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        ProtoLine3D protoLine = entity.getProtoLine();
        // A leader without a proto line adds nothing, not even an arrow head.
        if (protoLine == null)
            return;

        AcColor color = entity.getDrawColor();
        // The leader's draw colour overrides the inherited colour for both the line and the arrow
        // head.
        Env sub = env.sub(entity).withColor(color);
        convertProtoLine(sub, protoLine);

        // An arrow head needs at least two vertices. Without an arrow block from the dim style, a
        // standard arrow shape is triangulated using the unit-scaled head transformation;
        // otherwise the block is converted with the transformation taken from the dim style.
        // Either way a null transformation skips the head.
        if (entity.hasArrowHead() && protoLine.getNrVertices() >= 2)
        {
            ExtendedDimStyleSettings dim = entity.getDimStyleSettings();
            AcBlock block = dim.getLeaderArrowHeadBlock(entity.getDrawing());
            if (block == null)
            {
                Shape head = entity.getStandardArrowHead(dim);
                Transformation3D trafo = entity.getArrowHeadTransformation(1.0);
                if (head != null && trafo != null)
                    convertShape(sub, head, sub.transform.mult(trafo), color);
            }
            else
            {
                Transformation3D trafo = entity.getArrowHeadTransformation(dim);
                if (trafo != null)
                    block.convert(this, sub.transformed(trafo));
            }
        }
    }

    @Override
    public void convert(@NotNull AcLight entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Lights go to the generic fallback, i.e. they are drawn through proxy graphics when
        // present.
        convert((AcEntity<?>) entity, env);
    }

    @Override
    public void convert(@NotNull AcViewport entity, Env env)
    {
        // Viewports are not converted
    }

    @Override
    public void convert(@NotNull AcRegion entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        try
        {
            Env sub = env.sub(entity);
            // Regions are drawn as wireframes from their ACIS data with a fixed accuracy of 0.01,
            // independent of the configured accuracies; each wire becomes a polyline with its own
            // colour.
            IndexedWireframeCollection wires = entity.getAcisFile().getWires(new Accuracy(0.01, false), entity.getAcColor());
            IndexedWireframeCollection.Wire[] wireFrames = wires.getWires();
            IPoint3D[] points = wires.getPoints();
            for (IndexedWireframeCollection.Wire wire : wireFrames)
            {
                int[] idxs = wire.getIndexes();
                // Wire indexes refer into the shared point array.
                List<IPoint3D> wirePoints = Types.map(new ArrayList<>(idxs.length), Types.indexable(idxs), i -> points[i]);
                addNode(sub, new PolylineGeometryNode(wirePoints, sub.traitsWithColor(wire.getColor())));
            }
        }
        catch (AcisException e)
        {
            // ACIS failures are logged; wires converted before the failure stay in the output.
            Debug.error("Exception when converting %0: %1", entity, e);
        }
    }

    @Override
    public void convert(@NotNull Ac3dSolid entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    @Override
    public void convert(@NotNull AcBody entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    @Override
    public void convert(@NotNull AcExtrudedSurface entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    @Override
    public void convert(@NotNull AcLoftedSurface entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    @Override
    public void convert(@NotNull AcPlaneSurface entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    @Override
    public void convert(@NotNull AcRevolvedSurface entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    @Override
    public void convert(@NotNull AcSurface entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    @Override
    public void convert(@NotNull AcSweptSurface entity, Env env)
    {
        convertAcisSurfaces(entity, env);
    }

    private void convertAcisSurfaces(@NotNull AcAcisBasedEntity<?> ac3dSolid, Env env)
    {
        if (!AcAcisBasedEntity.EARLY_SUPPORT)
            return;

        Debug.error("Support for entity %0 not yet implemented!", ac3dSolid);
    }

    @Override
    public void convert(@NotNull AcTolerance entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        convertProtoTexts(entity, env);
    }

    @Override
    public void convert(@NotNull AcMLine entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Each rich proto line is either a filled band or a single line, coloured against the
        // layer colour and the entity's colour.
        Env sub = env.sub(entity);
        AcColor entityColor = sub.getAcColor();
        AcLayer entityLayer = sub.getLayer();
        AcMLine.RichProtoLine[] richProtoLines = entity.getProtoLines();
        if (richProtoLines.length > 0)
        {
            for (AcMLine.RichProtoLine richLine : richProtoLines)
            {
                AcColor color = richLine.getAcColor().getEffectiveColor(entityLayer.getAcColor(), entityColor);
                if (richLine.isFilled())
                {
                    // Filled bands are flattened using the plane of the first segment, whose
                    // normal is the cross product of the miter and segment directions.
                    AcMLine.Segment segment = entity.getSegments().get(0);
                    // Determine forward and transformation for the whole multi-line section
                    Transformation3D forwardTrafo = AcEntity.getArbitraryAxisTransformation(segment.getMiterDirection().cross(segment.getSegmentDirection()));
                    Transformation3D srcTrafo = forwardTrafo.getInverse();
                    // And reverse it to bring the full polygon into place
                    assert srcTrafo != null;
                    // position is the segment position in that plane's coordinates;
                    // translatedFwdTr maps points into the plane with this position at the origin
                    // and translatedBackTr undoes both steps, so the polygon is triangulated in
                    // the plane and then put back in place.
                    final IPoint3D position = srcTrafo.mult(segment.getPosition());
                    final Transformation3D translatedFwdTr = TrafoUtil.createInverseTranslation3D(position).mult(srcTrafo);
                    final Transformation3D translatedBackTr = forwardTrafo.mult(TrafoUtil.createTranslation3D(position));
                    ProtoLine3D protoLine = richLine.getProtoLine();
                    final PolygonShape shape = GeometryTool.createPolygon(protoLine.getNrVertices());
                    for (IPoint3D p : protoLine.getOriginalPoints())
                    {
                        shape.addVertex(translatedFwdTr.mult(p));
                    }
                    // The back transformation is combined with the Env transformation for the
                    // triangulated polygon.
                    convertShape(sub, shape, sub.transform.mult(translatedBackTr), color);
                }
                else
                {
                    // Unfilled lines are drawn as polylines in an Env carrying the resolved
                    // colour.
                    convertProtoLine(sub.withColor(color), richLine.getProtoLine());
                }
            }
        }
    }

    @Override
    public void convert(@NotNull AcTable entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // Tables are drawn only through their block; a table without one adds nothing.
        AcBlock block = entity.getBlock();
        if (block == null)
            return;

        block.convert(this, env.sub(entity, entity.getBlockInsertionTransformation()));
    }

    @Override
    public void convert(@NotNull AcImage entity, Env env)
    {
        // Not drawable
    }

    @Override
    public void convert(@NotNull AcWipeout entity, Env env)
    {
        // Not drawable
    }

    @Override
    public void convert(@NotNull AcIdBlockReference entity, Env env)
    {
        // Not drawable
    }

    @Override
    public void convert(@NotNull AcOleFrame entity, Env env)
    {
        // Not drawable
    }

    @Override
    public void convert(@NotNull AcOle2Frame entity, Env env)
    {
        // Not drawable
    }

    @Override
    public void convert(@NotNull AcMesh entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        Env sub = env.sub(entity);
        // Faces are triangulated into one index list over the shared untransformed vertices, which
        // are transformed once when the node is built.
        final @NotNull Indexable<IPoint3D> vertices = entity.getVertices();
        final List<Integer> indexes = new LinkedList<>();
        for (AcMesh.Face face : entity.getFaces())
        {
            IntIndexable faceVertices = face.getIndexes();
            int n = faceVertices.size();
            switch (n)
            {
                default:
                    // FP 3D triangle check
                    IVector3D v0 = vertices.get(faceVertices.get(1)).minus(vertices.get(faceVertices.get(0)));
                    IVector3D v1 = vertices.get(faceVertices.get(n - 1)).minus(vertices.get(faceVertices.get(0)));
                    IVector3D normal = v0.cross(v1).getNormalized();
                    if (normal.lengthSquared() == 0d)
                    {
                        Debug.error("Invalid normal for spatial triangle!");
                        break;
                    }

                    // Convert/project into axis aligned plane
                    Transformation3D projToPlane = TrafoUtil.getInverseArbitraryAxisTransformation(normal);
                    ShapeTriangulator.Triangulation triangulate = ShapeTriangulator.triangulate(faceVertices.view(integer -> vertices.get(integer).getTransformed(projToPlane).as2D()).frozen());
                    if (triangulate == null)
                    {
                        Debug.error("Triangulation of spatial polygon of %0 MESH points failed!", n);
                        break;
                    }
                    for (int idx : triangulate.getCombinedIndices())
                    {
                        indexes.add(faceVertices.get(idx));
                    }
                    break;
                case 4:
                    // Split the quad along its shorter diagonal
                    IVector3D v02 = vertices.get(faceVertices.get(0)).minus(vertices.get(faceVertices.get(2)));
                    IVector3D v13 = vertices.get(faceVertices.get(1)).minus(vertices.get(faceVertices.get(3)));
                    if (v02.lengthSquared() <= v13.lengthSquared())
                    {
                        indexes.add(faceVertices.get(0));
                        indexes.add(faceVertices.get(1));
                        indexes.add(faceVertices.get(2));
                        indexes.add(faceVertices.get(0));
                        indexes.add(faceVertices.get(2));
                        indexes.add(faceVertices.get(3));
                    }
                    else
                    {
                        indexes.add(faceVertices.get(0));
                        indexes.add(faceVertices.get(1));
                        indexes.add(faceVertices.get(3));
                        indexes.add(faceVertices.get(1));
                        indexes.add(faceVertices.get(2));
                        indexes.add(faceVertices.get(3));
                    }
                    break;
                case 3:
                    indexes.add(faceVertices.get(0));
                    indexes.add(faceVertices.get(1));
                    indexes.add(faceVertices.get(2));
                    break;
                // Faces with fewer than three corners add no triangles.
                case 2:
                case 1:
                case 0:
                    // Ignore lines and points meshes
                    break;
            }
        }

        // All faces end up in one triangle mesh node for the whole entity.
        addNode(sub, new IndexedTriangleMeshNode(env.transform(vertices).toList(), Types.toIntArray(indexes), sub, TriangleMeshMode.Simple));
    }

    /**
     * Triangulates a 2D shape at triangulation accuracy and adds one triangle mesh per
     * triangulation, mapped by trafo and coloured with color; a null triangulation result adds
     * nothing.
     */
    private void convertShape(@NotNull Env env, @NotNull Shape shape, @NotNull Transformation3D trafo, @NotNull AcColor color)
    {
        final List<ShapeTriangulator.Triangulation> triangles = ShapeTriangulator.triangulate(shape, this.triangulationAccuracy);
        if (triangles != null)
        {
            for(ShapeTriangulator.Triangulation triangulation : triangles)
                addNode(env, new IndexedTriangleMeshNode(triangulation, trafo, env.traitsWithColor(color)));
        }
    }

    @Override
    public void convert(@NotNull AcMLeader entity, Env env)
    {
        if (isExcludedFromConversion(entity, env))
            return;

        // The leader colour is applied to the whole Env, so text and block content inherit it
        // unless they set their own.
        Env sub = env.sub(entity).withColor(entity.getLeaderColor());

        // Content
        FormattedProtoTexts textContent = entity.getTextContentProtoTexts(this.fontLoadListener);
        if (textContent != null)
        {
            if (textContent.isValid())
            {
                // The content texts are already fetched, so the wrapper returns them instead of
                // formatting again; leader text is drawn with zero thickness.
                convertProtoTexts(entity, new ComplexTextEntity() {
                    @NotNull
                    @Override
                    public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fl)
                    {
                        // Already retrieved
                        return textContent;
                    }

                    @Override
                    @NotNull
                    public String getSimplifiedText()
                    {
                        return textContent.getSimplifiedText();
                    }

                    @Override
                    @NotNull
                    public String getBasicText()
                    {
                        return textContent.getSimplifiedText();
                    }

                    @NotNull
                    @Override
                    public AcTextStyle getBasicStyle()
                    {
                        return entity.getEffectiveTextStyle();
                    }
                }, 0.0, sub);
            }
        }

        AcMLeader.BlockContentInfo blInfo = entity.getBlockContentInfo();
        if (blInfo != null)
        {
            AcBlock block = blInfo.getBlock();
            // The block goes through convert(AcBlock), which adds its base point transformation;
            // the attribute texts get the same transformation explicitly through tSub.
            block.convert(this, sub);
            List<FormattedProtoTexts> attribTexts = blInfo.getAttributeProtoTexts(fontLoadListener);
            Env tSub = sub.transformed(block.getBasePointTransformation());
            for (FormattedProtoTexts fpt : attribTexts)
            {
                convertProtoTexts(entity, new ComplexTextEntity() {
                    @NotNull
                    @Override
                    public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fl)
                    {
                        return fpt;
                    }

                    @Override
                    @NotNull
                    public String getSimplifiedText()
                    {
                        return fpt.getSimplifiedText();
                    }

                    @Override
                    @NotNull
                    public String getBasicText()
                    {
                        return fpt.getSimplifiedText();
                    }

                    @NotNull
                    @Override
                    public AcTextStyle getBasicStyle()
                    {
                        return entity.getDrawing().getDefaultTextStyle();
                    }
                }, 0.0, tSub.sub(entity));
            }
        }

        for(AcMLeader.LeaderInfo l : entity.getLeaderInfos())
        {
            for (AcMLeader.LeaderLineInfo ll : l.getLeaderLines())
            {
                // Each leader line resolves its own colour against the layer colour and the leader
                // Env colour, and its main and additional proto lines both use it.
                AcColor lineColor = ll.getColor().getEffectiveColor(sub.getLayer().getAcColor(), sub.getAcColor());
                Env cSub = sub.withColor(lineColor);
                convertProtoLine(cSub, ll.getLeaderProtoLine());
                for (ProtoLine3D apl : ll.getAdditionalProtoLines())
                {
                    convertProtoLine(cSub, apl);
                }
                AcMLeader.ArrowHeadInfo arrowHeadInfo = ll.getArrowHeadInfo();
                if (arrowHeadInfo != null)
                {
                    AcBlock arrowHeadBlock = arrowHeadInfo.getArrowHeadBlock();
                    Transformation3D trafo = arrowHeadInfo.getTransformation();
                    // Without an arrow block, a unit standard arrow head at the origin with no
                    // rotation is triangulated and placed by the arrow head transformation.
                    if (arrowHeadBlock == null)
                    {
                        // Draw triangle
                        convertShape(sub, AcLeader.getStandardArrowHead(0.0, 0.0, 1.0, Angle.ZERO_RADIANS), sub.transform.mult(trafo), lineColor);
                    }
                    else
                    {
                        arrowHeadBlock.convert(this, cSub.transformed(trafo));
                    }
                }
            }
        }
    }

    @Override
    public void convert(@NotNull AcRay entity, Env env)
    {
        // Not drawable
    }

    @Override
    public void convert(@NotNull AcXLine entity, Env env)
    {
        // Not drawable
    }

    @NotNull
    private static InputStream openDefaultTemplate()
    {
        // Loads a resource next to this class from the class path; if it is missing, a
        // NullPointerException with the given message is raised instead of returning null.
        return Objects.requireNonNull(Render3DCreator.class.getResourceAsStream("default-template.html"), "Did not have access to the default template: default-template.html");
    }

    /**
     * Rectangular grid of points which is converted into a triangle mesh.
     */
    private interface QuadMesh
    {
        /**
         * Returns the point at position (m, n).
         *
         * @param m the x-like coordinate
         * @param n the y-like coordinate
         *
         * @return the point at the given grid position
         */
        @NotNull
        IPoint3D get(int m, int n);

        /**
         * Returns the number of points in the first coordinate direction.
         *
         * @return the number of x-like coordinates
         *
         * @see #isClosedX()
         */
        int getSizeX();

        /**
         * Returns the number of points in the second coordinate direction.
         *
         * @return the number of y-like coordinates
         *
         * @see #isClosedY()
         */
        int getSizeY();

        /**
         * Returns whether this mesh is closed in x-like coordinate direction.
         *
         * @return true, if so
         */
        boolean isClosedX();

        /**
         * Returns whether this mesh is closed in y-like coordinate direction.
         *
         * @return true, if so
         */
        boolean isClosedY();
    }

    /**
     * Plain counters filled by render nodes through requestStatistics; the add methods accumulate,
     * so one instance can sum over many nodes.
     */
    public static class Statistics
    {
        private int nrPoints;
        private int nrLineSegments;
        private int nrTriangles;

        /**
         * Adds the specified number of points to the points statistics.
         *
         * @param nr number of points to add
         */
        public void addPoints(int nr)
        {
            this.nrPoints += nr;
        }

        /**
         * Adds the specified number of line segments to the line segment statistics.
         *
         * @param nr number of line segments to add
         */
        public void addLineSegments(int nr)
        {
            this.nrLineSegments += nr;
        }

        /**
         * Adds the specified number of triangles to the triangle statistics.
         *
         * @param nr number of triangles to add
         */
        public void addTriangles(int nr)
        {
            this.nrTriangles += nr;
        }

        public int getNrPoints()
        {
            return this.nrPoints;
        }

        public int getNrLineSegments()
        {
            return this.nrLineSegments;
        }

        public int getNrTriangles()
        {
            return this.nrTriangles;
        }
    }

    /**
     * Receives triangle or line indexes, letting addQuadIndices write either into a fixed array or
     * into growable lists.
     */
    @FunctionalInterface
    private interface IndexCollector
    {
        void addIndices(@NotNull int... idx);
    }

    /**
     * Fixed-capacity collector: the array must be sized in advance for the largest possible index
     * count, because System.arraycopy throws once a write goes past its end.
     */
    private static class ArrayIndexCollector implements IndexCollector
    {
        private final int[] indexes;
        private int idx;

        ArrayIndexCollector(int size)
        {
            this(new int[size], 0);
        }

        ArrayIndexCollector(int[] indexes, int idx)
        {
            this.indexes = indexes;
            this.idx = idx;
        }

        @Override
        public void addIndices(@NotNull int... indices)
        {
            int n = indices.length;
            System.arraycopy(indices, 0, this.indexes, this.idx, n);
            this.idx += n;
        }

        @NotNull
        int[] getIndices()
        {
            // Returns the backing array itself when it is exactly full, otherwise a trimmed copy;
            // capacity 12 with 9 indexes written gives a 9-element copy.
            return this.idx == this.indexes.length ? this.indexes : Arrays.copyOf(this.indexes, idx);
        }
    }

    /**
     * Immutable link in a chain from the root: each Env holds its parent, the entity it was made
     * for or null, traits resolved against the parent's traits, the accumulated transformation and
     * the background flag. Converters create child Envs instead of changing one, so sibling
     * entities never see each other's state. It also serves as the traits object of many nodes.
     */
    public static class Env implements EntityTraits
    {
        @Nullable
        private final Env parent;
        @Nullable
        private final AcEntity<?> entity;
        @NotNull
        private final EntityTraits traits;

        @NotNull
        private final Transformation3D transform;

        private final boolean inBackground;

        Env(@NotNull Drawing drawing)
        {
            this.parent = null;
            this.entity = null;
            // The root has no entity and uses the identity transformation.
            this.traits = drawing.getInsertionTraits();
            this.transform = Transformation3D.IDENTITY;
            this.inBackground = false;
        }

        private Env(@NotNull Env parent, @NotNull AcEntity<?> entity, @NotNull Transformation3D trafo)
        {
            this.parent = parent;
            this.entity = entity;
            // The entity resolves its traits against the parent's, so inherited values flow down
            // the chain.
            this.traits = entity.getEffectiveTraits(parent.traits);
            this.transform = parent.transform.mult(trafo);
            this.inBackground = parent.inBackground;
        }

        private Env(@NotNull Env parent,
                    @Nullable AcEntity<?> entity,
                    @NotNull EntityTraits traits,
                    @NotNull Transformation3D trafo)
        {
            // Inherits the parent's background flag.
            this(parent, entity, traits, trafo, parent.inBackground);
        }

        private Env(@NotNull Env parent,
                    @Nullable AcEntity<?> entity,
                    @NotNull EntityTraits traits,
                    @NotNull Transformation3D trafo,
                    boolean inBackground)
        {
            this.parent = parent;
            this.entity = entity;
            // The supplied traits, such as a colour override, are resolved against the parent's
            // traits in the same way as an entity's.
            this.traits = traits.getEffectiveTraits(parent.traits);
            this.transform = parent.transform.mult(trafo);
            this.inBackground = inBackground;
        }

        private Env(Env parent, Transformation3D transformation3D)
        {
            this.parent = parent;
            this.entity = null;
            // Transform-only child: traits are shared and the entity stays null, so
            // getAssociatedEntity and the insertion path skip this level.
            this.traits = parent.traits;
            this.transform = parent.transform.mult(transformation3D);
            this.inBackground = parent.inBackground;
        }
        
        @NotNull
        public Transformation3D getTransform()
        {
            return this.transform;
        }

        @NotNull
        public List<IPoint3D> transform(@NotNull List<? extends IPoint3D> points)
        {
            // Builds a new list of transformed points.
            return Types.map(new ArrayList<>(points.size()), points, this.transform::mult);
        }

        @NotNull
        public Indexable<IPoint3D> transform(@NotNull Indexable<? extends IPoint3D> points)
        {
            // Maps the points through Indexable.view instead of building a list.
            return points.view(this.transform::mult);
        }

        @NotNull
        public Env transformed(@NotNull Transformation3D trafo)
        {
            // An identity transformation adds no extra level to the chain.
            if (trafo.isIdentity())
                return this;

            return new Env(this, trafo);
        }

        @NotNull
        public EntityTraits getTraits()
        {
            return this.traits;
        }

        @Override
        @NotNull
        public AcLayer getLayer()
        {
            return this.traits.getLayer();
        }

        @NotNull
        @Override
        public AcColor getAcColor()
        {
            return this.traits.getAcColor();
        }

        @NotNull
        @Override
        public AcLineType getLineType()
        {
            return this.traits.getLineType();
        }

        @Override
        public short getLineWeightEnum()
        {
            return this.traits.getLineWeightEnum();
        }

        @Nullable
        @Override
        public AcMaterial getMaterial()
        {
            return this.traits.getMaterial();
        }

        public boolean isInBackground()
        {
            return this.inBackground;
        }

        @NotNull
        public Env withColor(@NotNull AcColor color)
        {
            // When traitsWithColor returns the same instance, this Env is reused instead of adding
            // a level; withLayer and withLineWeight below follow the same rule.
            EntityTraits traits = getTraits().traitsWithColor(color);
            if (traits == getTraits())
                return this;

            return sub(null, traits, Transformation3D.IDENTITY);
        }

        @NotNull
        public Env inBackground()
        {
            if (isInBackground())
                return this;

            // The background flag is passed explicitly because the four-argument constructor would
            // copy the parent's false value.
            return sub(null, getTraits(), Transformation3D.IDENTITY, true);
        }

        @NotNull
        public Env withLayer(@NotNull AcLayer layer)
        {
            EntityTraits traits = getTraits().traitsWithLayer(layer);
            if (traits == getTraits())
                return this;

            return sub(null, traits, Transformation3D.IDENTITY);
        }

        public Env withLineWeight(short lineWeight)
        {
            EntityTraits traits = getTraits().traitsWithLineWeight(lineWeight);
            if (traits == getTraits())
                return this;

            return sub(null, traits, Transformation3D.IDENTITY);
        }

        @NotNull
        Env sub(@Nullable AcEntity<?> entity, @NotNull EntityTraits traits, @NotNull Transformation3D trafo)
        {
            return new Env(this, entity, traits, trafo);
        }

        @NotNull
        Env sub(@Nullable AcEntity<?> entity, @NotNull EntityTraits traits, @NotNull Transformation3D trafo, boolean inBackground)
        {
            return new Env(this, entity, traits, trafo, inBackground);
        }

        @NotNull
        Env sub(@NotNull EntityTraits traits)
        {
            return sub(null, traits, Transformation3D.IDENTITY);
        }

        @NotNull
        Env sub(@NotNull AcEntity<?> entity)
        {
            // Child Env for an entity with no extra transformation; the entity provides both the
            // chain entry and the traits.
            return sub(entity, Transformation3D.IDENTITY);
        }

        @NotNull
        Env sub(@NotNull AcEntity<?> entity, @NotNull Transformation3D trafo)
        {
            return sub(entity, entity, trafo);
        }

        @Nullable
        AcEntity<?> getAssociatedEntity()
        {
            // Levels without an entity, made by withColor, withLayer, transformed and similar,
            // defer to their parent; the result is null only if no level up to the root has one.
            if (this.entity == null)
                return this.parent != null ? this.parent.getAssociatedEntity() : null;

            return this.entity;
        }

        @NotNull
        Indexable<AcEntity<?>> getInsertionPath()
        {
            // Built by prepending while walking to the root, so the outermost entity comes first.
            LinkedList<AcEntity<?>> cs = new LinkedList<>();
            collectInsertionPath(cs);
            return Indexable.fromCollection(cs);
        }

        private void collectInsertionPath(@NotNull LinkedList<AcEntity<?>> sequence)
        {
            if (this.entity != null)
                sequence.addFirst(this.entity);
            if (this.parent != null)
                this.parent.collectInsertionPath(sequence);
        }
    }

    /**
     * Receives drawing commands from proxy graphics and passes them to the outer converter's
     * helpers. The top of envStack is the current state: colour, layer and line weight changes
     * replace the top entry, pushTransformation pushes a transformed copy and popTransformation
     * removes it, so attribute changes made after a push are lost on the matching pop. Thickness
     * and line type scale live in plain fields and are not restored by a pop.
     */
    private class Render3DProxyGraphicsDisplay implements ProxyGraphicsDisplay
    {
        @NotNull
        private final AcEntity<?> entity;
        @NotNull
        private final Drawing drawing;
        @Nullable
        private final AcFont currentFont;
        private final boolean vertical;
        private double currentThickness;
        private double currentLtScale;
        private final double globalLtScale;
        private boolean currentFilled;

        private final Stack<Env> envStack = new Stack<>();

        Render3DProxyGraphicsDisplay(@NotNull AcEntity<?> entity, @NotNull Env parentEnv)
        {
            this.entity = entity;
            this.drawing = entity.getDrawing();
            // Text commands use the default text style's font and orientation; with no default
            // font, every text command draws nothing.
            this.currentFont = this.drawing.getDefaultTextStyle().getFont();
            this.vertical = this.drawing.getDefaultTextStyle().isVertical();
            this.currentFilled = false;

            this.globalLtScale = entity.getDrawing().getGlobalLtScale();
            // Start values come from the entity and are changed later by the set commands.
            this.currentThickness = entity.getThickness();
            this.currentLtScale = entity.getLineTypeScale();
            // The bottom of the stack is the entity's own Env under the caller's Env.
            this.envStack.push(parentEnv.sub(entity));
        }

        @NotNull
        @Override
        public Drawing getDrawing()
        {
            return this.drawing;
        }

        @Override
        public void setExtents(@NotNull Bounds3D bounds)
        {
        }

        @NotNull
        private AcColor getCurrentColor()
        {
            return this.envStack.peek().getAcColor();
        }

        @NotNull
        private AcLayer getCurrentLayer()
        {
            return this.envStack.peek().getLayer();
        }

        private short getCurrentLineWeight()
        {
            return this.envStack.peek().getLineWeightEnum();
        }

        @Override
        public void drawCircle(@NotNull Circle3D parameter)
        {
            ProtoLine2D pls = parameter.toProtoLine2D(Render3DCreator.this.accuracy);
            // Circles are built as 2D proto lines and extruded by the current thickness.
            convertProtoLine(this.envStack.peek(), pls, this.currentThickness);
        }

        @Override
        public void drawArc(@NotNull Arc3D arc3D)
        {
            // Arcs go through drawCircle and its toProtoLine2D call.
            drawCircle(arc3D);
        }

        @Override
        public void drawPolyline(@NotNull List<IPoint3D> points)
        {
            // The 3D proto line overload applies no thickness.
            convertProtoLine(this.envStack.peek(), new ProtoLine3D(points));
        }

        @Override
        public void drawPolygon(@NotNull List<IPoint3D> points)
        {
            ProtoLine3D flowLine = new ProtoLine3D(points);
            // Closing the proto line joins the last point back to the first.
            flowLine.close();
            convertProtoLine(this.envStack.peek(), flowLine);
        }

        /**
         * Shared by mesh and shell commands: faces are grouped by colour, each colour gets a
         * compact vertex list with only the vertices its faces use, and indexes are remapped into
         * it. Triangles stay as they are, quads become two triangles, and faces with other corner
         * counts are ignored.
         */
        private <T extends SubFace> void drawSubFaces(
                @NotNull List<? extends IPoint3D> vertices,
                @NotNull Iterable<T> faces,
                @NotNull Function1<int[], T> indexExtractor)
        {
            AcColor defaultColor = getCurrentColor();
            // A HashMap, so colour groups come out in no fixed order.
            Map<AcColor, Collection<T>> colorMap = new HashMap<>();
            for(T face : faces)
            {
                AcColor color = face.getColor(defaultColor);
                colorMap.computeIfAbsent(color, acColor -> new LinkedList<>()).add(face);
            }

            for(Map.Entry<AcColor, Collection<T>> e : colorMap.entrySet())
            {
                // Determine the vertices we need to draw
                Set<Integer> pointIndexes = new HashSet<>();
                for (T face : e.getValue())
                {
                    int[] indices = indexExtractor.apply(face);
                    for(int i : indices)
                    {
                        pointIndexes.add(i);
                    }
                }

                Map<Integer, Integer> vertexIndexes = new HashMap<>();
                final List<IPoint3D> newVertexList = new ArrayList<>(pointIndexes.size());
                // vertexIndexes maps an original vertex index to its position in newVertexList; a
                // group using vertices 7, 2 and 9 places them at 0, 1 and 2 in HashSet iteration
                // order, and every face index is translated through this map.
                for(int vertexIndex : pointIndexes)
                {
                    vertexIndexes.put(vertexIndex, newVertexList.size());
                    newVertexList.add(vertices.get(vertexIndex));
                }

                // Convert triangles for appropriate faces
                int tSize = 0;
                // Determine size of array
                for(T face : e.getValue())
                {
                    // A first pass counts triangles so the index array can be sized exactly: one
                    // per triangle face, two per quad.
                    int[] indices = indexExtractor.apply(face);
                    switch (indices.length)
                    {
                        case 3: tSize += 1; break;
                        case 4: tSize += 2; break;
                    }
                }
                int idx = 0;
                int[] triangleIndexes = new int[3 * tSize];
                for (T face : e.getValue())
                {
                    int[] indices = indexExtractor.apply(face);
                    switch (indices.length)
                    {
                        case 3:
                        {
                            int a = vertexIndexes.get(indices[0]);
                            int b = vertexIndexes.get(indices[1]);
                            int c = vertexIndexes.get(indices[2]);
                            triangleIndexes[idx++] = a;
                            triangleIndexes[idx++] = b;
                            triangleIndexes[idx++] = c;
                            break;
                        }
                        case 4:
                        {
                            int a = vertexIndexes.get(indices[0]);
                            int b = vertexIndexes.get(indices[1]);
                            int c = vertexIndexes.get(indices[2]);
                            // Quads are split along the diagonal from b to d, giving the triangles
                            // (a, b, d) and (b, c, d).
                            int d = vertexIndexes.get(indices[3]);
                            // Draw a-b-d | b-c-d
                            triangleIndexes[idx++] = a;
                            triangleIndexes[idx++] = b;
                            triangleIndexes[idx++] = d;
                            triangleIndexes[idx++] = b;
                            triangleIndexes[idx++] = c;
                            triangleIndexes[idx++] = d;
                            break;
                        }
                    }
                }

                // addNode takes the current Env for the entity and path user data, while the
                // node's own traits carry the group's colour and so decide its layer group.
                addNode(this.envStack.peek(), new IndexedTriangleMeshNode(
                        newVertexList,
                        triangleIndexes,
                        this.envStack.peek().withColor(e.getKey()),
                        TriangleMeshMode.Simple));
            }
        }

        @Override
        public void drawMesh(@NotNull MeshCommand meshCommand)
        {
            List<? extends IPoint3D> vertices = meshCommand.getVertices();
            Iterable<MeshCommand.Face> faces = meshCommand.getFaces();
            drawSubFaces(vertices, faces, MeshCommand.Face::getIndices);
        }

        @Override
        public void drawShell(@NotNull ShellCommand shellCommand)
        {
            List<? extends IPoint3D> vertices = shellCommand.getVertices();
            Iterable<ShellCommand.Face> faces = shellCommand.getFaces();
            drawSubFaces(vertices, faces, ShellCommand.Face::getIndices);
        }

        /**
         * Plain text commands are laid out with the default font, the current colour and the given
         * height, width factor and angle, then placed by a translation to start combined with a
         * rotation built from direction and normal.
         */
        @Override
        public void drawText(@NotNull String abestext, @NotNull IPoint3D start, @NotNull IVector3D normal, @NotNull IVector3D direction, double height, double widthFactor, @NotNull Angle angle)
        {
            // Default font, parent colour
            if (this.currentFont == null)
                return;

            StringBuilder simplifiedText = new StringBuilder(abestext.length());
            final ProtoText[] protoTextChunks = TextLayouter.getProtoTextChunks(
                    abestext,
                    false,
                    this.currentFont,
                    height, widthFactor, angle,
                    getCurrentColor(),
                    false,
                    false,
                    this.vertical,
                    this.currentFont,
                    simplifiedText
            );
            // The chunks are wrapped as a ComplexTextEntity so convertProtoTexts treats them like
            // entity text, including the current thickness.
            if (protoTextChunks.length > 0)
            {
                // Call convertProtoTexts and provide as ComplexTextEntity with formatted proto texts
                ProtoTextProvider ptProvider = new ProtoTextProvider() {
                    @NotNull
                    @Override
                    public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener fontLoadListener)
                    {
                        // Already retrieved
                        return protoTextChunks;
                    }

                    @NotNull
                    @Override
                    public Transformation3D getInsertionTransformation(@NotNull ProtoText[] alreadyLoadedText)
                    {
                        return TrafoUtil.createTranslation3D(start).mult(TrafoUtil.createRotation3D(direction, normal));
                    }

                    @Nullable
                    @Override
                    public Collection<ProtoTextProvider.BackgroundInfo> getBackground(@NotNull ProtoText[] alreadyLoadedText)
                    {
                        // Text fields have no background
                        return null;
                    }
                };
                ComplexTextEntity ct = new ComplexTextEntity() {
                    @NotNull
                    @Override
                    public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener)
                    {
                        // Each call wraps the chunks laid out above in new FormattedProtoTexts
                        // instead of laying them out again.
                        return new FormattedProtoTexts(
                                ptProvider,
                                simplifiedText.toString(),
                                fontLoadListener
                        );
                    }

                    @NotNull
                    @Override
                    public String getSimplifiedText()
                    {
                        return simplifiedText.toString();
                    }

                    @NotNull
                    @Override
                    public String getBasicText()
                    {
                        return abestext;
                    }

                    @NotNull
                    @Override
                    public AcTextStyle getBasicStyle()
                    {
                        return Render3DProxyGraphicsDisplay.this.drawing.getDefaultTextStyle();
                    }
                };

                convertProtoTexts(this.entity, ct, this.currentThickness, this.envStack.peek());
            }
        }

        @Override
        public void drawText(@NotNull String abestext, boolean shapeFlag, @NotNull IPoint3D start, @NotNull IVector3D normal, @NotNull IVector3D direction, double height, double widthFactor, @NotNull Angle angle, @NotNull IVector3D extrusion, @NotNull String styles, @NotNull String bigFontName)
        {
            if (this.currentFont == null)
                return;

            // Font of styles with possible bigfont
            AcFont font = drawing.getFont(styles, Render3DCreator.this.fontLoadListener);
            if (font == null)
                return;

            final AcFont bigFont;
            if (!bigFontName.isEmpty())
            {
                AcFont bf = drawing.getBigFont(bigFontName, Render3DCreator.this.fontLoadListener);
                if (bf != null)
                {
                    bigFont = new BigFontWrapper(font, bf);
                }
                else bigFont = font;
            }
            else bigFont = font;

            StringBuilder simplifiedText = new StringBuilder(abestext.length());
            final ProtoText[] protoTextChunks = TextLayouter.getProtoTextChunks(
                    abestext,
                    shapeFlag,
                    bigFont,
                    height, widthFactor, angle,
                    getCurrentColor(),
                    false,
                    false,
                    this.vertical,
                    font,
                    simplifiedText
            );
            if (protoTextChunks.length > 0)
            {
                // Call convertProtoTexts and provide as ComplexTextEntity with formatted proto texts
                ProtoTextProvider ptProvider = new ProtoTextProvider() {
                    @NotNull
                    @Override
                    public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener fontLoadListener)
                    {
                        // Already retrieved
                        return protoTextChunks;
                    }

                    @NotNull
                    @Override
                    public Transformation3D getInsertionTransformation(@NotNull ProtoText[] alreadyLoadedText)
                    {
                        // Same placement as the plain overload; the extrusion argument does not
                        // enter it.
                        return TrafoUtil.createTranslation3D(start).mult(TrafoUtil.createRotation3D(direction, normal));
                    }

                    @Nullable
                    @Override
                    public Collection<ProtoTextProvider.BackgroundInfo> getBackground(@NotNull ProtoText[] alreadyLoadedText)
                    {
                        // Text fields have no background
                        return null;
                    }
                };
                ComplexTextEntity ct = new ComplexTextEntity() {
                    @NotNull
                    @Override
                    public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener)
                    {
                        return new FormattedProtoTexts(
                                ptProvider,
                                simplifiedText.toString(),
                                fontLoadListener
                        );
                    }

                    @NotNull
                    @Override
                    public String getSimplifiedText()
                    {
                        return simplifiedText.toString();
                    }

                    @NotNull
                    @Override
                    public String getBasicText()
                    {
                        return abestext;
                    }

                    @NotNull
                    @Override
                    public AcTextStyle getBasicStyle()
                    {
                        return Render3DProxyGraphicsDisplay.this.drawing.getDefaultTextStyle();
                    }
                };

                convertProtoTexts(this.entity, ct, this.currentThickness, this.envStack.peek());
            }
        }

        @Override
        public void drawXLine(@NotNull IPoint3D point, @NotNull IVector3D direction)
        {
            // Ignored
        }

        @Override
        public void drawRay(@NotNull IPoint3D point, @NotNull IVector3D direction)
        {
            // Ignored
        }

        @Override
        public void drawLwPolyline(@NotNull AcLwPolyline polyline)
        {
            // The polyline object is changed in place to take the current layer, line type scale,
            // line weight and colour, then converted with the current Env.
            polyline.setLayer(getCurrentLayer());
            polyline.setLineTypeScale(this.currentLtScale);
            polyline.setLineWeightEnum(getCurrentLineWeight());
            polyline.setAcColor(getCurrentColor());
            polyline.convert(Render3DCreator.this, this.envStack.peek());
        }

        @Override
        public void setColor(@NotNull AcColor color)
        {
            // Replaces the top entry, so the colour holds until the next change or until the
            // enclosing transformation is popped.
            this.envStack.push(this.envStack.pop().withColor(color));
        }

        @Override
        public void setLayer(@Nullable AcLayer layer)
        {
            // A null layer resets to the entity's own layer.
            if (layer == null)
                layer = this.entity.getLayer();

            this.envStack.push(this.envStack.pop().withLayer(layer));
        }

        @Override
        public void setLineType(@Nullable AcLineType lineType)
        {
        }

        @Override
        public void setMarker(int marker)
        {
        }

        @Override
        public void setFilled(boolean filled)
        {
            this.currentFilled = filled;
        }

        @Override
        public void setLineWeight(short lineWeight)
        {
            this.envStack.push(this.envStack.pop().withLineWeight(lineWeight));
        }

        @Override
        public void setLineTypeScale(double ltScale)
        {
            this.currentLtScale = ltScale;
        }

        @Override
        public void setThickness(double thickness)
        {
            this.currentThickness = thickness;
        }

        @Override
        public void setPlotStyle(@Nullable PlotSettings settings)
        {
            // Ignored.
        }

        @Override
        public void pushClip(@NotNull IVector3D extrusion, @NotNull IPoint3D anchor, @NotNull List<IPoint2D> bounds, @NotNull Transformation3D firstTrafo, @NotNull Transformation3D secondTrafo, @Nullable Double hiCutOff, @Nullable Double loCutOff)
        {
            Debug.warn("Cannot handle spatial filtering in proxy graphics yet!");
        }

        @Override
        public void popClip()
        {
        }

        @Override
        public void pushTransformation(@NotNull Transformation3D trafo)
        {
            // Pushes a copy of the current Env with the extra transformation; calls must be
            // balanced with popTransformation, which removes the top entry whatever it holds.
            this.envStack.push(this.envStack.peek().transformed(trafo));
        }

        @Override
        public void popTransformation()
        {
            this.envStack.pop();
        }

        @Override
        public void setMaterial(@NotNull AcMaterial material)
        {
        }
    }
}
