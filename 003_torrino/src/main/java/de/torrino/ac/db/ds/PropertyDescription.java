package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * This class describes a single property as being held in the DS.
 */
public class PropertyDescription implements DxfWriteInterface {
  // ****************************************************************************
  // fields
  // ****************************************************************************

  /**
   * The name of the property
   */
  @NotNull
  private final String name;
  /**
   * The value type of the property
   */
  private DsValueType type;
  /**
   * The flags as used for this property
   */
  private int flags;
  /**
   * The "format" of the property. This is not really documented.
   */
  private short format;

  // ****************************************************************************
  // constructors
  // ****************************************************************************

  PropertyDescription(@NotNull String name) {
    // Used while reading. Type, flags and format stay unset until the reader fills them, and
    // finishRead requires a type.
    this.name = name;
  }

  /**
   * Creates an instance with name, type, and flags.
   *
   * @param name  the property name
   * @param type  the value type
   * @param flags the property flags
   */

  public PropertyDescription(@NotNull String name, @NotNull DsValueType type, int flags) {
    // The format defaults to 0.
    this(name, type, flags, 0);
  }

  /**
   * Creates an instance with name, type, flags and format.
   *
   * @param name   the property name
   * @param type   the value type
   * @param flags  the property flags
   * @param format this is a 16 bit integer of unknown meaning
   */

  public PropertyDescription(@NotNull String name, @NotNull DsValueType type, int flags, int format) {
    this.name = name;
    this.type = type;
    this.flags = flags;
    // Only the low 16 bits are kept, so 70000 becomes 4464.
    this.format = (short) format;
  }

  // ****************************************************************************
  // accessors
  // ****************************************************************************

  /**
   * Returns the property name.
   *
   * @return the name
   */
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the property value type.
   *
   * @return the type
   */
  @NotNull
  public DsValueType getValueType() {
    return type;
  }

  /**
   * Returns the flags field &mdash; see {@link #FLAG_HEX_FORMAT} for a possible value.
   *
   * @return the flags
   */
  public int getFlags() {
    return flags;
  }

  /**
   * Checks if the bit in the property flags is set.
   *
   * @param flag the flag to query.
   * @return <code>true</code>, if the flag is set, otherwise <code>false</code>
   */
  public boolean isSet(int flag) {
    // True if any bit of the given mask is set. A mask with several bits does not require all of
    // them.
    return ((flags & flag) != 0);
  }

  // ****************************************************************************
  // implementation of DxfWriteInterface
  // ****************************************************************************

  /**
   * Prepares the property for writing.
   *
   * @param preparator the preparator
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    // nothing to do
  }

  /**
   * Writes the property description.
   *
   * @param writer the destination
   * @throws AcException if anything goes wrong
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The groups are written in the order name (2), type ordinal (280), flags (91), format (284).
    // The reader accepts the last three in any order.
    writer.write(2, name);
    // The ordinal is written, so fromInternal must map it back to the same constant when the file
    // is read.
    writer.writeInt16(280, type.ordinal());
    writer.writeInt32(91, flags);
    writer.writeInt16(284, format, 0);
  }

  // ****************************************************************************
  // DxfReadInterface factory
  // ****************************************************************************

  /**
   * Returns a read interface that is to be used during parsing this property description.
   *
   * @return the read interface
   */
  DxfReadInterface getReader() {
    return new DxfReadInterface() {
      @SuppressWarnings("RedundantIfStatement")
      @Override
      public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        // no doubles are interesting here
        return false;
      }

      @SuppressWarnings("RedundantIfStatement")
      @Override
      public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        // Only groups 280 and 284 are taken as shorts. Every other code is returned as unhandled,
        // so the caller can deal with it.
        switch (groupCode) {
          case 280:
            // A second type group trips this assertion when assertions are enabled. Otherwise the
            // later group wins.
            assert type == null;
            // An unknown ordinal gives Invalid, not null, so it passes the missing-type check in
            // finishRead.
            type = DsValueType.fromInternal(value);
            return true;
          case 284:
            format = value;
            return true;
        }
        return false;
      }

      @SuppressWarnings("RedundantIfStatement")
      @Override
      public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        switch (groupCode) {
          // Only group 91 is taken as an int.
          case 91:
            flags = value;
            return true;
        }
        return false;
      }

      @SuppressWarnings("RedundantIfStatement")
      @Override
      public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
        // no longs are interesting here
        return false;
      }

      @SuppressWarnings("RedundantIfStatement")
      @Override
      public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        // no strings are interesting here
        return false;
      }

      @SuppressWarnings("RedundantIfStatement")
      @Override
      public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
        // no byte arrays are interesting here
        return false;
      }

      @Override
      public boolean finishRead(@NotNull DxfReadState state) {
        // A description read without any type group is rejected here.
        if (type == null) {
          throw new AcRuntimeException("err!DsMissingType");
        }

        return false;
      }
    };
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * Hexadecimal format for displaying the value.
   */
  public static final int FLAG_HEX_FORMAT = 0x08;
}
