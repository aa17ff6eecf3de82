/*
 * Resolver registered by MultiLeaderCodec that looks up the handle as a LinetypeTableRecord and
 * sets it as the leader's line type.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.io.dwg.DwgFormatReader;

class LineTypeResolver implements ObjectResolver
{
	final DwgFormatReader reader;
	final MultiLeader table;
	final MultiLeaderCodec codec;

	LineTypeResolver(MultiLeaderCodec codec, DwgFormatReader reader, MultiLeader table)
	{
		this.codec = codec;
		this.reader = reader;
		this.table = table;
	}

	@Override
	public void resolve(Handle handle)
	{
		LinetypeTableRecord layer = handle.getObject(LinetypeTableRecord.class);
		// A handle that yields no line type record is reported through warnOnce, and the leader
		// keeps its current line type.
		if (layer == null) {
			reader.warnOnce(handle, "LTYPE");
			return;
		}
		table.setLeaderLineType(layer);
	}
}
