/*
 * Keeps a code with a private copy of a byte array, rejecting codes whose type is not a byte
 * array, and renders bytes as uppercase hex through a table filled once at class load. getContent
 * wraps the array so that its string form is hex, getValue and byteArrayValue hand out clones, and
 * the static toString helpers serve both the wrapper and outside callers.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.Arrays;
import java.util.List;

public final class DxfByteArrayGroup extends DxfGroup
{
	private static final String[] HEX_CODES = new String[256];

	static {
		// precalculated two-digit hex representations of all byte values
		for (int i = 0; i < HEX_CODES.length; i++) {
			// Two uppercase hex digits per value, e.g. 10 gives "0A".
			HEX_CODES[i] = String.format("%02X", i);
		}
	}

	private final byte[] array;


	/**
	 * Creates a byte array group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value byte array
	 */
	public DxfByteArrayGroup(final short code, @NotNull final byte[] value)
	{
		super(code);
		array = new byte[value.length];
		// Copied so that later changes to the caller's array leave this group unchanged.
		System.arraycopy(value, 0, array, 0, value.length);
		if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_BYTEARR) {
			throw new AcRuntimeException("err!GroupCode", code, "BYTEARRAY");
		}
	}


	@Override
	@NotNull
	public Object getContent()
	{
		// The wrapper's toString gives hex text rather than the default array form.
		return new ByteArrayWrapper(array);
	}


	@Override
	public void write(@NotNull final DxfWriter writer)
			throws AcException
	{
		writer.write(getCode(), array);
	}


	@NotNull
	public byte[] getValue()
	{
		return array.clone();
	}


	@Override
	@NotNull
	public byte[] byteArrayValue()
	{
		return getValue();
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		return newCode == getCode() ? this : new DxfByteArrayGroup(newCode, array);
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}


	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof DxfByteArrayGroup)) {
			return super.equals(obj);
		}
		final DxfByteArrayGroup other = (DxfByteArrayGroup) obj;
		if (getCode() != other.getCode()) {
			return false;
		}
		// Compares contents, so distinct arrays holding equal bytes under the same code are equal.
		return Arrays.equals(array, other.array);
	}


	public static class ByteArrayWrapper
	{
		private final byte[] wrappedArray;


		ByteArrayWrapper(final byte[] wrappedArray)
		{
			this.wrappedArray = wrappedArray;
		}


		@Override
		public String toString()
		{
			return DxfByteArrayGroup.toString(wrappedArray);
		}


		public byte[] getWrappedArray()
		{
			return wrappedArray;
		}
	}


	@Nullable
	public static String toString(@Nullable final byte[] array)
	{
		if (array == null) {
			return null;
		}
		return toString(array, 0, array.length);
	}


	@NotNull
	public static String toString(@NotNull final byte[] array, final int offset, final int length)
	{
		final StringBuilder sb = new StringBuilder(2 * length);
		// Needs offset + length within the array; offset 2 with length 3 reads indexes 2 to 4.
		final int n = offset + length;
		for (int i = offset; i < n; i++) {
			// The mask keeps the index in 0..255, e.g. byte -1 becomes 255 and appends "FF".
			sb.append(HEX_CODES[array[i] & 0xff]);
		}
		return sb.toString();
	}


	@NotNull
	public static String byteToString(final byte b)
	{
		return HEX_CODES[0xff & b];
	}


	@NotNull
	public static String byteToString(final int b)
	{
		// Only the low eight bits count, so 0x1FF gives "FF".
		return HEX_CODES[0xff & b];
	}
}
