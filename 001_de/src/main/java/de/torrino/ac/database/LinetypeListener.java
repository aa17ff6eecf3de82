/*
 * Listener that an active LayerRecord registers on the linetype table, keeping the layer's
 * linetype pointing at a table entry when entries are removed or replaced.
 */
package de.torrino.ac.database;

class LinetypeListener implements ObjectSetListener<LinetypeTableRecord> {

    final LayerRecord layer;

    LinetypeListener(LayerRecord layer)
    {this.layer = layer;}

    @Override
    public void onAdded(ObjectSet<? extends LinetypeTableRecord> event, LinetypeTableRecord r)
    {}

    @Override
    public void onRemoved(ObjectSet<? extends LinetypeTableRecord> event, LinetypeTableRecord r) {
        // Removing the layer's linetype falls back to the document's continuous linetype, through
        // setLineType so the change event fires and attachment is updated.
        if (r == layer.linetype) {
            layer.setLineType(layer.getDocument().getContinuousLinetype());
        }
    }

    @Override
    public void onReplaced(ObjectSet<? extends LinetypeTableRecord> event, LinetypeTableRecord old, LinetypeTableRecord replacement)
    {
        if (old == layer.linetype) {
            layer.setLineType(replacement);
        }
    }

    /**
     * The layer is the key that LayerRecord.onDeactivate passes to removeListenersOf.
     */
    @Override
    public Object getKey() {
        return layer;
    }
}
