/*
 * Binds a resolved handle to a cell content item when it refers to an attribute definition; any
 * other object is logged as a warning and ignored.
 */
package unnamed;

import de.torrino.ac.database.AttributeDefinition;
import de.torrino.util.debug.Debug;

/*package*/ final class AttdefCallback implements ObjectResolver
{
	final CellContentItem target;

	AttdefCallback(CellContentItem target)
	{
		this.target = target;
	}

	@Override
	public void resolve(de.torrino.ac.database.Handle handle)
	{
		final AttributeDefinition definition = handle.getObject(AttributeDefinition.class);
		if (definition == null)
		{
			Debug.warn("Not an ATTDEF: %0!", handle.getObject());
			return;
		}
		target.setTarget(definition);
	}
}
