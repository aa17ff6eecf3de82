/*
 * Handles the groups of one named group. Until a code-280 short arrives, every group throws; that
 * short creates a NestedGroup built from its value, and all later callbacks are forwarded to it.
 * Values the nested reader stores go to the shared output as NamedItem entries carrying groupName.
 * Ending succeeds at once when no nested reader was started; otherwise the nested reader decides.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

final class GroupDispatcher implements GroupHandler {

	/**
	 * Package-private because NestedGroup.store sends its results here.
	 */
	final ElementConsumer<NamedItem> output;

	final String groupName;
	/**
	 * Null until the code-280 short arrives; it is never replaced afterwards, so a second 280 goes
	 * to the nested reader and does not restart it.
	 */
	private AbstractValueReader inner;

	GroupDispatcher(final ElementConsumer<NamedItem> output, final String groupName) {
		this.output = output;
		this.groupName = groupName;
	}

	@Override
	public boolean onDouble(final short groupCode, final double value, final ReadContext context) {
		if (this.inner != null) {
			return this.inner.onDouble(groupCode, value, context);
		}

		throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
	}

	@Override
	public boolean onShort(final short groupCode, final short value, final ReadContext context) {
		if (this.inner != null) {
			return this.inner.onShort(groupCode, value, context);
		}

		// Only a short can start the nested reader; e.g. (280, 5) creates a NestedGroup built with
		// 5 and returns true to consume the group.
		if (groupCode == 280) {
			this.inner = new NestedGroup(this, value);
			return true;
		}

		throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
	}

	@Override
	public boolean onInt(final short groupCode, final int value, final ReadContext context) {
		if (this.inner != null) {
			return this.inner.onInt(groupCode, value, context);
		}

		throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
	}

	@Override
	public boolean onLong(final short groupCode, final long value, final ReadContext context) {
		if (this.inner != null) {
			return this.inner.onLong(groupCode, value, context);
		}

		throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
	}

	@Override
	public boolean onString(final short groupCode, final String value, final ReadContext context) {
		if (this.inner != null) {
			return this.inner.onString(groupCode, value, context);
		}

		throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
	}

	@Override
	public boolean onBytes(final short groupCode, final byte[] value, final ReadContext context) {
		if (this.inner != null) {
			return this.inner.onBytes(groupCode, value, context);
		}

		throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
	}

	@Override
	public boolean onEnd(final ReadContext context) {
		// With no nested reader there is nothing pending, so ending succeeds.
		return this.inner == null || this.inner.onEnd(context);
	}

}
