/*
 * Adapts a spatial Node to Swing's TreeNode and creates the child tree nodes lazily. loadChildren
 * builds the child list once, and getChildAt, getChildCount, getIndex and children reuse it. The
 * drawable is asked of the parent chain. The key combines this node's layer with the parent's key
 * through LayerRecord.pick.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.model.standard.spatial.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.CollectionUtil;

/** Node for the spatial structure. */
public class SpatialTreeNode implements DrawableTreeNode {

    /**
     * One shared immutable empty list serves every node that takes no children, so none of them
     * allocates its own list.
     */
    private static final List<TreeNode> EMPTY_CHILDREN = Collections.emptyList();

    private final DrawableTreeNode parent;
    private final Node spatial;
    /**
     * Stays null until loadChildren first runs and is fixed after that, so later changes to the
     * spatial node's children are not reflected.
     */
    private List<TreeNode> children = null;


    SpatialTreeNode(DrawableTreeNode parent, Node spatial) {
        this.parent = parent;
        this.spatial = spatial;
    }


    private List<TreeNode> loadChildren() {
        if (children == null) {
            // Children are built only when spatial.isEmpty() is true, the same test
            // getAllowsChildren and isLeaf use. A null child iterable yields an empty, non-shared
            // list.
            if (spatial.isEmpty()) {
                final Collection<TreeNode> childList = new LinkedList<TreeNode>();
                final Iterable<Node> childNodes = spatial.getChildren();
                if (childNodes != null) {
                    for (final Node child : childNodes) {
                        childList.add(new SpatialTreeNode(this, child));
                    }
                }
                // Copying into an ArrayList gives getChildAt constant-time access by index.
                children = new ArrayList<TreeNode>(childList);
            } else {
                children = EMPTY_CHILDREN;
            }
        }
        return children;
    }


    @Override
    public TreeNode getChildAt(int childIndex) {
        return loadChildren().get(childIndex);
    }


    @Override
    public int getChildCount() {
        return loadChildren().size();
    }


    @Override
    public TreeNode getParent() {
        return parent;
    }


    @Override
    public int getIndex(TreeNode node) {
        return loadChildren().indexOf(node);
    }


    @Override
    public boolean getAllowsChildren() {
        return spatial.isEmpty();
    }


    @Override
    public boolean isLeaf() {
        return !spatial.isEmpty();
    }


    @Override
    public Enumeration<TreeNode> children() {
        return CollectionUtil.enumeration(loadChildren().iterator());
    }


    @Override
    public String toString() {
        // If the spatial node carries no value (its entity), its own toString is used.
        Object name = spatial.getValue();
        if (name == null) {
            name = spatial;
        }
        return name.toString();
    }

    public LayerRecord getProperties() {
        return spatial.getLayer();
    }

    @Override
    public Document getDrawable() {
        // Delegates up the parent chain, so parent must not be null and the top of the chain has
        // to supply the document.
        return parent.getDrawable();
    }

    @Override
    public LayerRecord getKey() {
        // The parent's key is fetched on every call, so each call walks up the whole chain.
        return LayerRecord.pick(spatial.getLayer(), parent.getKey());
    }

    @Override
    public Node getSpatial() {
        return spatial;
    }
}
