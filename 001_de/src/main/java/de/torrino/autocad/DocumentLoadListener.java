/*
 * Reacts to a drawing load reaching LoadState.Loaded by relinking the parent tables of the loaded
 * document; other state changes are ignored.
 */
package de.torrino.autocad;

class DocumentLoadListener implements LoadListener {
    final Document document;

    DocumentLoadListener(Document document) {
        this.document = document;
    }

    @Override
    public void onStateChanged(DrawingReference load, LoadState oldState, LoadState newState) {
        if (newState == LoadState.Loaded)
            load.getResult().relinkParentTables();
    }
}
