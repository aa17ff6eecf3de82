package de.torrino.acis;

import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An ACIS header.
 *
 */
public class AcisHeader
        implements AcisObject
{
   /**
    * SimpleDateFormat keeps mutable state and is not thread-safe, so every use of this shared
    * instance is wrapped in synchronized (DATE_FORMAT). Locale.US fixes the English day and month
    * names, so the text stays the same whatever the default locale.
    */
   private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);

   // Default values
   public static final double DEFAULT_MM_PER_UNIT = -1.0;
   /**
    * Fallback tolerances for headers created in code, or read with a version below
    * FILEINFO_VERSION, where the file carries no resolution values.
    */
   public static final double DEFAULT_ABSOLUTE_RESOLUTION = 1E-6;
   public static final double DEFAULT_NORMAL_RESOLUTION = 1E-10;

   // Header data
   private final int version;
   /**
    * Counts are taken from the file as read and are not checked against the actual content.
    */
   private int numberOfRecords;
   private int entityCount;
   private boolean historySaved;
   private String product;
   private String acisVersion;
   private Date date;
   private double mmPerUnit;
   private double absoluteResolution;
   private double normalResolution;

   /**
    * Creates an empty header with given version
    * @param version the version to use
    */
   public AcisHeader(final int version)
   {
      // Only the version is fixed for the object's lifetime; it decides whether the product, date,
      // unit and resolution fields take part in reading, writing and dumping.
      this.version = version;
      mmPerUnit = DEFAULT_MM_PER_UNIT;
      absoluteResolution = DEFAULT_ABSOLUTE_RESOLUTION;
      normalResolution = DEFAULT_NORMAL_RESOLUTION;
      // The creation date starts as "now", so getDateString() has a value to write even when no
      // date is set.
      date = new Date();
   }

   /**
    * Reads the header from the reader.<br/>
    * The reader must be positioned right at the beginning of the header data, just
    * after the version 'number'.
    * @param reader the reader to read from
    * @throws AcisException on I/O errors
    */
   public AcisHeader(@NotNull final AcisReader reader)
         throws AcisException
   {
      // The version has to be known before readDataFrom runs, because the FILEINFO_VERSION branch
      // there depends on it.
      this.version = reader.getFileFormatVersion();
      mmPerUnit = DEFAULT_MM_PER_UNIT;
      absoluteResolution = DEFAULT_ABSOLUTE_RESOLUTION;
      normalResolution = DEFAULT_NORMAL_RESOLUTION;
      date = new Date();
      readDataFrom(reader);
   }

   /**
    * Returns the file version
    * @return the file version
    */
   public int getVersion()
   {
      return version;
   }

   /**
    * Returns the number of records, presumably as written in the file. This is not certain to be correct!
    * @return the number of records
    */
   public int getNumberOfRecords()
   {
      return numberOfRecords;
   }

   /**
    * Package-private so that only reader and writer code in this package can change the counts.
    */
   void setNumberOfRecords(final int numberOfRecords)
   {
      this.numberOfRecords = numberOfRecords;
   }

   /**
    * Returns the number of entities, presumably as written in the file. This is not certain to be correct!
    * @return the number of entities
    */
   public int getEntityCount()
   {
      return entityCount;
   }

   void setEntityCount(final int entityCount)
   {
      this.entityCount = entityCount;
   }

   /**
    * Returns the state of the "history saved" flag
    * @return the state of the "history saved" flag
    */
   public boolean isHistorySaved()
   {
      return historySaved;
   }

   void setHistorySaved(final boolean historySaved)
   {
      this.historySaved = historySaved;
   }

   /**
    * Returns the product "name".
    * @return the product "name"
    */
   public String getProduct()
   {
      return product;
   }

   /**
    * Sets a new product "name"
    * @param product the new "name"
    */
   public void setProduct(final String product)
   {
      this.product = product;
   }

   /**
    * Returns the version of ACIS which was used to write the file
    * @return the ACIS version
    */
   public String getAcisVersion()
   {
      return acisVersion;
   }

   /**
    * Sets a new ACIS version
    * @param acisVersion the new version
    */
   public void setAcisVersion(final String acisVersion)
   {
      this.acisVersion = acisVersion;
   }

   /**
    * Returns the file creation date
    * @return the file creation date
    */
   public Date getDate()
   {
      return date;
   }

   /**
    * Returns the file creation date in the file format
    * @return the file creation date in the file format
    */
   public String getDateString()
   {
      // The date is null only if setDate was passed null in spite of its annotation; that case
      // gives null instead of an exception.
      synchronized (DATE_FORMAT)
      {
         return date == null ? null : DATE_FORMAT.format(date);
      }
   }

   /**
    * Sets the file creation date
    * @param date the new file creation date. Must not be <code>null</code>
    */
   public void setDate(@NotNull final Date date)
   {
      this.date = date;
   }

   /**
    * Sets the file creation date
    * @param dateText the file creation date in the file format
    * @throws ParseException if <code>dateText</code> could not be parsed
    */
   public void setDate(@NotNull final String dateText)
         throws ParseException
   {
      synchronized (DATE_FORMAT)
      {
         // On a ParseException the previous date is kept, because the assignment never happens.
         date = DATE_FORMAT.parse(dateText);
      }
   }

   /**
    * Returns the number of millimeters per unit
    * @return the number of millimeters per unit
    */
   public double getMmPerUnit()
   {
      return mmPerUnit;
   }

   /**
    * Sets the number of millimeters per unit
    * @param mmPerUnit the new number of millimeters per unit
    */
   public void setMmPerUnit(final double mmPerUnit)
   {
      this.mmPerUnit = mmPerUnit;
   }

   /**
    * Returns the absolute resolution for this file
    * @return the absolute resolution
    */
   public double getAbsoluteResolution()
   {
      return absoluteResolution;
   }

   /**
    * Sets the absolute resolution for this file
    * @param absoluteResolution the new absolute resolution
    */
   public void setAbsoluteResolution(final double absoluteResolution)
   {
      this.absoluteResolution = absoluteResolution;
   }

   /**
    * Returns the normal resolution for this file
    * @return the normal resolution
    */
   public double getNormalResolution()
   {
      return normalResolution;
   }

   /**
    * Sets the normal resolution for this file
    * @param normalResolution the new normal resolution
    */
   public void setNormalResolution(final double normalResolution)
   {
      this.normalResolution = normalResolution;
   }

   /**
    * The field order here must mirror writeDataTo exactly, because the format holds only values in
    * sequence and no field names.
    */
   @Override
   public void readDataFrom(@NotNull final AcisReader reader)
         throws AcisException
   {
      numberOfRecords = reader.readRawInt();
      entityCount = reader.readRawInt();
      // Any nonzero value counts as true, while writeDataTo always writes 1 or 0.
      historySaved = (reader.readRawInt() != 0);

      // Files older than FILEINFO_VERSION end after the three integers, and the remaining fields
      // keep their prior values.
      if (version >= FILEINFO_VERSION)
      {
         product = reader.readString();
         acisVersion = reader.readString();
         try
         {
            // An invalid date string does not fail the whole read; the current time is used in its
            // place.
            setDate(reader.readString());
         }
         catch (ParseException e)
         {
            // unparsable date: fall back to the current date
            setDate(new Date());
         }
         mmPerUnit = reader.readDouble();
         absoluteResolution = reader.readDouble();
         normalResolution = reader.readDouble();
      }
   }

   /**
    * Must stay in step with readDataFrom. The line feeds only shape text output and carry no
    * values.
    */
   @Override
   public void writeDataTo(@NotNull final AcisWriter writer)
   {
      writer.writeRawInt(numberOfRecords);
      writer.writeRawInt(entityCount);
      writer.writeRawInt(historySaved ? 1 : 0);

      if (version >= FILEINFO_VERSION)
      {
         writer.writeLineFeed();
         writer.writeString(product);
         writer.writeString(acisVersion);
         writer.writeString(getDateString());
         writer.writeLineFeed();
         writer.writeDouble(mmPerUnit);
         writer.writeDouble(absoluteResolution);
         writer.writeDouble(normalResolution);
      }
      // The header always ends with a line feed, whatever the version.
      writer.writeLineFeed();
   }

   @NotNull
   public NamedPropertyList dumpProperties()
   {
      // The initial capacity of 10 covers the most entries added below: 4 plus 6.
      final NamedPropertyList list = new NamedPropertyList(10);

      list.add("Version", version);
      list.add("# Records", numberOfRecords);
      list.add("# Entities", entityCount);
      list.add("History Saved?", historySaved);
      if (version >= FILEINFO_VERSION)
      {
         list.add("Product", product);
         list.add("ACIS version", acisVersion);
         list.add("Creation Date", getDateString());
         list.add("Millimeters per unit", mmPerUnit);
         list.add("Absolute Resolution", absoluteResolution);
         list.add("Normal Resolution", normalResolution);
      }
      return list;
   }
}
