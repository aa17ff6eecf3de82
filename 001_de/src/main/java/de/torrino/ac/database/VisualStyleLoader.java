/*
 * Resolves the nonzero group-348 handle awaited by LayerRecord.onString into the layer's visual
 * style.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class VisualStyleLoader implements ObjectResolver {

    final LayerRecord layer;

    VisualStyleLoader(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void resolve(Handle c)
    { layer.visualStyle = c.getObject(VisualStyle.class); }
}
