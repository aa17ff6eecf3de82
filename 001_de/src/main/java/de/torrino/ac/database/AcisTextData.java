/*
 * Holds the SAT text of a ModelerGeometry as a list of lines plus a version number. setSatText
 * splits whole text with ModelerGeometry.emptyPattern and fires AC.ACIS.satCode on the owner.
 * While reading, addLine and appendToLastLine build the lines and finishReading trims the end.
 * getText joins the lines with newlines, and visitTable writes the version as group code 70, then
 * each line in chunks of at most 255 characters.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class AcisTextData implements AcisData {
	private final List<String> lines;
	private short version;
	final ModelerGeometry owner;

	AcisTextData(ModelerGeometry parent) {
		this.owner = parent;
		this.version = 1;
		this.lines = new LinkedList<>();
	}

	/**
	 * Creates a copy of another object for use in a {@link CopyContext}.
	 *
	 * @param parent the new parent
	 * @param other  the object to copy
	 */
	private AcisTextData(ModelerGeometry parent, AcisTextData other) {
		this.owner = parent;
		this.version = 1;
		// Copy the list
		this.lines = new ArrayList<>(other.lines);

		this.version = other.version;
	}

	@Override
	public void setUuid(final String s) {
		Debug.d("setUUID() unsupported in versions before %0!", de.torrino.autocad.DrawingVersion.MIN_UUID_VERSION);
	}

	public short getVersion() {
		return this.version;
	}

	@Override
	public void setAcisCodeVersion(final short v) {
		this.version = v;
	}

	@Override
	public unnamed.SatLoader getSatData() throws unnamed.SatException {
		return unnamed.SatLoader.fromString(this.getText());
	}

	@Override
	public void setSatData(final unnamed.SatLoader isStyle) {
		setSatText(isStyle.toSatString(false));
	}

	/**
	 * text must hold at least one element, because the last one is read without a length check; a
	 * blank last element is dropped, so {"a", "b", " "} leaves the lines a and b.
	 */
	void setLines(final String... text) {
		// Ignore a blank last line.
		int sizeLimit = text.length;
		if (text[sizeLimit - 1].trim().isEmpty()) {
			--sizeLimit;
		}

		lines.clear();
		lines.addAll(unnamed.Collections2.copyRange(text, 0, sizeLimit));
	}

	@Override
	public void setSatText(final String s) {
		final String oldValue = this.getText();
		// Unchanged text returns here, so no property event fires and the current line split is
		// kept.
		if (s.equals(oldValue)) return;
		setLines(ModelerGeometry.emptyPattern.split(s));
		this.owner.firePropertyChange("AC.ACIS.satCode", oldValue, s);
	}

	public String getText() {
		return unnamed.Collections2.join("\n", lines);
	}

	@Override
	public String[] getSatLines() {
		return this.lines.toArray(new String[this.lines.size()]);
	}

	@Override
	public void addLine(final String s) {
		this.lines.add(s);
	}

	@Override
	public void appendToLastLine(final String s) {
		// An empty list first gets an empty line so that the set below has an index 0; with lines
		// [ab], appending cd gives [abcd].
		if (this.lines.isEmpty()) {
			this.addLine("");
		}
		final int lastIndex = this.lines.size() - 1;
		this.lines.set(lastIndex, this.lines.get(lastIndex) + s);
	}

	@Override
	public void finishReading() {
		if (!this.lines.isEmpty()) {
			final int lastIndex = this.lines.size() - 1;
			// Only an exactly empty last line is removed, and only one of them; a last line of
			// spaces stays.
			if ("".equals(this.lines.get(lastIndex))) {
				this.lines.remove(lastIndex);
			}
		}

		if (ModelerGeometry.outputEnabled) {
			System.out.println(this.owner.describe());
		}
	}

	@Override
	public void visitEntity(final unnamed.ChangeListener client) {
	}

	@Override
	public void visitTable(final unnamed.CountingWriter writer) {
		writer.addShort(70, this.getVersion());
		for (String line : lines) {
			String lineCode = ModelerGeometry.transcodeRef(line);
			// A 600-character line goes out as 255 and 255 characters with code 3, then 90 with
			// code 1; a line of exactly 255 characters is a single code 1.
			while (lineCode.length() > 255) {
				// Leading 255 character chunks go out with group code 3
				writer.addString(3, lineCode.substring(0, 255));
				lineCode = lineCode.substring(255);
			}
			writer.addString(1, lineCode);
		}
	}

	@Override
	public void collect(final Collection<Node> output) {
		output.add(ValueEntry.create("infREGIONacisCodeVersion", this.version, 70));
		output.add(ValueEntry.create("infREGIONsatText", this.getText(), 1, 3));
	}

	@Override
	public AcisData bindSession(final CopyContext cc) {
		return new AcisTextData(this.owner, this);
	}
}
