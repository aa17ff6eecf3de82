package unnamed;

/**
 * Reader for ACIS SAT data streams.
 */
public interface ObjectReader
   extends EntityLookup
{
   /**
    * This token ends a record in ASCII SAT files.
    */
   String RECORD_END = Character.toString( '#' );

   /**
    * Reads an optional sequence number, which is written as a negative number.
    * @param record current entity in the sequence
    * @return the read sequence number, or {@code record} if there is none
    * @throws SatException
    *           if broken data
    */
   int readSequenceNumber( int record )
      throws SatException;

   /**
    * Read an integer
    * @return an integer.
    * @throws SatException
    *           if a broken format error occurs
    */
   int readInt()
      throws SatException;

   /**
    * Read an integer count
    * @return an integer.
    * @throws SatException
    *           if a broken format error occurs
    */
   int readCount()
      throws SatException;

   /**
    * Read an index to the entity within the data stream
    * @return an index to the entity within the data stream
    * @throws SatException
    *           if a broken format error occurs
    */
   int readIndex()
      throws SatException;

   /**
    * Read a floating point number in SAT ASCII format.
    * @return the read number.
    * @throws SatException
    *           if a broken format error occurs
    */
   double readDouble()
      throws SatException;

   /**
    * Read a 3d vector
    * @return the read 3d vector
    * @throws SatException
    *           if a broken format error occurs
    */
   Vec3 readVec()
      throws SatException;

   /**
    * Read a 3d unit vector
    * @return the read 3d unit vector
    * @throws SatException
    *           if a broken format error occurs
    */
   Point3 readPoint()
      throws SatException;

   /**
    * Returns a string that consists of the raw string (ASCII) value.
    *
    * @return a string that consists of the string value.
    * @throws SatException
    *           if a broken format error occurs
    */
   String readString()
      throws SatException;

   /**
    * Reads an enumeration value from the text stream. If the enumeration value name is recognized
    * in the list, then the index of this value is returned. Otherwise, an attempt is made to parse
    * the string value as a number and return that number.
    *
    * @param names
    *           the list of all possible names denoting this enumeration
    * @return the index of a name in the list or a number from the string
    * @throws SatException
    *           if a broken format error occurs
    */
   int readEnum( String[] names )
      throws SatException;

   /**
    * Reads a tagged string from the text stream and interprets the string as a boolean.
    *
    * @param values
    *           the {@linkplain WireProperty} codec
    *
    * @return the parsed boolean value
    * @throws SatException
    *           if the data stream is coded wrong
    */
   boolean readTagged(WireProperty values)
      throws SatException;

   /**
    * Returns a SAT {@linkplain String} that also could be {@code null}
    *
    * @return a string/null or special Text.
    * @throws SatException
    *           if a broken format error occurs
    */
   String readNullableString()
      throws SatException;

   /**
    * Returns a SAT record data stream.
    *
    * @return a SAT record data stream.
    */
   String readRawBlock();

   /**
    * Asserts if next token a end-of-record
    * @throws SatException
    *           when next token not an end-of-record
    */
   void readEndOfRecord()
      throws SatException;

   /**
    * Reads entity subtype
    * @return a (sub)reader for the subtype.
    * @throws SatException
    *           if a broken format error occurs
    */
   ObjectReader readSubtype()
      throws SatException;

   /**
    * Returns an ACIS format version
    * @return an ACIS format version
    */
   int getVersion();
}
