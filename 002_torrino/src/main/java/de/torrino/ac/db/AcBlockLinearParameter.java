/*
 * Holds the linear-parameter subclass section of a two-point block parameter: a name, a
 * description, an offset and a set of value restrictions, all read from DXF groups and written
 * back. Each setGroup overload handles its value type only while the read state is inside this
 * class's section and otherwise defers to the superclass. Groups 307, 96, 141 to 144 and 175 are
 * routed into the BlockParameterRestrictions object, which writes itself back using the base codes
 * passed in writeSubClassContent. The remaining methods give fixed answers for the evaluation
 * graph, class registration, missing severity and privacy checks.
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
 * AutoCAD Block Linear Parameter Node object
 * <br>
 * This class is used for the following DXF records:
 * <ul>
 *     <li>DXF Record Name: {@code BLOCKLINEARPARAMETER}
 *     <li>AutoCAD Class Name: {@code AcDbBlockLinearParameter}
 * </ul>
 */
public class AcBlockLinearParameter
		extends AcBlock2PtParameter<AcBlockLinearParameter> {
	
	/**
	 * Record name returned by getDxfRecordName.
	 */
	public static final String DXF_RECORD_NAME = "BLOCKLINEARPARAMETER";
	/**
	 * Marker that gates every setGroup overload and is written before this section's groups.
	 */
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockLinearParameter";
	
	//region Instance Data
	// AcDbBlockLinearParameter
	@NotNull
	private String parameterName = "";
	@NotNull
	private String parameterDescription = "";
	/**
	 * Read from and written to group 140; it stays 0.0 if that group is absent.
	 */
	private double parameterOffset;
	/**
	 * Each instance starts with its own restrictions object, and reading fills that object in
	 * place.
	 */
	@NotNull
	private BlockParameterRestrictions valueRestrictions = new BlockParameterRestrictions();
	//endregion
	
	//region Constructors
	public AcBlockLinearParameter(@NotNull Drawing drawing) {
		super(drawing);
	}

	public AcBlockLinearParameter(@NotNull AcEvalGraph.Node node, @NotNull String name) {
		super(node, name);
	}
	//endregion
	
	//region Deep Copy
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
		super.deepCopyFrom(other, context);
		AcBlockLinearParameter otherLinearParameter = (AcBlockLinearParameter)other;
		this.parameterName = otherLinearParameter.parameterName;
		this.parameterDescription = otherLinearParameter.parameterDescription;
		this.parameterOffset = otherLinearParameter.parameterOffset;
		// Unlike the plain fields above, the restrictions are copied into this instance's existing
		// object through setFrom rather than by assigning the other object's field.
		this.valueRestrictions.setFrom(otherLinearParameter.valueRestrictions);
	}
	//endregion
	
	//region Setter
	@Override
	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
		// Outside this section the group belongs to an ancestor and is passed on unchanged.
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, state);
		}
		
		switch (groupCode) {
			case 100: // Marker
			case 1001: // Extended Data marker
				// both are handled by the superclass
				return super.setGroup(groupCode, value, state);
			
			case 305:
				this.parameterName = value;
				return true;
			case 306:
				this.parameterDescription = value;
				return true;
			case 307:
				// Group 307 is stored as the restrictions' parameter name, not in parameterName
				// above.
				this.valueRestrictions.setParameterName(value);
				return true;
			
			default:
				return false;
		}
	}
	
	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, state);
		}
		switch (groupCode) {
			case 175:
				// The count's value is not used; the value list is cleared so that the following
				// 144 groups rebuild it.
				this.valueRestrictions.clearValues();
				return true;
			
			default:
				return false;
		}
	}
	
	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, state);
		}
		switch (groupCode) {
			case 96:
				// Group 96 is decoded into value flags by ValueFlags.fromInternal before it is
				// stored.
				this.valueRestrictions.setDefinedValueFlags(BlockParameterRestrictions.ValueFlags.fromInternal(value));
				return true;
			
			default:
				return false;
		}
	}
	
	@Override
	public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, state);
		}
		switch (groupCode) {
			case 140:
				this.parameterOffset = value;
				return true;
				
			case 141:
				// Groups 141 and 142 set the lower and upper bounds, and 143 sets the increment.
				this.valueRestrictions.setLowerBound(value);
				return true;
			case 142:
				this.valueRestrictions.setUpperBound(value);
				return true;

			case 143:
				this.valueRestrictions.setIncrement(value);
				return true;


			case 144:
				// Each 144 appends one list value; for example, 175 followed by 144=1.0 and
				// 144=2.0 leaves the list holding 1.0 and 2.0.
				this.valueRestrictions.addValueListValue(value);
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
		writer.write(305, this.parameterName);
		writer.write(306, this.parameterDescription);
		writer.writeFloat(140, this.parameterOffset);
		// The codes passed here must stay in step with the cases in the setGroup overloads, which
		// map 307, 96, 141 onwards and 175 back into the restrictions.
		this.valueRestrictions.write(writer, 307, 96, 141, 175);
	}
	//endregion
	
	//region Properties
	public @NotNull String getParameterName() {
		return this.parameterName;
	}

	public void setParameterName(@NotNull String parameterName) {
		this.parameterName = parameterName;
	}

	public @NotNull String getParameterDescription() {
		return this.parameterDescription;
	}

	public void setParameterDescription(@NotNull String parameterDescription) {
		this.parameterDescription = parameterDescription;
	}

	public double getParameterOffset() {
		return this.parameterOffset;
	}

	public void setParameterOffset(double parameterOffset) {
		this.parameterOffset = parameterOffset;
	}

	public @NotNull BlockParameterRestrictions getValueRestrictions() {
		return this.valueRestrictions;
	}

	public void setValueRestrictions(@NotNull BlockParameterRestrictions valueRestrictions) {
		// Replaces the reference itself, so the caller's object is used from then on, whereas deep
		// copy copies into the existing object.
		this.valueRestrictions = valueRestrictions;
	}
	//endregion
	
	//region EvalGraph Methods
	@Override
	public void accept(@NotNull AcEvalExprVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public @Nullable AcBlockLinearParameter getSameObject(@NotNull Drawing newDrawing) {
		// No corresponding object is looked up in the other drawing
		return null;
	}
	//endregion
	
	//region Implementation
	@Override
	protected @NotNull AcBlockLinearParameter create(@NotNull Drawing drawing) {
		// Returns a new instance for the given drawing, with every field of this class at its
		// default.
		return new AcBlockLinearParameter(drawing);
	}

	@Override
	protected boolean needsClassRegister(@NotNull AcVersion drawingVersion) {
		// Answers true for every drawing version.
		return true;
	}

	@Override
	public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return AcEvalGraph.CAPABILITY_FLAGS;
	}
	
	@Override
	public @NotNull MissingSeverity getMissingSeverity() {
		// Gives the same Venial severity for every instance.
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
