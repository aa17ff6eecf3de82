/*
 * Runnable that makes the owning tree panel show the path currently selected in its tree.
 */
package de.torrino.ac.view.swing;

class RefreshSelectionTask implements Runnable {
	final DocumentTreePanel owner;

	RefreshSelectionTask(DocumentTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showPath(owner.tree.getSelectionPath());
	}
}
