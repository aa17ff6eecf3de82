package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * A simple wrapper around moniker streams.
 *
 * tl,dr: It's a byte stream with a class id at the beginning.
 */
public class MonikerStream
{
	@NotNull
	private final UUID classId;
	@NotNull
	private final byte[] streamData;

	MonikerStream(@NotNull final ByteBuffer buffer, final int streamLength)
	{
		// The class id is consumed before the length check, so these 16 bytes are gone even when
		// the check throws.
		this.classId = OleUtil.readUUID(buffer);
		// streamLength includes the 16-byte class id, e.g. 40 leaves 24 data bytes; a short or
		// oversized length throws before any allocation.
		if (streamLength < 16 || streamLength - 16 > buffer.remaining())
		{
			throw new BufferUnderflowException();
		}
		this.streamData = new byte[streamLength - 16];
		buffer.get(this.streamData);
	}

	/**
	 * @return the class id of the stream
	 */
	@NotNull
	public UUID getClassId()
	{
		return this.classId;
	}

	/**
	 * @return the stream data without the class id
	 */
	@NotNull
	public ByteBuffer getStreamData()
	{
		// Each call returns a new read-only view, so callers cannot change the data or each
		// other's positions.
		return ByteBuffer.wrap(this.streamData).order(ByteOrder.LITTLE_ENDIAN).asReadOnlyBuffer();
	}
}
