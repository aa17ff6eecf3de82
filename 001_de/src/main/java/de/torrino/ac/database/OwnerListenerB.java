/*
 * Keeps an owner entity's linetype in step with a set of linetype records, ignoring additions.
 * Replacing the owner's record switches the entity to the new record, and removing it falls back
 * to the document's by-layer linetype.
 */
package de.torrino.ac.database;

class OwnerListenerB implements ObjectSetListener<LinetypeTableRecord> {
    final AcadEntity owner;

    OwnerListenerB(AcadEntity owner) {
        this.owner = owner;
    }

    @Override
    public void onAdded(ObjectSet<? extends LinetypeTableRecord> source, LinetypeTableRecord item) {
        // ignore
    }

    @Override
    public void onRemoved(ObjectSet<? extends LinetypeTableRecord> source, LinetypeTableRecord item) {
        // Records are matched by identity, so only the exact record the entity holds triggers the
        // change.
        if (item == this.owner.lineType) {
            this.owner.setLineType(this.owner.getDocument().getByLayerLinetype());
        }
    }

    @Override
    public void onReplaced(ObjectSet<? extends LinetypeTableRecord> source, LinetypeTableRecord oldItem, LinetypeTableRecord newItem) {
        if (oldItem == this.owner.lineType) {
            this.owner.setLineType(newItem);
        }
    }

    @Override
    public Object getKey() {
        return owner;
    }

}
