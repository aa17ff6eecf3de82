package de.torrino.ac.database;

/**
 * Keeps a layer's linetype valid when linetypes are removed from or replaced in the table.
 */
class LinetypeListener implements StyleListener<EntityTransform> {

    final LayerRecord layer;

    LinetypeListener(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void onAdded(StyleEvent<? extends EntityTransform> event, EntityTransform r)
    {}

    @Override
    public void onRemoved(StyleEvent<? extends EntityTransform> event, EntityTransform r) {
        // A removed linetype in use falls back to the document default; matching is by identity.
        if (r == layer.linetype) {
            layer.setLineType(layer.getDocument().getContinuousLinetype());
        }
    }

    @Override
    public void onReplaced(StyleEvent<? extends EntityTransform> event, EntityTransform old, EntityTransform replacement)
    {
        // A replaced linetype in use is swapped through setLinetype, so its events and attach
        // steps run.
        if (old == layer.linetype) {
            layer.setLineType(replacement);
        }
    }

    @Override
    public Object getKey() {
        return layer;
    }
}
