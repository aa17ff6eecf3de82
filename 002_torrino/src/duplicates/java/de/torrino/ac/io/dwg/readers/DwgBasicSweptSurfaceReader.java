/*
 * Reads the data shared by swept-type surfaces after the generic surface data read by the
 * superclass. This covers draft info, scale and alignment settings, several flags, the twist
 * control vector and two transformation matrices. Every value comes from the stream in sequence,
 * so the order of calls must stay as it is.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBasicSweptSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * The abstract base class for basic swept surface readers.
 */

abstract class DwgBasicSweptSurfaceReader<T extends AcBasicSweptSurface<T>> extends DwgSurfaceBaseReader<T> {

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T surface) throws IOException {
        super.readEntityData(reader, info, surface);
        // Draft info is read into the surface's existing draft object rather than into a new one.
        readDraftInfo(reader, surface.getDraftInfo());
        surface.setScaleFactor(reader.readBitDouble());
        surface.setAlignAngle(Angle.radians(reader.readBitDouble()));
        surface.setSolid(reader.readBool());
        // Passing the current option as the second argument keeps it when the stored code is not
        // recognised.
        surface.setSweepAlignmentOption(AcBasicSweptSurface.SweepAlignmentOption.fromInternal(reader.readBitShort(), surface.getSweepAlignmentOption()));
        surface.setUnknown71(reader.readBitShort());
        surface.setAlignStart(reader.readBool());
        surface.setBank(reader.readBool());
        surface.setBasePointSet(reader.readBool());
        surface.setTwistControl(reader.readBitVector3D());
        surface.setSweepEntityTransformComputed(reader.readBool());
        surface.setPathEntityTransformComputed(reader.readBool());
        // The sweep entity matrix precedes the path entity matrix in the stream.
        surface.setSweepEntityTransform(readMatrix(reader));
        surface.setPathEntityTransform(readMatrix(reader));
    }

}
