/*
 * Represents a dynamic-block flip grip that carries an orientation vector and an integer flip
 * expression node. DXF reading builds the orientation one coordinate at a time from float groups
 * 140 to 142 and takes the node from integer group 93. Writing emits the three coordinates and
 * then the node, after the parent's content and this subclass marker. The other overrides give
 * fixed record and class names, visitor dispatch and constant flags.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;

public class AcBlockFlipGrip extends AcBlockGrip<AcBlockFlipGrip> {
	public static final String DXF_RECORD_NAME = "BLOCKFLIPGRIP";
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockFlipGrip";

	///
	/// Attributes
	///

	@NotNull
	private IVector3D orientation = IVector3D.X_AXIS;
	/**
	 * Stored as a plain integer and copied as is; it is not resolved against any node here.
	 */
	private int flipExpressionNode;


	public AcBlockFlipGrip(@NotNull Drawing drawing) {
		super(drawing);
	}

	public AcBlockFlipGrip(@NotNull AcEvalGraph.Node node, @NotNull String connectionName) {
		super(node, connectionName);
	}

	@Override
	protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
		super.deepCopyFrom(source, context);
		final AcBlockFlipGrip other = (AcBlockFlipGrip) source;

		// The orientation vector is assigned by reference.
		orientation = other.orientation;
		flipExpressionNode = other.flipExpressionNode;
	}

	///
	/// Interface implementations
	///

	@NotNull
	public IVector3D getOrientation() {
		return orientation;
	}

	public void setOrientation(@NotNull IVector3D orientation) {
		this.orientation = orientation;
	}

	public int getFlipExpressionNode() {
		return flipExpressionNode;
	}

	public void setFlipExpressionNode(int flipExpressionNode) {
		this.flipExpressionNode = flipExpressionNode;
	}

	///
	/// DXF read/write
	///

	@Override
	public boolean setGroup(short dxfGroup, int value, @NotNull DxfReadState state) {
		// Inside this section only group 93 is accepted; every other integer group returns false
		// without reaching the parent.
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(dxfGroup, value, state);
		}
		switch (dxfGroup) {
			case 93:
				this.flipExpressionNode = value;
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean setGroup(short dxfGroup, double value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(dxfGroup, value, state);
		}
		// Maps the group to the one coordinate it replaces, for example 141 to Y; the other two
		// components keep their current values.
		final Coordinate coordinate;
		switch (dxfGroup) {
			case 140:
				coordinate = Coordinate.X;
				break;
			case 141:
				coordinate = Coordinate.Y;
				break;
			case 142:
				coordinate = Coordinate.Z;
				break;
			default:
				return false;
		}
		// CoordHelper.set returns a vector that is stored back, so coordinates may arrive in any
		// order, and any that never arrive keep the values of the X_AXIS default.
		this.orientation = CoordHelper.set(this.orientation, coordinate, value);
		return true;
	}

	@Override
	protected void writeSubClassContent(@NotNull ExtendedDxfWriter w) throws AcException {
		super.writeSubClassContent(w);
		writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
		// Coordinates are written in X, Y, Z order as floats, then the node under group 93, the
		// same codes setGroup reads.
		w.writeFloat(140, orientation.getX());
		w.writeFloat(141, orientation.getY());
		w.writeFloat(142, orientation.getZ());
		w.writeInt32(93, flipExpressionNode);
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
	public AcBlockFlipGrip getSameObject(@NotNull Drawing otherDrawing) {
		return null;
	}

	@Override
	@NotNull
	protected AcBlockFlipGrip create(@NotNull Drawing drawing) {
		return new AcBlockFlipGrip(drawing);
	}

	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		return true;
	}

	@NotNull
	public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return AcEvalGraph.CAPABILITY_FLAGS;
	}

	@NotNull
	public MissingSeverity getMissingSeverity() {
		// Absence of this object counts as Venial, the same as for the flip action.
		return MissingSeverity.Venial;
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return PrivacyLeakFlags.NAMES;
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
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
