package unnamed;

import de.torrino.ac.database.CreateCallback;
import de.torrino.ac.database.Handle;

/**
 * Puts the newly created handle into the copied node as group 1005.
 */
class SharedCreateCallback implements CreateCallback {
	final SingleNode result;
	final SingleNode owner;

	SharedCreateCallback(final SingleNode owner, final SingleNode x) {
		this.owner = owner;
		this.result = x;
	}

	@Override
	public void onCreated(final Handle source, final Handle cl) {
		this.result.element = new ObjectValue((short) 1005, cl);
	}
}
