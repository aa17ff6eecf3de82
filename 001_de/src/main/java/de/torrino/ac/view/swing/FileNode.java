/*
 * Root tree node for one drawing document, built completely in the constructor. Each document
 * section becomes one child node, in section order, and the node type is chosen by the section's
 * name. When the document has external references, fonts or raster image definitions, a resources
 * label node is added, and each non-empty group is sorted under its own sub-label. XRef nodes are
 * also stored in the builder's nodesByObject map. After construction, the child list is only read
 * by the TreeNode methods. The node has no header, colour, table or object of its own.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReference;
import de.torrino.ac.database.BlocksSection;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.database.Section;
import de.torrino.ac.database.TableSet;
import de.torrino.ac.fonts.FontEntry;
import de.torrino.i18n.I18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Clip;
import unnamed.Collections2;
import unnamed.Predicate;

class FileNode implements ViewNode {
    private final TreeNode parent;
    final Document document;
    private final List<ViewNode> children;
    
    /**
     * Supplies nodesByObject and is passed to each XRefNode.
     */
    final DocumentTreePanel builder;

    /**
     * The filter goes only to the TABLES, BLOCKS, ENTITIES and OBJECTS child nodes. Header, class,
     * generic section and resource nodes are added without filtering.
     */
    FileNode(final DocumentTreePanel builder, TreeNode parent, Document document, Predicate filter) {
        this.builder = builder;
        this.parent = parent;
        this.document = document;
        List<Section> sections = document.getSections();
        // Sized for one child per section; the resources node may add one more.
        this.children = new ArrayList<>(sections.size());

        for (Section section : sections) {
            // Sections are matched by exact upper-case name; any other name gets a generic
            // GenericSectionNode.
            if ("HEADER".equals(section.getName())) {
                // The node shows the document's header object rather than the section itself, and
                // is left out when the document has no header.
                HeaderSection header = document.getHeader();
                if (header != null) {
                    children.add(new GenericSectionNode(this, header));
                }
            } else if ("TABLES".equals(section.getName())) {
                TableSet tableSet = document.getTables();
                // TablesNode creates one child for each symbol table that passes the filter.
                children.add(new TablesNode(this, tableSet, filter));
            } else if ("CLASSES".equals(section.getName())) {
                DxfClassTable classes = document.getOrCreateClasses();
                // The class table is shown by a GroupNode, which receives no filter.
                if (classes != null) children.add(new GroupNode (this, classes));
            } else if ("BLOCKS".equals(section.getName())) {
                BlocksSection blocksSection = document.getBlocks();
                if (blocksSection != null) {
                    children.add(new BlockNode(this, blocksSection, filter));
                }
            } else if ("ENTITIES".equals(section.getName())) {
                EntitiesSection entities = document.getEntities();
                // The ENTITIES node gets the section's complete entity list, the section itself
                // and the fixed label "ENTITIES".
                children.add(new SectionNode(this, entities.getAllEntities(), entities, "ENTITIES", filter));
            } else if ("OBJECTS".equals(section.getName())) {
                ObjectsSection objectsSection = document.getObjects();
                if (objectsSection != null) {
                    children.add(new ObjectsNode(this, objectsSection, filter));
                }
            } else {
                children.add(new GenericSectionNode(this, section));
            }
        }

        // The three resource lists are copied, so the sorting below never changes the order of the
        // document's own lists.
        List<DrawingReference> xRefs = new ArrayList<>(document.getDrawingReferences());
        List<RasterImageDef>   rasImgs = new ArrayList<>(document.getRasterImageDefs());
        List<FontEntry>        fonts = new ArrayList<>(document.getFontList());
        // The resources label is added only when at least one list is non-empty, and each
        // sub-label only for a non-empty list, so empty groups never appear.
        if (!xRefs.isEmpty() || !fonts.isEmpty() || !rasImgs.isEmpty()) {
            LabelNode resources = new LabelNode(this, I18n.getString("nodeResources"));
            children.add(resources);
            if (!xRefs.isEmpty()) {
                LabelNode xRefNode = new LabelNode(resources, I18n.getString("nodeResourceXRefs"));
                resources.addChild(xRefNode);
                // Sorting happens before any node is created, so tree order follows
                // entityComparator.
                Collections.sort(xRefs, DocumentTreePanel.entityComparator);
                for (DrawingReference xRef : xRefs) {
                    XRefNode node = new XRefNode(builder, xRefNode, xRef);
                    xRefNode.addChild(node);
                    // Records the node for each reference so the panel can find the tree node of a
                    // reference later.
                    builder.nodesByObject.put(xRef, node);
                }
            }
            if (!fonts.isEmpty()) {
                LabelNode fontNode = new LabelNode(resources, I18n.getString("nodeResourceFonts"));
                resources.addChild(fontNode);
                // Fonts are sorted with fontComparator and images, below, with typeComparator,
                // both from DocumentTreePanel.
                Collections.sort(fonts, DocumentTreePanel.fontComparator);
                for (FontEntry font : fonts) {
                    FontNode node = new FontNode(fontNode, font);
                    fontNode.addChild(node);
                }
            }
            if (!rasImgs.isEmpty()) {
                LabelNode rasImgArray = new LabelNode(resources, I18n.getString("nodeResourceImages"));
                resources.addChild(rasImgArray);
                Collections.sort(rasImgs, DocumentTreePanel.typeComparator);
                for (RasterImageDef img : rasImgs) {
                    ImageNode node = new ImageNode(rasImgArray, img);
                    rasImgArray.addChild(node);
                }
            }
        }
    }

    /** Returns the <code>toString</code> value for this node. */
    @Override
    public String toString() {
        // The tree label is the document's file name.
        return this.document.getFileName();
    }

    @Override
    public NodeCollector getHeader() {
        return null;
    }

    @Override
    public Document getDrawing() {
        return document;
    }

    @Override
    public Colour getResources() {
        // Returning null makes ContainerNode descendants, reached through parents that delegate
        // upward, fall back to white when they resolve BYBLOCK colours.
        return null;
    }

    @Override
    public Clip getTable() {
        return null;
    }

    @Override
    public DbObject<?> getObjects() {
        return null;
    }

    /**
     * Returns the child <code>TreeNode</code> at index
     * <code>childIndex</code>.
     */
    @Override
    public TreeNode getChildAt(int childIndex) {
        // The index must lie between 0 and getChildCount()-1, or the list throws
        // IndexOutOfBoundsException.
        return children.get(childIndex);
    }

    /**
     * Returns the number of children <code>TreeNode</code>s the receiver
     * contains.
     */
    @Override
    public int getChildCount() {
        return children.size();
    }

    /**
     * Returns the parent <code>TreeNode</code> of the receiver.
     */
    @Override
    public TreeNode getParent() {
        return parent;
    }

    /**
     * Returns the index of <code>node</code> in the receivers children.
     * If the receiver does not contain <code>node</code>, -1 will be
     * returned.
     */
    @Override
    public int getIndex(TreeNode node) {
        // Compares by identity, not equals, starting from the first child.
        int i = 0;
        for (TreeNode treeNode : children) {
            if (treeNode == node) return i;
            i++;
        }
        return -1;
    }

    /** Returns true. */
    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    /** Returns true if the receiver is a leaf. */
    @Override
    public boolean isLeaf() {
        // Never a leaf, even for a document with no sections and no resources.
        return false;
    }

    /**
     * Returns the children of the receiver as an Enumeration.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Enumeration<ViewNode> children() {
        return Collections2.enumeration(children);
    }
}
