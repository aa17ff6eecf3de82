/*
 * Deferred task that sets one MlineElement's line type from an index read by MLineStyleCodec, once
 * the document's line types exist.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.MlineElement;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.debug.Debug;

class LineTypeIndexResolver implements Runnable 
{
	final int index;
	final MlineElement element;
	final DwgFormatReader reader;
	final MLineStyleCodec codec;

	LineTypeIndexResolver(MLineStyleCodec codec, int index, MlineElement element, DwgFormatReader reader)
	{
		this.codec = codec;
		this.index = index;
		this.element = element;
		this.reader = reader;
	}

	@Override
	public void run()
	{
		// The two reserved values map straight to the by-block and by-layer records; any other
		// value is a position among the ordinary line types.
		switch (index) {
			case 0x7ffe:
				element.setLineType(reader.getDocument().getByBlockLinetype());
				break;
			case 0x7fff:
				element.setLineType(reader.getDocument().getByLayerLinetype());
				break;
			default:
				// index counts only the ordinary line types
				int j = 0;
				for (LinetypeTableRecord lineType : reader.getDocument().getLinetypes()) {
					if (!lineType.isByBlock() && !lineType.isByLayer()) {
						// Example: with ByBlock, ByLayer, Continuous and Dashed, index 1 skips the
						// first two and matches Dashed; with no match the element's line type is
						// left unchanged and a warning is logged.
						if (j == index) {
							element.setLineType(lineType);
							return;
						}
						j++;
					}
				}
				Debug.warn("Did not find LTYPE with index %0!", index);
		}
	}
}
