/*
 * Change handler that ignores which window changed and asks the owning SpatialOwner to revalidate.
 */
package de.torrino.ac.view.standard.spatial;

import unnamed.ChangeHandler;
import unnamed.DocumentWindow;

class ModelChangeListener implements ChangeHandler {
    final SpatialOwner owner;
    ModelChangeListener(SpatialOwner owner) {
        this.owner = owner;
    }
    @Override
    public void handle(DocumentWindow what) {
        owner.revalidate();
    }
}
