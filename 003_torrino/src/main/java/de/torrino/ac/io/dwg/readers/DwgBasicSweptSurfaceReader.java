/*
 * Base reader for extruded and swept surfaces in DWG: after the common surface data and draft
 * info, it reads scale, alignment, bank, twist and transform settings, ending with the sweep and
 * path entity matrices.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBasicSweptSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader base class for extruded and swept surfaces.
 *
 * @param <T> the actual type
 */
abstract class DwgBasicSweptSurfaceReader<T extends AcBasicSweptSurface<T>> extends DwgSurfaceBaseReader<T> {
  @Override
  public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final T surface)
      throws IOException {
    // The surface base reader runs first, since these fields follow its data in the stream.
    super.readEntityData(reader, info, surface);

    // draft info
    readDraftInfo(reader, surface.getDraftInfo());

    surface.setScaleFactor(reader.readBitDouble());
    surface.setAlignAngle(Angle.radians(reader.readBitDouble()));
    surface.setSolid(reader.readBool());
    surface.setSweepAlignmentOption(AcBasicSweptSurface.SweepAlignmentOption.fromInternal(reader.readBitShort(), surface.getSweepAlignmentOption()));
    surface.setUnknown71(reader.readBitShort());
    surface.setAlignStart(reader.readBool());
    surface.setBank(reader.readBool());
    surface.setBasePointSet(reader.readBool());
    surface.setTwistControl(reader.readBitVector3D());
    surface.setSweepEntityTransformComputed(reader.readBool());
    surface.setPathEntityTransformComputed(reader.readBool());
    // The sweep matrix comes before the path matrix, the same order as the two computed flags read
    // just above.
    surface.setSweepEntityTransform(readMatrix(reader));
    surface.setPathEntityTransform(readMatrix(reader));
  }
}
