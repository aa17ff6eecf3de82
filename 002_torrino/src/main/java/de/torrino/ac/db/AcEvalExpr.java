/*
 * Models one node expression of an evaluation graph and moves it to and from DXF. The setGroup
 * overloads route groups in the "AcDbEvalExpr" subclass by code and value kind. Group 90 fills the
 * node ID until a group 1 string creates a named value, and group 70 then picks that value's type.
 * Later groups are merged into the value through its ValueType. writeSubClassContent emits the
 * same fields in the order the reader expects. The nested types hold connection lists, named and
 * typed values, a NULL variant singleton, and the standard and fallback value types that map type
 * codes to DXF group codes.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfCommentGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.db.groups.DxfUInt32Group;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntFunction;

/**
 * Superclass for the different evaluator nodes for the AcEvalGraph
 */
public abstract class AcEvalExpr<T extends AcEvalExpr<T>> extends AcObject<T>
{
  /**
   * Subclass marker name, checked through the read state to decide which groups belong to this
   * class and written back as the subclass marker.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbEvalExpr";

  /**
   * Prefix of every one-line text built by the value types' asOneLine methods.
   */
  public static final String VARIANT_CLASS = "ACDbEvalVariant";
  /**
   * Exact one-line text of the NULL variant; EvalVariant.fromOneLine only maps this string back to
   * NULL.
   */
  public static final String NULL_VARIANT = "ACDbEvalVariant NULL = -9999";

  /**
   * Undocumented value, read from DWG.
   */
  private int unknownInt;

  /**
   * ID of the node within the evaluator
   */
  private int nodeID;

  /**
   * Version of internal class data
   */
  private int evalExprVersionMajor = 31;
  /**
   * These defaults stay in effect when a DXF read carries no group 98 or 99, and both values are
   * always written, so a fresh node shows as version "31.106".
   */
  private int evalExprVersionMinor = 106;

  /**
   * Optional named value. If null, value is not given.
   */
  private @Nullable NamedTypedValue namedValue;

  /**
   * Leaves nodeID at 0 and namedValue null; a DXF read fills them afterwards through setGroup.
   */
  protected AcEvalExpr(@NotNull Drawing drawing)
  {
    super(drawing);
  }
  
  /**
   * Takes the node's ID and registers this object's handle as the node's expression. It also sets
   * the graph as soft owner, which getEvalGraph and getNode rely on to find the node again.
   */
  protected AcEvalExpr(@NotNull AcEvalGraph.Node node)
  {
    super(node.getGraph().getDrawing());
    this.nodeID = node.getID();
    node.setExpression(getHandle());
    setSoftHandleToOwnerObject(node.getGraph().getHandle());
  }

  /**
   * The named value goes through Copyable.copy rather than being shared with the source, so later
   * edits of one copy do not reach the other.
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source,
                              @NotNull CloneContext context)
  {
    super.deepCopyFrom(source, context);
    AcEvalExpr sourceExpr = (AcEvalExpr)source;
    this.nodeID = sourceExpr.nodeID;
    this.evalExprVersionMajor = sourceExpr.evalExprVersionMajor;
    this.evalExprVersionMinor = sourceExpr.evalExprVersionMinor;
    this.namedValue = Copyable.copy(sourceExpr.namedValue);
  }

  /**
   * Inside this subclass a group 1 string always starts a fresh named value and replaces any
   * earlier one. Other string groups go into the existing named value. With no named value, false
   * is returned without trying the superclass.
   */
  @Override
  public boolean setGroup(short groupCode,
                          @NotNull String value,
                          @NotNull DxfReadState state)
  {
    // Group 100 is always passed to the superclass so subclass markers are handled there, even
    // while the read state is inside this class.
    if (groupCode != 100 && state.isInAutocadClass(AUTOCAD_CLASS_NAME))
    {
      switch (groupCode)
      {
        case 1:
          // The new value holds the NULL variant, so a group 70 type code must follow before any
          // value group. A value group arriving first would hit the AcInternalException in
          // setGroupDuringDxfRead.
          this.namedValue = new NamedTypedValue(value);
          return true;

        default:
          if (this.namedValue != null)
          {
            this.namedValue.setGroupDuringDxfRead(new DxfStringGroup(groupCode, value));
            return true;
          }
          return false;
      }
    }
    return super.setGroup(groupCode, value, state);
  }

  /**
   * Unlike the other overloads, a float group inside this subclass with no named value falls
   * through to the superclass instead of returning false.
   */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
  {
    if (state.isInAutocadClass(AUTOCAD_CLASS_NAME) &&
        this.namedValue != null)
    {
      this.namedValue.setGroupDuringDxfRead(new DxfFloatGroup(groupCode, value));
      return true;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
  {
    if (state.isInAutocadClass(AUTOCAD_CLASS_NAME))
    {
      if (this.namedValue != null)
      {
        switch (groupCode)
        {
          case 70:
          {
            // Only the first group 70 after group 1 is a type code. For example, 70 with value 40
            // turns the variant into a Float TypedValue with default group 140 = 0.0, and -9999
            // leaves it NULL.
            if (this.namedValue.typedValue.isNull())
            {
              EvalVariant variant = EvalVariant.fromTypeCode(value);
              this.namedValue = new NamedTypedValue(this.namedValue.getName(),
                                                    variant);
              return true;
            }
            break;
          }
          default:
            break;
        }
        // Reached for any other short group, and for a second group 70. For an Int16 value, whose
        // type code and value group are both 70, the second 70 is the value itself.
        this.namedValue.setGroupDuringDxfRead(new DxfInt16Group(groupCode, value));
        return true;
      }
      return false;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
  {
    if (state.isInAutocadClass(AUTOCAD_CLASS_NAME))
    {
      switch (groupCode)
      {
        // Groups 98 and 99 are checked before the named value. A 32-bit value whose code is
        // 98 or 99 therefore never reaches it. Group 90 is the node ID until a named value exists.
        case 90:
          if (this.namedValue == null)
          {
            this.nodeID = value;
            return true;
          }
          // Int32 and UInt32 values both use group 90, so their value arrives here once group 1
          // has created the named value. This is why the node ID must come before group 1.
          this.namedValue.setGroupDuringDxfRead(new DxfInt32Group(groupCode, value));
          return true;
        case 98:
          this.evalExprVersionMajor = value;
          return true;
        case 99:
          this.evalExprVersionMinor = value;
          return true;

        default:
          if (this.namedValue != null)
          {
            this.namedValue.setGroupDuringDxfRead(new DxfInt32Group(groupCode, value));
            return true;
          }
          return false;
      }
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
  {
    if (state.isInAutocadClass(AUTOCAD_CLASS_NAME))
    {
      if (this.namedValue != null)
      {
        this.namedValue.setGroupDuringDxfRead(new DxfInt64Group(groupCode, value));
        return true;
      }
      return false;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode,
                          @NotNull byte[] value,
                          @NotNull DxfReadState state)
  {
    if (state.isInAutocadClass(AUTOCAD_CLASS_NAME))
    {
      if (this.namedValue != null)
      {
        this.namedValue.setGroupDuringDxfRead(new DxfByteArrayGroup(groupCode, value));
        return true;
      }
      return false;
    }
    return super.setGroup(groupCode, value, state);
  }

  /**
   * The write order is marker, node ID (90), version (98, 99), then the named value. This puts
   * group 90 ahead of group 1, so a reader built on the setGroup logic stores it as the node ID.
   */
  protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException
  {
    writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
    writer.writeInt32(90, this.nodeID);
    writer.writeInt32(98, this.evalExprVersionMajor);
    writer.writeInt32(99, this.evalExprVersionMinor);

    if (this.namedValue != null)
    {
      // The named value writes its name as group 1, then its type code under group 70, then its
      // value group.
      this.namedValue.write(writer, 70);
    }
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> propertyCollector)
  {
    super.collectProperties(propertyCollector);

    propertyCollector.accept(ObjectPropertyInfo.get("infEvalExpr#nodeIndex", this.nodeID, getNode(), 90));
    // The two ints are formatted as "major.minor", so the defaults give "31.106", tied to groups
    // 98 and 99.
    propertyCollector.accept(ObjectPropertyInfo.get("infEvalExpr#version",
        String.format("%d.%d", this.evalExprVersionMajor, this.evalExprVersionMinor), new int[] { 98, 99 }));
    if (this.namedValue != null)
    {
      // For a NULL variant getGroup returns null, and String.format prints it as "name=null".
      propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#namedValue",
          String.format("%s=%s", this.namedValue.getName(), this.namedValue.getGroup()), new int[] { 70 }));
    }
    // The DWG-only value is listed only when the drawing was read from DWG.
    if (getDrawing().getReadFormat() == FileFormat.Dwg)
    {
      propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#unknownDwgInt", this.unknownInt));
    }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException
  {
    // The preamble, this subclass and then the extended entity data are written in that order.
    writePreamble(writer, false);
    writeSubClassContent(writer);
    writeEED(writer);
  }

  @Nullable
  public AcEvalGraph getEvalGraph()
  {
    return getOwnerAs(AcEvalGraph.class);
  }

  public int getUnknownInt()
  {
    return this.unknownInt;
  }

  public void setUnknownInt(int unknownInt)
  {
    this.unknownInt = unknownInt;
  }

  public int getNodeID()
  {
    return this.nodeID;
  }

  public void setNodeID(int nodeID)
  {
    this.nodeID = nodeID;
  }

  @Nullable
  public AcEvalGraph.Node getNode()
  {
    // Looks up this node's ID in the owning graph. When there is no owning graph the result is
    // null without any lookup.
    return getGraphNode(this.nodeID);
  }

  @Nullable
  protected AcEvalGraph.Node getGraphNode(int nodeID)
  {
    AcEvalGraph graph = getEvalGraph();
    return graph != null ? graph.getNodeByID(nodeID) : null;
  }

  public int getEvalExprVersionMajor()
  {
    return this.evalExprVersionMajor;
  }

  public void setEvalExprVersionMajor(int evalExprVersionMajor)
  {
    this.evalExprVersionMajor = evalExprVersionMajor;
  }

  public int getEvalExprVersionMinor()
  {
    return this.evalExprVersionMinor;
  }

  public void setEvalExprVersionMinor(int evalExprVersionMinor)
  {
    this.evalExprVersionMinor = evalExprVersionMinor;
  }

  /**
   * A null value is written as type code -9999, the same marker the NULL variant writes, so
   * EvalVariant.fromTypeCode reads it back as NULL.
   */
  protected static void write(@NotNull ExtendedDxfWriter writer,
                              @Nullable TypedValue value,
                              int groupCode)
      throws AcException
  {
    if (value != null)
      value.write(writer, groupCode);
    else
      writer.writeInt16(groupCode, EvalVariant.UNSET);
  }

  @Nullable
  public NamedTypedValue getNamedValue()
  {
    return this.namedValue;
  }

  public void setNamedValue(@Nullable NamedTypedValue namedValue)
  {
    this.namedValue = namedValue;
  }

  public abstract void accept(@NotNull AcEvalExprVisitor visitor);

  /**
   * The cast throws ClassCastException when the visitor does not implement AcEvalExprVisitor.
   */
  @Override
  public void accept(@NotNull AcObjectVisitor visitor)
  {
    accept((AcEvalExprVisitor)visitor);
  }

  /**
   * Bunch of connections, including the number
   */
  public static class ParameterNodeConnectionSet implements Copyable<ParameterNodeConnectionSet>
  {
    /** Connections. */
    final @NotNull ArrayList<ParameterNodeConnection> connections = new ArrayList<>();

    /**
     * Returns a view over the live list, so later additions through add show up in it.
     */
    public @NotNull Indexable<ParameterNodeConnection> getConnections()
    {
      return Indexable.viewList(this.connections);
    }

    /**
     * The set must not be empty; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    @NotNull ParameterNodeConnection getLast()
    {
      return this.connections.get(this.connections.size() - 1);
    }

    public void ensureCapacity(int elements)
    {
      this.connections.ensureCapacity(elements);
    }

    /**
     * Writes the count as a 16-bit group, then one node ID and one name per connection. Two
     * connections give count, id, name, id, name.
     */
    void write(@NotNull ExtendedDxfWriter writer,
               int countCode, int groupCode, int nameGroupCode)
    throws AcException
    {
      writer.writeInt16(countCode, this.connections.size());

      for (ParameterNodeConnection connection : this.connections)
      {
        writer.writeInt32(groupCode, connection.getNodeID());
        writer.write(nameGroupCode, connection.getConnectionName());
      }
    }

    public void collectProperties(@NotNull Consumer<PropertyInfo> collector,
                                  @NotNull IntFunction<AcEvalGraph.Node> nodeGetter,
                                  int countCode, int nodeCode, int nameCode)
    {
      // One label suffix is built from the count code. Each connection then adds a name entry and
      // a node entry, numbered from 0, with the node resolved through nodeGetter.
      String suffix = I18n.format("nameEvalExpr.ParamNodeConnect", countCode);
      int index = 0;
      for (ParameterNodeConnection connection : this.connections)
      {
        collector.accept(ObjectPropertyInfo.getDirect(I18n.format("nameEvalExpr.PNC#name",
                                                                  suffix, index),
                                                      connection.connectionName,
                                                      null,
                                                      new int[] { nameCode }));
        collector.accept(ObjectPropertyInfo.getDirect(I18n.format("nameEvalExpr.PNC#node",
                                                                  suffix, index),
                                                      connection.nodeID,
                                                      nodeGetter.apply(connection.nodeID),
                                                      new int[] { nodeCode }));
        ++index;
      }
    }

    public void add(@NotNull ParameterNodeConnection connection)
    {
      this.connections.add(connection);
    }

    @NotNull
    @Override
    public ParameterNodeConnectionSet getCopy()
    {
      ParameterNodeConnectionSet copy = new ParameterNodeConnectionSet();
      // Each connection is copied through Types.copy, so the new set shares no connection objects
      // with this one.
      copy.connections.addAll(Types.copy(this.connections));
      return copy;
    }
  }

  /**
   * Single connection for an expression node.
   */
  public static class ParameterNodeConnection implements Copyable<ParameterNodeConnection>
  {
    /** Node ID of connection */
    int nodeID;
    /** Name of the connection */
    @NotNull String connectionName;

    public ParameterNodeConnection(int nodeID,
                                   @NotNull String connectionName)
    {
      this.nodeID = nodeID;
      this.connectionName = connectionName;
    }

    /**
     * Uses an empty connection name.
     */
    public ParameterNodeConnection(int nodeID)
    {
      this(nodeID, "");
    }

    /**
     * Package-private default with node ID 0 and an empty name.
     */
    ParameterNodeConnection()
    {
      this(0);
    }

    public int getNodeID()
    {
      return this.nodeID;
    }

    void setNodeID(int nodeID)
    {
      this.nodeID = nodeID;
    }

    @NotNull
    public String getConnectionName()
    {
      return this.connectionName;
    }

    public void setConnectionName(@NotNull String connectionName)
    {
      this.connectionName = connectionName;
    }

    @NotNull
    @Override
    public ParameterNodeConnection getCopy()
    {
      return new ParameterNodeConnection(this.nodeID, this.connectionName);
    }
  }

  /**
   * Pairs a name, written as group 1, with an EvalVariant. The factory methods without a name use
   * the empty string.
   */
  public static class NamedTypedValue implements Copyable<NamedTypedValue>
  {
    private @NotNull String name;
    private @NotNull EvalVariant typedValue;

    public NamedTypedValue(@NotNull String name, @NotNull EvalVariant typedValue)
    {
      this.name = name;
      this.typedValue = typedValue;
    }

    /**
     * Used when group 1 is read. It starts with the NULL variant until a type code replaces it.
     */
    private NamedTypedValue(@NotNull String name)
    {
      this(name, EvalVariant.NULL);
    }

    @NotNull
    public static NamedTypedValue fromDouble(double value)
    {
      return fromDouble("", value);
    }

    @NotNull
    public static NamedTypedValue fromDouble(@NotNull String name, double value)
    {
      return new NamedTypedValue(name, TypedValue.fromDouble(value));
    }

    @NotNull
    public static NamedTypedValue fromPoint3D(@NotNull Coordinates3D value)
    {
      return fromPoint3D("", value);
    }

    @NotNull
    public static NamedTypedValue fromPoint3D(@NotNull String name, @NotNull Coordinates3D value)
    {
      return new NamedTypedValue(name, TypedValue.fromPoint3D(value));
    }

    @NotNull
    public static NamedTypedValue fromInt16(int value)
    {
      return fromInt16("", value);
    }

    @NotNull
    public static NamedTypedValue fromInt16(@NotNull String name, int value)
    {
      return new NamedTypedValue(name, TypedValue.fromInt16(value));
    }

    @NotNull
    public static NamedTypedValue fromInt32(int value)
    {
      return fromInt32("", value);
    }

    @NotNull
    public static NamedTypedValue fromInt32(@NotNull String name, int value)
    {
      return new NamedTypedValue(name, TypedValue.fromInt32(value));
    }

    @NotNull
    public static NamedTypedValue fromString(@NotNull String value)
    {
      return fromString("", value);
    }

    @NotNull
    public static NamedTypedValue fromString(@NotNull String name, @NotNull String value)
    {
      return new NamedTypedValue(name, TypedValue.fromString(value));
    }

    @NotNull
    public String getName()
    {
      return this.name;
    }

    public void setName(@NotNull String name)
    {
      this.name = name;
    }

    @Nullable
    public ValueType getValueType()
    {
      // The NULL variant throws from getValueType, so it is checked first and reported as null.
      return this.typedValue.isNull() ? null : this.typedValue.getValueType();
    }

    void setValueType(@NotNull ValueType valueType)
    {
      // Replaces the variant with a fresh TypedValue holding the type's default group, so any
      // earlier content is dropped.
      this.typedValue = new TypedValue(valueType);
    }

    @Nullable
    public DxfGroup getGroup()
    {
      return this.typedValue.isNull() ? null : this.typedValue.getGroup();
    }

    void setGroupDuringDxfRead(@NotNull DxfGroup group)
    {
      // Guards the NULL variant, whose own setGroupDuringDxfRead would otherwise throw
      // UnsupportedOperationException.
      if (this.typedValue.isNull())
        throw new AcInternalException("Trying to set grup for null type!");
      this.typedValue.setGroupDuringDxfRead(group);
    }

    public void write(@NotNull ExtendedDxfWriter writer, int typeCode) throws AcException
    {
      // The name always goes first as group 1, even when it is empty, so a reader can create the
      // value before its type code arrives.
      writer.write(1, this.name);
      if (this.typedValue == null)
      {
        writer.writeInt16(typeCode, NULL_VARIANT_TYPE);
      }
      else
      {
        this.typedValue.write(writer, typeCode);
      }
    }

    @NotNull
    @Override
    public NamedTypedValue getCopy()
    {
      return new NamedTypedValue(name, Copyable.copy(this.typedValue));
    }
  }

  /**
   * Same number as EvalVariant.UNSET. It marks the NULL variant in type-code groups and is the
   * code fromTypeCode turns back into NULL.
   */
  private static final short NULL_VARIANT_TYPE = -9999;

  /**
   * Non-null variant: a value type together with the group that currently holds its content.
   * Groups read later are merged in through the type.
   */
  public static class TypedValue implements EvalVariant
  {
    protected @NotNull ValueType valueType;
    protected @NotNull DxfGroup group;

    TypedValue(@NotNull ValueType valueType, @NotNull DxfGroup group)
    {
      this.valueType = valueType;
      this.group = group;
    }

    /**
     * Starts from the type's default group. For Float this is group 140 with 0.0, which stays when
     * no value group follows.
     */
    private TypedValue(@NotNull ValueType valueType)
    {
      this.valueType = valueType;
      this.group = valueType.getDefaultGroup();
    }

    @NotNull public static TypedValue fromDouble(double incoming)
    {
      return new TypedValue(StandardValueTypes.Float,
                            new DxfFloatGroup(StandardValueTypes.Float.groupCode, incoming));
    }

    @NotNull public static TypedValue fromPoint3D(@NotNull Coordinates3D incoming)
    {
      return new TypedValue(StandardValueTypes.Point3D,
                            new DxfPoint3DGroup(StandardValueTypes.Point3D.groupCode, incoming));
    }

    /**
     * The int is narrowed to short, so 70000 is stored as 4464.
     */
    @NotNull public static TypedValue fromInt16(int incoming)
    {
      return new TypedValue(StandardValueTypes.Int16,
                            new DxfInt16Group(StandardValueTypes.Int16.groupCode, (short)incoming));
    }

    @NotNull public static TypedValue fromInt32(int incoming)
    {
      return new TypedValue(StandardValueTypes.Int32,
                            new DxfInt32Group(StandardValueTypes.Int32.groupCode, incoming));
    }

    @NotNull public static TypedValue fromUInt32(int incoming)
    {
      return new TypedValue(StandardValueTypes.UInt32,
                            new DxfUInt32Group(StandardValueTypes.UInt32.groupCode, incoming));
    }

    @NotNull public static TypedValue fromString(@NotNull String incoming)
    {
      return new TypedValue(StandardValueTypes.Text,
                            new DxfStringGroup(StandardValueTypes.Text.groupCode, incoming));
    }

    TypedValue(short typeCode)
    {
      // Unknown codes log a warning and yield a FallbackValueType carrying the same code.
      this(ValueType.fromInternalCode(typeCode));
    }

    TypedValue()
    {
      // Placeholder using type code 999 and a comment group. Its one-line form is "ACDbEvalVariant
      // GROUP = " followed by that group.
      this(new FallbackValueType((short)999),
           new DxfCommentGroup("Group is yet unset!"));
    }

    @NotNull public ValueType getValueType()
    {
      return valueType;
    }

    void setValueType(@NotNull ValueType valueType)
    {
      this.valueType = valueType;
    }

    @NotNull public DxfGroup getGroup()
    {
      return this.group;
    }

    void setGroup(@NotNull DxfGroup group)
    {
      this.group = group;
    }

    @Override
    @NotNull
    public String asOneLine()
    {
      return this.valueType.asOneLine(this.group);
    }

    @Override
    public void setGroupDuringDxfRead(@NotNull DxfGroup group)
    {
      // The type decides the merge. By default the incoming group replaces the current one, Text
      // concatenates strings, and Point3D assembles coordinates.
      this.group = this.valueType.setGroup(this.group, group);
    }

    public void write(@NotNull ExtendedDxfWriter writer, int typeCode) throws AcException
    {
      // Type code first, under the caller's group code, then the content group. The reader's group
      // 70 handling relies on this order.
      writer.writeInt16(typeCode, this.valueType.getCode());
      this.valueType.write(writer, this.group);
    }

    @NotNull
    @Override
    public TypedValue getCopy()
    {
      return new TypedValue(this.valueType, this.group);
    }
  }

  public interface EvalVariant extends Copyable<EvalVariant>
  {
    /**
     * Written by AcEvalExpr.write for an absent value, in the same type-code group a real value
     * uses.
     */
    short UNSET = -9999;

    /**
     * Singleton for "no value". Its accessors throw, so callers test isNull before using them.
     * getCopy returns the same instance, so copies stay the singleton.
     */
    EvalVariant NULL = new EvalVariant()
    {
      @Override @NotNull public ValueType getValueType()
      { throw new UnsupportedOperationException("No type for NULL variant!"); }

      @Override @NotNull public DxfGroup getGroup()
      { throw new UnsupportedOperationException("No group for NULL variant!"); }

      @Override public void setGroupDuringDxfRead(@NotNull DxfGroup group)
      { throw new UnsupportedOperationException("No group setting for NULL variant!"); }

      @Override public @Nullable Object getValue()
      { return null; }

      // Writes only the -9999 type code and no content group.
      @Override @NotNull public void write(@NotNull ExtendedDxfWriter writer, int typeCode) throws AcException
      {
        writer.writeInt16(typeCode, NULL_VARIANT_TYPE);
      }

      @Override
      public String asOneLine()
      {
        return NULL_VARIANT;
      }

      @Override
      public boolean isNull()
      {
        return true;
      }

      @NotNull
      @Override
      public EvalVariant getCopy()
      {
        return this;
      }
    };


    @NotNull ValueType getValueType();

    @NotNull DxfGroup getGroup();

    /**
     * Reads the content from the current group. Only the NULL singleton overrides it, returning
     * null.
     */
    default @Nullable Object getValue()
    {
      return getGroup().getContent();
    }

    @NotNull
    String asOneLine();

    void setGroupDuringDxfRead(@NotNull DxfGroup group);

    default void write(@NotNull ExtendedDxfWriter writer, int typeCode)
    throws AcException
    {
      writer.writeInt16(typeCode, getValueType().getCode());
      getValueType().write(writer, getGroup());
    }

    default boolean isNull()
    {
      return false;
    }

    /**
     * Only the exact NULL_VARIANT text gives back NULL. Any other text is logged as an error and
     * wrapped so that asOneLine returns the same text unchanged.
     */
    @NotNull
    static EvalVariant fromOneLine(@NotNull String oneLine)
    {
      if (NULL_VARIANT.equals(oneLine))
        return NULL;

      Debug.error("Have unknown one line variant: %s", oneLine);
      return new TypedValue(new FallbackValueTypeFromOneLine(oneLine),
                            new DxfCommentGroup("This is just a fallback for: "+oneLine));
    }

    /**
     * For example, 40 gives a Float TypedValue with group 140 = 0.0, 1 gives Text with group 300 =
     * "", and -9999 gives NULL.
     */
    @NotNull
    static EvalVariant fromTypeCode(short typeCode)
    {
      if (typeCode == NULL_VARIANT_TYPE)
        return EvalVariant.NULL;
      else
      {
        ValueType valueType = ValueType.fromInternalCode(typeCode);
        return new TypedValue(valueType);
      }
    }
  }

  /**
   * Keeps one-line text that could not be parsed. It reports the -9999 type code, so a written
   * copy reads back through fromTypeCode as NULL.
   */
  public static class FallbackValueTypeFromOneLine implements ValueType
  {
    private final String oneLine;

    public FallbackValueTypeFromOneLine(String oneLine)
    {
      this.oneLine = oneLine;
    }

    @Override
    public short getCode()
    {
      return NULL_VARIANT_TYPE;
    }

    @Override
    public @NotNull Indexable<DxfGroup.GroupType> getGroupTypes()
    {
      return Indexable.emptyIndexable();
    }

    @NotNull
    @Override
    public String asOneLine(@NotNull DxfGroup group)
    {
      return this.oneLine;
    }

    @NotNull
    @Override
    public DxfGroup getDefaultGroup()
    {
      return new DxfCommentGroup("No valid group known for one liner \""+this.oneLine+"\"");
    }
  }

  public static class FallbackValueType implements ValueType
  {
    /**
     * Shared by every fallback instance as the default group.
     */
    static final DxfGroup DEFAULT_GROUP = new DxfCommentGroup("This is a bad group to use!");
    private final short code;

    FallbackValueType(short code)
    {
      this.code = code;
    }

    @Override
    public short getCode()
    {
      return this.code;
    }

    @Override
    public @NotNull Indexable<DxfGroup.GroupType> getGroupTypes()
    {
      // The only accepted group type is derived from the fallback's own code.
      return Indexable.viewArray(new DxfGroup.GroupType[] { DxfGroup.type(this.code) });
    }

    @NotNull
    @Override
    public DxfGroup getDefaultGroup()
    {
      return DEFAULT_GROUP;
    }

    @Override
    public @NotNull String asOneLine(@NotNull DxfGroup group)
    {
      return String.format("%s GROUP = %s", VARIANT_CLASS, group);
    }
  }

  /**
   * Each constant holds an internal type code, written under the type group, and a group code for
   * its value. The three-argument constructor uses one number for both, as Int16 does with 70.
   * Internal codes are unique, but Int32 and UInt32 share group code 90.
   */
  public enum StandardValueTypes implements ValueType
  {
    Point3D(11,
            1010,
            new DxfPoint3DGroup((short)1010,
                                IPoint3D.ZERO),
            DxfGroup.XVAL, DxfGroup.YVAL, DxfGroup.ZVAL)
        {
          @NotNull
          @Override
          public DxfGroup setGroup(@NotNull DxfGroup current, @NotNull DxfGroup incoming)
          {
            // Coordinates must come as floating groups (group type 4). Anything else is logged and
            // returned unchanged as the new content.
            if (incoming.getType().getGroupType() != 4)
            {
              Debug.error("Expecting floating point value, but got %0!", incoming);
              return incoming;
            }

            // A current group with a different code, such as the placeholder comment group, starts
            // a new point. For example, an incoming 2.5 gives (2.5, 0, 0).
            if (current.getCode() != this.groupCode)
            {
              if (incoming.getType().getGroupType() != 4)
              {
                Debug.error("Unexpected group type %0, expected something using FLOAT",
                            incoming.getType());
                return new DxfPoint3DGroup(this.groupCode,
                                           0.0, 0.0, 0.0);
              }
              return new DxfPoint3DGroup(this.groupCode,
                                         incoming.doubleValue(), 0.0, 0.0);
            }

            // The default group already carries code 1010, so merging usually starts here with the
            // coordinates of the point read so far.
            IPoint3D base = (IPoint3D)current.getNonNullContent();
            if (incoming.getType() == DxfGroup.YVAL)
            {
              return new DxfPoint3DGroup(this.groupCode,
                                         base.getX(), incoming.doubleValue(), base.getY());
            }
            else if (incoming.getType() == DxfGroup.ZVAL)
            {
              return new DxfPoint3DGroup(this.groupCode,
                                         base.getX(), base.getY(), incoming.doubleValue());
            }
            else if (incoming.getType() == DxfGroup.XVAL)
            {
              Debug.warn("This smells evil: not expecting having XVAL here!");
              return new DxfPoint3DGroup(this.groupCode,
                                         incoming.doubleValue(), base.getY(), base.getZ());
            }
            else
            {
              return incoming;
            }
          }

          @Override
          public @NotNull
          String asOneLine(@NotNull DxfGroup group)
          {
            Coordinates3D point = (Coordinates3D)group.getNonNullContent();
            // Locale.US keeps the decimal point, and %f gives six decimals. Point (1, 2, 3)
            // becomes "ACDbEvalVariant POINT = 1.000000,2.000000,3.000000".
            return String.format(Locale.US, "%s POINT = %f,%f,%f",
                                 VARIANT_CLASS,
                                 point.getX(), point.getY(), point.getZ());
          }
        }, 
    /**
     * Written with type code 40, value in group 140.
     */
    Float(40,
          140,
          new DxfFloatGroup((short)140, 0.0),
          DxfGroup.FLOAT)
        {
          @Override
          public @NotNull String asOneLine(@NotNull DxfGroup group)
          {
            return String.format(Locale.US, "%s REAL = %s", VARIANT_CLASS, group.getNonNullContent());
          }
        }, 
    /**
     * Type code and value group are both 70. The reader tells them apart only by whether the
     * variant is still NULL.
     */
    Int16(70,
          new DxfInt16Group((short)70, (short)0),
          DxfGroup.INT16)
        {
          @Override
          public @NotNull String asOneLine(@NotNull DxfGroup group)
          {
            return String.format(Locale.US, "%s INT = %s", VARIANT_CLASS, group.getNonNullContent());
          }
        }, 
    /**
     * Value in group 90, the same group as UInt32 and as the node ID, so its place after group 1
     * matters.
     */
    Int32(91,
          90,
          new DxfInt32Group((short)90, 0),
          DxfGroup.INT32)
        {
          @Override
          public @NotNull String asOneLine(@NotNull DxfGroup group)
          {
            return String.format(Locale.US, "%s INT = %s", VARIANT_CLASS, group.getNonNullContent());
          }
        }, 
    UInt32(90,
           90,
           new DxfInt32Group((short)90, 0),
           DxfGroup.INT32)
        {
          @Override
          public @NotNull String asOneLine(@NotNull DxfGroup group)
          {
            return String.format(Locale.US, "%s INT = %s", VARIANT_CLASS, group.getNonNullContent());
          }
        }, 
    /**
     * Value in group 300, with an empty string as the default content.
     */
    Text(1,
         300,
         new DxfStringGroup((short)300, ""),
         DxfGroup.STRING)
        {
          @NotNull
          @Override
          public DxfGroup setGroup(@NotNull DxfGroup current, @NotNull DxfGroup incoming)
          {
            if (incoming.getType().getGroupType() != 1)
            {
              Debug.error("Expected group ofn type STRING, but got %0!", incoming);
            }
            // A string group already present is extended. "ab" followed by "cd" gives "abcd" under
            // the incoming group's code, and the empty default makes the first fragment stand
            // alone.
            if (current.getType().getGroupType() == 1)
            {
              return new DxfStringGroup(incoming.getCode(),
                                        current.stringValue() + incoming.stringValue());
            }
            else
            {
              return incoming;
            }
          }

          @Override
          public void write(@NotNull ExtendedDxfWriter writer, @NotNull DxfGroup group) throws AcException
          {
            super.write(writer, group);
          }

          @Override
          public @NotNull String asOneLine(@NotNull DxfGroup group)
          {
            return String.format(Locale.US, "%s STR = %s", VARIANT_CLASS, group.getNonNullContent());
          }
        };

    public final short code;
    public final short groupCode;
    private final @NotNull DxfGroup defaultGroup;

    public final @NotNull Indexable<DxfGroup.GroupType> groupTypes;

    StandardValueTypes(int code, @NotNull DxfGroup defaultGroup, @NotNull DxfGroup.GroupType... types)
    {
      this(code, code, defaultGroup, types);
    }

    StandardValueTypes(int code, int groupCode, @NotNull DxfGroup defaultGroup, @NotNull DxfGroup.GroupType... types)
    {
      // Both codes are narrowed to short, which every constant's values fit into.
      this.code = (short)code;
      this.groupCode = (short)groupCode;
      this.defaultGroup = defaultGroup;
      this.groupTypes = Indexable.viewArray(types);
    }

    @Override
    public short getCode()
    {
      return this.code;
    }

    public short getGroupCode()
    {
      return this.groupCode;
    }

    @Override
    public @NotNull Indexable<DxfGroup.GroupType> getGroupTypes()
    {
      return this.groupTypes;
    }

    @Override
    public @NotNull DxfGroup getDefaultGroup()
    {
      return this.defaultGroup;
    }

    @Nullable
    public static StandardValueTypes fromInternal(int internal)
    {
      // The int is narrowed to short before the lookup. Codes no constant uses give null.
      return INTERNAL_CODE_MAPPING.get((short)internal);
    }

    private static final Map<Short,StandardValueTypes> INTERNAL_CODE_MAPPING = new HashMap<>();
    private static final Map<Short,StandardValueTypes> GROUP_CODE_MAPPING = new HashMap<>();

    public static final Indexable<StandardValueTypes> VALUES = Indexable.viewArray(StandardValueTypes.values());

    /**
     * Runs after all constants are built. For the shared group code 90 the later constant, UInt32,
     * overwrites Int32 in GROUP_CODE_MAPPING.
     */
    static
    {
      for (StandardValueTypes type : VALUES)
      {
        INTERNAL_CODE_MAPPING.put(type.code, type);
        GROUP_CODE_MAPPING.put(type.groupCode, type);
      }
    }

    @Nullable
    public static StandardValueTypes fromGroupCode(int groupCode)
    {
      // Because of the shared code, 90 gives UInt32, never Int32.
      return GROUP_CODE_MAPPING.get((short)groupCode);
    }

  }

  public interface ValueType
  {
    short getCode();

    @NotNull Indexable<DxfGroup.GroupType> getGroupTypes();

    @NotNull String asOneLine(@NotNull DxfGroup group);

    /**
     * By default the incoming group simply replaces the current one. Point3D and Text override
     * this to merge.
     */
    default @NotNull DxfGroup setGroup(@NotNull DxfGroup current,
                                       @NotNull DxfGroup incoming)
    {
      return incoming;
    }

    default void write(@NotNull ExtendedDxfWriter writer,
                       @NotNull DxfGroup group)
    throws AcException
    {
      writer.write(group);
    }

    @NotNull DxfGroup getDefaultGroup();

    @NotNull
    static ValueType fromInternalCode(short typeCode)
    {
      // Unknown codes log a warning and get a FallbackValueType, so a type is always returned.
      StandardValueTypes standardType = StandardValueTypes.fromInternal(typeCode);
      if (standardType != null)
        return standardType;

      Debug.warn("Needing non-standard value type for code %0!", typeCode);
      return new FallbackValueType(typeCode);
    }
  }


}
