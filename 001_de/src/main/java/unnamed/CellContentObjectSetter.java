/*
 * Stores a resolved handle unchanged as a field content's content, with no type check.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class CellContentObjectSetter implements ObjectResolver
{
	final FieldContent target;

	CellContentObjectSetter(FieldContent target)
	{
		this.target = target;
	}

	@Override
	public void resolve(Handle handle)
	{
		target.setContent( handle );
	}
}
