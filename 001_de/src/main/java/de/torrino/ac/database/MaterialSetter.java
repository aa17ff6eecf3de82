/*
 * Copy receiver storing the copied material directly on the layer, bypassing setMaterial and its
 * event.
 */
package de.torrino.ac.database;

class MaterialSetter implements ObjectReceiver<Material> {

    final LayerRecord layer;

    MaterialSetter(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void receive(Material material)
    { layer.material = material;}
}
