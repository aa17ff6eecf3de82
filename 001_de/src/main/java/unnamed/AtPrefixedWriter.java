package unnamed;

/**
 * SAT writer for version 7.0 and later: after the first entity reference
 * was written, strings are led by '@'.
 */
class AtPrefixedWriter
   extends DollarIndexWriter
{
   //---Attributes
   private boolean first = true;

   //---Constructors
   /**
    * Creates a new instance of {@code AtPrefixedWriter}, special
    * ACIS streams writer.
    *
    * @param version ACIS encoding version.
    * @param substream true when it encodes internal data, which are not top level records.
    */
   public AtPrefixedWriter( int version, boolean substream )
   {
      super( version, substream );
   }


   //--- Implements SatWriter --------------------------------------------------
   /**
    * {@inheritDoc}
    */
   @Override
   public void writeString( final String value )
   {
      // '@' goes directly before the length, e.g. "@5 hello ". Strings written before the first
      // entity reference get no '@'.
      if( !first )
         buffer.append( '@' );
      super.writeString( value );
   }


   //--- OVERRIDES ----------------------------------------------------------
   /**
    * {@inheritDoc}
    */
   @Override
   public void writeEntity( SatEntity record )
   {
      // From the first entity reference on, every later string is prefixed; the flag is never
      // reset.
      first = false;
      super.writeEntity( record );
   }
}
// End of AtPrefixedWriter.java
