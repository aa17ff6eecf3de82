/*
 * Resolves the nonzero group-390 handle awaited by LayerRecord.onString into the layer's plot
 * style.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class PlotStyleLoader implements ObjectResolver {

    final LayerRecord layer;

    PlotStyleLoader(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void resolve(Handle c)
    { layer.plotStyle = c.getObject(EntityBase.class);}
}
