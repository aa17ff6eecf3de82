package de.torrino.ac.database;

/**
* Layout visitor which collects the laid out text into sequences of a parent.
*/
public class ShapeBuilder implements LayoutVisitor {

	private final TextSequence parent;
	private TextParagraph target;

	private ParagraphFormat cursor;// current paragraph format

	/**
	* Constructor
	* @param parent the parent object
	* @param root the root path
	*/
	public ShapeBuilder(TextSequence parent, TextParagraph root) {
		this.parent = parent;
		this.target = root;
		// Starts with the root path's paragraph format.
		this.cursor = root.paragraphFormat;
	}

	@Override
	public TextSequence layoutText(CharacterFormat context, StringBuilder text, TextLayoutSettings dimensionContext) {
		// The current path is filled and flushed first. A new path then takes over with the
		// current format and is added to the parent.
		target.flushText(context, text);
		target.flush();
		target = new TextParagraph(cursor, context, dimensionContext);
		parent.addSegment(target);
		return target;
	}

	@Override
	public void setOption(String command, double argument) {
		// Each option wraps the previous format, so it applies to the current path and to every
		// later one.
		cursor = new ParagraphFormat(command, cursor, argument);
		target.setParagraphFormat(cursor);
	}

	@Override
	public void begin(CharacterFormat byCode) {
		target.beginStyle(byCode);
	}

	@Override
	public void end(CharacterFormat byCode) {
		target.endStyle(byCode);
	}

	@Override
	public void finish() {
		target.flush();
	}
}
