/*
 * Stores a resolved handle unchecked as the object id value of a data value.
 */
package unnamed;

import de.torrino.ac.database.DataValue;

final class VariantObjectIdSetter implements ObjectResolver
{
	final DataValue target;

	VariantObjectIdSetter(DataValue target)
	{
		this.target = target;
	}

	@Override
	public void resolve(de.torrino.ac.database.Handle handle)
	{
		target.setObjectIdValue( handle );
	}
}
