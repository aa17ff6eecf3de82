/*
 * Stores a signed 64-bit long under a code whose group type must be 64-bit integer and writes it
 * with writeInt64; getContent boxes it, while getValue and int64Value return it raw.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

public class DxfInt64Group extends DxfGroup
{
	private final long value;


	/**
	 * Creates a signed 64 bit group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value int with value
	 */
	public DxfInt64Group(final short code, final long value)
	{
		super(code);
		this.value = value;
		// Narrower types are refused here, although the 16-bit and 8-bit groups widen into this
		// class when recoded.
		if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_INT64) {
			throw new AcRuntimeException("err!GroupCode", code, "INT64");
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
		writer.writeInt64(getCode(), value);
	}


	public long getValue()
	{
		return value;
	}


	@Override
	public long int64Value()
	{
		return value;
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		// Recoding keeps the long; only codes of the same type pass the constructor.
		return newCode == getCode() ? this : new DxfInt64Group(newCode, value);
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}
}
