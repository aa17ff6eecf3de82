/*
 * Resolves the nonzero group-347 handle awaited by LayerRecord.onString into the layer's material.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class MaterialLoader implements ObjectResolver {

    final LayerRecord layer;

    MaterialLoader(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void resolve(Handle c)
    { layer.material = c.getObject(Material.class);}
}
