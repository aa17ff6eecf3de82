/*
 * Turns the data of a section entity into an AcSectionObject. create builds an empty object for
 * the drawing, and readEntityData fills it in the order the fields appear in the data: state and
 * flags, name, vertical direction, heights, indicator settings, then two vertex lists read by
 * readVertices. The section settings reference is read as a handle, and its target is attached by
 * a resolver callback.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSectionObject;
import de.torrino.ac.db.AcSectionSettings;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a {@link AcSectionObject}
 *
 */
class DwgSectionObjectReader extends DwgEntityReader<AcSectionObject> {

	@Override
	@NotNull
	public AcSectionObject create(@NotNull final DwgReader dwgReader) {
		return new AcSectionObject(dwgReader.getDrawing());
	}

	@Override
	public void readEntityData(@NotNull final DwgReader dwgReader, @NotNull final ObjectReadInfo info, @NotNull final AcSectionObject object) throws IOException {
		object.setSectionState(AcSectionObject.SectionState.fromInternal(dwgReader.readBitLong(), object.getSectionState()));
		object.setSectionFlagsValue(dwgReader.readBitLong());
		object.setName(dwgReader.readVariableText());
		object.setVerticalDirection(dwgReader.readBitVector3D());
		object.setTopHeight(dwgReader.readBitDouble());
		object.setBottomHeight(dwgReader.readBitDouble());

		object.setIndicatorTransparency(dwgReader.readBitShort());
		// indicator color
		object.setIndicatorColor(dwgReader.readCmColor());

		object.setVertices(readVertices(dwgReader));
		object.setBackLineVertices(readVertices(dwgReader));

		// The callback sets the settings only when the handle resolves to an AcSectionSettings;
		// any other target leaves them unset and reports a SECTION_SETTINGS reference warning.
		dwgReader.readHandleAndAddResolver(object.getHandle().getValue(), handle -> {
			@Nullable final AcSectionSettings sectionSettings = handle.getObjectAs(AcSectionSettings.class);
			if (sectionSettings == null) {
				dwgReader.showHandleReferenceWarning(handle, "SECTION_SETTINGS");
			} else {
				object.setSectionSettings(sectionSettings);
			}
		});
	}

	@NotNull
	private static Indexable<IPoint3D> readVertices(@NotNull final DwgReader dwgReader) throws IOException {
		// Each list is prefixed by its own count. A count of 3 reads three points and returns them
		// as a view over a three-element array, while a count of 0 returns
		// Indexable.emptyIndexable() without reading any points.
		final int count = dwgReader.readBitLong();
		if (count == 0) {
			return Indexable.emptyIndexable();
		}
		if (count < 0) { // unlikely, but let's check anyway
			throw new IOException(String.format("Too many vertices for an internal array: %d", count));
		}
		final List<IPoint3D> vertexList = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			vertexList.add(dwgReader.readBitPoint3D());
		}
		final IPoint3D[] vertices = vertexList.toArray(new IPoint3D[0]);
		return Indexable.viewArray(vertices);
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SECTIONOBJECT";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbSection";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		// Returns no fixed DWG type code, unlike readers such as the SEQEND one, which return a
		// number.
		return null;
	}

	@NotNull
	@Override
	public Class<AcSectionObject> getDecaffClass() {
		return AcSectionObject.class;
	}
}
