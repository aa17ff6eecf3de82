package de.torrino.ac.database;

import de.torrino.i18n.I18n;

import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.ShapeData;
import unnamed.Vec3;

/**
 * A minimalistic class for creating new displayed nodes.
 */
public class ValueEntry implements Node {

  /** The name of the property. This is the key in a two-column display. */
  private final String name;

  /** The actual value of the property. This is the value in a two-column display. */
  private final Object value;

  /**
   * Not final, but no code here changes it after construction. Null means the entry has no group
   * codes.
   */
  private short[] codes;

  /**
   * May be null when the entry has no subnodes.
   */
  private final NodeCollector collector;

  /**
   * Creates a new node with the given name and value.
   *
   * @param name the name of the node
   * @param value the value of the node
   * @param codes the group codes of the node
   */
  ValueEntry(String name, Object value, short[] codes) {
    this(name, value, codes, null);
  }

  ValueEntry(String name, Object value, short[] codes, NodeCollector collector) {
    this.name = name;
    this.value = value;
    this.codes = codes;
    this.collector = collector;
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param value the value of the node
   */
  public static ValueEntry create(String key, Object value) {
    // The name is looked up once at creation, so a later language switch does not rename existing
    // entries.
    return new ValueEntry( I18n.getString(key), value, null );
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param flag value for the node
   */
  public static ValueEntry create(String key, boolean flag) {
    // Stores the localised word for true or false, not a Boolean.
    return create(key, flag ? I18n.getString("valTrue") : I18n.getString("valFalse") );
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param value the value of the node
   * @param collector the subnode collector
   */
  public static ValueEntry create(String key, Object value, NodeCollector collector) {
    return new ValueEntry( I18n.getString(key), value, null, collector );
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param value the value of the node
   * @param codes the group codes for the node
   */
  public static ValueEntry create(String key, Object value, int... codes) {
    // Codes are cut to short, so values outside the short range wrap around.
    return new ValueEntry( I18n.getString(key), value, toShorts(codes) );
  }

  /**
   * Translates an integer array into a short array.
   *
   * @param codes the integer array
   * @return the corresponding short array
   */
  private static short[] toShorts(int[] codes) {
    short[] result = new short[codes.length];
    for (int i = 0; i < codes.length; ++i)
      result[i] = (short)codes[i];
    return result;
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param value the value of the node
   * @param code the group code of the node
   */
  public static ValueEntry create(String key, Handle value, int code) {
    // A null handle gives an entry without a subnode collector instead of failing.
    return create(key, value, value == null ? null : value.getObject(), code);
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param value the value of the node
   * @param collector the subnode collector
   * @param code the group code of the node
   */
  public static ValueEntry create(String key, Object value, NodeCollector collector, int code) {
    return new ValueEntry( I18n.getString(key), value, new short[] { (short) code }, collector );
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param value the value of the node; <code>true</code> or <code>false</code>
   * @param code the group code of the node
   */
  public static ValueEntry create(String key, boolean value, int code) {
    // Goes through the varargs overload so the code ends up in the same short array form.
    return create(key, value ? I18n.getString("valTrue") : I18n.getString("valFalse"), new int[] { code });
  }

  public static ValueEntry create(String key, Point2 point, int code) {
    // A point is described by three codes 10 apart, e.g. 10 gives 10,20,30, as used for the X, Y
    // and Z parts of a group code.
    return new ValueEntry( I18n.getString(key), point, new short[] { (short) code, (short) (code + 10), (short) (code + 20) } );
  }

  public static ValueEntry create(String key, Vec3 vector, int code) {
    return new ValueEntry( I18n.getString(key), vector, new short[] { (short) code, (short) (code + 10), (short) (code + 20) } );
  }

  public static ValueEntry create(String key, ModelEvent visibility, int code) {
    // Two codes 10 apart, e.g. 40 gives 40,50.
    return new ValueEntry( I18n.getString(key), visibility, new short[] { (short) code, (short) (code + 10) } );
  }

  public static ValueEntry create(String key, ShapeData scale, int code) {
    return new ValueEntry( I18n.getString(key), scale, new short[] { (short) code, (short) (code + 10) } );
  }

  public static ValueEntry create(String key, Object[] params, boolean value) {
    // Here the key is a format pattern that is filled with params, not a plain lookup.
    return new ValueEntry( I18n.format(key, params), value ? I18n.getString("valTrue") : I18n.getString("valFalse"), null );
  }

  public static ValueEntry create(String key, Object[] params, Object value, int... codes) {
    return new ValueEntry( I18n.format(key, params), value, toShorts(codes) );
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param params the parameters for the name
   * @param value the value of the node
   * @param codes the group codes
   */
  public static ValueEntry create(String key, Object[] params, Handle value, int... codes) {
    return create(key, params, value, value == null ? null : value.getObject(), codes);
  }

  /**
   * Creates a new instance of ValueEntry.
   *
   * @param key the lookup key for the name of the node
   * @param params the parameters for the name
   * @param value the value of the node
   * @param collector the subnode collector
   * @param codes the group codes
   */
  public static ValueEntry create(String key, Object[] params, Object value, NodeCollector collector, int... codes) {
    return new ValueEntry( I18n.format(key, params), value, toShorts(codes), collector );
  }

  public static ValueEntry create(String key, Object[] params, Handle handle, int code) {
    // Wraps the single code in an array to reach the collector overload.
    return create(key, params, handle, handle == null ? null : handle.getObject(), new int[] { code });
  }

  public static ValueEntry create(String key, Object[] params, ModelEvent eventDescription, int codes) {
    return new ValueEntry( I18n.format(key, params), eventDescription, new short[] {(short) codes , (short) (codes + 10)});
  }

  /**
   * The name is used as given without localisation, and the int is boxed as the value.
   */
  public static ValueEntry create(String name, int i) {
    return new ValueEntry( name, i, null );
  }

  /**
   * Creates a new instance of ValueEntry, overriding the localisation system.
   *
   * @param plainName the name of the new node
   * @param value the value of the node
   */
  public static ValueEntry createPlain(String plainName, Object value) {
    return new ValueEntry(plainName, value, null);
  }

  /**
   * Returns the name of this entry.
   *
   * @return the name of the entry
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Returns the value of this entry.
   *
   * @return the value of the entry
   */
  @Override
  public Object getValue() {
    return value;
  }

  /**
   * Returns the description of the codes of this property.
   *
   * @return the description for the node
   */
  @Override
  public String getDescription() {
    // Lists the codes comma-separated, e.g. 10,20,30; an entry without codes returns an empty
    // string, not null.
    if (codes != null) {
      final StringBuilder dummy = new StringBuilder();
      for (int i = 0; i < codes.length; ++i) {
        if (i > 0) dummy.append(',');
        dummy.append(codes[i]);
      }
      return dummy.toString();
    }
    return "";
  }

  @Override
  public NodeCollector getCollector() {
    return collector;
  }

  @Override
  public String toString() {
    // Produces name[codes]=value, with the bracket part left out when there are no codes.
    final StringBuilder match = new StringBuilder(getName());
    if (codes != null) {
      match.append('[');
      for (int i = 0; i < codes.length; ++i) {
        if (i > 0) match.append(',');
        match.append(codes[i]);
      }
      match.append(']');
    }
    match.append('=').append(value);
    return match.toString();
  }
}
