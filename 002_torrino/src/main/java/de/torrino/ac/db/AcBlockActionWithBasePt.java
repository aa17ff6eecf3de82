/*
 * Extends block actions with a base point, an offset vector, an independent flag and two
 * evaluation node connections, each a node id plus a connection name. Reading handles codes of the
 * AcDbBlockActionWithBasePt subclass: 92 and 93 set the node ids, 301 and 302 the names, 1011 to
 * 1031 the base point, 1012 to 1032 the offset and 280 the flag. Other codes go to AcBlockAction
 * and beyond. Writing appends these values in a fixed order after the superclass content.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * Block Action that has a base point.<br>
 * Supported Autocad classes: AcDbBlockActionWithBasePt
 */
public abstract class AcBlockActionWithBasePt<T extends AcBlockActionWithBasePt<T>>
extends AcBlockAction<T> {
  public static final String AUTOCAD_CLASS_NAME = "AcDbBlockActionWithBasePt";

  /**
   * A node id of -1 is the initial value and stays in place until code 92 or a setter changes it.
   */
  @NotNull
  private AcEvalExpr.ParameterNodeConnection connection1 = new AcEvalExpr.ParameterNodeConnection(-1);

  @NotNull
  private AcEvalExpr.ParameterNodeConnection connection2 = new AcEvalExpr.ParameterNodeConnection(-1);

  @NotNull
  private IPoint3D basePoint = IPoint3D.ZERO;

  /**
   * True until code 280 arrives with a value, where any non-zero value means true.
   */
  private boolean independent = true;

  @NotNull
  private IVector3D offset = IVector3D.ZERO;

  protected AcBlockActionWithBasePt(@NotNull Drawing drawing) {
    super(drawing);
  }

  protected AcBlockActionWithBasePt(@NotNull AcEvalGraph.Node rootNode, @NotNull String variableName) {
    super(rootNode, variableName);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcBlockActionWithBasePt other = (AcBlockActionWithBasePt)source;
    // The connections are copied, so edits to a connection of the clone, such as its name, leave
    // the source untouched.
    this.connection1 = other.connection1.getCopy();
    this.connection2 = other.connection2.getCopy();
    this.basePoint = other.basePoint;
    this.independent = other.independent;
    this.offset = other.offset;
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    // Code 100 always goes to the superclass here, so the subclass marker is handled there and not
    // rejected as an unknown code.
    if (groupCode != 100 && readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 301:
          connection1.connectionName = value;
          return true;
        case 302:
          connection2.connectionName = value;
          return true;
      }
      // Any other string code inside this subclass is rejected rather than passed up.
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 92:
          // Only the node id is set; the connection name comes separately from code 301, so the
          // two codes may arrive in either order.
          connection1.nodeID = value;
          return true;
        case 93:
          connection2.nodeID = value;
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
        case 1011:
        case 1021:
        case 1031:
          // 1011 to 1031 set the x, y or z of the base point, while 1012 to 1032 go to the offset;
          // CoordHelper returns the updated value, which is stored back.
          basePoint = CoordHelper.set(basePoint, groupCode, value);
          return true;
        case 1012:
        case 1022:
        case 1032:
          offset = CoordHelper.set(offset, groupCode, value);
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 280:
          // Any non-zero short counts as true, for example 1 or -1.
          independent = (value != 0);
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
    super.writeSubClassContent(writer);
    writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

    // Node ids come before names, then base point, flag and offset, the same codes setGroup reads.
    writer.writeInt32(92, connection1.getNodeID());
    writer.writeInt32(93, connection2.getNodeID());
    writer.write(301, connection1.getConnectionName());
    writer.write(302, connection2.getConnectionName());
    writer.write(1011, basePoint);
    writer.write(280, independent);
    writer.write(1012, offset);
  }

  /**
   * Returns the first evaluation node connection.
   *
   * @return the evaluation node connection
   * @see #setConnection1(AcEvalExpr.ParameterNodeConnection)
   * @see #getConnection2()
   */
  @NotNull
  public AcEvalExpr.ParameterNodeConnection getConnection1() {
    return connection1;
  }

  public void setConnection1(@NotNull AcEvalExpr.ParameterNodeConnection connection1) {
    // The passed object is stored as is, not copied, so later changes to its nodeID or
    // connectionName also change this action.
    this.connection1 = connection1;
  }

  /**
   * Returns the second evaluation node connection.
   *
   * @return the evaluation node connection
   * @see #getConnection1()
   * @see #setConnection2(AcEvalExpr.ParameterNodeConnection)
   */
  @NotNull
  public AcEvalExpr.ParameterNodeConnection getConnection2() {
    return connection2;
  }

  public void setConnection2(@NotNull AcEvalExpr.ParameterNodeConnection connection2) {
    this.connection2 = connection2;
  }

  @NotNull
  public IPoint3D getBasePoint() {
    return basePoint;
  }

  /**
   * Sets the base point of this block action.
   *
   * @param basePoint the base point
   * @see #getBasePoint()
   */
  public void setBasePoint(@NotNull IPoint3D basePoint) {
    this.basePoint = basePoint;
  }

  /**
   * Returns the independent flag.
   *
   * @return the flag
   */
  public boolean isIndependent() {
    return independent;
  }

  public void setIndependent(boolean independent) {
    this.independent = independent;
  }

  /**
   * Returns the offset of this block action.
   *
   * @return the offset
   */
  @NotNull
  public IVector3D getOffset() {
    return offset;
  }

  public void setOffset(@NotNull IVector3D offset) {
    this.offset = offset;
  }
}
