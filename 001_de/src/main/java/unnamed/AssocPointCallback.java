/*
 * Adds each resolved handle to an osnap point set; with a null set the reference is consumed but
 * dropped.
 */
package unnamed;

final class AssocPointCallback implements ObjectResolver
{
	final de.torrino.ac.database.OsnapPointSet target;

	AssocPointCallback( de.torrino.ac.database.OsnapPointSet target )
	{
		this.target = target;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
		if (target != null)
		{
			target.getPoints().add( handle );
		}
	}
}
