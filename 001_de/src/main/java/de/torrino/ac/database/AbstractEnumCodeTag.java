package de.torrino.ac.database;

import java.io.IOException;

import unnamed.GroupValue;

/**
 * This tag handles a value which is read from a short tag or from tag 62
 */
abstract class AbstractEnumCodeTag extends AbstractCodeTag implements ValueAccessor {

	AbstractEnumCodeTag(final int code) {
		super(code);
	}

	@Override
	public boolean accept(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		// Accepts either this tag's own code or the generic short code 62.
		if (theCode != 62 && theCode != code)
			return false;
		setValue(value, Alignment.fromCode(group.asShort()));
		return true;
	}

	@Override
	protected GroupValue toGroup(final VisualStyle value, final boolean forceInt) {
		// forceInt selects the generic code 62 instead of the specific code.
		return new unnamed.Int16Value(forceInt ? (short)62 : (short)code, getValue(value).getCode());
	}

	@Override
	public void load(final VisualStyle target, final ValueSource valueSource) throws IOException {
		setValue(target, valueSource.getAlignment());
	}
}
