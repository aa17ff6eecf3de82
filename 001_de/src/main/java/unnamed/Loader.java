package unnamed;

import de.torrino.autocad.Document;

/**
 * Group code handler that fills an {@link unnamed.AbstractWrapper}.
 * Once a nested handler is active, all group codes are passed to it.
 */
class Loader implements GroupHandler {
  /** The actual data object to load to. */
  final AbstractWrapper sink;
  
  /** Delegate for Group Codes. */
  private GroupHandler delegate;

  /**
   * Constructor.
   * @param sink the data object to load to.
   * @see #sink
   */
  Loader(final AbstractWrapper sink) {
    this.sink = sink;
  }
  
  public boolean onDouble(final short code, final double value, final ReadContext ctx) {
    // Doubles are never handled by the loader itself. Without an active delegate they are refused.
    return delegate != null && delegate.onDouble(code, value, ctx);
  }

  public boolean onShort(final short code, final short value, final ReadContext ctx) {
    // Once set, the delegate receives every group code. Nothing shown clears it, so later codes
    // never reach this switch.
    if (delegate != null)
      return delegate.onShort(code, value, ctx);
    switch (code) {
      // Installs the delegate, and DataType.fromCode maps the short value to its type.
      case 280:
        // result target
        delegate = new ResultTarget(this, DataType.fromCode(value));
        return true;
      default:
        break;
    }
    return false;
  }
  
  public boolean onInt(final short code, final int value, final ReadContext ctx) {
    if (delegate != null)
      return delegate.onInt(code, value, ctx);
    switch (code) {
      case 90: {
        // The value is not resolved here. It goes to a finalizer registered on the context,
        // together with the document.
        final Document document = ctx.getDocument();
        ctx.addFinalizer(new AsyncValueLoader(this, document, value));
        return true;
      }
      default:
        break;
    }
    return false;
  }
  
  public boolean onLong(final short code, final long value, final ReadContext ctx) {
    return delegate != null && delegate.onLong(code, value, ctx);
  }

  public boolean onString(final short code, final String value, final ReadContext ctx) {
    if (delegate != null)
      return delegate.onString(code, value, ctx);
    switch (code) {
      // The name is written directly into the sink.
      case 2:
        // name
        sink.name = value;
        return true;
      default:
        break;
    }
    // Unhandled codes return false.
    return false;
  }

  public boolean onBytes(final short code, final byte[] value, final ReadContext ctx) {
    return delegate != null && delegate.onBytes(code, value, ctx);
  }

  public boolean onEnd(final ReadContext ctx) {
    // Always reports success, even while a delegate is active.
    return true;
  }

}
