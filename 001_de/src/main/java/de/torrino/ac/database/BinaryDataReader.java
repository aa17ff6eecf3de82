package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Arrays;

/**
 * Collects the binary chunks (group 310) that follow a size group and hands the whole data to
 * its target once the announced number of bytes has arrived. It is deferred under the name
 * "BINARY_310" in the read context; run() at the end of reading hands over what arrived if the
 * data stayed short.
 *
 * @param <T> the kind of object the data is set to
 */
abstract class BinaryDataReader<T> implements Runnable {
	/** The object the data is set to. */
	private final T target;

	/** Collects the data; null once it was handed over or thrown away. */
	private byte[] data;

	/** Where the next chunk goes. */
	private int pos;

	protected BinaryDataReader(T target, int size) {
		this.target = target;
		this.data = new byte[size];
	}

	/**
	 * Adds the bytes of one binary group. The data is handed over as soon as the buffer is full;
	 * more bytes than announced throw the data away.
	 *
	 * @return true if the bytes were taken
	 */
	boolean addBytes(byte[] more) {
		// Once the data was handed over or thrown away, chunks are refused. The first refused
		// chunk logs a warning while pos is still positive. Setting pos to -1 silences the ones
		// after it.
		if (data != null) {
			// For example, size 300 with chunks of 127, 127 and 46 fills the buffer on the third
			// call, and the data is handed over.
			if (pos + more.length <= data.length) {
				System.arraycopy(more, 0, data, pos, more.length);
				pos += more.length;
				if (pos == data.length) {
					setData(target, data);
					data = null;
				}
				return true;
			}
			Debug.error("Internal error: mismatched bytes for binary data reader in %0!", target);
			data = null;
		} else if (pos > 0) {
			Debug.warn("More binary data in %0", target);
			pos = -1;
		}
		return false;
	}

	@Override
	public void run() {
		// Reached with data left only if fewer bytes arrived than announced.
		if (data != null) {
			Debug.error("Internal error: not enough bytes for binary data reader in %0", target);
			// Only the bytes that arrived are passed on, for example 254 of an announced 300.
			setData(target, Arrays.copyOf(data, pos));
		}
	}

	/**
	 * Sets the collected data to the target.
	 */
	protected abstract void setData(T target, byte[] data);
}
