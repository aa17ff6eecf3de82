/*
 * Resolver registered by MLeaderStyleCodec that looks up the handle as a TextStyle and sets it as
 * the style's text style.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

class MLeaderStyleStyleResolver implements ObjectResolver
{
	final DwgFormatReader reader;
	final MLeaderStyle style;
	final MLeaderStyleCodec codec;

	MLeaderStyleStyleResolver(MLeaderStyleCodec codec, DwgFormatReader reader, MLeaderStyle style)
	{
		this.codec = codec;
		this.reader = reader;
		this.style = style;
	}

	@Override
	public void resolve(Handle handle)
	{
		TextStyle txt = handle.getObject(TextStyle.class);
		// If no TextStyle lies behind the handle, warnOnce issues a warning tagged STYLE, and the
		// style is not changed.
		if (txt == null) {
			reader.warnOnce(handle, "STYLE");
			return;
		}
		style.setTextStyle(txt);
	}
}
