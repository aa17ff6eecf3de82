/*
 * Resolves geometry and colour for a picked element by walking its tree path, where index 0 is the
 * root and the last entry is the picked node. buildTree folds the ancestors' transforms and layers
 * into the extent of the last node, and buildDocument folds colours and layers down the whole path
 * into one colour. Both walks start from the document's default layer. toDataObject maps a spatial
 * node back to its database entity through the resolver given at construction.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.LayerRecord;

import java.util.List;

import unnamed.MarkPolicy;
import unnamed.EntityResolver;
import unnamed.Clip;
import unnamed.Transform3D;

public class ElementPicker implements TreeBuilder {
    private final EntityResolver<de.torrino.ac.model.standard.spatial.Node> pickerSource;

    public ElementPicker(final EntityResolver<de.torrino.ac.model.standard.spatial.Node> pickerSource) {
        this.pickerSource = pickerSource;
    }

    @Override
    public Clip buildTree(final de.torrino.autocad.Document cad, final List<DrawableTreeNode> path) {
        LayerRecord recordPick = cad.getDefaultLayer();
        Transform3D transParent = Transform3D.IDENTITY;
        // Only the parents of the last node are visited, nearest first for transforms and root
        // first for layers. Their transforms and layers are accumulated, and the last node's own
        // are excluded.
        for (int i = path.size() - 2; i >= 0; i--) {
            final de.torrino.ac.model.standard.spatial.Node spatial = path.get(i).getSpatial();
            transParent = spatial.transformedBy(transParent);
            // Layers are visited in the opposite order to transforms. For a path of 4 nodes, i
            // runs 2, 1, 0 while the layer index runs 0, 1, 2, so each later layer is picked
            // against the one chosen so far.
            recordPick = LayerRecord.pick(path.get(path.size() - 2 - i).getSpatial().getLayer(), recordPick);
        }
        // A single-node path skips the loop and uses the identity transform and the default layer;
        // an empty path fails here on index -1.
        return path.get(path.size() - 1).getSpatial().getExtent(transParent, recordPick);
    }

    @Override
    public de.torrino.ac.database.Colour buildDocument(final de.torrino.autocad.Document cad, final List<DrawableTreeNode> path) {
        LayerRecord recordPick = cad.getDefaultLayer();
        de.torrino.ac.database.Colour colourPick = de.torrino.ac.database.Colour.white;
        for (final DrawableTreeNode node : path) {
            final de.torrino.ac.model.standard.spatial.Node spatial = node.getSpatial();
            // Each node resolves its colour against the colour and layer of its ancestors only,
            // because the layer is updated after the colour. An empty path returns white.
            colourPick = spatial.resolveColor(MarkPolicy.DEFAULT_POLICY, colourPick, recordPick);
            recordPick = LayerRecord.pick(spatial.getLayer(), recordPick);
        }
        return colourPick;
    }

    @Override
    public de.torrino.ac.database.DbObject<?> toDataObject(final de.torrino.ac.model.standard.spatial.Node spatial) {
        return this.pickerSource.getEntity(spatial);
    }
}
