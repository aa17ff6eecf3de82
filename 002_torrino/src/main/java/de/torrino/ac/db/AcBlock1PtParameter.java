/*
 * Holds the one point, the grip node id and two node connection sets of a single-point block
 * parameter, and moves them between DXF group codes and the object model. Values are read only
 * while the read state is inside the AcDbBlock1PtParameter subclass; any other code is passed to
 * the superclass. Each connection set owns a pair of codes: set 0 uses 170, 91 and 301, and set 1
 * uses 171, 92 and 302. Writing emits the same codes after the superclass content, so reading a
 * written object rebuilds the same sets. Copies get their own connection sets.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;

import java.util.function.Consumer;

/**
 * Parameter that has a single point associated with it.<br>
 * Supported Autocad classes: AcDbBlock1PtParameter
 */
public abstract class AcBlock1PtParameter<T extends AcBlock1PtParameter<T>> extends AcBlockParameter<T> {
  public static final String AUTOCAD_CLASS_NAME = "AcDbBlock1PtParameter";

  @NotNull
  private IPoint3D point = IPoint3D.ZERO;

  private int gripNodeID;

  /**
   * Has exactly two sets, indexed 0 and 1; the setGroup overloads and writeSubClassContent compute
   * that index from a group code minus a base code.
   */
  @NotNull
  private Indexable<AcEvalExpr.ParameterNodeConnectionSet> connectionSets = Indexable.viewArray(
      new AcEvalExpr.ParameterNodeConnectionSet(),
      new AcEvalExpr.ParameterNodeConnectionSet()
  );

  protected AcBlock1PtParameter(@NotNull Drawing drawing) {
    super(drawing);
  }

  protected AcBlock1PtParameter(@NotNull AcEvalGraph.Node rootNode, @NotNull String variableName) {
    super(rootNode, variableName);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    // The cast requires the source to be of this class, which the cloning framework is expected to
    // ensure.
    final AcBlock1PtParameter<?> other = (AcBlock1PtParameter<?>)source;
    this.point = other.point;
    this.gripNodeID = other.gripNodeID;
    // getCopy gives the clone its own sets, so later reads or edits on one object do not change
    // the other's connections.
    this.connectionSets = Indexable.viewArray(
        other.connectionSets.get(0).getCopy(),
        other.connectionSets.get(1).getCopy()
    );
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 301:
        case 302:
          // The name goes to whatever getLast returns for the set, so the integer code (91 or 92)
          // that creates the connection must come before its name. For example, 302 names the
          // newest connection in set 1.
          connectionSets.get(groupCode - 301).getLast().connectionName = value;
          return true;
        // The subclass marker itself is left to the superclass, while any other unknown string
        // code inside this subclass is rejected.
        case 100:
          break;
        default:
          return false;
      }
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 170:
        case 171:
          // 170 or 171 carries the expected connection count of set 0 or 1, used only to pre-size
          // the set.
          connectionSets.get(groupCode - 170).ensureCapacity(value);
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 91:
        case 92:
          // Each 91 or 92 value appends a new connection with that node id to set 0 or 1, so
          // repeated codes build the list in file order.
          connectionSets.get(groupCode - 91).connections.add(new AcEvalExpr.ParameterNodeConnection(value));
          return true;
        case 93:
          this.gripNodeID = value;
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 1010:
        case 1020:
        case 1030:
          // CoordHelper replaces the coordinate chosen by the group code (1010 x, 1020 y, 1030 z)
          // and returns the updated point, which is stored back.
          this.point = CoordHelper.set(point, groupCode, value);
          return true;
      }
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
    super.writeSubClassContent(writer);
    writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

    writer.write(1010, point);
    writer.writeInt32(93, gripNodeID);

    // set is both the index and the code offset: for set 1 the writer gets 171, 92 and 302,
    // matching what setGroup expects on reading.
    int set = 0;
    for (AcEvalExpr.ParameterNodeConnectionSet connectionSet : connectionSets) {
      connectionSet.write(
          writer,
          170 + set,
          91 + set,
          301 + set
      );
      set++;
    }
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
    super.collectProperties(consumer);

    consumer.accept(ObjectPropertyInfo.get("infBlock1PtParameter#point", point, 1010, 1020, 1030));
    // Reports both the raw id and the node resolved from it, which may be null if no graph node
    // matches.
    consumer.accept(ObjectPropertyInfo.get("infBlock1PtParameter#gripNode", gripNodeID, getGripNode(), 93));

    int set = 0;
    for (AcEvalExpr.ParameterNodeConnectionSet connectionSet : connectionSets) {
      // Same offsets as in writing, with the node lookup passed in so each connection can be
      // resolved to its graph node.
      connectionSet.collectProperties(
          consumer,
          this::getGraphNode,
          set,
          91 + set,
          301 + set
      );
      set++;
    }
  }

  /**
   * Returns the grip node database id.
   *
   * @return the grip node database id
   * @see #getGripNode()
   */
  public int getGripNodeID() {
    return gripNodeID;
  }

  /**
   * Sets the grip node database id.
   *
   * @param gripNodeID the grip node database id
   */
  public void setGripNodeID(int gripNodeID) {
    this.gripNodeID = gripNodeID;
  }

  /**
   * Returns the grip evaluation node.
   *
   * @return the grip evaluation node
   * @see #getGripNodeID()
   */
  @Nullable
  public AcEvalGraph.Node getGripNode() {
    // The result is null when getGraphNode finds no node for the stored id, for example before the
    // id has been set.
    return getGraphNode(gripNodeID);
  }

  /**
   * Returns the point assigned to this object.
   *
   * @return the point
   */
  @NotNull
  public IPoint3D getPoint() {
    return point;
  }

  /**
   * Sets the point associated with this object.
   *
   * @param point the point
   */
  public void setPoint(@NotNull IPoint3D point) {
    this.point = point;
  }

  @NotNull
  public Indexable<AcEvalExpr.ParameterNodeConnectionSet> getConnectionSets() {
    // The field itself is returned, so changes made to these sets go straight into this parameter
    // and into what is written next.
    return connectionSets;
  }
}
