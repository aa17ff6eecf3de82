package de.torrino.ac.database;

/**
 * Keeps an MText entity's style reference current when text styles are removed or replaced. The
 * listener key is the owning entity.
 */
class EntityListener implements ObjectSetListener<TextStyle> {

    final MTextEntity owner;

    EntityListener(MTextEntity owner) {
        this.owner = owner;
    }

    @Override
    public void onAdded(ObjectSet<? extends TextStyle> event, TextStyle object) {
        // nothing to do
    }

    @Override
    public void onRemoved(ObjectSet<? extends TextStyle> event, TextStyle object) {
        // This is an identity comparison, so only the exact style instance the owner holds
        // triggers a reaction. The entity then falls back to the document's standard style.
        if (object == owner.style) {
            owner.setStyle(owner.getDocument().getStandardStyle());
        }
    }

    @Override
    public void onReplaced(ObjectSet<? extends TextStyle> event, TextStyle original, TextStyle replacement) {
        if (original == owner.style) {
            owner.setStyle(replacement);
        }
    }

    @Override
    public Object getKey() {
        return owner;
    }
}
