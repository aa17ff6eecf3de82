package unnamed;

import de.torrino.ac.fonts.FontFormatType;
import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

/**
 * {@code AcisFormat} specifies ACIS format constants and utilities around it.
 */
public class AcisFormat
{
   /**
    * Minor must stay below 100, or encodings collide; e.g. (1, 100) and (2, 0) both give 200.
    */
   public static int encodeVersion(int major, int minor)
   {
      return major * 100 + minor;
   }

   /**
    * Builds "name-postfix"; encodeBinary splits on the same '-'.
    */
   public static String join( String name, String postfix )
   {
      return name + '-' + postfix;
   }

   public static ObjectReader openBinary( EntityLookup model, byte[] sab )
      throws SatException
   {
      return new SabStreamReader( sab, model );
   }

   /**
    * The first token is the version. Below 103 a base reader is used, below 700 one that accepts
    * '$' indices, otherwise one that also accepts '@' string lengths.
    */
   public static ObjectReader openText( EntityLookup model, String text )
      throws SatException
   {
      final SatTokenizer texter = new SatTokenizer( text );
      final String sVersion = texter.nextToken();
      // Empty or blank text throws PrematureEndException. A non-numeric first token throws
      // SatException.
      if( sVersion != null )
         try
         {
            final int version = Integer.parseInt( sVersion );
            return version < SatConstants.VERSION_1_3_E ? new BaseSatReader( model, version, texter ) :
                   version < SatConstants.VERSION_7_0_D ? new DollarIndexReader( model, version, texter ) :
                   new AtPrefixedReader( model, version, texter );
         }
         catch( NumberFormatException ex )
         {
            throw new SatException( "Failed to read SAT version number!", ex );
         }

      throw new PrematureEndException();
   }

   /**
    * Same reader choice as openText, but the version is passed in and the text must not start with
    * it.
    */
   public static ObjectReader create( int version, EntityLookup model, String input )
   {
      final SatTokenizer texter = new SatTokenizer( input );
      return version < SatConstants.VERSION_1_3_E ? new BaseSatReader( model, version, texter ) :
             version < SatConstants.VERSION_7_0_D ? new DollarIndexReader( model, version, texter ) :
             new AtPrefixedReader( model, version, texter );
   }

   /**
    * Creates the SAT writer fitting the given ACIS version and writes the version as first value.
    *
    * @param version ACIS encoding version
    * @param substream true when it encodes internal data, which are not top level records
    * @return prepared ACIS encoder instance.
    */
   public static SatWriter createWriter( int version, boolean substream )
   {
      // Same thresholds as the readers. The version is written first so openText can read the
      // result back.
      final BaseSatWriter writer = version < SatConstants.VERSION_1_3_E ? new BaseSatWriter( version, substream ) :
                                   version < SatConstants.VERSION_7_0_D ? new DollarIndexWriter( version, substream ) :
                                   new AtPrefixedWriter( version, substream );
      writer.writeRef( version );
      return writer;
   }

   /**
    * Writes the three coordinates of a point.
    *
    * @param target the target data stream
    * @param value the point to write
    */
   public static void writePoint( SatWriter target, Coords3D value )
   {
      target.writeDouble( value.getX() );
      target.writeDouble( value.getY() );
      target.writeDouble( value.getZ() );
   }

   // sab format coder

   public static byte[] encodeBinary( String text )
   {
      // Each '-' separated part becomes a tag byte (KeywordLast for the final part, KeywordPart
      // otherwise), a length byte and its encoded bytes. Only the low 8 bits of the length are
      // kept. String.split drops trailing empty parts, so "a-b-" yields two parts.
      final String[] words = text.split( Pattern.quote( Character.toString( '-' ) ) );
      final int last = words.length - 1;
      // Initial capacity is the text length plus two header bytes per part.
      final ByteArrayOutputStream out = new ByteArrayOutputStream( text.length() + 2 * words.length );
      for( int i = 0; i <= last; i++ )
      {
         out.write( i == last ? SatTag.KeywordLast.ordinal() : SatTag.KeywordPart.ordinal() );
         out.write( words[ i ].length() );
         final byte[] sub = FontFormatType.BINARY.encode( words[ i ] );
         out.write( sub, 0, sub.length );
      }
      return out.toByteArray();
   }
}
