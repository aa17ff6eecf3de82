package de.torrino.ac.database;

/**
 * Writes the copied linetype straight into the layer field, with no change event.
 */
class LinetypeSetter implements ObjectReceiver<EntityTransform> {

    final LayerRecord layer;

    LinetypeSetter(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void receive(EntityTransform linetype)
    { layer.linetype = linetype;}
}
