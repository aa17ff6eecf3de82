/*
 * Resolver registered by MultiLeaderCodec that hands the raw handle to the leader's
 * setBlockContent, without first looking up the referenced object.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MultiLeader;

class ContextRefresher implements ObjectResolver
{
	final MultiLeader table;
	final MultiLeaderCodec codec;

	ContextRefresher(MultiLeaderCodec codec, MultiLeader table)
	{
		this.codec = codec;
		this.table = table;
	}

	@Override
	public void resolve(Handle handle)
	{
		table.setBlockContent(handle);
	}
}
