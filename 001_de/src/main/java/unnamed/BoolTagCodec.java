/*
 * Converts a boolean to one of two text tags and back, with index 0 holding the false tag and
 * index 1 the true tag.
 */
package unnamed;

public class BoolTagCodec
   implements WireProperty
{
   private final String[] tags;

   public BoolTagCodec( String tagFalse, String tagTrue )
   {
      this.tags = new String[]{ tagFalse, tagTrue };
   }

   @Override
   public String tagFor( final boolean sense )
   {
      return tags[ sense ? 1 : 0 ];
   }

   @Override
   public boolean parseTag( final String token )
      throws SatException
   {
      if( token.equals( tags[ 0 ] ) ) return false;
      if( token.equals( tags[ 1 ] ) ) return true;
      // A token matching neither tag raises SatException. If both tags are equal, the false check
      // wins, so parsing can then only give false.
      throw new SatException( String.format( "Unknown tag %s, expected %s or %s!", token, tags[ 0 ], tags[ 1 ] ) );
   }
}
