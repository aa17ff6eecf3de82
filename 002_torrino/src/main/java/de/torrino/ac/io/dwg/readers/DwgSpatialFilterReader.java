/*
 * Reads a spatial filter: the clip boundary as a counted list of raw 2D points, the clipping plane
 * normal and local origin, display and clipping flags with their optional distances, and finally
 * two 4x3 transforms. Each flag is read as a bit short and counts as set when nonzero.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSpatialFilter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Matrix4X3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader for {@link AcSpatialFilter}.
 *
 */
class DwgSpatialFilterReader extends DwgObjectReader<AcSpatialFilter> {

	@NotNull
	@Override
	protected AcSpatialFilter create(@NotNull final DwgReader dwgReader) {
		return new AcSpatialFilter(dwgReader.getDrawing());
	}

	@Override
	protected void readObjectData(@NotNull final DwgReader dwgReader, @NotNull final ObjectReadInfo info, @NotNull final AcSpatialFilter object) throws IOException {
		final int numPoints = dwgReader.readBitShort();
		// A negative count is rejected; a count of 0 leaves an empty boundary list.
		if (numPoints < 0) {
			throw new IOException(String.format("Invalid number of clip boundary points: %d", numPoints));
		}
		final List clipBoundary = new ArrayList<>(numPoints);
		for (int i = 0; i < numPoints; i++) {
			clipBoundary.add(dwgReader.readRawPoint2D());
		}
		object.setClipBoundary(clipBoundary);

		object.setClippingPlaneNormal(dwgReader.readBitVector3D());
		object.setLocalOrigin(dwgReader.readBitPoint3D());
		object.setBoundaryDisplayEnabled(dwgReader.readBitShort() != 0);

		object.setFrontClippingEnabled(dwgReader.readBitShort() != 0);
		// A distance is present in the data only when its clipping flag is set, so reading it
		// unconditionally would shift every field after it.
		if (object.isFrontClippingEnabled()) {
			object.setFrontClippingDistance(dwgReader.readBitDouble());
		}
		object.setBackClippingEnabled(dwgReader.readBitShort() != 0);
		if (object.isBackClippingEnabled()) {
			object.setBackClippingDistance(dwgReader.readBitDouble());
		}

		// The inverse insert transform comes before the clipping space transform.
		object.setInverseInsertTransform(readTransform(dwgReader));
		object.setClippingSpaceTransform(readTransform(dwgReader));
	}

	@NotNull
	private static Matrix4X3 readTransform(@NotNull final DwgReader dwgReader) throws IOException {
		// Twelve doubles are read row by row, four per row, so the fifth value read becomes m10,
		// the first entry of the second row.
		double m00 = dwgReader.readBitDouble();
		double m01 = dwgReader.readBitDouble();
		double m02 = dwgReader.readBitDouble();
		double m03 = dwgReader.readBitDouble();
		double m10 = dwgReader.readBitDouble();
		double m11 = dwgReader.readBitDouble();
		double m12 = dwgReader.readBitDouble();
		double m13 = dwgReader.readBitDouble();
		double m20 = dwgReader.readBitDouble();
		double m21 = dwgReader.readBitDouble();
		double m22 = dwgReader.readBitDouble();
		double m23 = dwgReader.readBitDouble();
		// The rows fill the matrix constructor in the same order they were read.
		return new Matrix4X3(
				m00, m01, m02, m03,
				m10, m11, m12, m13,
				m20, m21, m22, m23
		);
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SPATIAL_FILTER";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return null;
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbSpatialFilter";
	}

	@NotNull
	@Override
	public Class<AcSpatialFilter> getDecaffClass() {
		return AcSpatialFilter.class;
	}
}
