/*
 * Collects the display properties of an ImageNode's raster image definition: file path, load
 * status, and the source name when one is set.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;

import java.util.Collection;

class ImageProperties implements NodeCollector {
    final ImageNode node;
    ImageProperties(ImageNode node) {
        this.node = node;
    }
    @Override
    public void collect(Collection<Node> list) {
        list.add(ValueEntry.create("propImgFileLocation", node.image.getFilePath()));
        list.add(ValueEntry.create("propImgLoadState", node.image.getLoadStatus()));
        String location = node.image.getSourceName();
        // For a null source name the load location entry is left out, so two or three entries are
        // added.
        if (location != null) list.add(ValueEntry.create("propImgLoadLocation", location));
    }
}
