/*
 * Reads section settings: a section type value, then a counted list of per-type settings. Each of
 * these holds source object handles, a target block handle, a destination file name and its own
 * counted list of geometry settings. Handles are attached through resolver callbacks, and layer
 * and linetype names through late runners on the DwgReader, so those links are filled in by
 * callbacks rather than here, while the plain values are set at once.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcSectionSettings;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgSectionSettingsReader extends DwgObjectReader<AcSectionSettings> {

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SECTION_SETTINGS";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbSectionSettings";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return null;
	}

	@NotNull
	@Override
	protected AcSectionSettings create(@NotNull final DwgReader dwgReader) {
		return new AcSectionSettings(dwgReader.getDrawing());
	}

	@Override
	protected void readObjectData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo info, @NotNull AcSectionSettings object) throws IOException {
		// The object's own handle value is passed to every handle read below as the reference for
		// that read.
		final long comparableHandle = object.getHandle().getValue();
		object.setSectionTypeValue(dwgReader.readBitLong());

		int cnt = dwgReader.readBitLong();
		for (int i = 0; i < cnt; i++) {
			final AcSectionSettings.TypeSettings typeSettings = object.addNewTypeSettings();
			typeSettings.setSectionTypeValue(dwgReader.readBitLong());
			typeSettings.setGenerationOptionFlagsValue(dwgReader.readBitLong());

			// oid source handles follow, each added to the type settings through its resolver; a
			// count of 0 adds none.
			int oid = dwgReader.readBitLong();
			for (int o = 0; o < oid; o++) {
				dwgReader.readHandleAndAddResolver(comparableHandle, typeSettings::addSourceObjectHandle);
			}

			dwgReader.readHandleAndAddResolver(comparableHandle, typeSettings::setTargetBlockHandle);

			typeSettings.setDestinationFileName(dwgReader.readVariableText());

			int gid = dwgReader.readBitLong();
			for (int g = 0; g < gid; g++) {
				final AcSectionSettings.GeometrySettings geometrySettings = typeSettings.addNewGeometrySettings();
				geometrySettings.setSectionTypeValue(dwgReader.readBitLong());
				geometrySettings.setGeometryCount(dwgReader.readBitLong());
				geometrySettings.setBitFlagsValue(dwgReader.readBitLong());

				// The full color read from the data is reduced to its best matching color index,
				// because the geometry settings only take an index.
				geometrySettings.setColorIndex(dwgReader.readCmColor().getBestMatchingColorIndex());

				@NotNull final String layerName = dwgReader.readVariableText();
				// An empty layer name registers no late runner, so the layer stays unset.
				// Otherwise the name is looked up later by a late runner, and a failed lookup only
				// logs an error.
				if (!layerName.isEmpty()) {
					dwgReader.addLateRunner(() -> {
						final AcLayer layer = dwgReader.getDrawing().getLayer(layerName);
						if (layer != null) {
							geometrySettings.setLayer(layer);
						} else {
							Debug.error("Cannot resolve layer %0", layerName);
						}
					});
				}

				@NotNull final String lineTypeName = dwgReader.readVariableText();
				if (!lineTypeName.isEmpty()) {
					dwgReader.addLateRunner(() -> {
						final AcLineType lineType = dwgReader.getDrawing().getLineType(lineTypeName);
						if (lineType != null) {
							geometrySettings.setLineType(lineType);
						} else {
							Debug.error("Cannot resolve linetype %0", lineTypeName);
						}
					});
				}

				geometrySettings.setLineTypeScale(dwgReader.readBitDouble());
				geometrySettings.setPlotStyleName(dwgReader.readVariableText());
				// Line weight arrives as a bit long and is narrowed to short for the line weight
				// enum.
				geometrySettings.setLineWeightEnum((short)dwgReader.readBitLong());

				geometrySettings.setFaceTransparency(dwgReader.readBitShort());
				geometrySettings.setEdgeTransparency(dwgReader.readBitShort());

				geometrySettings.setHatchPatternTypeValue(dwgReader.readBitShort());
				geometrySettings.setHatchPatternName(dwgReader.readVariableText());
				// The hatch angle is stored in radians.
				geometrySettings.setHatchAngle(Angle.radians(dwgReader.readBitDouble()));
				geometrySettings.setHatchScale(dwgReader.readBitDouble());
				geometrySettings.setHatchSpacing(dwgReader.readBitDouble());
			}
		}
	}

	@NotNull
	@Override
	public Class<AcSectionSettings> getDecaffClass() {
		return AcSectionSettings.class;
	}
}
