/*
 * Holds a property's name, value type, flag bits and format, writes them as DXF groups, and fills
 * them from groups through the reader that getReader returns. The name-only constructor leaves the
 * type null, so group 280 must arrive before finishRead, or finishRead throws. write emits group 2
 * with the name, 280 with the type ordinal, 91 with the flags and 284 with the format; the reader
 * accepts the last three of these codes.
 */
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
 * All the information about a property
 */
public class PropertyDescription implements DxfWriteInterface {
  @NotNull
  private final String name;
  private int flags;
  private DsValueType type;
  private short format;
  
  /**
   * The type stays null until the reader sets it from group 280.
   */
  PropertyDescription(@NotNull String name) {
    this.name = name;
  }
  
  public PropertyDescription(@NotNull String name, @NotNull DsValueType type, int flags) {
    this(name, type, flags, 0);
  }
  
  public PropertyDescription(@NotNull String name, @NotNull DsValueType type, int flags, int format) {
    this.name = name;
    this.type = type;
    this.flags = flags;
    // The format is truncated to a short, so 70000 becomes 4464.
    this.format = (short) format;
  }
  
  
  @NotNull
  public String getName() {
    return name;
  }
  
  @NotNull
  public DsValueType getValueType() {
    return type;
  }
  
  public int getFlags() {
    return flags;
  }
  
  public boolean isSet(int flag) {
    // This is true if any bit of the mask is set, so flags 12 with FLAG_HEX_FORMAT (8) gives true.
    return (flags & flag) != 0;
  }
  
  public static final int FLAG_HEX_FORMAT = 8;
  
  @Override
  public void prepareWrite(@NotNull WritePreparator context) {
  
  }
  
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writer.write(2, name);
    // The ordinal is written, so the order of the DsValueType constants is part of the stored
    // data.
    writer.writeInt16(DsValueType.TYPE_GROUP, type.ordinal());
    writer.writeInt32(91, flags);
    writer.writeInt16((short) 284, format, 0);
  }
  
  @NotNull
  DxfReadInterface getReader() {
    // Only the short groups 280 and 284 and the int group 91 are taken. Every other overload and
    // code returns false to report that the group was not handled.
    return new DxfReadInterface() {

      @Override
      public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        return false;
      }
  
      @Override
      public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        return false;
      }
  
      @Override
      public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        switch (code) {
          case DsValueType.TYPE_GROUP:
            // The assert catches a second type group only when assertions are enabled; otherwise
            // the later value replaces the earlier one.
            assert type == null;
            // An ordinal outside the range becomes Invalid here, and no error is raised.
            type = DsValueType.fromInternal(value);
            return true;
          case 284:
            format = value;
            return true;
          default:
            return false;
        }
      }
  
      @Override
      public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        if (code == 91) {
          flags = value;
          return true;
        }
        return false;
      }
  
      @Override
      public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
        return false;
      }
  
      @Override
      public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        return false;
      }
  
      @Override
      public boolean finishRead(@NotNull DxfReadState state) {
        // A missing type group is an error, and after the check the method returns false.
        if (type == null) throw new AcRuntimeException("err!DsMissingType");
        return false;
      }
    };
  }
}
