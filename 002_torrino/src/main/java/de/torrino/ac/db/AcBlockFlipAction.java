/*
 * Represents a dynamic-block flip action tied to four parameter node connections, each holding a
 * node ID and a connection name. DXF reading fills those slots by group code offset: node IDs come
 * from integer groups 92 to 95 and names from string groups 301 to 304. Writing emits all IDs
 * first and then all names, in slot order. The remaining overrides supply the record and class
 * names, visitor dispatch, and fixed answers for class registration, capability, severity and
 * privacy flags.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;

public class AcBlockFlipAction extends AcBlockAction<AcBlockFlipAction> {
	public static final String DXF_RECORD_NAME = "BLOCKFLIPACTION";
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockFlipAction";

	///
	/// Attributes
	///

	@NotNull
	private final MutableIndexable<ParameterNodeConnection> nodeConnections = MutableIndexable.init(4, ParameterNodeConnection::new);


	public AcBlockFlipAction(@NotNull Drawing drawing) {
		super(drawing);
	}

	public AcBlockFlipAction(@NotNull AcEvalGraph.Node node, @NotNull String connectionName) {
		super(node, connectionName);
	}

	@Override
	protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
		super.deepCopyFrom(source, context);
		final AcBlockFlipAction other = (AcBlockFlipAction) source;

		// The source connections are mapped through getCopy and written into this action's
		// existing slots with setFrom.
		nodeConnections.setFrom(Types.view(other.nodeConnections, ParameterNodeConnection::getCopy));
	}

	///
	/// DXF read/write
	///

	@Override
	public boolean setGroup(short dxfGroup, @NotNull String value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(dxfGroup, value, state);
		}
		switch (dxfGroup) {
			case 100:
			// Group 1001 is passed to the parent even inside this section, alongside the subclass
			// marker group 100.
			case 1001:
				return super.setGroup(dxfGroup, value, state);
			case 301:
			case 302:
			case 303:
			case 304:
				// The group code selects the slot: 301 fills slot 0 and 304 fills slot 3, so each
				// name lands beside the node ID read from the matching integer group.
				nodeConnections.get(dxfGroup - 301).connectionName = value;
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public boolean setGroup(short dxfGroup, int value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(dxfGroup, value, state);
		}
		switch (dxfGroup) {
			case 92:
			case 93:
			case 94:
			case 95:
				// Same offset scheme as the names: group 92 goes to slot 0 and group 95 to slot 3.
				nodeConnections.get(dxfGroup - 92).nodeID = value;
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	protected void writeSubClassContent(@NotNull ExtendedDxfWriter w) throws AcException {
		super.writeSubClassContent(w);
		writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
		// Group codes count up from 92 and then from 301, one per slot. With four slots the output
		// is 92 to 95 followed by 301 to 304, the same codes setGroup reads.
		int groupID = 92;
		for (final ParameterNodeConnection nodeConnection : nodeConnections) {
			w.writeInt32(groupID++, nodeConnection.getNodeID());
		}
		groupID = 301;
		for (final ParameterNodeConnection nodeConnection : nodeConnections) {
			w.write(groupID++, nodeConnection.getConnectionName());
		}
	}

	///
	/// AcObject interface implementations
	///

	@Override
	public void accept(@NotNull AcEvalExprVisitor visitor) {
		visitor.visit(this);
	}

	@Nullable
	@Override
	public AcBlockFlipAction getSameObject(@NotNull Drawing otherDrawing) {
		// No counterpart is looked up in the other drawing; null is returned for every input.
		return null;
	}

	@Override
	@NotNull
	protected AcBlockFlipAction create(@NotNull Drawing drawing) {
		return new AcBlockFlipAction(drawing);
	}

	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		// Class registration is requested for every version.
		return true;
	}

	@NotNull
	public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return AcEvalGraph.CAPABILITY_FLAGS;
	}

	@NotNull
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Venial;
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return PrivacyLeakFlags.NAMES; // connection names
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return PrivacyLeakFlags.NAMES; // connection names
	}

	@Override
	public @NotNull String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}

	@Override
	public @Nullable String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	///
	/// Interface implementations
	///

	public void setNodeConnection(int index, @NotNull ParameterNodeConnection nodeConnection) {
		// Replaces the whole entry at the index rather than editing its fields.
		nodeConnections.set(index, nodeConnection);
	}

	@NotNull
	public MutableIndexable<ParameterNodeConnection> getNodeConnections() {
		return nodeConnections;
	}

}
