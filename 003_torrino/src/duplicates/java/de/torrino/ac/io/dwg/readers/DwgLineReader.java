/*
 * Reads a DWG line entity (object type 19) into an AcLine: create builds an empty line tied to the
 * reader's drawing, and readInternalData then fills in the end points, thickness and extrusion
 * from the stream. Two layouts are handled. R13/R14 stores both points as 3D bit points. Later
 * formats store the start coordinates as raw doubles and each end coordinate as a bit double that
 * defaults to the matching start value.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLine;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for ObjectInfo of type 19
 */
class DwgLineReader
	extends DwgEntityReader<AcLine> {
	public static final int DWG_OBJECT_TYPE = 19;

	@Override
	@NotNull
	protected AcLine create( @NotNull DwgReader reader ) {
		return new AcLine( reader.getDrawing() );
	}

	@Override
	protected void readInternalData( @NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcLine acObject )
			throws IOException {
		if ( ! reader.isR13R14() ) {
			boolean zAreZero = reader.readBool();
			double x = reader.readRawDouble();
			// The start X is the default for the end X, so a coordinate that does not change
			// between the ends can be stored compactly.
			double endX = reader.readBitDoubleWithDefault( x );
			double y = reader.readRawDouble();
			double endY = reader.readBitDoubleWithDefault( y );
			double z;
			double endZ;
			// When the flag is set, the stream holds no Z values, so both are set to 0 and nothing
			// is read.
			if ( zAreZero ) {
				z = endZ = 0;
			} else {
				z = reader.readRawDouble();
				endZ = reader.readBitDoubleWithDefault( z );
			}
			acObject.setStartPoint( x, y, z );
			acObject.setEndPoint( endX, endY, endZ );
		} else {
			acObject.setStartPoint( reader.readBitPoint3D() );
			acObject.setEndPoint( reader.readBitPoint3D() );
		}

		// Thickness and extrusion follow the points in both layouts.
		acObject.setThickness( reader.readBitThickness() );
		acObject.setUpward( reader.readBitExtrusion() );
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "LINE";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbLine";
	}
}
