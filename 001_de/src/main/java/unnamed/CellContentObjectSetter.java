package unnamed;

import de.torrino.ac.database.CellContent;
import de.torrino.ac.database.Handle;

final class CellContentObjectSetter implements ObjectResolver
{
	final CellContent target;

	CellContentObjectSetter(de.torrino.ac.database.CellContent target)
	{
		this.target = target;
	}

	@Override
	public void resolve(Handle handle)
	{
		target.setObject( handle );
	}
}
