/*
 * Resolver registered by MultiLeaderCodec that looks up the handle as an MLeaderStyle and assigns
 * it to the leader.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.io.dwg.DwgFormatReader;

class MLeaderStyleResolver implements ObjectResolver
{
	final DwgFormatReader reader;
	final MultiLeader table;
	final MultiLeaderCodec codec;

	MLeaderStyleResolver(MultiLeaderCodec codec, DwgFormatReader reader, MultiLeader table)
	{
		this.codec = codec;
		this.reader = reader;
		this.table = table;
	}

	@Override
	public void resolve(Handle handle)
	{
		MLeaderStyle style = handle.getObject(MLeaderStyle.class);
		// If the handle yields no style, warnOnce issues a warning tagged MLEADERSTYLE, and the
		// leader's style is left as it was.
		if (style == null) {
			reader.warnOnce(handle, "MLEADERSTYLE");
			return;
		}
		table.setStyle(style);
	}
}
