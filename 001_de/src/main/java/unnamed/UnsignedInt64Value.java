/*
 * Treats a stored 64-bit group value as unsigned; valueString builds its decimal digits with
 * unsigned division.
 */
package unnamed;

public final class UnsignedInt64Value extends Int64Value
{
  // region Constructor

  public UnsignedInt64Value(short code, long value)
  {
    super(code, value);
  }

  // endregion
  // region Overrides

  @Override
  public void writeTo(GroupSink target)
  {
    target.addAlternateLong(getGroupCode(), getLongValue());
  }

  @Override
  public GroupValue withCode(final short code)
  {
    return code == getGroupCode() ? this : new UnsignedInt64Value(code, getLongValue());
  }

  @Override
  public String valueString()
  {
    final long value = getLongValue();
    if (value == 0)
    {
      // Handled separately because the digit loop writes nothing for zero.
      return "0";
    }
    else
    {
      // Twenty characters hold the largest unsigned 64-bit value, 18446744073709551615. The digits
      // are filled from the right end.
      final char[] digits = new char[20];
      int digit = 20;
      long remainingValue = value;
      while (remainingValue != 0)
      {
        // Unsigned remainder and division keep negative longs correct; −1 prints as
        // 18446744073709551615.
        final int d = (int) Long.remainderUnsigned(remainingValue, 10);
        digits[--digit] = (char) ('0' + d);
        remainingValue = Long.divideUnsigned(remainingValue, 10);
      }
      return new String(digits, digit, 20 - digit);
    }
  }

// endregion
}
