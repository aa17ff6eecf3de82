/*
 * Copy receiver used by LayerRecord.copyFrom that stores the copied visual style directly in the
 * layer's field.
 */
package de.torrino.ac.database;

class VisualStyleSetter implements ObjectReceiver<VisualStyle> {

    final LayerRecord layer;

    VisualStyleSetter(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void receive(VisualStyle visualStyle) {
        layer.visualStyle = visualStyle;
    }
}
