/*
 * Models the linear-constraint subclass section of a block constraint parameter, reading it from
 * DXF group codes and writing it back in a fixed order. The four setGroup overloads are called
 * once per group according to the value type, and they act only while the read state is inside the
 * section named by getDxfSubClassMarker. Any other group is passed to the superclass. Offsets
 * arrive as a count group 175, which resets the list, followed by one 144 group per offset, each
 * of which appends. writeSubClassContent emits the ancestor sections first, then this marker and
 * its groups, and takes the count from the current list size.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IVector3D;

import java.util.PrimitiveIterator;

/**
 * AutoCAD Linear Constraint Parameter object
 * <br>
 * This class is used for the following DXF records:
 * <ul>
 *     <li>AutoCAD Class Name: {@code AcDbBlockLinearConstraintParameter}
 * </ul>
 */
public abstract class AcBlockLinearConstraintParameter<T extends AcBlockLinearConstraintParameter<T>>
		extends AcBlockConstraintParameter<T> {
	
	/**
	 * Subclass marker returned by getDxfSubClassMarker, so it gates both the reading and the
	 * writing of this section.
	 */
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockLinearConstraintParameter";
	
	//region Instance Data
	// AcDbBlockLinearConstraintParameter
	@NotNull
	private String linearConstraintName = "";
	@NotNull
	private String linearConstraintDescription = "";
	/**
	 * Read from and written to group 140; it stays 0.0 when that group is absent.
	 */
	private double linearConstraintValue;

	@NotNull
	private String yetAnotherString = ""; // There is a Group Code 307 inside an "AcDbBlockLinearConstraintParameter" block. I wander what for. We read it, we write it.

	/**
	 * Raw 32-bit value of group 96, stored without any interpretation.
	 */
	private int linearConstraintType;

	/**
	 * Assembled one component at a time from groups 141, 142 and 143; it starts at the zero
	 * vector, so a missing component stays 0.
	 */
	@NotNull
	private IVector3D linearConstraintVector = IVector3D.ZERO;

	// The number of offsets is written with group code 175, each offset with group code 144
	@NotNull
	private ExpandableDoubleIndexable linearConstraintOffsets = ExpandableDoubleIndexable.empty();
	//endregion
	
	//region Constructor
	protected AcBlockLinearConstraintParameter(@NotNull Drawing drawing) {
		super(drawing);
	}

	protected AcBlockLinearConstraintParameter(@NotNull AcEvalGraph.Node node, @NotNull String name) {
		super(node, name);
	}
	//endregion
	
	//region Deep Copy
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
		// Ancestor state is copied first; the cast requires other to belong to this class family
		// and otherwise throws ClassCastException.
		super.deepCopyFrom(other, context);
		AcBlockLinearConstraintParameter otherParameter = (AcBlockLinearConstraintParameter)other;
		this.linearConstraintName = otherParameter.linearConstraintName;
		this.linearConstraintDescription = otherParameter.linearConstraintDescription;
		this.linearConstraintValue = otherParameter.linearConstraintValue;
		this.yetAnotherString = otherParameter.yetAnotherString;
		this.linearConstraintType = otherParameter.linearConstraintType;
		this.linearConstraintVector = otherParameter.linearConstraintVector;
		this.linearConstraintOffsets = otherParameter.linearConstraintOffsets;
	}
	//endregion
	
	//region Setter
	@Override
	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
		// Groups outside this subclass section belong to an ancestor, so they go up the chain
		// unchanged.
		if (!state.isInAutocadClass(getDxfSubClassMarker())) {
			return super.setGroup(groupCode, value, state);
		}
		
		switch (groupCode) {
			case 100: // Subclass marker is handled by the superclass
				return super.setGroup(groupCode, value, state);
			case 305:
				this.linearConstraintName = value;
				return true;
			case 306:
				this.linearConstraintDescription = value;
				return true;
			case 307:
				this.yetAnotherString = value;
				return true;
			default:
				// An unknown code inside this section returns false, telling the caller that the
				// group was not consumed.
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(getDxfSubClassMarker())) {
			return super.setGroup(groupCode, value, state);
		}
		
		switch (groupCode) {
			case 175:
				// The count value itself is not kept. The list is emptied so that the following
				// 144 groups rebuild it, and its final length equals the number of 144 groups
				// read.
				this.linearConstraintOffsets = ExpandableDoubleIndexable.empty();
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(getDxfSubClassMarker())) {
			return super.setGroup(groupCode, value, state);
		}
		
		switch (groupCode) {
			case 96:
				this.linearConstraintType = value;
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
		if (!state.isInAutocadClass(getDxfSubClassMarker())) {
			return super.setGroup(groupCode, value, state);
		}
		
		switch (groupCode) {
			case 140:
				this.linearConstraintValue = value;
				return true;
			
			case 141:
			case 142:
			case 143:
				// Subtracting 141 turns 141, 142 and 143 into ordinals 0, 1 and 2, the same order
				// in which the writer emits X, Y and Z. For example, group 142 with 5.0 replaces
				// only the second component and keeps the other two.
				this.linearConstraintVector = linearConstraintVector.with(Coordinate.fromOrdinal(groupCode - 141), value);
				return true;
				
			case 144:
				// The result of add is stored back, so the field holds the grown list; for
				// example, 175, then 144=2.5, then 144=7.0 yields [2.5, 7.0].
				this.linearConstraintOffsets = linearConstraintOffsets.add(value);
				return true;
			
			default:
				return false;
		}
	}
	//endregion
	
	//region Writing
	@NotNull
	protected String getDxfSubClassMarker() {
		// Every setGroup guard and the writer call this method, so a subclass overriding it reuses
		// the same reading and writing under another marker name.
		return AUTOCAD_CLASS_NAME;
	}
	
	@Override
	protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
		super.writeSubClassContent(writer);
		// The marker must come after the ancestor content and before these groups, so that a
		// reader switches into this section before it sees 305.
		writeSubclassMarker(writer, getDxfSubClassMarker());
		
		writer.write(305, this.linearConstraintName);
		writer.write(306, this.linearConstraintDescription);
		writer.writeFloat(140, this.linearConstraintValue);
		writer.write(307, this.yetAnotherString);
		writer.writeInt32(96, this.linearConstraintType);
		writer.writeFloat(141, this.linearConstraintVector.getX());
		writer.writeFloat(142, this.linearConstraintVector.getY());
		writer.writeFloat(143, this.linearConstraintVector.getZ());
		// The count is written as a 16-bit integer from the list size, and the loop below then
		// emits exactly that many 144 groups.
		writer.writeInt16(175, this.linearConstraintOffsets.size());
		
		PrimitiveIterator.OfDouble iterator = this.linearConstraintOffsets.doubleIterator();
		while (iterator.hasNext()) {
			writer.writeFloat(144, iterator.nextDouble());
		}
	}
	//endregion
	
	//region Properties
	public @NotNull String getLinearConstraintName() {
		return this.linearConstraintName;
	}

	public void setLinearConstraintName(@NotNull String linearConstraintName) {
		this.linearConstraintName = linearConstraintName;
	}

	public @NotNull String getLinearConstraintDescription() {
		return this.linearConstraintDescription;
	}

	public void setLinearConstraintDescription(@NotNull String linearConstraintDescription) {
		this.linearConstraintDescription = linearConstraintDescription;
	}

	public double getLinearConstraintValue() {
		return this.linearConstraintValue;
	}

	public void setLinearConstraintValue(double linearConstraintValue) {
		this.linearConstraintValue = linearConstraintValue;
	}

	public @NotNull String getYetAnotherString() {
		return this.yetAnotherString;
	}

	public void setYetAnotherString(@NotNull String yetAnotherString) {
		this.yetAnotherString = yetAnotherString;
	}

	public int getLinearConstraintType() {
		return this.linearConstraintType;
	}

	public void setLinearConstraintType(int linearConstraintType) {
		this.linearConstraintType = linearConstraintType;
	}

	public @NotNull IVector3D getLinearConstraintVector() {
		return this.linearConstraintVector;
	}

	public void setLinearConstraintVector(@NotNull IVector3D linearConstraintVector) {
		this.linearConstraintVector = linearConstraintVector;
	}

	public @NotNull ExpandableDoubleIndexable getLinearConstraintOffsets() {
		return this.linearConstraintOffsets;
	}

	public void setLinearConstraintOffsets(@NotNull ExpandableDoubleIndexable linearConstraintOffsets) {
		this.linearConstraintOffsets = linearConstraintOffsets;
	}
	//endregion
}
