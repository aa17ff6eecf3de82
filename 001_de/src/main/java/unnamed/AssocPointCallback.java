package unnamed;

final class AssocPointCallback implements ObjectResolver
{
	final de.torrino.ac.database.OsnapObjectRef target;

	AssocPointCallback( de.torrino.ac.database.OsnapObjectRef target )
	{
		this.target = target;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
		if (target != null)
		{
			target.getHandles().add( handle );
		}
	}
}
