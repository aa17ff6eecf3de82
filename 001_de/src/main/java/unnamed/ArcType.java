/*
 * Lists how an arc is drawn; Pie and Chord are marked closed and Open is not.
 */
package unnamed;

public enum ArcType
{
  Open(false),
  Pie(true),
  Chord(true);

  // region Members

  private final boolean closed;

  private static final ArcType[] ALL;

  // endregion
  // region Ctor

  ArcType(boolean closed)
  {
    this.closed = closed;
  }

  // endregion

  static
  {
    // Caches values() once, since each values() call returns a new array.
    ALL = values();
  }

  public static ArcType fromCode(int code, ArcType dflt)
  {
    return EnumUtils.getByOrdinalOr(ALL, code, dflt);
  }
}
