package unnamed;

import de.torrino.ac.database.VariantValue;

final class VariantObjectIdSetter implements ObjectResolver
{
	final VariantValue target;

	VariantObjectIdSetter(VariantValue target)
	{
		this.target = target;
	}

	@Override
	public void resolve(de.torrino.ac.database.Handle handle)
	{
		target.setObjectIdValue( handle );
	}
}
