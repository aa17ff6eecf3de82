/*
 * Builds ACIS text output in a StringBuilder, ending most values with a space so they remain
 * separate tokens. getDescription returns everything appended so far. DollarIndexWriter and
 * AtPrefixedWriter append their '$' and '@' markers to the same buffer before calling these
 * methods. Above VERSION_1_5_E (105), enum values and flags are written as names or tags; at or
 * below it they are written as numbers.
 */
package unnamed;

/**
 * SAT text writer for the oldest format versions, where entity
 * references are written as plain numbers.
 */
class BaseSatWriter
   implements SatWriter
{
   //---Attributes
   protected final int version;
   /**
    * Taken from the substream argument; writeInt writes only when it is true.
    */
   private final boolean withIndices;
   /**
    * Protected so subclasses can insert prefix characters directly before a value.
    */
   protected final StringBuilder buffer = new StringBuilder();

   //---Constructors
   public BaseSatWriter( int version, boolean substream )
   {
      this.version = version;
      this.withIndices = substream;
   }

   //--- Implements SatWriter ---------------------------------------

   /**
    * {@inheritDoc}
    */
   @Override
   public String getDescription()
   {
      return buffer.toString();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeInt( int value )
   {
      // Writes 7 as "-7 ", the negative form that readSequenceNumber recognizes by its leading
      // '-'; without indices nothing is written.
      if( withIndices )
         buffer.append("-").append( value ).append(' ');
   }

   @Override
   public void writeRef( int value )
   {
      buffer.append( value ).append( ' ' );
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void writeEntity( SatEntity record )
   {
      // A missing entity is written as the index -1.
      if( record != null )
         buffer.append( record.getIndex() );
      else
         buffer.append( "-1" );
      buffer.append( ' ' );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeDouble( double value )
   {
      // Whole values drop the fraction, so 2.0 becomes "2 " and 2.5 stays "2.5 ". NaN casts to 0
      // and is not equal, so it is written through Double.toString.
      final long rounded = (long)value;
      if( rounded == value )
         buffer.append( rounded ).append( ' ' );
      else
         buffer.append( value ).append( ' ' );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeVector( Vector3 v )
   {
      writeDouble( v.getX());
      writeDouble( v.getY());
      writeDouble( v.getZ());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeString( final String st )
   {
      // Length then text: "abc" becomes "3 abc ", which is the layout readString expects.
      writeRef( st.length() );
      writeIdentifier( st );
   }

   @Override
   public void writeStrings( String[] meanings, int value )
   {
      // value must be a valid index into meanings when names are written.
      if( version > SatConstants.VERSION_1_5_E )
         writeIdentifier( meanings[ value ] );
      else
         writeRef( value );
   }

   @Override
   public void writeFlag(WireProperty codec, boolean enum_value )
   {
      if( version > SatConstants.VERSION_1_5_E )
         writeIdentifier( codec.tagFor( enum_value ) );
      else
         writeRef( enum_value ? 0 : 1 );
   }

   @Override
   public void writeIdentifier( String value )
   {
      // Unlike writeString, no length is written, so the value must not contain whitespace if it
      // is to be read back as one token.
      buffer.append( value ).append( ' ' );
   }

   @Override
   public void writeToken( String value )
   {
      // No trailing space is added, so the next value is glued to this one.
      buffer.append( value );
   }

   @Override public void endRecord()
   {
      // '#' followed by a newline, which readEndOfRecord and the tokenizer's record scanning
      // expect.
      buffer.append( '#' );
      beginSubtype();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void beginSubtype()
   {
      buffer.append( '\n' );
   }

   @Override
   public void endSubtype()
   {
      buffer.append( '{' ).append( ' ' );
   }

   @Override public void writeEndOfRecord()
   {
      buffer.append( '}' ).append( ' ' );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getVersion()
   {
      return version;
   }
}
