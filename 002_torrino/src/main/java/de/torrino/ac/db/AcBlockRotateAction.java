/*
 * Models a dynamic block rotate action that adds one parameter node connection to what its
 * base-point superclass reads, writes and copies. While the read state is inside the
 * AcDbBlockRotationAction subclass, string group 303 sets the connection name and int group 94
 * sets its node id; other groups in that subclass are refused. Outside the subclass, every group
 * goes to the superclass. Writing emits the superclass content first, then the marker, then 94 and
 * 303. Deep copies and the setter store copies of the connection, while the getter returns the
 * live instance.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Rotate action of a dynamic block.
 */
public class AcBlockRotateAction extends AcBlockActionWithBasePt<AcBlockRotateAction> {
  public final static String DXF_RECORD_NAME = "BLOCKROTATEACTION";
  public final static String AUTOCAD_CLASS_NAME = "AcDbBlockRotateAction";
  public final static String DXF_SUBCLASS_MARKER = "AcDbBlockRotationAction";
  /**
   * The node id is -1 until group 94 or the setter supplies one.
   */
  private @NotNull AcEvalExpr.ParameterNodeConnection rotateActionConnection = new AcEvalExpr.ParameterNodeConnection(-1);

  public AcBlockRotateAction(@NotNull Drawing drawing) {
    super(drawing);
  }

  public AcBlockRotateAction(@NotNull AcEvalGraph.Node node, @NotNull String paramName) {
    super(node, paramName);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    // getCopy gives the clone its own connection, so later in-place changes, such as setGroup
    // writing the name or node id, affect only one of the two objects.
    this.rotateActionConnection = ((AcBlockRotateAction)source).rotateActionConnection.getCopy();
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(DXF_SUBCLASS_MARKER)) {
      switch (groupCode) {
        // Groups 100 and 1001 fall through to the superclass even inside this subclass; any other
        // string group here except 303 returns false.
        case 100:
        case 1001:
          break;
        case 303:
          // Changes the shared field in place, which is why deep copies and the setter take copies
          // instead of sharing the instance.
          this.rotateActionConnection.connectionName = value;
          return true;
        default:
          return false;
      }
    }
    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(DXF_SUBCLASS_MARKER)) {
      switch (groupCode) {
        // Only group 94 is accepted here; e.g. an int group 95 inside this subclass returns false
        // and never reaches the superclass.
        case 94:
          this.rotateActionConnection.nodeID = value;
          return true;
        default:
          return false;
      }
    }
    return super.setGroup(groupCode, value, readState);
  }

  @Override
  protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
    super.writeSubClassContent(writer);
    // The marker must come before 94 and 303 so that a reader sees them inside this subclass, the
    // only place where setGroup accepts them.
    writeSubclassMarker(writer, DXF_SUBCLASS_MARKER);
    writer.writeInt32(94, this.rotateActionConnection.getNodeID());
    writer.write(303,
        this.rotateActionConnection.getConnectionName());
  }

  /**
   * Returns the live instance, so changes made through it alter what write emits.
   */
  public @NotNull AcEvalExpr.ParameterNodeConnection getRotateActionConnection() {
    return this.rotateActionConnection;
  }

  public void setRotateActionConnection(@NotNull AcEvalExpr.ParameterNodeConnection rotateActionConnection) {
    // Stores a copy, so the caller may change its own object later without affecting this action.
    this.rotateActionConnection = rotateActionConnection.getCopy();
  }

  @Override
  public void accept(@NotNull AcEvalExprVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public @Nullable AcBlockRotateAction getSameObject(@NotNull Drawing drawing) {
    // Returns null for any drawing, so no counterpart object is looked up.
    return null;
  }

  @Override
  protected @NotNull AcBlockRotateAction create(@NotNull Drawing drawing) {
    return new AcBlockRotateAction(drawing);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return true;
  }

  @Override
  public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
    return AcEvalGraph.CAPABILITY_FLAGS;
  }

  @Override
  public @NotNull MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  @Override
  public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return PrivacyLeakFlags.NAMES;
  }

  @Override
  public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return PrivacyLeakFlags.NAMES;
  }

  @Override
  public @NotNull String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  public @Nullable String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }
}
