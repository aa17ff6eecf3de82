package unnamed;

import de.torrino.ac.database.LineType;
import de.torrino.util.debug.Debug;

final class LTypeCallback implements ObjectResolver
{
	final LineTypeHolder ltypes;

	LTypeCallback( LineTypeHolder ltypes )
	{
		this.ltypes = ltypes;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
		final LineType transform = handle.getAs( LineType.class );
		if (transform == null)
		{
			Debug.warn( "Not an LTYPE: %0!", handle.getObject());
			return;
		}
		ltypes.setLineType(transform);
	}
}
