/*
 * Copy callback that sets the layer's plot style to the object behind the replacement handle.
 */
package de.torrino.ac.database;

class PlotStyleUpdater implements ObjectCopier {

    final LayerRecord holder;

    PlotStyleUpdater(LayerRecord holder)
    {this.holder = holder;}

    @Override
    public void copyTo(Handle old, Handle replacement)
    {holder.plotStyle = replacement.getObject(EntityBase.class);}
}
