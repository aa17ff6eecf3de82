package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * An interface describing a reader object for different file formats
 *
 */
public interface AcisReader
      extends AcisEntityResolver, AcisSubPrimitiveResolver
{
   /**
    * Ends a record in text input. Binary input has no such marker.
    */
   char EOR_MARKER = '#';
   String EOR_MARKER_STRING = Character.toString(EOR_MARKER);
   /** SAT file end marker */
   String SAT_EOF_MARKER = "End-of-ACIS-data";
   /**
    * The same value as AcisObject.KEYWORD_SEPARATOR. The two are declared separately and must be
    * kept equal by hand.
    */
   char KEYWORD_SEPARATOR = '-';

   /**
    * Reads an optional sequence number from SAT files. This method
    * peeks into the next element, if appropriate reads it as integer
    * value and returns the value. Otherwise, the given default value
    * is returned. If an integer value is read, the given default value
    * is not returned.
    * @param defaultValue the default value to assume if no number could be read
    * @return a read sequence number, or the default value
    * @throws AcisException if something goes wrong
    */
   int readOptionalSequenceNumber(int defaultValue) throws AcisException;

   /**
    * Reads an integer value from the file
    * @return the integer value
    * @throws AcisException as appropriate
    */
   int readInt() throws AcisException;

   /**
    * Reads an 64bit integer value from the file.
    * @return the integer value
    * @throws AcisException as appropriate
    */
   long readInt64() throws AcisException;

   /**
    * Reads an raw integer value, not a tagged one
    * @return the integer value
    * @throws AcisException as appropriate
    */
   int readRawInt() throws AcisException;

   /**
    * Reads the next element assuming it contains a reference (pointer) to
    * another element
    * @return the index the reference is pointing at
    * @throws AcisException as appropriate
    */
   int readIndex() throws AcisException;

   /**
    * Reads a double value from the file
    * @return the double value
    * @throws AcisException as appropriate
    */
   double readDouble() throws AcisException;

   /**
    * Reads a vector
    * @return the value of the vector
    * @throws AcisException as appropriate
    */
   @NotNull
   IVector3D readVector() throws AcisException;

   /**
    * Reads a position
    * @return the value of the position
    * @throws AcisException as appropriate
    */
   @NotNull
   IPoint3D readPosition() throws AcisException;

   /**
    * Reads a string
    * @return the value of the string
    * @throws AcisException as appropriate
    */
   @NotNull
   String readString() throws AcisException;

   /**
    * Reads an enumeration value
    * @param enumClass runtime type
    * @param nameMapper maps names of enums to the constant
    * @param <E> the enumeration type
    * @return the read enumeration value
    * @throws AcisException as appropriate
    */
   @SuppressWarnings("unchecked")
   @NotNull
   default <E extends Enum<E>> E readEnum(@NotNull final Class<E> enumClass, @NotNull final Function<String, E> nameMapper)
         throws AcisException
   {
      // The default binary mapping uses the integer as an ordinal. Reordering the enum constants
      // therefore changes how binary data is decoded, and an integer out of range throws
      // ArrayIndexOutOfBoundsException.
      return readEnum(enumClass, nameMapper, i ->
      {
         return enumClass.getEnumConstants()[i];
      });
   }

   /**
    * Reads an enumeration value
    * @param enumClass runtime type
    * @param nameMapper maps names of enums to the constant
    * @param binaryMapper maps integers to enum constants
    * @param <E> the enumeration type
    * @return the read enumeration value
    * @throws AcisException as appropriate
    */
   @SuppressWarnings("unchecked")
   @NotNull
   <E extends Enum<E>> E readEnum(@NotNull final Class<E> enumClass,
                                  @NotNull final Function<String, E> nameMapper,
                                  @NotNull Function<Integer, E> binaryMapper) throws AcisException;

   /**
    * Reads a boolean value
    * @param booleanEnum the boolean enumeration describing the value
    * @return the read boolean value
    * @throws AcisException as appropriate
    */
   boolean readBool(@NotNull final AcisBooleanEnum booleanEnum) throws AcisException;

   /**
    * Reads the next element as keyword. A keyword can have longer names of the form
    * "name1-name2-name3" which is (questionably) called a keyword like "forward_v", too
    * @return the keyword
    * @throws AcisException as appropriate
    */
   String readKeyword() throws AcisException;

   /**
    * Reads rest of the record. Only meaningful for SAT file reading.
    * @return the rest of the data (until EOR)
    * @throws AcisException as appropriate
    */
   String readRest() throws AcisException;

   /**
    * Indicates end of record. Not meaningful for SAB files.
    */
   void readEndOfRecord() throws AcisException;

   /**
    * Does anything required to start reading a sub type.<br/>
    * This method should be used when an underlying object is encountered.
    * <pre>
    *     final AcisReader subTypeReader = reader.getSubTypeReader();
    *     // use subTypeReader instead of reader to get the values
    *     subTypeReader.endSubTypeRead();
    * </pre>
    * Implementations generally return the same reader as the original one, but this cannot
    * be relied upon, for example if wrappers or other features are used.
    * @return the reader to use to read the subtype
    */
   @NotNull
   AcisReader getSubTypeReader() throws AcisException;

   /**
    * Does anything required to finish reading a sub type.<br/>
    * This method should be used when reading a subtype is finished
    * @throws AcisException as appropriate
    * @see #getSubTypeReader()
    */
   void endSubTypeRead() throws AcisException;

   /**
    * Returns the file format version from file start
    * @return the file format version
    */
   int getFileFormatVersion();

   /**
    * Returns a flag indicating whether a binary file was parsed
    * @return a flag indicating whether a binary file was parsed
    */
   boolean isBinaryFormat();

   /**
    * Returns a flag indicating whether we consumed all data available
    * @return a flag indicating whether we consumed all data available
    */
   boolean isAtEOR();

   /**
    * Reads an index (reference) tag and binds it
    * @param binder the binding object
    * @throws AcisException as appropriate
    */
   default void readIndexAndBind(@NotNull final AcisEntityBinder binder)
         throws AcisException
   {
      // The index is read first and the binder is only registered, so the referenced entity does
      // not need to have been read yet. The binding can be resolved later. A null reference
      // arrives as NULL_INDEX (-1).
      registerEntityBinder(readIndex(), binder);
   }

   /**
    * Reads an index (reference) tag and binds it
    * @param clazz the target class
    * @param binder the binding object
    * @param <T> the target class type
    * @throws AcisException as appropriate
    */
   default <T extends AcisEntity> void readIndexAndBind(@NotNull final Class<T> clazz, @NotNull final Consumer<T>binder)
         throws AcisException
   {
      // Wraps the consumer so that it receives the resolved entity typed as clazz.
      readIndexAndBind(AcisEntityBinder.typed(clazz, binder));
   }
}
