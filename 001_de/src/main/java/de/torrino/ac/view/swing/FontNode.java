package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.fonts.FontEntry;

/**
 * Node for a font the drawing uses; its properties are the font's name, type and location.
 */
class FontNode extends LeafItem {
    final FontEntry font;

    FontNode(ViewNode parent, FontEntry font) {
        super(parent);
        this.font = font;
    }

    /**
     * Each call builds a new FontProperties for this node; nothing is cached.
     */
    @Override
    public NodeCollector getHeader() {
        return new FontProperties(this);
    }

    /** A font is no database object. */
    @Override
    public DbObject<?> getObjects() {
        return null;
    }

    /**
     * The tree label is the font's name.
     */
    @Override
    public String toString() {
        return font.getName();
    }
}
