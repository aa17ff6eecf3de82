package de.torrino.ac.view.swing;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.ColorType;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.NodeCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Collections2;
import unnamed.Predicate;

/**
 * Node for an entity, together with its child entities, if any.
 */
class ContainerNode extends AbstractTreeNode {
    /**
     * Shared empty array; isLeaf and getAllowsChildren test identity with it.
     */
    static final ContainerNode[] EMPTY_CHILDREN = new ContainerNode[0];

    private final AcadEntity<?> entry;

    private final ContainerNode[] childNodes;

    /**
     * Creates a new node tree for the given entity.
     *
     * @param parent            the parent of the receiver.
     * @param entry             the entity.
     * @param filter filter
     */
    ContainerNode(final ViewNode parent, AcadEntity<?> entry, Predicate<? super DbObject<?>> filter) {
        super(parent);
        this.entry = entry;

        // Null children are treated as none.
        Collection<AcadEntity<?>> children = entry.getChildren();
        if (children != null) {
            List<ContainerNode> childNodes = new ArrayList<ContainerNode>(children.size());
            for (AcadEntity<?> child : children) {
                // Block children are skipped, and rejected children are dropped along with their
                // whole subtree.
                if (child instanceof Block) continue;
                if (! filter.test(child)) continue;
                childNodes.add(new ContainerNode(this, child, filter));
            }
            // An empty result must map to the shared array, or the identity tests would report a
            // leaf as having children.
            this.childNodes = childNodes.isEmpty() ? EMPTY_CHILDREN : childNodes.toArray(new ContainerNode[childNodes.size()]);
        } else {
            this.childNodes = EMPTY_CHILDREN;
        }
    }

    @Override
    public NodeCollector getHeader() {
        return entry;
    }

    @Override
    public DbObject<?> getObjects() {
        return entry;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return childNodes[childIndex];
    }

    @Override
    public int getChildCount() {
        return childNodes.length;
    }

    @Override
    public int getIndex(TreeNode node) {
        // Searches from the end; stops at -1 if the node is not a child.
        int i = childNodes.length-1;
        while (i >= 0) {
            if (childNodes[i] == node) break;
            i--;
        }
        return i;
    }

    /** Returns whether the receiver has children. */
    @Override
    public boolean getAllowsChildren() {
        // True only when at least one child passed the filter.
        return childNodes != EMPTY_CHILDREN;
    }

    /** Returns true if the receiver is a leaf. */
    @Override
    public boolean isLeaf() {
        return childNodes == EMPTY_CHILDREN;
    }

    /**
     * Returns the children of the receiver as an Enumeration.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Enumeration<ContainerNode> children() {
        return Collections2.enumeration(Collections2.toList(childNodes));
    }

    /**
     * Returns the resources for this object, which is used for
     * the calculation of "BYBLOCK" colors.
     *
     * @return the resources for this object, which is used for
     *         the calculation of "BYBLOCK" colors.
     */
    @Override
    public Colour getResources() {
        // ByBlock takes the parent's resolved colour, or white at the top; ByLayer takes the
        // layer's colour. Any other colour is used as is.
        Colour parent = super.getResources();
        Colour color = entry.getColor();
        if (parent == null) parent = Colour.white;
        final Colour myResource = color.getKind() == ColorType.ByBlock ? parent : color;

        if (myResource == null) return myResource;
        if (myResource.getKind() == ColorType.ByLayer) {
            return getLineType().getColor();
        } else {
            return myResource;
        }
    }

    /**
     * Returns the layer containing this object.
     *
     * @return the layer containing this object.
     */
    @Override
    public LayerRecord getLineType() {
        LayerRecord ll = super.getLineType();
        // AbstractTreeNode returns null, so the entity resolves its layer against the drawing's
        // default layer.
        if (ll == null) ll = getDrawing().getDefaultLayer();
        return entry.resolveLayer(ll);
    }

    @Override
    public String toString() {
        return entry.toString();
    }
}
