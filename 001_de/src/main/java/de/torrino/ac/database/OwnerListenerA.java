/*
 * Keeps an owner entity's layer in step with a set of layer records, ignoring additions. Replacing
 * the owner's record switches the entity to the new record, and removing it falls back to the
 * document's default layer.
 */
package de.torrino.ac.database;

class OwnerListenerA implements ObjectSetListener<LayerRecord> {

    final AcadEntity owner;

    OwnerListenerA(AcadEntity owner) {
        this.owner = owner;
    }

    @Override
    public void onAdded(ObjectSet<? extends LayerRecord> source, LayerRecord item) {
        // ignore
    }

    @Override
    public void onRemoved(ObjectSet<? extends LayerRecord> source, LayerRecord item) {
        // Records are matched by identity, not by equality.
        if (item == this.owner.layer) {
            this.owner.setLayer(this.owner.getDocument().getDefaultLayer());
        }
    }

    @Override
    public void onReplaced(ObjectSet<? extends LayerRecord> source, LayerRecord oldItem, LayerRecord newItem) {
        if (oldItem == this.owner.layer) {
            this.owner.setLayer(newItem);
        }
    }

    @Override
    public Object getKey() {
        return owner;
    }

}
