/*
 * Resolver registered by MultiLeaderCodec that looks up the handle as a TextStyle and sets it as
 * the leader's text style.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

class StyleResolver implements ObjectResolver
{
	final DwgFormatReader reader;
	final MultiLeader table;
	final MultiLeaderCodec codec;

	StyleResolver(MultiLeaderCodec codec, DwgFormatReader reader, MultiLeader table)
	{
		this.codec = codec;
		this.reader = reader;
		this.table = table;
	}

	@Override
	public void resolve(Handle handle)
	{
		TextStyle style = handle.getObject(TextStyle.class);
		// If no TextStyle lies behind the handle, warnOnce issues a warning tagged STYLE, and the
		// leader's text style is left unchanged.
		if (style == null) {
			reader.warnOnce(handle, "STYLE");
			return;
		}
		table.setTextStyle(style);
	}
}
