package unnamed;

/**
 * Reader for SAT streams where entity indices may be preceded by '$'.
 */
class DollarIndexReader
   extends BaseSatReader
{//---Constructors
   /**
    * Creates a new instance of {@code DollarIndexReader}
    *
    * @param model entity lookup used by the reader
    * @param version ACIS version
    * @param tokenizer texter attached to the reader
    */
   public DollarIndexReader( EntityLookup model, int version, SatTokenizer tokenizer )
   {
      super( model, version, tokenizer );
   }

   //--- Implement SatReader ---------------------------------------------------
   /**
    * {@inheritDoc}
    */
   @Override
   public int readIndex()
      throws SatException
   {
      // The '$' is optional, so "$12" and "12" both yield 12.
      try
      {
         String token = nextToken();
         if( token.charAt( 0 ) == '$' )
         {
            token = token.substring( 1 );
         }
         return Integer.parseInt( token );
      }
      catch( final NumberFormatException ex )
      {
         throw new SatException( "Broken index number!", ex );
      }
   }

   //--- Implements OVERRIDES --------------------------------------------------
   /**
    * {@inheritDoc}
    */
   @Override
   protected ObjectReader subReader( SatTokenizer texter )
   {
      // Subtype readers keep the '$' handling.
      return new DollarIndexReader( source, version, texter );
   }
}
// End of DollarIndexReader.java
