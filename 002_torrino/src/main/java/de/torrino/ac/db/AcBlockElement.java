/*
 * Gives a block element a name, a major/minor version pair and one extra integer, all carried in
 * its own DXF subclass section. Reading routes string group 300 to the name and integer groups 98,
 * 99 and 1071 to the three numbers. Writing emits them in that same order after the parent's
 * content, and collectProperties exposes them together with the group codes each one comes from.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

import java.util.function.Consumer;

public abstract class AcBlockElement<T extends AcBlockElement<T>> extends AcEvalExpr<T> {
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockElement";

	///
	/// Attributes
	///

	@NotNull
	private String elementName;
	/**
	 * Defaults kept when an element is written without a version having been read or set.
	 */
	private int blockElementVersionMajor = 31;
	private int blockElementVersionMinor = 106;
	private int group1071;

	protected AcBlockElement(@NotNull Drawing drawing) {
		super(drawing);
		// The drawing-based constructor starts with an empty name; the node-based one takes the
		// name it is given.
		elementName = "";
	}

	protected AcBlockElement(@NotNull AcEvalGraph.Node node, @NotNull String elementName) {
		super(node);
		this.elementName = elementName;
	}

	@Override
	protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
		super.deepCopyFrom(source, context);
		final AcBlockElement<T> other = (AcBlockElement<T>) source;

		elementName = other.elementName;
		blockElementVersionMajor = other.blockElementVersionMajor;
		blockElementVersionMinor = other.blockElementVersionMinor;
		group1071 = other.group1071;
	}

	///
	/// DXF read/write
	///

	@Override
	protected void writeSubClassContent(@NotNull ExtendedDxfWriter w) throws AcException {
		super.writeSubClassContent(w);
		writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
		w.write(300, elementName);
		w.writeInt32(98, blockElementVersionMajor);
		w.writeInt32(99, blockElementVersionMinor);
		w.writeInt32(1071, group1071);
	}

	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> addProperty) {
		super.collectProperties(addProperty);
		addProperty.accept(
				ObjectPropertyInfo.get("infBlockElement#elementName", elementName, new int[]{300})
		);
		addProperty.accept(
				ObjectPropertyInfo.get("infBlockElement#version",
						String.format("%d.%d", blockElementVersionMajor, blockElementVersionMinor),
						new int[]{98, 99}
				)
		);
		addProperty.accept(
				ObjectPropertyInfo.get("infBlockElement#group1071", group1071, new int[]{1071})
		);
	}

	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
		// Group 100 always goes to the parent, even inside this section, so the subclass marker is
		// handled there; inside the section only 300 is accepted.
		if (groupCode == 100 || !state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, state);
		}
		switch (groupCode) {
			case 300:
				break;
			default:
				return false;
		}
		// Reached only from case 300, since every other code returns early.
		this.elementName = value;
		return true;
	}

	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
		// Unlike the string overload, this one has no group-100 exception; inside this section
		// only 98, 99 and 1071 are accepted, and any other code returns false.
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, state);
		}
		switch (groupCode) {
			case 98:
				this.blockElementVersionMajor = value;
				break;
			case 99:
				this.blockElementVersionMinor = value;
				break;
			case 1071:
				this.group1071 = value;
				break;
			default:
				return false;
		}
		return true;
	}

	///
	/// Interface implementations
	///

	@NotNull
	public String getElementName() {
		return elementName;
	}

	public void setElementName(@NotNull String elementName) {
		this.elementName = elementName;
	}

	public int getBlockElementVersionMajor() {
		return blockElementVersionMajor;
	}

	public void setBlockElementVersionMajor(int blockElementVersionMajor) {
		this.blockElementVersionMajor = blockElementVersionMajor;
	}

	public int getBlockElementVersionMinor() {
		return blockElementVersionMinor;
	}

	public void setBlockElementVersionMinor(int blockElementVersionMinor) {
		this.blockElementVersionMinor = blockElementVersionMinor;
	}

	public int getGroup1071() {
		return group1071;
	}

	public void setGroup1071(int group1071) {
		this.group1071 = group1071;
	}
}
