/*
 * Implements Node, including the members it inherits from LayoutFlag, as an inert element that
 * backs the Node.NONE constant. Painting, transforming, merging, collecting and every setter do
 * nothing. Queries report zero hits, fresh empty bounding boxes and no visibility, and return null
 * for selection, intersection, children, layer, colour, value, chain and entity. Styling and
 * snapping return this same instance, and most resolve methods and transformedBy hand back the
 * argument they receive, so the element never changes inherited state.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;
import de.torrino.ac.database.Colour;
import de.torrino.autocad.ImportOption;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Stack;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.MarkPolicy;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.ProgressListener;
import unnamed.ResolvedAttributes;
import unnamed.TextSource;
import unnamed.Transform3D;
import unnamed.Vec3;

final class NullSpatialElement implements Node {


    @Override
    public void paint(final NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes style) {
        // Do nothing..
    }

    @Override
    public void paintAt(NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes style, int xStart, int yStart) {
        // do nothing
    }

    @Override
    public void paintWith(NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes parentAttribute, ProgressListener progress) {
        // do nothing
    }

    @Override
    public void paintWithStyle(NodeKey hits, StatefulDrawTarget drawer, ResolvedAttributes parentAttribute, ItemListener2 sentinel) {

    }

    @Override
    public int findHits(NodeKey hits, BoundingBox bounds, Transform3D matrix, LayerRecord state, EnumFlags<ImportOption> options) {
        // Zero hits, so a caller that adds up counts over a tree gets nothing extra from this
        // element.
        return 0;
    }

    @Override
    public TransformNode select(Rectangle2D bounds, NodeKey pageHits, DrawTargetFactory factory, LayerRecord state) {
        return null;
    }

    @Override
    public BoundingBoxImpl getExtent(Transform3D matrix, LayerRecord state) {
        // A new empty box is created on each call, so no instance is shared between callers or
        // between the three extent methods.
        return new BoundingBoxImpl();
    }

    @Override
    public BoundingBoxImpl getLocalExtent(LayerRecord state) {
        return new BoundingBoxImpl();
    }

    @Override
    public BoundingBoxImpl getTransformedExtent(Transform3D matrix, LayerRecord state) {
        return new BoundingBoxImpl();
    }

    @Override
    public boolean isVisible(NodeKey hits, LayerRecord state) {
        // Reported invisible whatever the key and layer.
        return false;
    }

    @Override
    public Node applyStyle(Transform3D global, LayerRecord parentId, LinetypeSource byBlockWeight, NodeMap byParent) {
        // Styling yields this same instance rather than a copy, so identity comparisons with
        // Node.NONE still hold afterwards.
        return this;
    }

    @Override
    public Node applyStyleWith(Transform3D global, LayerRecord parentId, LinetypeSource byBlockWeight, NodeMap byParent, Tolerance tolerance) {
        return this;
    }

    @Override
    public boolean tryApply(Transform3D global, LayerRecord parentLayer, Tolerance tolerance) {
        // Reports that no transformation was applied; applyTransform likewise ignores its
        // argument.
        return false;
    }

    @Override
    public Node snapTo(double snapDist, Vec3 mouseLoc, NodeFactory creator) {
        // Snapping also returns this instance, whatever the distance or position.
        return this;
    }

    @Override
    public void applyTransform(Transform3D transform) {
        // do nothing
    }

    @Override
    public TransformNode intersect(NodeKey hits, BoundedDrawTarget target, LayerRecord state) {
        return null;
    }

    @Override
    public void collectInto(Transform3D transform, Stack<Node> stack, Collection<TextSource> bindingList) {
        // do nothing
    }

    @Override
    public Iterable<Node> getChildren() {
        // Returns null rather than an empty iterable, so a caller must check the result before
        // iterating.
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Returns false; a caller that then iterates getChildren still receives null.
        return false;
    }

    @Override
    public Transform3D transformedBy(Transform3D t) {
        // The given transform comes back as is, so this element adds no transform of its own.
        return t;
    }

    @Override
    public LayerRecord resolveOptions(LayerRecord parentLayer) {
        // This method and the other resolve methods, except resolveChain, return the inherited
        // argument unchanged, so this element contributes no layer, key, drawer, colour, line
        // weight or transparency of its own.
        return parentLayer;
    }

    @Override
    public NodeKey resolveKey(NodeKey parentKey) {
        return parentKey;
    }

    @Override
    public StatefulDrawTarget resolveAttributes(StatefulDrawTarget drawer) {
        return drawer;
    }

    @Override
    public void mergeAttributes(StatefulDrawTarget destination, StatefulDrawTarget source) {
        // do nothing
    }

    @Override
    public void setVisible(boolean visible) {
        // ignore
    }

    @Override
    public void setLayer(LayerRecord ts) {
        // do nothing
    }

    @Override
    public LayerRecord getLayer() {
        // There is no layer of its own; setLayer discards its argument, so this stays null.
        return null;
    }

    @Override
    public LayerRecord resolveLayer(LayerRecord parentId) {
        return parentId;
    }

    @Override
    public void setColor(Colour color) {
        // do nothing
    }

    @Override
    public Colour getColor() {
        return null;
    }

    @Override
    public Colour resolveColor(Colour parent, LayerRecord layerContext) {
        return parent;
    }

    @Override
    public Colour resolveColor(MarkPolicy byParent, Colour color, LayerRecord state) {
        // Returns the given colour and ignores the mark policy and the layer.
        return color;
    }

    @Override
    public void setLineWeight(LinetypeSource lineWeightEnum) {
        // ignore
    }

    @Override
    public LinetypeSource getLineWeight() {
        // Fixed at BY_BLOCK whatever setLineWeight was given, since that setter discards its
        // argument.
        return LinetypeSource.BY_BLOCK;
    }

    @Override
    public LinetypeSource resolveLineWeight(LinetypeSource parentWeight, LayerRecord layerData) {
        return parentWeight;
    }

    @Override
    public void setTransparency(short transparency) {
        // ignore
    }

    @Override
    public short getTransparency() {
        // Fixed at -2 whatever setTransparency was given, since that setter discards its argument.
        return -2;
    }

    @Override
    public short resolveTransparency(short parentTransparency, LayerRecord state) {
        return parentTransparency;
    }

    @Override
    public void setValue(Object value) {
        // do nothing
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void copyFrom(LayoutFlag<?> src) {
        // ignore
    }

    @Override
    public Clip resolveChain(LayoutFlag<?>[] path, LayerRecord state) {
        // Unlike the other resolve methods, this yields null instead of passing an argument
        // through.
        return null;
    }

    @Override
    public DbObject<?> getEntity() {
        // There is no backing database entity.
        return null;
    }
}
