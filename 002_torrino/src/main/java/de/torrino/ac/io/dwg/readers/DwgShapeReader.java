/*
 * Reads a SHAPE entity, DWG type code 33. Position, size, rotation, aspect ratio, slant,
 * thickness, shape index and upward vector are read in that order, and then the shape style handle
 * is resolved through a callback. Creation goes through DwgReader.createShape rather than a
 * constructor.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * {@link AcShape} reader
 *
 */
class DwgShapeReader extends DwgEntityReader<AcShape> {

	/** The object type code in a DWG file */
	public static final int DWG_OBJECT_TYPE = 33;

	@NotNull
	@Override
	public AcShape create(@NotNull final DwgReader dwgReader) {
		return dwgReader.createShape();
	}

	@Override
	public void readEntityData(@NotNull final DwgReader dwgReader, @NotNull final ObjectReadInfo info, @NotNull final AcShape object) throws IOException {
		object.setPosition(dwgReader.readBitPoint3D());

		object.setSize(dwgReader.readBitDouble());
		// Rotation and slant are both stored in radians and wrapped as Angle values.
		object.setRotationAngle(Angle.radians(dwgReader.readBitDouble()));
		object.setAspectRatio(dwgReader.readBitDouble());

		object.setSlantAngle(Angle.radians(dwgReader.readBitDouble()));
		object.setThickness(dwgReader.readBitDouble());

		// shape index is stored as a 16-bit value, treat it as unsigned
		object.setShapeIndex(Primitives.unsigned(dwgReader.readBitShort()));

		object.setUpward(dwgReader.readBitVector3D());

		// The style must resolve to an AcTextStyle. Anything else is logged as an error together
		// with the resolved object, and the shape style stays unset.
		dwgReader.readHandleAndAddResolver(object.getHandle().getValue(), handle -> {
			@Nullable final AcTextStyle shapeStyle = handle.getObjectAs(AcTextStyle.class);
			if (shapeStyle == null) {
				Debug.error("Not a STYLE: %0", handle.getObject());
			} else {
				object.setShapeStyle(shapeStyle);
			}
		});
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SHAPE";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return DWG_OBJECT_TYPE;
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbShape";
	}

	@NotNull
	@Override
	public Class<AcShape> getDecaffClass() {
		return AcShape.class;
	}
}
