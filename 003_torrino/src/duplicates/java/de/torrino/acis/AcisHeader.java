/*
 * Carries the file header fields and converts them to and from a reader or writer. The counts and
 * history flag always come first as raw ints. Product, version string, date and the three scaling
 * doubles follow only when the version is at least FILEINFO_VERSION. Both constructors set the
 * defaults first, so for older versions those fields keep their defaults instead of being read.
 * The creation date travels as text through one shared formatter.
 */
package de.torrino.acis;

import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File header part.
 *
 */
public class AcisHeader implements AcisObject {

  /**
   * SimpleDateFormat is not thread-safe, and this one instance is shared by all headers. Every use
   * is therefore wrapped in synchronized on it.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);

  public static final double DEFAULT_MM_PER_UNIT = -1.0;
  public static final double DEFAULT_ABSOLUTE_RESOLUTION = 1.0e-6;
  public static final double DEFAULT_NORMAL_RESOLUTION = 1.0e-10;
    
  /** File format version */
  private final int version;
  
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
   * A new header, typically used by writing
   * @param version file format version
   */
  public AcisHeader(final int version) {
    this.version = version;
    mmPerUnit = DEFAULT_MM_PER_UNIT;
    absoluteResolution = DEFAULT_ABSOLUTE_RESOLUTION;
    normalResolution = DEFAULT_NORMAL_RESOLUTION;
    date = new Date();
  }
  
  /**
   * The read constructor.
   * @param reader the reader to read the data fields from.
   * @throws AcisException if reading the data fails.
   */
  public AcisHeader(@NotNull final AcisReader reader) throws AcisException {
    // The version comes from the reader, so the version checks in readDataFrom agree with the file
    // being read.
    this.version = reader.getFileFormatVersion();
    // The defaults are assigned before readDataFrom so that files below FILEINFO_VERSION, which
    // skip these fields, still give usable values. Product and acisVersion stay null for such
    // files.
    mmPerUnit = DEFAULT_MM_PER_UNIT;
    absoluteResolution = DEFAULT_ABSOLUTE_RESOLUTION;
    normalResolution = DEFAULT_NORMAL_RESOLUTION;
    date = new Date();
    readDataFrom(reader);
  }

  public int getVersion() {
    return version;
  }
  
  public int getNumberOfRecords() {
    return numberOfRecords;
  }

  /*package*/ void setNumberOfRecords(int numberOfRecords) {
    this.numberOfRecords = numberOfRecords;
  }

  public int getEntityCount() {
    return entityCount;
  }

  /*package*/ void setEntityCount(int entityCount) {
    this.entityCount = entityCount;
  }

  public boolean isHistorySaved() {
    return historySaved;
  }

  /*package*/ void setHistorySaved(boolean historySaved) {
    this.historySaved = historySaved;
  }

  public String getProduct() {
    return product;
  }

  public void setProduct(String product) {
    this.product = product;
  }

  public String getAcisVersion() {
    return acisVersion;
  }

  public void setAcisVersion(String acisVersion) {
    this.acisVersion = acisVersion;
  }

  public Date getDate() {
    return date;
  }

  public String getDateString() {
    synchronized (DATE_FORMAT) {
      // Returns null when no date is set.
      return date == null ? null : DATE_FORMAT.format(date);
    }
  }
  
  public void setDate(@NotNull final Date date) {
    this.date = date;
  }
    
  public void setDate(@NotNull final String dateString) throws ParseException {
    synchronized (DATE_FORMAT) {
      this.date = DATE_FORMAT.parse(dateString);
    }
  }

  public double getMmPerUnit() {
    return mmPerUnit;
  }

  public void setMmPerUnit(double mmPerUnit) {
    this.mmPerUnit = mmPerUnit;
  }

  public double getAbsoluteResolution() {
    return absoluteResolution;
  }

  public void setAbsoluteResolution(double absoluteResolution) {
    this.absoluteResolution = absoluteResolution;
  }

  public double getNormalResolution() {
    return normalResolution;
  }

  public void setNormalResolution(double normalResolution) {
    this.normalResolution = normalResolution;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // These three values are read with readRawInt, and writeDataTo writes them with writeRawInt in
    // the same order.
    numberOfRecords   = reader.readRawInt();
    entityCount       = reader.readRawInt();
    // Any non-zero value counts as true. On writing, true becomes 1.
    historySaved      = reader.readRawInt() != 0;

    if (version >= FILEINFO_VERSION) {
      product = reader.readString();
      acisVersion = reader.readString();
      try {
        // The inner catch retries the date string once, but only for the product name checked
        // there and only for that exact exception message. For any other SatFormatException the
        // date keeps the value set before reading.
        try {
          setDate(reader.readString());   // May trigger a SatFormatException with message "String length broken!"
        } catch (SatFormatException e) {
          // For CadLib products retry reading the date string
          if ("CadLib".equals(product) && "String length broken!".equals(e.getMessage())) {
            setDate(reader.readString());
          }
        }
      } catch (ParseException e) {
        // An unparseable date string, whether from the first read or the retry, is replaced by the
        // current time instead of failing the whole header.
        setDate(new Date());
      }
      // The three doubles come after the date in this fixed order, which writeDataTo repeats.
      mmPerUnit           = reader.readDouble();
      absoluteResolution  = reader.readDouble();
      normalResolution    = reader.readDouble();
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) {
    writer.writeRawInt(numberOfRecords);
    writer.writeRawInt(entityCount);
    writer.writeRawInt(historySaved ? 1 : 0);

    if (version >= FILEINFO_VERSION) {
      // The line feeds only format the output between groups of fields. readDataFrom reads no
      // counterpart for them.
      writer.writeLineFeed();
      writer.writeString(product);
      writer.writeString(acisVersion);
      writer.writeString(getDateString());
      writer.writeLineFeed();
      writer.writeDouble(mmPerUnit);
      writer.writeDouble(absoluteResolution);
      writer.writeDouble(normalResolution);
    }
    
    // A line feed ends the header whether or not the extended fields were written.
    writer.writeLineFeed();
  }
  
  @NotNull
  public NamedPropertyList dumpProperties() {
    // 10 equals the most entries this method adds: four always, plus six when the version is at
    // least FILEINFO_VERSION.
    final NamedPropertyList np = new NamedPropertyList(10);
    np.add("Version", version);
    np.add("# Records", numberOfRecords);
    np.add("# Entities", entityCount);
    np.add("History Saved?", historySaved);
    
    if (version >= FILEINFO_VERSION) {
      np.add("Product", product);
      np.add("ACIS version", acisVersion);
      np.add("Creation Date", getDateString());
      np.add("Millimeters per unit", mmPerUnit);
      np.add("Absolute Resolution", absoluteResolution);
      np.add("Normal Resolution", normalResolution);
    }
    return np;
  }
}
