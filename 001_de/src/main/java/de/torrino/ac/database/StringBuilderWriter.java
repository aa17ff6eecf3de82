/*
 * Writes every string and character passed to appendString or appendChar into a caller-supplied
 * StringBuilder as well as into the inherited buffer.
 */
package de.torrino.ac.database;

class StringBuilderWriter extends StringBuilderBuffer {

	private final StringBuilder builder;

	/**
	* Constructor
	*/
	public StringBuilderWriter(int forLines, StringBuilder builder) {
		super(forLines);
		this.builder = builder;
	}

	@Override
	public void appendString(String value) {
		super.appendString(value);
		builder.append(value);
	}

	@Override
	public void appendChar(char value) {
		super.appendChar(value);
		builder.append(value);
	}
}
