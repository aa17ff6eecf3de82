package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;
import de.torrino.autocad.ImportOption;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Stack;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.ProgressListener;
import unnamed.ResolvedAttributes;
import unnamed.TextSource;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * The public interface a node has.
 *
 * @see StatefulDrawTarget
 */
public interface Node extends LayoutFlag<Node> {

    /**
     * The null element. The null element can be used to represent
     * an <i>empty</i> element which just does not draw anything
     * and never contains anything.
     */
    Node NONE = new NullSpatialElement();


    /**
     * Paints the element.
     *
     * @param hits   node key
     * @param drawer drawing target
     * @param style  attributes used as defaults
     */
    void paint(NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes style);


    /**
     * Paints the element starting at a given position.
     *
     * @param hits   node key
     * @param drawer drawing target
     * @param style  attributes used as defaults
     * @param xStart horizontal start position
     * @param yStart vertical start position
     */
    void paintAt(NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes style, int xStart, int yStart);

    /**
     * Paints the element while reporting progress.
     *
     * @param hits            node key
     * @param drawer          drawing target
     * @param parentAttribute attributes used as defaults
     * @param progress        progress listener
     */
    void paintWith(NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes parentAttribute, ProgressListener progress);

    /**
     * Paints the element with an item listener.
     *
     * @param hits            node key
     * @param drawer          drawing target
     * @param parentAttribute attributes used as defaults
     * @param sentinel        item listener
     */
    void paintWithStyle(NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes parentAttribute, ItemListener2 sentinel);

    /**
     * Collects hits inside the given bounds.
     *
     * @param hits    node key
     * @param bounds  bounds to check
     * @param matrix  transformation to apply
     * @param state   layer state
     * @param options import options
     * @return number of hits
     */
    int findHits(final NodeKey hits, BoundingBox bounds, Transform3D matrix, LayerRecord state, final EnumFlags<ImportOption> options);


    /**
     * Selects the element inside the given bounds.
     *
     * @param bounds   selection bounds
     * @param pageHits node key
     * @param factory  draw target factory
     * @param state    layer state
     * @return the selected node, or {@code null}
     */
    TransformNode select(Rectangle2D bounds, NodeKey pageHits, DrawTargetFactory factory, LayerRecord state);

    /**
     * Returns the extents of the element.
     *
     * @param matrix The calculation should use this matrix.
     * @param state  layer state
     * @return the extents of the element.
     */
    BoundingBoxImpl getExtent(final Transform3D matrix, final LayerRecord state);

    /**
     * Returns the extents of the element in its own coordinate system.
     *
     * @param state layer state
     * @return the local extents of the element.
     */
    BoundingBoxImpl getLocalExtent(final LayerRecord state);

    /**
     * Returns the extents of the element with the given matrix applied.
     *
     * @param matrix The calculation should use this matrix.
     * @param state  layer state
     * @return the transformed extents of the element.
     */
    BoundingBoxImpl getTransformedExtent(final Transform3D matrix, final LayerRecord state);

    /**
     * Returns whether the element is visible.
     *
     * @param hits  node key
     * @param state layer state
     * @return {@code true} if visible
     */
    boolean isVisible(NodeKey hits, LayerRecord state);

    /**
     * Returns an element with the given style applied.
     *
     * @param global        transformation to apply
     * @param parentLayer   layer of the parent
     * @param byBlockWeight line weight used for elements with by-block line weight
     * @param byParent      mark policy
     * @return the styled element
     */
    Node applyStyle(Transform3D global, LayerRecord parentLayer, LinetypeSource byBlockWeight, NodeMap byParent);

    /**
     * Returns an element with the given style applied.
     *
     * @param global        transformation to apply
     * @param parentLayer   layer of the parent
     * @param byBlockWeight line weight used for elements with by-block line weight
     * @param byParent      mark policy
     * @param tolerance     tolerance
     * @return the styled element
     */
    Node applyStyleWith(Transform3D global, LayerRecord parentLayer, LinetypeSource byBlockWeight, NodeMap byParent, Tolerance tolerance);

    /**
     * Tries to apply the given transformation.
     *
     * @param global      transformation to apply
     * @param parentLayer layer of the parent
     * @param tolerance   tolerance
     * @return {@code true} if the transformation was applied
     */
    boolean tryApply(final Transform3D global, LayerRecord parentLayer, Tolerance tolerance);

    /**
     * Returns an element snapped to the given location.
     *
     * @param snapDist the distance.
     * @param mouseLoc the mouse's current position.
     * @param creator  node factory
     * @return the snapped element
     */
    Node snapTo(double snapDist, Vec3 mouseLoc, final NodeFactory creator);

    /**
     * Applies the given transformation.
     *
     * @param transform transformation to be applied
     */
    void applyTransform(final Transform3D transform);

    /**
     * Intersects the element with the given target.
     *
     * @param hits   node key
     * @param target bounded draw target
     * @param state  layer state
     * @return the intersecting node, or {@code null}
     */
    TransformNode intersect(final NodeKey hits, final BoundedDrawTarget target, final LayerRecord state);

    /**
     * Collects nodes and text sources.
     *
     * @param transform   transformation
     * @param stack       node stack
     * @param bindingList collected text sources
     */
    void collectInto(Transform3D transform, Stack<Node> stack, Collection<TextSource> bindingList);

    /**
     * Returns list of direct descendants.
     *
     * @return list of descendants.
     */
    @Override
    Iterable<Node> getChildren();

    /**
     * Returns whether the element has children.
     *
     * @return {@code true} if {@link #getChildren()} lists the children of the element.
     */
    boolean isEmpty();

    /**
     * Returns the transformation resulting from the given one.
     *
     * @param t transformation
     * @return the resulting transformation
     */
    Transform3D transformedBy(Transform3D t);

    /**
     * Resolves the options against the given parent layer.
     *
     * @param parentLayer the parent option.
     * @return the resolved layer.
     */
    LayerRecord resolveOptions(LayerRecord parentLayer);

    /**
     * Resolves the node key against the given parent key.
     *
     * @param parentKey the parent key.
     * @return the resolved key.
     */
    NodeKey resolveKey(final NodeKey parentKey);

    /**
     * Resolves the attributes for the given drawer.
     *
     * @param drawer the root element.
     * @return the resulting drawer instance.
     */
    StatefulDrawTarget resolveAttributes(final StatefulDrawTarget drawer);

    /**
     * Merges the attributes of two drawers.
     *
     * @param destination root element.
     * @param source      the element to be merged.
     */
    void mergeAttributes(final StatefulDrawTarget destination, final StatefulDrawTarget source);

    /**
     * Drops what the element caches about its content, like its bounds.
     *
     * @param visible {@code true} to do so for all descendants as well.
     */
    void setVisible(final boolean visible);
}
