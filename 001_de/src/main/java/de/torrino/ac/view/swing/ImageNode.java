package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LoadedImage;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.RasterImageDef;

/**
 * Node for an image the drawing uses; its properties are the file and the state of loading it.
 */
class ImageNode extends LeafItem {
    final RasterImageDef definition;
    final LoadedImage image;

    ImageNode(ViewNode parent, RasterImageDef definition) {
        super(parent);
        this.definition = definition;
        // The load result is read once here. toString uses this value, so it must be non-null.
        this.image = definition.getLoadResult();
    }

    @Override
    public NodeCollector getHeader() {
        return new ImageProperties(this);
    }

    /**
     * Unlike font and section nodes, an image node yields its definition as the database object.
     */
    @Override
    public DbObject<?> getObjects() {
        return definition;
    }

    @Override
    public String toString() {
        return image.getFilePath();
    }
}
