/*
 * Holds the custom data of a linked table cell, row or column: a kind number and a map of named
 * values that keeps their order. During reading, DATAMAP_BEGIN pushes the nested Values reader.
 * Values pushes one DataValue for each name it reads. When DATAMAP_END pops Values, onChildPopped
 * pops this object too, so one end marker closes both levels. Writing follows the same order:
 * kind, name, then the map. A copy resolves every value through the CopyContext.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.ResultResolver;
import de.torrino.util.debug.Debug;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom data of a linked table cell, row or column: a number and a map of named values (DXF
 * CUSTOMDATA with its DATAMAP_BEGIN ... DATAMAP_END part).
 */
public class FormattedText implements ResultResolver<FormattedText>, NestedReader {
  private int kind;
  /**
   * The same Values instance is both the data and the nested reader. onChildPopped finds it by
   * identity.
   */
  private final Values values;

  public FormattedText() {
    this.values = new Values();
  }

  private FormattedText(FormattedText other, CopyContext context) {
    this.kind = other.kind;
    // Each value is resolved on its own, so the copy does not share DataValue objects with the
    // original.
    this.values = new Values(other.values, context);
  }

  @Override
  public FormattedText resolve(CopyContext context) {
    return new FormattedText(this, context);
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public Values getValues() {
    return values;
  }

  /*
     Reading
   */

  /**
   * The end of the value map also ends this object.
   */
  @Override
  public void onChildPopped(ReadContext context, NestedReader child) {
    // Only the own value map ends this object. Any other child popping leaves it on the stack.
    if (child == this.values) {
      ReaderStacks.popStack(context);
    }
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onInt(short code, int value, ReadContext context) {
    if (code == 91) {
      this.kind = value;
      return true;
    }
    return false;
  }

  @Override
  public boolean onLong(short code, long value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onString(short code, String value, ReadContext context) {
    switch (code) {
      case 1:
        if ("DATAMAP_BEGIN".equals(value)) {
          ReaderStacks.pushStack(context, this.values);
          return true;
        }
        break;
      // A name other than CUSTOMDATA is logged but still taken, so reading goes on.
      case 301:
        if (!"CUSTOMDATA".equals(value)) {
          Debug.error("Custom data name is not as expected: %0", value);
        }
        return true;
    }
    return false;
  }

  @Override
  public boolean onBytes(short code, byte[] value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onEnd(ReadContext context) {
    return true;
  }

  /*
     Writing
   */

  @Override
  public void visitEntity(ChangeListener listener) {
    values.visitEntity(listener);
  }

  @Override
  public void visitTable(CountingWriter writer) {
    // The order of the written codes matches what the readers expect: 91, then 301, then the map
    // starting with DATAMAP_BEGIN.
    writer.addInt(91, this.kind);
    writer.addString(301, "CUSTOMDATA");
    values.visitTable(writer);
  }

  /**
   * The named values of custom data, in the order they were added.
   */
  public static final class Values implements NestedReader {
    private final Map<String, DataValue> map;

    Values() {
      this.map = new LinkedHashMap<>();
    }

    Values(Values other, CopyContext context) {
      // The copy keeps the insertion order of the original map.
      this.map = new LinkedHashMap<>(other.map.size());
      for (Map.Entry<String, DataValue> entry : other.map.entrySet()) {
        this.map.put(entry.getKey(), entry.getValue().resolve(context));
      }
    }

    public Map<String, DataValue> getMap() {
      return map;
    }

    @Override
    public void onChildPopped(ReadContext context, NestedReader child) {
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
      return false;
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
      return false;
    }

    /**
     * The count (90) is read but not needed: the values follow by name.
     */
    @Override
    public boolean onInt(short code, int value, ReadContext context) {
      // Code 90 is taken and dropped. Any other integer code returns false.
      return code == 90;
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
      return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
      switch (code) {
        case 300:
          // the name of the next value
          DataValue dataValue = new DataValue("DATAMAP_VALUE");
          // A name that repeats replaces the earlier value but keeps the first position, because
          // LinkedHashMap keeps its order when a key is put again.
          map.put(value, dataValue);
          // The codes that follow go to the new value until it pops itself. Values.onChildPopped
          // does nothing, so the next 300 starts the next entry.
          ReaderStacks.pushStack(context, dataValue);
          return true;
        case 309:
          if ("DATAMAP_END".equals(value)) {
            ReaderStacks.popStack(context);
            return true;
          }
          break;
      }
      return false;
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
      return false;
    }

    @Override
    public boolean onEnd(ReadContext context) {
      return true;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
      for (DataValue value : map.values()) {
        value.visitEntity(listener);
      }
    }

    @Override
    public void visitTable(CountingWriter writer) {
      writer.addString(1, "DATAMAP_BEGIN");
      // The count is the map's size. With two entries it writes 2, then each name under 300
      // followed by that value's own codes.
      writer.addInt(90, map.size());
      for (Map.Entry<String, DataValue> entry : map.entrySet()) {
        writer.addString(300, entry.getKey());
        entry.getValue().visitTable(writer);
      }
      writer.addString(309, "DATAMAP_END");
    }
  }
}
