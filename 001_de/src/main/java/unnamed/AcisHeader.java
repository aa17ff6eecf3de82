package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SAT stream header. It contains recordCount values and several other values.
 */
public class AcisHeader
   implements SatConstants
{
   /**
    * SimpleDateFormat is not thread safe. This one instance is shared by all headers, so every use
    * synchronizes on it.
    */
   private static final DateFormat DATE_FORMAT =
      new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy" );

   // Data

   private final int version;

   private int recordCount;
   private int flags;
   private boolean extended;
   private String product;
   private String creator;
   private Date created;
   private double linearTolerance;
   private double angularTolerance;
   private double scale;

   // Constructor

   /**
    * Constructs an {@code AcisHeader} object.
    *
    * @param src
    *           the source data stream
    * @throws SatException
    *            if a broken format error occurs
    */
   public AcisHeader( ObjectReader src )
      throws SatException
   {
      // The version must be set before read, because read branches on it.
      this.version = src.getVersion();
      read( src );
   }

   // Accessors

   /**
    * Returns the value of the {@code version} field.
    *
    * @return the value of the {@code version} field
    */
   public int getVersion()
   {
      return version;
   }

   /**
    * Returns the recordCount of the ordinary entities.
    *
    * @return the recordCount of the ordinary entities
    */
   public int getRecordCount()
   {
      return recordCount;
   }

   /**
    * Returns the creation date of the SAT file.
    *
    * @return the creation date of the SAT file
    */
   public String getCreatedText()
   {
      synchronized( DATE_FORMAT )
      {
         // Returns null when no creation date is set.
         return created == null ? null : DATE_FORMAT.format( created );
      }
   }

   /**
    * Sets the creation date of the SAT file.
    *
    * @param date text representation of date
    */
   public void setCreatedText( String date )
   {
      // Both null and unparsable text fall back to the current time, so created is never null
      // after this call.
      if( date == null )
         created = new Date();
      else
      try
      {
         synchronized( DATE_FORMAT )
         {
            created = DATE_FORMAT.parse( date );
         }
      }
      catch( ParseException ex )
      {
         created = new Date();
      }
   }

   // Reading/Writing

   /**
    * Reads this object from the input stream.
    *
    * @param sat
    *           the source data stream
    * @throws SatException
    *            if a broken format error occurs
    */
   @Override
   public void read( ObjectReader sat )
      throws SatException
   {
      // Field order must match write: count, flags and extended flag, then, from 2.0 on, product,
      // creator, date and three doubles.
      recordCount = sat.readCount();
      flags = sat.readCount();
      // Any nonzero value counts as extended.
      extended = sat.readCount() != 0;
      if( version >= VERSION_2_0 )
      {
         product = sat.readString();
         creator = sat.readString();
         setCreatedText( sat.readString() );
         linearTolerance = sat.readDouble();
         angularTolerance = sat.readDouble();
         scale = sat.readDouble();
      }
   }

   /**
    * Writes this object to the output stream.
    *
    * @param writer
    *           the target data stream
    */
   @Override
   public void write( SatWriter writer )
   {
      // Mirrors read: counts go out as plain numbers, and the extended flag as 1 or 0.
      writer.writeRef( recordCount );
      writer.writeRef( flags );
      writer.writeRef( extended ? 1 : 0 );
      if( version >= VERSION_2_0 )
      {
         // In BaseSatWriter beginSubtype appends only a line break, so a 2.0 header spans several
         // lines.
         writer.beginSubtype();
         writer.writeString( product );
         writer.writeString( creator );
         writer.writeString( getCreatedText() );
         writer.beginSubtype();
         writer.writeDouble( linearTolerance );
         writer.writeDouble( angularTolerance );
         writer.writeDouble( scale );
      }
      writer.beginSubtype();
   }
}
