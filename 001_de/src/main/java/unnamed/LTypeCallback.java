/*
 * Hands a resolved linetype record to a linetype sink; a handle to any other object type is logged
 * as a warning and leaves the sink unchanged.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LineTypeSink;
import de.torrino.util.debug.Debug;

final class LTypeCallback implements ObjectResolver
{
	final LineTypeSink ltypes;

	LTypeCallback( LineTypeSink ltypes )
	{
		this.ltypes = ltypes;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
		final LinetypeTableRecord transform = handle.getObject( LinetypeTableRecord.class );
		if (transform == null)
		{
			Debug.warn( "Not an LTYPE: %0!", handle.getObject());
			return;
		}
		ltypes.setLineType(transform);
	}
}
