/*
 * Leaf tree node that shows a section by its name and uses the section itself as its property
 * collector. It exposes no database object.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.Section;

class GenericSectionNode extends LeafItem {
    private final Section section;

    /**
     * FileNode passes either the document's header object or a section whose name it does not
     * recognise.
     */
    GenericSectionNode(FileNode parent, Section header) {
        super(parent);
        this.section = header;
    }

    @Override
    public NodeCollector getHeader() {
        return section;
    }

    @Override
    public DbObject<?> getObjects() {
        return null;
    }

    @Override
    public String toString() {
        return section.getName();
    }
}
