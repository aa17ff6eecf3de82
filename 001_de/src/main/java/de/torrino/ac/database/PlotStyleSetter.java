package de.torrino.ac.database;

/**
 * Writes the copied plot style straight into the layer field, with no event.
 */
class PlotStyleSetter implements Setter<PlotStyle<?>> {

    final LayerRecord layer;

    PlotStyleSetter(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void set(PlotStyle<?> plotStyle)
    { layer.plotStyle = plotStyle;}
}
