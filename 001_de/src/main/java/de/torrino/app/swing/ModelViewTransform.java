/*
 * Converter that applies a 3D transform to a fixed spatial node and returns the clip that
 * node.transform produces.
 */
package de.torrino.app.swing;

import de.torrino.ac.model.standard.spatial.SpatialNode;

import unnamed.Clip;
import unnamed.Converter;
import unnamed.Transform3D;

class ModelViewTransform implements Converter<Clip, Transform3D> {

    final SpatialNode node;
    final MainWindow window;

    ModelViewTransform(MainWindow window, SpatialNode node) {
        this.window = window;
        this.node = node;
    }

    @Override
    public Clip apply(Transform3D transform) {
        return node.transform(transform);
    }
}
