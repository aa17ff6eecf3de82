/*
 * Base for blocks that write table data through a CountingWriter, optionally between a code-300
 * begin marker and a code-301 end marker; subclasses supply the body in visitTable.
 */
package unnamed;

import de.torrino.ac.database.DbObject;

public abstract class ContextBlock<T extends ContextBlock<T>> implements ValueReaderAlias {

	private final static GroupValue BEGIN_MARKER = new StringGroupValue((short) 300, "CONTEXT_DATA{");
	private final static GroupValue END_MARKER = new StringGroupValue((short) 301, "}");

	private final DbObject<?> source;

	protected ContextBlock(final DbObject<?> source) {
		this.source = source;
	}

	public DbObject<?> getSource() {
		return this.source;
	}

	/**
	 * With disabled set, only the body is written, with neither marker.
	 */
	public void writeWithMarkers(final CountingWriter w, final boolean disabled) {
		if (!disabled) {
			w.writeTo(BEGIN_MARKER);
		}
		visitTable(w);
		if (!disabled) {
			w.writeTo(END_MARKER);
		}
	}

	public abstract void visitTable(CountingWriter w);

}
