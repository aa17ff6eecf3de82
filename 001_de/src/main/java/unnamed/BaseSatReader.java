/*
 * Parses ACIS text streams token by token from a shared SatTokenizer, turning tokens into ints,
 * doubles, vectors, points, length-prefixed strings, enum indices and boolean tags. Each read
 * advances the same tokenizer, so callers must read fields in the order they were written. A
 * braced subtype is cut out by the tokenizer into its own tokenizer and wrapped through subReader,
 * which subclasses override so nested data keeps their token rules. Entity lookups and bindings go
 * straight to the EntityLookup. A missing token raises PrematureEndException and an unparsable one
 * raises SatException.
 */
package unnamed;

/**
 * Reader for ACIS text streams of the oldest versions, where entity
 * indices are plain numbers.
 */
class BaseSatReader
   implements ObjectReader
{//---fields
   /**
    * Entity table used by entityAt and bindEntity; it is handed unchanged to every sub-reader so
    * nested data resolve against the same entities.
    */
   protected final EntityLookup source;
   /**
    * ACIS version handed in at construction; it is reported by getVersion and passed on to
    * sub-readers.
    */
   protected final int version;
   /**
    * Holds the read position; sub-readers get their own tokenizer over the braced text only.
    */
   private final SatTokenizer tokenizer;

   public BaseSatReader( EntityLookup source, int version, SatTokenizer tokenizer )
   {
      this.source = source;
      this.version = version;
      this.tokenizer = tokenizer;
   }

   //--- Use ---------------------------------------------------------------------
   protected String nextToken()
      throws PrematureEndException
   {
      // Turns the tokenizer's null at end of text into PrematureEndException, so every parsing
      // method below can rely on a non-null token.
      final String value = tokenizer.nextToken();
      if( value == null )
         throw new PrematureEndException();
      return value;
   }

   protected String readChars( int len )
      throws PrematureEndException
   {
      // The tokenizer returns null for a negative length or one that runs past the end of the
      // text, so a broken string length also ends here.
      final String value = tokenizer.nextSized( len );
      if( value == null )
         throw new PrematureEndException();
      return value;
   }

   //--- Implements SatReader ----------------------------------------------------
   @Override
   public int readSequenceNumber( final int index )
      throws SatException
   {
      // Peeks without consuming, so a record without a sequence number loses no token. For "-12
      // ..." the token "-12" parses to -12 and is negated to 12; otherwise the caller's index
      // comes back unchanged.
      if( tokenizer.peekChar() == '-' )
         try
         {
            return -Integer.parseInt( nextToken() );
         }
         catch( NumberFormatException ex )
         {
            throw new SatException( "Broken SAT sequence number", ex );
         }
      return index;
   }

   @Override
   public int readInt()
      throws SatException
   {
      try
      {
         return Integer.parseInt( nextToken() );
      }
      catch( final NumberFormatException ex )
      {
         throw new SatException( "Broken integer number!", ex );
      }
   }

   @Override
   public int readCount()
      throws SatException
   {
      // In this format a count is written like any integer, so it shares readInt's parsing and
      // error.
      return readInt();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int readIndex()
      throws SatException
   {
      try
      {
         // Plain decimal only; DollarIndexReader overrides this to strip a leading '$' first.
         return Integer.parseInt( nextToken() );
      }
      catch( final NumberFormatException ex )
      {
         throw new SatException( "Broken index number!", ex );
      }
   }

   @Override
   public double readDouble()
      throws SatException
   {
      final String token = nextToken();
      try
      {
         // Double.parseDouble also accepts forms such as "1e-3", "NaN" and "Infinity".
         return Double.parseDouble( token );
      }
      catch( final NumberFormatException ex )
      {
         throw new SatException( "Broken double value!", ex );
      }
   }

   @Override
   public Vec3 readVec()
      throws SatException
   {
      // Java evaluates the declarators left to right, so the tokens are consumed in x, y, z order.
      final double x = readDouble(), y = readDouble(), z = readDouble();
      return new Vector3DMutable( x, y, z );
   }

   @Override
   public Point3 readPoint()
      throws SatException
   {
      final double x = readDouble(), y = readDouble(), z = readDouble();
      return new Point3( x, y, z );
   }

   @Override
   public String readString()
      throws SatException
   {
      try
      {
         // The length token comes first, then exactly that many characters are taken; for "5
         // hello" the result is "hello".
         final String lengthText = nextToken();
         final int len = Integer.parseInt( lengthText );
         return readChars( len );
      }
      catch( NumberFormatException ex )
      {
         throw new SatException( "String length broken!", ex );
      }
   }

   @Override
   public int readEnum( String[] label )
      throws SatException
   {
      final String token = nextToken();
      // Searches from the last label down, so if two labels are equal the higher index wins. With
      // BOUNDARY_TAGS, "closed" gives 2. A token matching no label, such as "1", is parsed as a
      // number and returned without checking it against the label count.
      for( int i = label.length - 1; i >= 0; i-- )
      {
         if( token.equals( label[ i ] ) )
            return i;
      }
      try
      {
         return Integer.parseInt( token );
      }
      catch( NumberFormatException ex )
      {
         throw new SatException( "Unexpected enum value '" + token + "'!" );
      }
   }

   @Override
   public boolean readTagged( WireProperty values )
      throws SatException
   {
      // Tries the codec first. When it rejects the token, a lone '0' or '1' still maps to false or
      // true. With BOUND_TAGS, "F" and "1" both give true, while "x" rethrows the codec's
      // exception.
      final String token = nextToken();
      try
      {
         return values.parseTag( token );
      }
      catch( SatException ex )
      {
         // older streams write the flag as a single digit
         if( token.length() == 1 )
            switch( token.charAt(0) )
            {
               case '0':
                  return false;
               case '1':
                  return true;
            }
         throw ex;
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String readNullableString()
   {
      // Uses the tokenizer directly, so the end of the text yields null instead of an exception;
      // the end marker token also yields null.
      final String end = tokenizer.nextToken();
      return "End-of-ACIS-data".equals( end ) ? null : end;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String readRawBlock()
   {
      // Returns "" when the next character is '#', and null when no '#' token follows before the
      // end.
      return tokenizer.readUntilRecordEnd();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void readEndOfRecord()
      throws SatException
   {
      // Only a token that is exactly "#" ends a record; a '#' glued to other characters is
      // rejected.
      final String token = nextToken();
      if( token.length() == 1 && token.charAt( 0 ) == '#' )
         return;
      throw new SatException( "Not an end-of-record" );
   }

   @Override public int getVersion() { return version; }

   //--- Delegate to EntityLookup ---------------------------------------------------
   /**
    * {@inheritDoc}
    */
   @Override
   public SatEntity entityAt(int index)
   {
      return source.entityAt( index );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void bindEntity(final int index, final ReferenceListener referred )
   {
      source.bindEntity( index, referred );
   }

   //--- OVERRIDES ----------------------------------------------------------------
   @Override
   public ObjectReader readSubtype()
      throws SatException
   {
      // The tokenizer consumes the whole "{ ... }" section, nested braces included, from this
      // reader's stream and returns a tokenizer over the inner text only.
      return subReader( tokenizer.readSubtype() );
   }

   /**
    * Defines how subtype lashing is implemented.
    *
    * @param texter prepared texter
    * @return format specific subtype reader.
    */
   protected ObjectReader subReader( SatTokenizer texter )
   {
      // Base format readers produce base format sub-readers; DollarIndexReader and
      // AtPrefixedReader return their own types here.
      return new BaseSatReader( source, version, texter );
   }

   @Override
   public String toString()
   {
      // Shows the unread rest of the text, which helps locate where parsing stopped.
      return tokenizer.toString();
   }
}
