/*
 * Holds one contained value, created from the first int or string it receives, and then forwards
 * every later callback to that value's adapter. Before a value exists, only an int with id 95 or a
 * string with id 1 creates one. The new IntegerValue or StringValue is passed to the consumer
 * first, and then its adapter becomes the delegate. Any other first callback throws an
 * AcRuntimeException carrying the id, except onShort, which returns false. Because delegate is the
 * only mutable state, one instance serves one contained element.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Handler for nested groups.
 */
final class NestedGroupHandler implements GroupHandler {
    /** The consumer for the contained element. */
    final ElementConsumer handler;
    /** The handler of the contained element, once it was created. */
    private GroupHandler delegate;

    NestedGroupHandler(final ElementConsumer h) {
        handler = h;
    }

    @Override
    public boolean onDouble(final short id, final double value, final ReadContext ctx) {
        if (delegate != null) {
            return delegate.onDouble(id, value, ctx);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", id);
    }

    /**
     * With no delegate yet, a short returns false instead of throwing as the other types do.
     */
    @Override
    public boolean onShort(final short id, final short value, final ReadContext ctx) {
        return delegate != null && delegate.onShort(id, value, ctx);
    }

    @Override
    public boolean onInt(final short id, final int value, final ReadContext ctx) {
        // Once delegate is set, a later int with id 95 also goes to it, and no second value is
        // created.
        if (delegate != null) {
            return delegate.onInt(id, value, ctx);
        } else {
            if (id == 95) {
                final IntegerValue containedValue = new IntegerValue(value);
                handler.accept(containedValue);
                delegate = containedValue.createAdapter();
                return true;
            }
            throw new AcRuntimeException("err!UnexpectedGroup", id);
        }
    }

    @Override
    public boolean onLong(final short id, final long value, final ReadContext ctx) {
        if (delegate != null) {
            return delegate.onLong(id, value, ctx);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", id);
    }

    @Override
    public boolean onString(final short id, final String value, final ReadContext ctx) {
        if (delegate != null) {
            return delegate.onString(id, value, ctx);
        } else {
            if (id == 1) {
                final StringValue containedValue = new StringValue(value);
                handler.accept(containedValue);
                delegate = containedValue.createAdapter();
                return true;
            }
            throw new AcRuntimeException("err!UnexpectedGroup", id);
        }
    }

    @Override
    public boolean onBytes(final short id, final byte[] value, final ReadContext ctx) {
        if (delegate != null) {
            return delegate.onBytes(id, value, ctx);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", id);
    }

    /**
     * Returns true without passing the end to the delegate, whether or not a value was ever
     * created.
     */
    @Override
    public boolean onEnd(final ReadContext ctx) {
        return true;
    }
}
