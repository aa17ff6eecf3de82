/*
 * Copy receiver that assigns the copied linetype straight to the layer's field, with no change
 * event or attach.
 */
package de.torrino.ac.database;

class LinetypeSetter implements ObjectReceiver<LinetypeTableRecord> {

    final LayerRecord layer;

    LinetypeSetter(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void receive(LinetypeTableRecord linetype)
    { layer.linetype = linetype;}
}
