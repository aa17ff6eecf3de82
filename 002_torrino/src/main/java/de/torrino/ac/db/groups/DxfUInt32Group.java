package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

/**
 * 32-bit group whose stored int is read as unsigned for writing and display.
 */
public final class DxfUInt32Group extends DxfInt32Group
{
	/**
	 * Creates a unsigned 32 bit group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value int with value
	 */
	public DxfUInt32Group(final short code, final int value)
	{
		super(code, value);
	}


	@Override
	public void write(@NotNull final DxfWriter writer)
			throws AcException
	{
		writer.writeUInt32(getCode(), getValue());
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		// Passes the raw bits on unchanged, so the value stays unsigned under the new code.
		return newCode == getCode() ? this : new DxfUInt32Group(newCode, getValue());
	}


	@Override
	@NotNull
	public String getContentAsString()
	{
		// Widened to long, so stored -1 is shown as 4294967295.
		return Long.toString(Primitives.unsigned(getValue()));
	}
}
