/*
 * Copy receiver that sets the layer's plot style field to the copied object without an event.
 */
package de.torrino.ac.database;

class PlotStyleSetter implements ObjectReceiver<EntityBase<?>> {

    final LayerRecord layer;

    PlotStyleSetter(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void receive(EntityBase<?> plotStyle)
    { layer.plotStyle = plotStyle;}
}
