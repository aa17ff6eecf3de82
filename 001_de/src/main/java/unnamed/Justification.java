/*
 * Three justification constants, each passing its bit operations to an object that CodecRegistry
 * returns for the constant's code. The enum also holds interned flag sets and a lookup from a
 * numeric code to a set.
 */
package unnamed;

public enum Justification implements BitSetOperations
                                                                        {
   Right(0),
   Vertical(1),
   Left(2)
   ;

   /**
    * isSubsetOf, and and or are passed to this object unchanged.
    */
   private final BitSetOperations delegate;

   private Justification(int code)
                                                {
      this.delegate = CodecRegistry.of(code);
   }

   public boolean isSubsetOf(BitField other)
                                          {
      return delegate.isSubsetOf(other);
   }

   public BitField and(BitField other)
                                                                  {
      return delegate.and(other);
   }

   public BitField or(BitField other)
                                                                  {
      return delegate.or(other);
   }

   public static final EnumFlags<Justification> All = EnumFlags.EMPTY_16.cast(Justification.class);
   public static final EnumFlags<Justification> RightSet = EnumFlags.ofElementsInterned16(Right);
   public static final EnumFlags<Justification> VerticalSet = EnumFlags.ofElementsInterned16(Vertical);
   public static final EnumFlags<Justification> LeftSet = EnumFlags.ofElementsInterned16(Left);

   public static EnumFlags<Justification> ofCode(int code)
   {
      // Codes 0, 1, 2 and 4 return the shared static sets, so ofCode(4) yields LeftSet itself. Any
      // other code, such as 3, is decoded by EnumFlags.fromShort.
      switch (code)
      {
      case 0: return All;
      case 1: return RightSet;
      case 2: return VerticalSet;
      case 4: return LeftSet;
      default:
         return EnumFlags.fromShort(code, Justification.class);
      }
   }
}
