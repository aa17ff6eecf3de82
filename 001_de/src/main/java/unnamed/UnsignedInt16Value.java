/*
 * Treats a stored 16-bit group value as unsigned when it is written, converted to another group
 * code or shown as text.
 */
package unnamed;

public final class UnsignedInt16Value extends Int16Value
{
  // region Constructor

  public UnsignedInt16Value(short code, short value)
  {
    super(code, value);
  }

  // endregion
  // region Overrides

  @Override
  public void writeTo(GroupSink target)
  {
    target.addShortPair(getGroupCode(), getShortValue());
  }

  // endregion
  // region Overrides from Int16Value
  @Override
  public GroupValue withCode(final short code)
  {
    if (code == this.getGroupCode())
    {
      return this;
    }

    // The short is widened with ByteUtils.toUnsignedInt before conversion. Int32Value and
    // Int64Value receive that int, while the unsigned-16 and Int8Value branches cast it back to
    // short.
    int value = ByteUtils.toUnsignedInt(getShortValue());

    switch (typeOf(code).getTypeCode())
    {
      default:
        return new UnsignedInt16Value(code, (short) value);
      case 8:
        return new BooleanElement(code, value != 0);
      case 9:
        return new Int8Value(code, (short) value);
      case 6:
        return new Int32Value(code, value);
      case 7:
        return new Int64Value(code, value);
    }
  }

  @Override
  public String valueString()
  {
    // Formats the widened value instead of the signed short.
    return Integer.toString(ByteUtils.toUnsignedInt(getShortValue()));
  }
// endregion
}
