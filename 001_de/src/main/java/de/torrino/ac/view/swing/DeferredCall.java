package de.torrino.ac.view.swing;

import unnamed.LayerRegistry;

   /**
    * Job that hands a layer list to the controller.
    */
class DeferredCall implements Runnable
{
	DeferredCall(LayerListController p, LayerRegistry lr) {
	owner = p;
	item = lr;
}

	@Override
	public void run() {
	// Hands the stored registry to the controller on the thread that runs this job.
	owner.setLayerList(item);
}

	final LayerRegistry item;
	final LayerListController owner;
}
