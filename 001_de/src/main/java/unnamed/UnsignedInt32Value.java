/*
 * Treats a stored 32-bit group value as unsigned for writing and for display as text.
 */
package unnamed;

public final class UnsignedInt32Value extends Int32Value
{
  // region Constructor

  public UnsignedInt32Value(short code, int value)
  {
    super(code, value);
  }

  // endregion
  // region Overrides

  @Override
  public void writeTo(GroupSink target)
  {
    target.addAlternateInt(getGroupCode(), getIntValue());
  }

  @Override
  public GroupValue withCode(final short code)
  {
    // Keeps the unsigned class for any new code; it does not convert by type as UnsignedInt16Value
    // does.
    return code == getGroupCode() ? this : new UnsignedInt32Value(code, getIntValue());
  }

  @Override
  public String valueString()
  {
    return Long.toString(ByteUtils.toUnsignedLong(getIntValue()));
  }

// endregion
}
