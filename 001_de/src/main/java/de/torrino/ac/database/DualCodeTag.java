/*
 * Handles a colour property that has its own pair of codes, an index code and an alternate
 * true-colour code, while also accepting the shared codes 62 and 420. acceptEntry sends index
 * codes to Colour.indexed and true-colour codes to VisualStyle.applyColorIndex, and createEntries
 * writes one or two entries; subclasses provide setValue and getValue.
 */
package de.torrino.ac.database;

import java.io.IOException;

import unnamed.GroupValue;

/**
 * Dual-code tags can be represented both using tags 62 and 420
 */
abstract class DualCodeTag extends EntryHandler implements ValueAccessor {

	/**
	 * Both codes are narrowed to short in the constructor, so an int above 32767 wraps, for
	 * example 40000 becomes -25536.
	 */
	protected final short code;
	protected final short altCode;

	DualCodeTag(final int code, final int altCode) {
		this.code = (short)code;
		this.altCode = (short)altCode;
	}

	@Override
	public short[] getTypeCodes() {
		return new short[]{this.code, this.altCode};
	}

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		// The index codes are checked first, so the own code and 62 always read as an indexed
		// colour.
		if (theCode == this.code || theCode == 62) {
			setValue(value, Colour.indexed(group.asShort()));
			return true;
		}
		else if (theCode == altCode || theCode == 420) {
			VisualStyle.applyColorIndex(this, value, group.asInt());
			return true;
		}
		return false;
	}

	@Override
	public GroupValue[] createEntries(final VisualStyle value, final boolean forceInt) {
		final Colour align = getValue(value);
		final short clr = align.getShortIndex();
		// forceInt swaps in the shared codes 62 and 420 for both entries; special-kind colours get
		// only the index entry, others also the low 24 bits of the encoded value.
		final GroupValue g62 = new unnamed.Int16Value(forceInt ? (short)62 : code, clr);
		if (align.isSpecialKind())
			return new GroupValue[]{g62};
		else
			return new GroupValue[]{g62, new unnamed.Int32Value(forceInt ? (short)420 : altCode, align.getEncodedValue() & 0xFFFFFF)};
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) throws IOException {
		setValue(target, valueSource.readColour());
	}
}
