package de.torrino.ac.database;

/**
 * Keeps an entity's line type in step with its table. Removal falls back to the document's
 * by-layer line type, and a replacement is swapped in.
 */
class OwnerListenerB implements StyleListener<EntityTransform> {
    final AcadEntity owner;

    OwnerListenerB(AcadEntity owner) {
        this.owner = owner;
    }

    @Override
    public void onAdded(StyleEvent<? extends EntityTransform> source, EntityTransform item) {
        // ignore
    }

    @Override
    public void onRemoved(StyleEvent<? extends EntityTransform> source, EntityTransform item) {
        // This is an identity comparison, so only the exact instance the owner holds is affected.
        if (item == this.owner.lineType) {
            this.owner.setLineType(this.owner.getDocument().getByLayerLinetype());
        }
    }

    @Override
    public void onReplaced(StyleEvent<? extends EntityTransform> source, EntityTransform oldItem, EntityTransform newItem) {
        if (oldItem == this.owner.lineType) {
            this.owner.setLineType(newItem);
        }
    }

    @Override
    public Object getKey() {
        return owner;
    }

}
