/*
 * Parameter range whose bounds in SAT data are each preceded by a bound tag. A finite tag is
 * followed by a double, while an infinite tag stands alone and maps to the matching infinity.
 */
package unnamed;

/**
 * ACIS uses following tags for bounds value &quot;I&quot; (infinite) and
 * &quot;F&quot; (finite)
 */
public class IntervalRange
   extends SimpleRange
{
   public static final WireProperty BOUND_TAGS = new BoolTagCodec( "I", "F" );

   public IntervalRange( double min, double max )
   {
      super( min, max );
   }

   public IntervalRange( ObjectReader src )
      throws SatException
   {
      // Arguments are evaluated left to right, so the minimum's tag and value are read before the
      // maximum's. The stream "I F 2.5" gives the range from negative infinity to 2.5.
      this( src.readTagged( BOUND_TAGS ) ? src.readDouble() : Double.NEGATIVE_INFINITY,
            src.readTagged( BOUND_TAGS ) ? src.readDouble() : Double.POSITIVE_INFINITY );
   }

   public static void writeBounds(SatWriter dst, ParameterRange r )
   {
      // Mirrors the reading constructor: an infinite bound writes only a false flag, and a finite
      // one writes a true flag followed by its value.
      if( r.isMinInfinite() )
         dst.writeFlag( BOUND_TAGS, false );
      else
      {
         dst.writeFlag( BOUND_TAGS, true );
         dst.writeDouble( r.getMin() );
      }
      if( r.isMaxInfinite() )
         dst.writeFlag( BOUND_TAGS, false );
      else
      {
         dst.writeFlag( BOUND_TAGS, true );
         dst.writeDouble( r.getMax() );
      }
   }
}
