/*
 * Stores a signed 32-bit int under a code whose group type must be 32-bit integer, writes it with
 * writeInt32, and returns it boxed or raw. DxfUInt32Group extends it to write and print the same
 * bits as unsigned.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

public class DxfInt32Group extends DxfGroup
{
	private final int value;


	/**
	 * Creates a 32 bit signed group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value int
	 */
	public DxfInt32Group(final short code, final int value)
	{
		super(code);
		this.value = value;
		if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_INT32) {
			throw new AcRuntimeException("err!GroupCode", code, "INT32");
		}
	}


	@Override
	@NotNull
	public Object getContent()
	{
		return value;
	}


	@Override
	public void write(@NotNull final DxfWriter writer)
			throws AcException
	{
		writer.writeInt32(getCode(), value);
	}


	public int getValue()
	{
		return value;
	}


	@Override
	public int int32Value()
	{
		return value;
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		// Unlike the 16-bit group, this never converts; a target code of another type makes the
		// constructor throw.
		return newCode == getCode() ? this : new DxfInt32Group(newCode, value);
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}
}
