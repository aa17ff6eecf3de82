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

/**
 * AutoCAD Block Linear Grip Node object
 * <br>
 * This class is used for the following DXF records:
 * <ul>
 *     <li>DXF Record Name: {@code BLOCKLINEARGRIP}
 *     <li>AutoCAD Class Name: {@code AcDbBlockLinearGrip}
 * </ul>
 */
public class AcBlockLinearGrip
		extends AcBlockGrip<AcBlockLinearGrip> {
	
	/**
	 * Record name and class name used for DXF dispatch and class registration.
	 */
	public static final String DXF_RECORD_NAME = "BLOCKLINEARGRIP";
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockLinearGrip";
	
	//region Instance Data
	// AcDbBlockLinearGrip
	@NotNull
	private IVector3D gripOffset = IVector3D.ZERO;
	//endregion
	
	//region Constructor
	public AcBlockLinearGrip(@NotNull Drawing drawing) {
		super(drawing);
	}

	public AcBlockLinearGrip(@NotNull AcEvalGraph.Node node, @NotNull String name) {
		super(node, name);
	}
	//endregion
	
	//region Deep Copy
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
		super.deepCopyFrom(other, context);
		// Raw cast: other must be an AcBlockLinearGrip.
		AcBlockLinearGrip otherLinearGrip = (AcBlockLinearGrip)other;
		// The offset vector is shared by reference rather than copied.
		this.gripOffset = otherLinearGrip.gripOffset;
	}
	//endregion
	
	//region Setter
	@Override
	public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
		// Only doubles are overridden here; groups of the other types always go to the superclass.
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, state);
		}
		
		switch (groupCode) {
			case 140:
			case 141:
			case 142:
				// Group 140 sets the first offset component, 141 the second and 142 the third, so
				// an offset of (1, 2, 0) is written as 140=1, 141=2, 142=0.
				this.gripOffset = this.gripOffset.with(Coordinate.fromOrdinal(groupCode - 140), value);
				return true;
			
			default:
				return false;
		}
	}
	//endregion
	
	//region Writing
	@Override
	protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
		super.writeSubClassContent(writer);
		writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
		writer.writeFloat(140, this.gripOffset.getX());
		writer.writeFloat(141, this.gripOffset.getY());
		writer.writeFloat(142, this.gripOffset.getZ());
	}
	//endregion
	
	//region Properties
	public @NotNull IVector3D getGripOffset() {
		return this.gripOffset;
	}
	
	public void setGripOffset(@NotNull IVector3D gripOffset) {
		this.gripOffset = gripOffset;
	}
	//endregion
	
	//region EvalGraph Methods
	@Override
	public void accept(@NotNull AcEvalExprVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public @Nullable AcBlockLinearGrip getSameObject(@NotNull Drawing newDrawing) {
		// No corresponding object is looked up in the other drawing
		return null;
	}
	//endregion
	
	//region Implementation
	@Override
	protected @NotNull AcBlockLinearGrip create(@NotNull Drawing drawing) {
		return new AcBlockLinearGrip(drawing);
	}

	@Override
	protected boolean needsClassRegister(@NotNull AcVersion drawingVersion) {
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
		// Some of the properties may contain the names of the authors
		return PrivacyLeakFlags.NAMES;
	}
	
	@Override
	public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		// Some of the properties may contain the names of the authors
		return PrivacyLeakFlags.NAMES;
	}
	//endregion
	
	//region AcObject Implementation Methods
	@Override
	public @NotNull String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}
	
	@Override
	public @Nullable String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}
	//endregion
}
