/*
 * Copy callback that stores the second handle passed to copyTo in the result node as a code-1005
 * ObjectValue, replacing its null placeholder.
 */
package unnamed;

import de.torrino.ac.database.ObjectCopier;
import de.torrino.ac.database.Handle;

class SharedCreateCallback implements ObjectCopier {
	final SingleNode result;
	final SingleNode owner;

	SharedCreateCallback(final SingleNode owner, final SingleNode x) {
		this.owner = owner;
		this.result = x;
	}

	@Override
	public void copyTo(final Handle source, final Handle cl) {
		this.result.element = new ObjectValue((short) 1005, cl);
	}
}
