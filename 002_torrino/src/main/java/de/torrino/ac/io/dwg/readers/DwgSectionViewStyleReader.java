/*
 * Reads a section view style after the base model doc view style reader has consumed its shared
 * fields. The data comes in four groups (identifier and arrows, cutting plane, view label and
 * hatch), followed by trailing fields that belong back to identifier and arrows and to the cutting
 * plane, and finally a counted list of predefined hatch angles. Text styles, linetypes and symbol
 * blocks are handle references resolved by callbacks into the sub-objects fetched at the start.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcModelDocViewStyle;
import de.torrino.ac.db.AcSectionViewStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.CharIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link de.torrino.ac.db.AcSectionViewStyle} reader.
 *
 */
class DwgSectionViewStyleReader extends DwgModelDocViewStyleReader<AcSectionViewStyle> {

	@Override
	protected void readObjectData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo info, @NotNull AcSectionViewStyle object) throws IOException {
		// The base fields must be read first because they come before the fields below in the same
		// data.
		super.readObjectData(dwgReader, info, object);

		object.setFormatVersion(dwgReader.readBitShort());
		object.setSetupFlags(AcSectionViewStyle.SetupFlags.fromInternal(dwgReader.readBitLong()));

		// Passed as the reference value to every handle read of this object.
		final long comparableHandle = object.getHandle().getValue();

		final AcSectionViewStyle.IdentifierAndArrows identifierAndArrows = object.getIdentifierAndArrows();
		final AcSectionViewStyle.CuttingPlane cuttingPlane = object.getCuttingPlane();
		final AcSectionViewStyle.ViewLabel viewLabel = object.getViewLabel();
		final AcSectionViewStyle.Hatch hatch = object.getHatch();

		// 0 identifier and arrows
		dwgReader.readHandleAndAddResolver(comparableHandle, handle -> {
			// A target that is not a text style leaves the current one in place and triggers a
			// STYLE reference warning. The linetype handles and the view label handle below follow
			// the same pattern.
			@Nullable AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
			if (textStyle == null) {
				dwgReader.showHandleReferenceWarning(handle, "STYLE");
			} else {
				identifierAndArrows.setTextStyle(textStyle);
			}
		});
		identifierAndArrows.setTextColor(dwgReader.readCmColor());
		identifierAndArrows.setTextHeight(dwgReader.readBitDouble());
		// The symbol handles pass the getObjectAs result straight to the setter, with no type
		// check or warning.
		dwgReader.readHandleAndAddResolver(comparableHandle, handle -> identifierAndArrows.setStartSymbol(
				handle.getObjectAs(AcBlockRecord.class)
		));
		dwgReader.readHandleAndAddResolver(comparableHandle, handle -> identifierAndArrows.setEndSymbol(
				handle.getObjectAs(AcBlockRecord.class)
		));
		identifierAndArrows.setSymbolColor(dwgReader.readCmColor());
		identifierAndArrows.setSymbolSize(dwgReader.readBitDouble());
		// Excluded characters are stored as comma separated text. Splitting on a comma plus any
		// whitespace and joining with nothing turns "I, O,Q" into "IOQ", one character each.
		identifierAndArrows.setExcludedCharacters(CharIndexable.viewString(
				Types.join("", dwgReader.readVariableText().split(",\\s*"))
		));
		identifierAndArrows.setExtensionLength(dwgReader.readBitDouble());

		// 1 cutting plane
		dwgReader.readHandleAndAddResolver(comparableHandle, handle -> {
			@Nullable AcLineType lineType = handle.getObjectAs(AcLineType.class);
			if (lineType == null) {
				dwgReader.showHandleReferenceWarning(handle, "LTYPE");
			} else {
				cuttingPlane.setCuttingPlaneLineType(lineType);
			}
		});
		// Line weights are read as bit longs and narrowed to short.
		cuttingPlane.setCuttingPlaneLineWeight((short)dwgReader.readBitLong());
		cuttingPlane.setCuttingPlaneLineColor(dwgReader.readCmColor());
		dwgReader.readHandleAndAddResolver(comparableHandle, handle -> {
			@Nullable AcLineType lineType = handle.getObjectAs(AcLineType.class);
			if (lineType == null) {
				dwgReader.showHandleReferenceWarning(handle, "LTYPE");
			} else {
				cuttingPlane.setLineType(lineType);
			}
		});
		cuttingPlane.setLineWeight((short)dwgReader.readBitLong());
		cuttingPlane.setLineColor(dwgReader.readCmColor());
		cuttingPlane.setBendLineLength(dwgReader.readBitDouble());
		cuttingPlane.setEndLineLength(dwgReader.readBitDouble());

		// 2 view label
		dwgReader.readHandleAndAddResolver(comparableHandle, handle -> {
			@Nullable AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
			if (textStyle == null) {
				dwgReader.showHandleReferenceWarning(handle, "STYLE");
			} else {
				viewLabel.setTextStyle(textStyle);
			}
		});
		viewLabel.setTextColor(dwgReader.readCmColor());
		viewLabel.setTextHeight(dwgReader.readBitDouble());
		// Enum values are mapped from their internal numbers by fromInternal, which also receives
		// the current value of the property.
		viewLabel.setTextPosition(AcSectionViewStyle.AttachmentPoint.fromInternal(dwgReader.readBitLong(), viewLabel.getTextPosition()));
		viewLabel.setDistanceFromView(dwgReader.readBitDouble());
		viewLabel.setTextAlignment(AcModelDocViewStyle.TextAlignment.fromInternal(dwgReader.readBitLong(), viewLabel.getTextAlignment()));
		viewLabel.setLabelContent(dwgReader.readVariableText());

		// 3 hatch
		hatch.setHatchColor(dwgReader.readCmColor());
		hatch.setBackgroundColor(dwgReader.readCmColor());
		hatch.setPattern(dwgReader.readVariableText());
		hatch.setHatchScale(dwgReader.readBitDouble());
		hatch.setTransparency(dwgReader.readBitLong());
		hatch.setFlag1(dwgReader.readBool());
		hatch.setFlag2(dwgReader.readBool());

		// These identifier and arrow fields, and the end line overshoot below, come after the
		// hatch group in the data, so they cannot be moved up into their own groups.
		identifierAndArrows.setIdentifierPosition(AcSectionViewStyle.IdentifierPosition.fromInternal(dwgReader.readBitLong(), identifierAndArrows.getIdentifierPosition()));
		identifierAndArrows.setIdentifierOffset(dwgReader.readBitDouble());
		identifierAndArrows.setArrowDirection(AcSectionViewStyle.ArrowDirection.fromInternal(dwgReader.readBitLong(), identifierAndArrows.getArrowDirection()));

		cuttingPlane.setEndLineOvershoot(dwgReader.readBitDouble());

		// predefined hatch angle
		final int angleCount = dwgReader.readBitLong();
		// A negative count is rejected as corrupt data; a count of 0 yields a view over an empty
		// array.
		if (angleCount < 0) {
			throw new IOException(String.format("Invalid number of predefined hatch angles: %d", angleCount));
		}
		final List<Angle> angleList = new ArrayList<>();
		for (int i = 0; i < angleCount; i++) {
			// Each angle is read in radians, so a count of 2 reads two bit doubles.
			angleList.add(Angle.radians(dwgReader.readBitDouble()));
		}
		final Angle[] tmpAngles = angleList.toArray(new Angle[0]);
		hatch.setPredefinedHatchAngles(Indexable.viewArray(tmpAngles));
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "ACDBSECTIONVIEWSTYLE";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbSectionViewStyle";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return null;
	}

	@NotNull
	@Override
	protected AcSectionViewStyle create(@NotNull final DwgReader dwgReader) {
		return new AcSectionViewStyle(dwgReader.getDrawing());
	}

	@NotNull
	@Override
	public Class<AcSectionViewStyle> getDecaffClass() {
		return AcSectionViewStyle.class;
	}
}
