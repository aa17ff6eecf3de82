package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Low-level group writer. Unsigned variants take signed Java types and read them as unsigned bit
 * patterns.
 */
public interface DxfWriter {
	@NotNull
	AcVersion getVersion();

	void writeInt16(int groupCode, int value) throws AcException;
	void writeInt32(int groupCode, int value) throws AcException;
	void writeInt64(int groupCode, long value) throws AcException;

	/**
	 * Writes an unsigned 16 bit value.
	 * @param groupCode       the group code
	 * @param value           the value to be written
	 * @throws AcException    if an error occurs
	 */
	void writeUInt16(int groupCode, int  value) throws AcException;
	/**
	 * Writes an unsigned 32 bit value.
	 * @param groupCode       the group code
	 * @param value           the value to be written
	 * @throws AcException    if an error occurs
	 */
	void writeUInt32(int groupCode, int  value) throws AcException;
	/**
	 * Writes an unsigned 64 bit value.
	 * @param groupCode       the group code
	 * @param value           the value to be written
	 * @throws AcException    if an error occurs
	 */
	void writeUInt64(int groupCode, long value) throws AcException;

	void writeFloat(int groupCode, double value) throws AcException;

	void write(int groupCode, @Nullable String value) throws AcException;
	void write(int groupCode, @NotNull byte[] value) throws AcException;
	void write(int groupCode, boolean value) throws AcException;
}
