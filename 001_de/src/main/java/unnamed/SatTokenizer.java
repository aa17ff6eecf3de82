package unnamed;

/**
 * Splitter that is able to tokenize ACIS text format based on whitespaces.
 *
 */
class SatTokenizer
{//---Attributes
   private final int length;
   private final String text;
   private int pos;

   //---Constructors
   /**
    * Creates a SAT texter instance
    *
    * @param input text read from the stream.
    */
   SatTokenizer( String input )
   {
      this.text = input;
      length = text.length();
      pos = 0;
      // Leading whitespace is skipped here and after every read, so pos always rests on a
      // non-whitespace character or at the end. nextToken relies on this.
      skipWhitespace();
   }

   //--- use -----------------------------------------------------
   private void skipWhitespace()
   {
      while( pos < length && Character.isWhitespace( text.charAt( pos ) ) )
         pos++;
   }

   /**
    * @return next token, or {@code null} at the end of the text.
    */
   String nextToken()
   {
      if( pos < length )
      {
         final int end;
         // A token runs up to the next whitespace character.
         for( end = pos++; pos < length && !Character.isWhitespace( text.charAt( pos ) ); pos++ )
            ;
         String result = text.substring( end, pos );
         skipWhitespace();
         return result;
      }
      return null;
   }

   /**
    * @return fixed sequence of characters, or {@code null} if not enough are left
    */
   String nextSized( int size )
   {
      // A negative size or too few remaining characters returns null and leaves pos unchanged.
      if( size >= 0 && (pos + size <= length) )
      {
         String result = text.substring( pos, pos + size );
         pos += size;
         skipWhitespace();
         return result;
      }
      return null;
   }

   /**
    * Reads everything until end-of-record character from the input
    * string.
    *
    * @return null, when error occurs (end-of-stream),
    *         empty string when the record is empty,
    *         rest of the record contents without left #token.
    */
   String readUntilRecordEnd()
   {
      // If already on '#', returns "" without consuming it.
      if( peekChar() == '#' )
         return "";
      else
      {
         final int start = pos;
         String token;
         do
         {
            token = nextToken();
            if( token == null )
               return null;
         }
         while( !ObjectReader.RECORD_END.equals( token ) );
         while( text.charAt( --pos ) != '#' );
         // Walks back onto the '#', so it stays unread for readEndOfRecord. The result drops the
         // '#' and the character before it; "a b #" yields "a b".
         return text.substring( start, pos - 1 );
      }
   }

   char peekChar()
   {
      // Returns '\0' at end of text.
      return pos < length ? this.text.charAt( pos ) : '\0';
   }

   SatTokenizer readSubtype()
      throws SatException
   {
      // The body between the matching braces is returned without the braces; e.g. "{ a { b } } x"
      // yields "a { b } " and leaves pos on x.
      final String start = nextToken();

      if( !"{".equals( start ) )
         throw new SatException( "Subtype start marker '{' expected, but found '" + start + "'!" );

      int nested = 1;
      final int skip = pos;
      int end = skip;

      while( nested > 0 )
      {
         // end marks the start of the token about to be read, so the closing "}" is excluded.
         end = pos;
         final String token = nextToken();
         if( "}".equals( token ))
         {
            nested--;
         }
         else if( "{".equals( token ))
         {
            nested++;
         }
         else if( token == null || ObjectReader.RECORD_END.equals( token ))
         {
            // Hitting '#' or the end of text before the braces balance throws.
            throw new SatException( "Subtype end not found in record, nesting level is " + nested );
         }
      }
      return new SatTokenizer( text.substring(skip, end));
   }

   @Override
   public String toString()
   {
      return text.substring( pos );
   }
}
