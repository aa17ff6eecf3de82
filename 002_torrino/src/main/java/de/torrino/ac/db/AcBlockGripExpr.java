package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * an AcBlockGripExpr represents an object of
 * type BLOCKGRIPLOCATIONCOMPONENT in a dwg
 *
 */
public class AcBlockGripExpr extends AcEvalExpr<AcBlockGripExpr>
{
	/**
	 * the DXF record name of objects of type BLOCKGRIPLOCATIONCOMPONENT
	 */
	public final static String DXF_RECORD_NAME = "BLOCKGRIPLOCATIONCOMPONENT";
	
	/**
	 * the AutoCAD class name
	 */
	public final static String AUTOCAD_CLASS_NAME = "AcDbBlockGripExpr";
	
	/**
	 * the action connection,
	 * stored with a node ID
	 */
	private @NotNull AcEvalExpr.ParameterNodeConnection actionConnection;
	
	/** 
	 * Creates a new AcBlockGripExpr object.
	 *
	 * @param drawing
	 */
	public AcBlockGripExpr(final @NotNull Drawing drawing) {
		super(drawing);
		// A node ID of -1 with an empty name stands for no connection until DXF reading fills in
		// groups 91 and 300.
		this.actionConnection = new ParameterNodeConnection(-1, "");
	}
	
	/** 
	 * Creates a new AcBlockGripExpr object.
	 *
	 * @param node node owning this entity
	 * @param connectionName parameter connection name
	 * @param actionNode action node, must be in the same graph as <code>node</code>
	 * @exception IllegalArgumentException if the action node is not in the same graph as node
	 */
	public AcBlockGripExpr(final @NotNull AcEvalGraph.Node node, final @NotNull String connectionName, final @NotNull AcEvalGraph.Node actionNode) {
		super(node);
		// Graph identity is compared by reference, so an action node from a different graph is
		// rejected even when that graph looks the same.
		if (node.getGraph() != actionNode.getGraph()) {
			throw new IllegalArgumentException(String.format("Nodes belong to different graphs: node->%s, actionNode->%s!", node.getGraph(), actionNode.getGraph()));
		}
		// Only the action node's ID is kept, not the node itself; the connection is resolved
		// through the owning graph later by getActionNode.
		this.actionConnection = new ParameterNodeConnection(actionNode.getID(), connectionName);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void deepCopyFrom(final @NotNull AcHandledObject<?> source,
	                            final @NotNull CloneContext ctx) {
		super.deepCopyFrom(source, ctx);
		final AcBlockGripExpr other = (AcBlockGripExpr) source;
		// The connection is copied because the reader changes its fields in place; a shared
		// instance would tie the clone to its source.
		this.actionConnection = other.actionConnection.getCopy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final @NotNull String s,
	                        final @NotNull DxfReadState context) {
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 100:
				// Group 100 inside this class section is passed to the superclass so the subclass
				// marker is handled by the shared base logic.
				break;
			case 300:
				this.actionConnection.connectionName = s;
				return true;
			// Other string groups in this class section are reported unhandled here.
			default:
				return false;
			}
		}
		return super.setGroup(groupCode, s, context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final int i,
	                        final @NotNull DxfReadState context) {
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 91:
				this.actionConnection.nodeID = i;
				return true;
			}
			// Only group 91 is read as an integer here; the rest are unhandled within this
			// section.
			return false;
		}
		return super.setGroup(groupCode, i, context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void writeSubClassContent(final @NotNull ExtendedDxfWriter dxf) throws AcException {
		super.writeSubClassContent(dxf);
		writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);
		// The node ID is written before the name, matching the 91 then 300 order of this class
		// section.
		dxf.writeInt32(91, this.actionConnection.getNodeID());
		dxf.write(300, this.actionConnection.getConnectionName());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
		super.collectProperties(consumer);
		consumer.accept(ObjectPropertyInfo.get("infBlockGripExpr#actionConnection#name", actionConnection.getConnectionName(), 300));
		consumer.accept(ObjectPropertyInfo.get("infBlockGripExpr#actionConnection#id", actionConnection.getNodeID(), getActionNode(), 91));
	}
	
	/**
	 * get the actionConnection
	 *
	 * @return the actionConnection 
	 */
	public @NotNull AcEvalExpr.ParameterNodeConnection getActionConnection() {
		return this.actionConnection;
	}
	
	/**
	 * set the actionConnection
	 *
	 * @param actionConnection the actionConnection to set
	 */
	public void setActionConnection(final @NotNull AcEvalExpr.ParameterNodeConnection actionConnection) {
		this.actionConnection = actionConnection;
	}
	
	/**
	 * Get the action connection node, the node
	 * containing the expression that is connected
	 * with this action expression.
	 *
	 * @return the action node; <b>may be {@code null}</b>
	 * if the {@link #actionConnection} node ID is not in the graph.
	 */
	@Nullable
	public AcEvalGraph.Node getActionNode() {
		// Returns null when the stored ID, -1 by default, is not in the graph.
		return getGraphNode(this.actionConnection.nodeID);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void accept(@NotNull AcEvalExprVisitor visitor) {
		visitor.visit(this);
	}
	
	/**
	* {@inheritDoc}
	 */
	@Nullable
	@Override
	public AcBlockGripExpr getSameObject(@NotNull Drawing other) {
		// This type never matches an object in another drawing.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	protected AcBlockGripExpr create(@NotNull Drawing drawing) {
		return new AcBlockGripExpr(drawing);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		return true;
	}

	/**
	 * Get the capability flags of objects of this class.
	 *
	 * @return the capability flags, never {@code null}.
	 * Any legal change of a drawing represented by this object
	 * demands the capability flags of this object to be set
	 * in the drawing's header.
	 */
	@NotNull
	@Override
	public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return AcEvalGraph.CAPABILITY_FLAGS;
	}

	/**
	 * Get the severity of an "object missing" error for objects
	 * the represented java class.
	 * <p>
	 * That method is meant to be used only for objects that may
	 * or may not be necessary for a drawing,
	 * or you may want to use this in your graphical UI to
	 * display objects in different styles.
	 * <p>
	 * The default implementation returns {@link MissingSeverity#Venial}.
	 *
	 * @return a "missing severity", never {@code null}.
	 */
	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Venial;
	}

	/**
	 * Get the bit flags indicating classified privacy data
	 * so such data can be removed (not implemented yet).
	 * For objects of this class in a dwg file.
	 * Note that the {@link #PRIVACY_DWG_FLAGS_MASK return mask}
	 * is being ignored.
	 *
	 * @return the flags of privacy data contained in an object of this class.
	 */
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return PrivacyLeakFlags.NAMES;
	}

	/**
	 * Get the bit flags indicating classified privacy data
	 * so such data can be removed (not implemented yet).
	 * For objects of this class in a dxf file.
	 * Note that the {@link #PRIVACY_DXF_FLAGS_MASK return mask}
	 * is being ignored.
	 *
	 * @return the flags of privacy data contained in an object of this class.
	 */
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return PrivacyLeakFlags.NAMES;
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	public String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Nullable
	@Override
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}
	
}
