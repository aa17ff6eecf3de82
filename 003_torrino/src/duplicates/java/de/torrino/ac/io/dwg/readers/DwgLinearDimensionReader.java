/*
 * Reads a linear dimension (object type 21) and reports the Standard dimension type.
 * readInternalData first lets the basic dimension reader consume the shared dimension fields. It
 * then reads two extension line start points and the definition point, followed by the oblique
 * angle and the rotation angle.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcLinearDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader for a {@link AcLinearDimension}
 */
class DwgLinearDimensionReader
	extends DwgBasicDimensionReader<AcLinearDimension> {
	public static final int DWG_OBJECT_TYPE = 21;

	@NotNull
	@Override
	protected AcDimension.Type getDimensionType() {
		return AcDimension.Type.Standard;
	}

	@Override
	@NotNull
	protected AcLinearDimension create( @NotNull DwgReader reader ) {
		return new AcLinearDimension( reader.getDrawing() );
	}

	@Override
	protected void readInternalData(
			@NotNull DwgReader reader,
			@NotNull ObjectInfo objectInfo,
			@NotNull AcLinearDimension acObject )
			throws IOException {
		// The fields specific to linear dimensions come after the common dimension data, so the
		// base class must read first.
		super.readInternalData( reader, objectInfo, acObject );
		acObject.setExtensionLine1Start( reader.readBitPoint3D() );
		acObject.setExtensionLine2Start( reader.readBitPoint3D() );
		acObject.setDefinitionPoint( reader.readBitPoint3D() );
		// Both angles are stored as radians, with the oblique angle read before the rotation
		// angle.
		acObject.setObliqueAngle( Angle.radians( reader.readBitDouble() ) );
		acObject.setRotationAngle( Angle.radians( reader.readBitDouble() ) );
	}
}
