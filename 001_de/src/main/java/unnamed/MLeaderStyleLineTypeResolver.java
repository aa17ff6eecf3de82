package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Resolver registered by MLeaderStyleCodec that looks up the handle as a LinetypeTableRecord and
 * sets it as the style's leader line type.
 */
class MLeaderStyleLineTypeResolver implements ObjectResolver
{
	final DwgFormatReader reader;
	final MLeaderStyle style;
	final MLeaderStyleCodec codec;

	MLeaderStyleLineTypeResolver(MLeaderStyleCodec codec, DwgFormatReader reader, MLeaderStyle style)
	{
		this.codec = codec;
		this.reader = reader;
		this.style = style;
	}

	@Override
	public void resolve(Handle handle)
	{
		LinetypeTableRecord layer = handle.getObject(LinetypeTableRecord.class);
		// A handle that yields no line type record is reported through warnOnce, and the style
		// keeps its current line type.
		if (layer == null) {
			reader.warnOnce(handle, "LTYPE");
			return;
		}
		style.setLeaderLineType(layer);
	}
}
