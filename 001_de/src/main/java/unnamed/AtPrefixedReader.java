package unnamed;

/**
 * Reader for SAT streams from version 7.0 on, where string lengths
 * may be preceded by '@'.
 */
class AtPrefixedReader
   extends DollarIndexReader
{//---Constructors
   /**
    * Creates a new instance of {@code AtPrefixedReader}
    * @param model entity lookup used by the reader
    * @param version ACIS version
    * @param tokenizer texter attached to the reader
    */
   public AtPrefixedReader( EntityLookup model, int version, SatTokenizer tokenizer )
   {
      super( model, version, tokenizer );
   }

   //--- Implement SatReader ---------------------------------------------------
   /**
    * {@inheritDoc}
    */
   @Override
   public String readString()
      throws SatException
   {
      // The length token may carry a leading '@', which is stripped; e.g. "@5 hello" reads
      // "hello". Tokens are never empty, so charAt(0) is safe.
      try
      {
         String token = nextToken();
         if( token.charAt( 0 ) == '@' )
         {
            token = token.substring( 1 );
         }
         final int len = Integer.parseInt( token );
         return readChars( len );
      }
      catch( final NumberFormatException ex )
      {
         throw new SatException( "String length broken!", ex );
      }
   }

   //--- Implements OVERRIDES --------------------------------------------------
   /**
    * {@inheritDoc}
    */
   @Override
   protected ObjectReader subReader( SatTokenizer texter )
   {
      // Subtype readers keep the same '@' and '$' handling.
      return new AtPrefixedReader( source, version, texter );
   }
}
// End of AtPrefixedReader.java
