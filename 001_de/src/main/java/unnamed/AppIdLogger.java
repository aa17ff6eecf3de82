/*
 * Resolver that MTextCodec registers for its R2018 block. It looks up the handle as a RegAppRecord
 * and only traces it, storing nothing.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.RegAppRecord;
import de.torrino.util.debug.Debug;

class AppIdLogger implements ObjectResolver
{
	final MTextCodec codec;

	AppIdLogger(MTextCodec codec)
	{
		this.codec = codec;
	}

	@Override
	public void resolve(Handle handle)
	{
		RegAppRecord regAppRecord = handle.getObject(RegAppRecord.class);
		Debug.trace("APPID of MTEXT: %0", regAppRecord);
	}
}
