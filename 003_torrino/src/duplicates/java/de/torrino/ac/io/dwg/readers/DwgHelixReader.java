/*
 * Reads a helix entity. The spline base reader first consumes the shared spline data, then the
 * helix values follow in fixed order: two release numbers, axis base point, start point, axis
 * direction, radius, turns, turn height, handedness and constraint type. The constraint type is a
 * raw char decoded by ConstrainType.fromInternal, together with the constraint type the object
 * already holds.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHelix;
import de.torrino.ac.db.AcHelix.ConstrainType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Specialized reader for helix objects
 */
class DwgHelixReader extends DwgSplineBaseReader<AcHelix> {

    public static final String AC_CLASS = "AcDbHelix";

    @Override
    @NotNull
    protected AcHelix create(@NotNull DwgReader dwgReader) {
        return new AcHelix(dwgReader.getDrawing());
    }

    @Override
    protected void readInternalData(
        @NotNull DwgReader dwgReader,
        @NotNull ObjectInfo objectInfo,
        @NotNull AcHelix object
    ) throws IOException {
        // This call must come first because the helix values follow the spline data in the stream;
        // reading them earlier would misplace every value.
        super.readInternalData(dwgReader, objectInfo, object);

        // Major release number
        object.setMajorReleaseNumber(dwgReader.readBitLong());

        // Maintenance release number
        object.setMaintenanceReleaseNumber(dwgReader.readBitLong());

        // Axis base point
        object.setAxisBasePoint(dwgReader.readBitPoint3D());

        // Start point
        object.setStartPoint(dwgReader.readBitPoint3D());

        // Axis direction vector
        object.setAxisDirection(dwgReader.readBitVector3D());

        // Radius
        object.setRadius(dwgReader.readBitDouble());

        // Turns
        object.setNumberOfTurns(dwgReader.readBitDouble());

        // Turn height
        object.setTurnHeight(dwgReader.readBitDouble());

        // Handedness
        object.setRightHanded(dwgReader.readBool());

        // Constraint type
        object.setConstrainType(ConstrainType.fromInternal(
            dwgReader.readRawChar(),
            object.getConstrainType()
        ));
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "HELIX";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
